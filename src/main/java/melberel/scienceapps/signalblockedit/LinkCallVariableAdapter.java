/*
 * Shows a list of Variable objects as editable rows, each with its position as ID, a name box, a
 * data-type spinner and a delete button. getView inflates the row and wires its views to listeners
 * that the Variable itself supplies, so edits and deletions are handled through the Variable
 * rather than the adapter. The type spinner lists each VarTypeConstants name in declaration order,
 * colours each in its drop-down and blocks selecting positions 3 to 5.
 */
package melberel.scienceapps.signalblockedit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.webconnection.Variable;

import java.util.ArrayList;
import java.util.List;

public class LinkCallVariableAdapter extends ArrayAdapter<Variable> {
	/**
	 * Holds a row's views and its Variable; stored as the row's tag.
	 */
	static public class VariableHalter {
			TextView ID;
			EditText VarName;
			Spinner VarType;
			ImageButton LoeschTaste;
			Variable Eintrag;
		}

		private Context _context;
		private int _layoutResourceId;
		/**
		 * The list passed to the constructor, which also backs the ArrayAdapter.
		 */
		private List<Variable> _items;

		public LinkCallVariableAdapter(Context context, int layoutResourceId, ArrayList<Variable> data) {
			super(context, layoutResourceId, data);
			_items = data;
			_layoutResourceId = layoutResourceId;

			_context = context;
		}

		/**
		 * Each call inflates a new row rather than reusing convertView, then renumbers the item to
		 * its current position. IDs therefore stay contiguous after the list changes, e.g. after
		 * removing item 1 the old item 2 shows ID 1.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = ((Activity) _context).getLayoutInflater();
			View row = inflater.inflate(_layoutResourceId, parent, false);
			VariableHalter holder = new VariableHalter();
			holder.Eintrag = _items.get(position);
			holder.LoeschTaste = (ImageButton) row
					.findViewById(R.id.imageButtonLinkCallVariableItemDelete);
			// The delete button carries its Variable as tag, so a click listener can read which
			// entry it belongs to.
			holder.LoeschTaste.setTag(holder.Eintrag);
			_items.get(position).setId(position);
			holder.ID = (TextView) row
					.findViewById(R.id.textViewLinkCallVariableItemId);
			holder.VarName = (EditText) row
					.findViewById(R.id.editTextLinkCallVariableItemName);
			holder.VarType = (Spinner) row
					.findViewById(R.id.spinnerLinkCallVariableItemDataType);

			

			row.setTag(holder);

			setupItem(holder);
			return row;
		}

	
		/**
		 * Fills the row from the Variable and attaches the Variable's own listeners for delete,
		 * text edits, clicks, focus and type selection.
		 */
		private void setupItem(VariableHalter halter) {
			halter.ID.setText(Integer.toString(halter.Eintrag.getId()));
			halter.VarName.setText(halter.Eintrag.getName());
			halter.LoeschTaste.setOnClickListener(halter.Eintrag.getOnClicListener());
			halter.VarName.addTextChangedListener(halter.Eintrag.getTextWatcher());

			halter.VarName.setOnClickListener(halter.Eintrag.getRequestFocus());
			halter.VarName.setOnFocusChangeListener(halter.Eintrag.getFocusChangeListener());
		
			// Type names follow the enum's declaration order, so spinner position n is the
			// constant at index n.
			Variable.VarTypeConstants[] vals = Variable.VarTypeConstants.values();
			final ArrayList<String> vars_types = new ArrayList<String>();
			for (Variable.VarTypeConstants vt : vals) {
				vars_types.add(vt.name());
			}
			ArrayAdapter<String> vars_type_adapter = new ArrayAdapter<String>(
					_context, android.R.layout.simple_spinner_item, vars_types) {

				
		        @Override
		        public boolean isEnabled(int position){
		            if((position >= 3) && (position <= 5))
		            {
		                // the types at positions 3 to 5 cannot be selected
		            	return false;
		            }
		            else
		            {
		                return true;
		            }
		        }
		        // Returning false makes the list ask isEnabled for each position instead of
		        // treating all rows as selectable.
		        @Override
		        public boolean areAllItemsEnabled() {
		        	return false;
		        }
		        // Reuses the given view when there is one, shows the type name and picks a colour
		        // by position: 0 yellow, 1-2 steel blue, 3-5 dim gray to match the disabled
		        // entries, 6-8 lime, 9-10 goldenrod, and any later position white.
		        @Override
		        public View getDropDownView(int position, View convertView,
		                ViewGroup parent) {
		        	View v = convertView;
		            if (v == null) {
		                LayoutInflater vi = (LayoutInflater) getContext()
		                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		                v = vi.inflate(R.layout.color_element, null);
		            }
		            TextView tv = (TextView) v.findViewById(R.id.textViewColorElement);

		            switch (position) {
		            case 0:
		            	tv.setText(vars_types.get(position));
		                tv.setTextColor(_context.getResources().getColor(R.color.Yellow));
		                break;
		            case 1:
		            	tv.setText(vars_types.get(position));
		                tv.setTextColor(_context.getResources().getColor(R.color.SteelBlue));
		                break;
		            case 2:
		            	tv.setText(vars_types.get(position));
		                tv.setTextColor(_context.getResources().getColor(R.color.SteelBlue));
		                break;
		            case 3:
		            	tv.setText(vars_types.get(position));
		                tv.setTextColor(_context.getResources().getColor(R.color.DimGray));
		                break;
		            case 4:
		            	tv.setText(vars_types.get(position));
		                tv.setTextColor(_context.getResources().getColor(R.color.DimGray));
		                break;
		            case 5:
		            	tv.setText(vars_types.get(position));
		                tv.setTextColor(_context.getResources().getColor(R.color.DimGray));
		                break;
		            case 6:
		            	tv.setText(vars_types.get(position));
		                tv.setTextColor(_context.getResources().getColor(R.color.Lime));
		                break;
		            case 7:
		            	tv.setText(vars_types.get(position));
		                tv.setTextColor(_context.getResources().getColor(R.color.Lime));
		                break;
		            case 8:
		            	tv.setText(vars_types.get(position));
		                tv.setTextColor(_context.getResources().getColor(R.color.Lime));
		                break;
		            case 9:
		            	tv.setText(vars_types.get(position));
		                tv.setTextColor(_context.getResources().getColor(R.color.Goldenrod));
		                break;
		            case 10:
		            	tv.setText(vars_types.get(position));
		                tv.setTextColor(_context.getResources().getColor(R.color.Goldenrod));
		                break;	                
		            default:
		            	tv.setText(vars_types.get(position));
		                tv.setTextColor(_context.getResources().getColor(R.color.white));
		                break;
		            }

		            return v;
		        }
				
				
			};
			halter.VarType.setAdapter(vars_type_adapter);
			// The listener is attached before the selection is set, so the Variable can be told of
			// its stored type.
			halter.VarType.setOnItemSelectedListener(halter.Eintrag.getOnItemSelectedListener());
			// getPosition looks up the stored type by equality in the name list; a type equal to
			// the name of the seventh constant gives 6.
			int _my_pos= vars_type_adapter.getPosition(halter.Eintrag.getType());
			halter.VarType.setSelection(_my_pos);
			

		}
	}
