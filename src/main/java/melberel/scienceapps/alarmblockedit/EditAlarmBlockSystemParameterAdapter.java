/*
 * Builds the list rows for editing alarm-block system parameters, each showing a parameter's
 * formula next to an editable field. getView inflates a new row on every call, writes the row's
 * position into the item as its id and hands the row's EditText to the item. setupItem then fills
 * in the formula, attaches the item's own focus listener and schedules a delayed
 * focus-and-keyboard request. That request acts only for the row that was set up last.
 */
package melberel.scienceapps.alarmblockedit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.ArrayList;
import java.util.List;

public class EditAlarmBlockSystemParameterAdapter extends ArrayAdapter<EditAlarmBlockSystemParameter> {
	   private List<EditAlarmBlockSystemParameter> _items;
	   private Runnable setFocus;
	   private int _layoutResourceId;
	   private Context _context;
	   
	   public EditAlarmBlockSystemParameterAdapter(Context context, int layoutResourceId, ArrayList<EditAlarmBlockSystemParameter> items) {
	      super(context, layoutResourceId, items);
	      this._items = items;
	      this._layoutResourceId = layoutResourceId;
	      this._context = context;
	   }
	   
	   @Override
	   public View getView(final int position, View convertView, ViewGroup parent) {
		   // The cast needs the adapter to be built with an Activity as its context, or a
		   // ClassCastException is thrown here.
		   final LayoutInflater inflater = ((Activity) this._context).getLayoutInflater();
	      // convertView is ignored, so no row is reused: every call inflates a new view and builds
	      // a new holder.
	      View row = inflater.inflate(_layoutResourceId, parent, false);
	      final ParameterHalter holder = new ParameterHalter();
	      holder.Eintrag = this._items.get(position);	     
	      // The id is overwritten with the current position each time the row is drawn, so it
	      // follows the item's index in the list as last rendered.
	      _items.get(position).setId(position);
	     
	      holder.BlockFormula = (TextView) row.findViewById(R.id.textViewEditAlarmSystemBlockSystemParameterListviewItemBlockFormula);
	      holder.Parameter = (EditText) row.findViewById(R.id.editTextEditAlarmSystemBlockSystemParameterListviewItemBlockParameter);
	      // The tag ties the field back to its parameter object.
	      holder.Parameter.setTag(holder.Eintrag);
	      // The item keeps a reference to the row's field, so it points at whichever row was built
	      // for it most recently.
	      holder.Eintrag.setEditText(holder.Parameter);    
	     
	      row.setTag(holder);	    
	      setupItem(holder);
	      return row;
	   }
	 
	   private void setupItem(final ParameterHalter halter) {	    
	      halter.BlockFormula.setText(halter.Eintrag.getFormula());

	      ((Activity) _context).getWindow().setSoftInputMode( 4 );
	      halter.Parameter.setOnFocusChangeListener(halter.Eintrag.getOnFocusChangeListener());
	      halter.Parameter.setHint("0.0");	
	      // The field is enabled and activated on every setup, so rows never start out locked.
	      halter.Parameter.setActivated(true);
	      halter.Parameter.setEnabled(true);
	      
	      // The field holds only the runnable of the last row set up; every runnable posted
	      // before still runs, but only the one still held by the field acts.
	      setFocus = new Runnable() {			
			public void run() {			
				if (this != setFocus) {
					return;
				}
				halter.Parameter.requestFocus();
				InputMethodManager inputMgr = (InputMethodManager) (((Activity) _context).getSystemService(Context.INPUT_METHOD_SERVICE));
		        inputMgr.showSoftInput(halter.Parameter, 0);				
			}
		  };
		
		  // Focus and showing the soft keyboard happen 6000 ms after the row is built, not at once.
		  halter.Parameter.postDelayed(setFocus, 6000);
	   }
	   
	   /**
	    * This is a non-static inner class, so each holder also keeps a reference to its adapter.
	    */
	   public class ParameterHalter {	      
	      EditAlarmBlockSystemParameter Eintrag;  
	      TextView BlockFormula;	     
		  EditText Parameter;
	   }
	}
