/*
 * Binds a list of Actuator objects to list rows. For each position getView inflates a new row from
 * the given layout and gathers its views in an ActuatorHalter. It then passes that holder to
 * setupItem, which fills in the id, image, name, data type, database, table, column and server
 * texts and attaches the actuator's own checked-change listener. The holder bound last is kept in
 * _sh, so setChecked only reaches that row's checkbox. The context must be an Activity, because
 * its layout inflater is used.
 */
package melberel.scienceapps.monitoring;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import melberel.scienceapps.connection.Actuator;
import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.ArrayList;
import java.util.List;

public class ActuatorDefinierenAdapter extends ArrayAdapter<Actuator> 
{

	/**
	 * Holder of the row most recently bound by setupItem. It is null until the first getView call,
	 * so calling setChecked before then throws a NullPointerException.
	 */
	private ActuatorHalter _sh;

	private List<Actuator> _items;
	private int _layoutResourceId;
	private Context _context;

// ############################################################################
// ############################################################################
	public ActuatorDefinierenAdapter(Context context, int layoutResourceId, ArrayList<Actuator> items) 
	{
		super(context, layoutResourceId, items);
		_items = (List<Actuator>) items;
		_layoutResourceId = layoutResourceId;
		_items = items;
		_context = context;
	}

// ############################################################################
// ############################################################################
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Background colour for odd rows, read from resources on every call.
		int col = _context.getResources().getColor(R.color.DarkGray);

  		// Casting the context to Activity throws ClassCastException if the adapter was built with
  		// any other kind of Context.
  		LayoutInflater inflater = ((Activity) _context).getLayoutInflater();
		View row = inflater.inflate(_layoutResourceId, parent, false);
		// Each call makes a new holder and inflates a new row; convertView is not used, so nothing
		// carries over from an earlier row.
		ActuatorHalter holder = new ActuatorHalter();

		// new data subobject.... NOT the parent item!!!
		holder.Eintrag = _items.get(position);

		// give the running numberflag 
		holder.Eintrag.setPositionInList(position);
		//-------------------------------------------------------------------------
		// THE checkbox to select (or NOT)
		holder.SelectBox = (CheckBox) row.findViewById(R.id.checkBoxSensorDefinedElementPhpLinkSelect);
		// The checkbox is neither focusable nor enabled, so the user cannot tick it directly,
		// though code can still set it, for example through setChecked. Keeping it unfocusable
		// also leaves item clicks to the list row.
		holder.SelectBox.setFocusable(false);
		holder.SelectBox.setEnabled(false);
		// The actuator is stored as the checkbox tag, so the listener attached in setupItem can
		// reach its item from the checkbox it is given.
		holder.SelectBox.setTag(holder.Eintrag);
		//-------------------------------------------------------------------------
		// THE Actuator's ID
		holder.ActuatorID = (TextView) row.findViewById(R.id.textViewSensorDefinedElementPhpLinkListviewId);

		//-------------------------------------------------------------------------
		holder.ActuatorGraphics = (ImageView) row.findViewById(R.id.imageViewSensorDefinedElementPhpLinkListviewGraphics);

		//-------------------------------------------------------------------------
		holder.ActuatorName = (TextView) row.findViewById(R.id.textViewSensorDefinedElementPhpLinkListviewName);

		//-------------------------------------------------------------------------
		// THE Actuator's datatype to cross 
		holder.ActuatorType = (TextView) row.findViewById(R.id.textViewSensorDefinedElementPhpLinkListviewDatatype);

		//-------------------------------------------------------------------------
		// THE Actuator's database, table and column
		holder.Database = (TextView) row.findViewById(R.id.textViewSensorDefinedElementPhpLinkDatabase);
		
		holder.Datatable = (TextView) row.findViewById(R.id.textViewSensorDefinedElementPhpLinkDatatable);
		holder.Column = (TextView) row.findViewById(R.id.textViewSensorDefinedElementPhpLinkColumn);
		
		//-------------------------------------------------------------------------
		// THE Actuator's data url
		holder.Url = (TextView) row.findViewById(R.id.textViewSensorDefinedElementPhpLinkURL);

		// several cosmetics
		if (position%2 == 1)
		{
			// Only odd positions get the dark grey background: rows 1, 3 and 5 are shaded, while
			// rows 0, 2 and 4 keep the layout's background.
			row.setBackgroundColor(col);
		}
		row.setActivated(true);
		row.setEnabled(true);
		row.setFocusable(false);
		row.setSoundEffectsEnabled(true);
		row.setFocusable(false);

		// complete the listviewlist
		row.setTag(holder);

		// setupItem needs every holder view found above, and it also replaces _sh with this
		// holder.
		setupItem(holder);
		return row;
	} // getView

// ############################################################################
// ############################################################################
	private void setupItem(ActuatorHalter halter) 
	{
		// THE Actuator's ID
		halter.ActuatorID.setText(Integer.toString(halter.Eintrag.getId()));

		//-------------------------------------------------------------------------
		// THE Actuator's graphics
		halter.ActuatorGraphics.setImageDrawable(halter.Eintrag.getGraphics());
		
		//-------------------------------------------------------------------------
		// THE Actuator's NAME
		halter.ActuatorName.setText( halter.Eintrag.getName());

		//-------------------------------------------------------------------------
		// THE DATATYPE to cross 
		halter.ActuatorType.setText( halter.Eintrag.getDataType());
		
		// The listener comes from the actuator, so a change of the checkbox is handled by that
		// item's own code.
		halter.SelectBox.setOnCheckedChangeListener(halter.Eintrag.getOnCheckedChangeListener());

		// Datenbank, Tabelle, Spalte und URL des servers
		halter.Database.setText( "Dbase: "+ halter.Eintrag.getDatabaseName());
		halter.Datatable.setText("Dtable: "+ halter.Eintrag.getDatatableName());
		halter.Column.setText(   "Column: "+ halter.Eintrag.getColumnName());
		halter.Url.setText("URL: "+ halter.Eintrag.getServerName());
		
		// Every bind overwrites this. After the list has drawn several rows, _sh points to
		// whichever row was bound last.
		_sh = halter;
	}

// ############################################################################
// ############################################################################
	public void setChecked (boolean check_mich)
	{
		// CompoundButton calls the listener attached in setupItem when this call actually changes
		// the state.
		_sh.SelectBox.setChecked(check_mich);
	}


// ############################################################################
	// holder for the views of one row
	public static class ActuatorHalter 
	{
		/**
		 * The list item this row shows; the other fields are the row's views that are filled from
		 * it.
		 */
		Actuator Eintrag;
		TextView ActuatorID;
		TextView ActuatorName;
		TextView ActuatorType;
		TextView Database;
		TextView Datatable;
		TextView Column;
		TextView Url;
		CheckBox SelectBox;
		ImageView ActuatorGraphics;
	}


} // ActuatorDefinierenAdapter
