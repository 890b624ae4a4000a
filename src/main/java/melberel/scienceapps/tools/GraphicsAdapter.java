package melberel.scienceapps.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import melberel.scienceapps.fftandpcaanalysis.R;

/**
 * Adapter made for the Spinner to display a Graphic and another thing like the Name in a dropdown list
 */
public class GraphicsAdapter extends ArrayAdapter<GraphicsElement> {
	private Context _mycontext;
    private int _layout; 
    private GraphicsElement[] _graphics;
	
    //getView und getDropDownView geben das selbst erzeugte Layout weiter.
	   @Override
	   public View getDropDownView(int position, View convertView,ViewGroup parent) {
	      return initView(position, convertView, parent);
	   }

	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {
	      return initView(position, convertView, parent);
	   }


	// Holder class for the views of a row
	public static class GraphicsHalter {
		GraphicsElement Eintrag;
		ImageView Picture;
		TextView Name;
		Drawable my_drawable;
	}	   
	 
	/**
	 * The same array backs the superclass, so a position indexes _graphics directly.
	 */
	public GraphicsAdapter(Context context, int Layout, GraphicsElement[] objects) {
	   super(context, Layout, objects);
	   _mycontext = context;
	   _layout = Layout;
	   _graphics = objects;
	}
	
	 @Override
	 public String toString(){
	   // This is fixed text, not derived from the elements.
	   return "the Name";
	 }
	 
	   // set Image and Text
	   private View initView(int position, View convertView, ViewGroup parent) {

	      // Holt einen Inflater des LayoutInflater-Service, welcher zum inflate
	      // des XMLs dient.
	      LayoutInflater inflater = (LayoutInflater) _mycontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      // Inflate eine View mit dem übergebenen Layout
	      View row = inflater.inflate(_layout, parent, false);

	      //Handler öffnen
	      GraphicsHalter holder = new GraphicsHalter();
	      // A new row is inflated on every call and convertView is ignored. _layout must contain
	      // both view ids used below, otherwise findViewById returns null and setTag throws.
	      holder.Eintrag = _graphics[position];
	      
	      //ImageView holen und setzen
	      holder.Picture = (ImageView) row.findViewById(R.id.imageViewSensorVerwaltenGraphicsSpinnerElement);
	      //TextView holen und setzen
	      holder.Name = (TextView) row.findViewById(R.id.textViewSensorVerwaltenGraphicsSpinnerElement);
	      //Tag setzen
	      holder.Picture.setTag(holder.Eintrag);
	      // Overwrites the element's id with its position each time the row is drawn, so an id
	      // given at construction does not survive display.
	      _graphics[position].setId(position);
	      
	      row.setTag(holder);
	      
	      // Bild und Text setzen
	      setupItem(holder);
	      return row;
	   }


	   private void setupItem(GraphicsHalter halter) {
	      halter.Picture.setImageDrawable(halter.Eintrag.getDrawable());
	      halter.my_drawable = halter.Eintrag.getDrawable();
	      halter.Name.setText(halter.Eintrag.getName());
	   }
	}
