/*
 * Serves a list of ExpandListGroup objects to an expandable list. Counts and items come straight
 * from the list and from each group's item list, ids are positions, and each row view is inflated
 * once and then reused. Group rows all show the same checklist title; child rows show the entry's
 * text, carry its tag and display its checked state.
 */
package melberel.scienceapps.monitoring;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.ArrayList;

/**
 * Adapter der Checkliste (ExpandableListView): jede Gruppe zeigt den Titel der Checkliste,
 * jeder Eintrag seinen Text und ein Kaestchen, das anzeigt, ob der Schritt erledigt ist.
 * Der Haken wird bei jedem Zeichnen aus dem Eintrag gelesen, denn die Aufrufer setzen ihn
 * mit setChecked, ohne den Adapter zu benachrichtigen.
 */
public class ExpandListAdapter extends BaseExpandableListAdapter {

	private Context _mycontext;
	/**
	 * The caller's list itself is kept, not a copy.
	 */
	private ArrayList<ExpandListGroup> _gruppen;

	public ExpandListAdapter(Context context, ArrayList<ExpandListGroup> gruppen) {
		_mycontext = context;
		_gruppen = gruppen;
	}

	@Override
	public int getGroupCount() {
		return _gruppen.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Reads the group's item list on each call, so entries added to it show up on the next
		// redraw.
		return _gruppen.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return _gruppen.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return _gruppen.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions; a child's id is unique only within its group.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Inflates only when the list has no recycled row to reuse.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) _mycontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.expandlist_group_item, parent, false);
		}
		TextView titel = (TextView) convertView.findViewById(R.id.textViewExpandableListviewGroup);
		// Every group gets the same title string; groupPosition is not used for it.
		titel.setText(_mycontext.getResources().getString(R.string.stringDialogChecklist));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ExpandListChild eintrag = (ExpandListChild) getChild(groupPosition, childPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) _mycontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.expandlist_child_item, parent, false);
		}
		LinearLayout zeile = (LinearLayout) convertView.findViewById(R.id.linearLayoutExpandablelistviewChild);
		TextView name = (TextView) convertView.findViewById(R.id.textViewExpandableListviewChild);
		CheckBox haken = (CheckBox) convertView.findViewById(R.id.checkBoxExpandableListviewChild);

		// Tag and text are rebound on every call, because a reused row still carries the previous
		// entry's values.
		zeile.setTag(eintrag.getTag());
		name.setText(eintrag.getName());
		// Nur Anzeige: der Zustand kommt aus dem Editor, nicht vom Benutzer
		haken.setClickable(false);
		haken.setFocusable(false);
		// Set on every call, because a reused row would otherwise keep the previous entry's tick.
		haken.setChecked(eintrag.isChecked());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children cannot be selected, so taps on entries do not select them.
		return false;
	}
}
