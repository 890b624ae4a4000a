/*
 * Builds one list row per Actuator, showing its id, drawable, name and data type, with a delete
 * button. getView inflates a new row on every call and gathers its views into a holder. setupItem
 * copies the actuator's values into those views and attaches the actuator's own click listener to
 * the button. A click therefore only marks that actuator as deletable; nothing is removed from the
 * list here.
 */
package melberel.scienceapps.connection;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.ArrayList;
import java.util.List;

public class ActuatorAdapter extends ArrayAdapter<Actuator>{

	   private List<Actuator> _items;
	   private int _layoutResourceId;
	   private Context _context;
	   
	   public ActuatorAdapter(Context context, int layoutResourceId, ArrayList<Actuator> items) {
	      super(context, layoutResourceId, items);
	      this._items = items;
	      this._layoutResourceId = layoutResourceId;
	      this._items = items;
	      this._context = context;
	   }
	   
	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {
		   // The context has to be an Activity for this cast to succeed.
		   final LayoutInflater inflater = ((Activity) this._context).getLayoutInflater();
		   // convertView is ignored, so every call inflates and fills a new row.
		   View row = inflater.inflate(_layoutResourceId, parent, false);
	      final ActuatorHalter holder = new ActuatorHalter();
	      holder.Eintrag = this._items.get(position);	      
	      holder.LoeschTaste = (ImageButton)row.findViewById(R.id.imageButtonActuatorListviewDelete);
	      // The tag links the button to its actuator, so a handler that only receives the view can
	      // still find the entry.
	      holder.LoeschTaste.setTag(holder.Eintrag);
	      holder.ActuatorID = (TextView)row.findViewById(R.id.textViewActuatorListviewId);
	      holder.ActuatorGraphics = (ImageView)row.findViewById(R.id.imageViewActuatorListviewGraphics);
	      holder.ActuatorName  = (TextView)row.findViewById(R.id.textViewActuatorListviewName);
	      holder.ActuatorType  = (TextView)row.findViewById(R.id.textViewActuatorListviewDatatype);
	      row.setTag(holder);	    	      
	      setupItem(holder);
	      return row;
	   }
	 
	   private void setupItem(ActuatorHalter halter) {	      
		  // The id is shown as plain text, so an actuator built by the no-argument constructor
		  // shows "-1".
		  halter.ActuatorID.setText(Integer.toString(halter.Eintrag.getId()));
		  halter.ActuatorGraphics.setImageDrawable(halter.Eintrag.getGraphics());
		  halter.ActuatorName.setText(halter.Eintrag.getName());
		  halter.ActuatorType.setText(halter.Eintrag.getDataType());
	      halter.LoeschTaste.setOnClickListener(halter.Eintrag.getOnClickListener());   
	   }
	   
	   public static class ActuatorHalter {
		  ImageButton LoeschTaste;
		  TextView ActuatorID;
		  TextView ActuatorName;
		  TextView ActuatorType;
		  Actuator Eintrag;  
	      ImageView ActuatorGraphics;
	   }
}
