/*
 * Binds a list of Sensor objects to rows built from a layout resource, showing each sensor's ID,
 * icon, name and data type. Each row's delete button gets the sensor's own click listener and the
 * sensor as its tag, so a click sets that sensor's delete flag.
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

public class SensorAdapter extends ArrayAdapter<Sensor> 
{
	//Variablen für die Klasse "SensorAdapter"
	private List<Sensor> _items;
	private int _layoutResourceId;
	private Context _context;
	
	//Konstruktor
	public SensorAdapter(Context context, int layoutResourceId, ArrayList<Sensor> items) 
	{
		super(context, layoutResourceId, items);
		_items = items;
		_layoutResourceId = layoutResourceId;
		this._items = items;
		this._context = context;
	}
	
	//Überschreiben von getView
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row=null;
		SensorHalter holder=null;
		
		//Hole den Eintrag
		LayoutInflater inflater = ((Activity)_context).getLayoutInflater();
		// A new row is inflated on every call and convertView is ignored. The context must be an
		// Activity because of the cast above.
		row = inflater.inflate(_layoutResourceId, parent, false);
		holder = new SensorHalter();
		holder.Eintrag = _items.get(position);
		
		holder.LoeschTaste = (ImageButton)row.findViewById(R.id.imageButtonSensorListviewDelete);
		// The tag lets a click handler recover which sensor the button belongs to.
		holder.LoeschTaste.setTag(holder.Eintrag);
		
		holder.SensorID = (TextView)row.findViewById(R.id.textViewSensorListviewId);
		holder.SensorGraphics = (ImageView)row.findViewById(R.id.imageViewSensorListviewGraphics);
		holder.SensorName = (TextView)row.findViewById(R.id.textViewSensorListviewName);
		holder.SensorType = (TextView)row.findViewById(R.id.textViewSensorListviewDatatype);
		
		row.setTag(holder);
		setupItem(holder);
		return row;
	}
	
	//Setze den Eintrag, Beschreibung und Icon der Liste
	private void setupItem(SensorHalter halter) 
	{
		// The ID is converted to a string because setText with an int would be read as a string
		// resource ID.
		halter.SensorID.setText(Integer.toString(halter.Eintrag.getId()));
		halter.SensorGraphics.setImageDrawable(halter.Eintrag.getGraphics());
		halter.SensorName.setText(halter.Eintrag.getName());
		halter.SensorType.setText(halter.Eintrag.getDataType());
		
		halter.LoeschTaste.setOnClickListener(halter.Eintrag.getOnClickListener());
	}
	
	//Erstelle die Halterung aus noetigen Objekten pro Eintrag
	public static class SensorHalter
	{
		TextView SensorID, SensorName, SensorType;
		ImageView SensorGraphics;
		ImageButton LoeschTaste;
		Sensor Eintrag;
	}	
}
