/*
 * Shows an array of ColorElement objects as spinner rows. getView and getDropDownView both go
 * through initView, which inflates the given layout and paints its textViewColorElement TextView
 * with the element's name, background color and text color.
 */
package melberel.scienceapps.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import melberel.scienceapps.fftandpcaanalysis.R;

public class ColorElementAdapter extends ArrayAdapter<ColorElement> {

	private ColorElement[] _color_elements;
	private Context _mycontext;
	private int _layout;

	public ColorElementAdapter(Context context, int Layout,
			ColorElement[] color_elements) {
		super(context, Layout, color_elements);
		_mycontext = context;
		_layout = Layout;
		_color_elements = color_elements;

	}

	@Override
	public View getDropDownView (int position, View convertView, ViewGroup parent) {
		return initView(position, convertView,
				parent);
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		return initView(position, convertView,
				parent);
	}

	@Override
	public String toString() {
		return "the Name";
	}

	/**
	 * Inflates a new row on every call and ignores convertView; it also writes the position into
	 * the element's id, so ids follow array order.
	 */
	private View initView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) _mycontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(_layout, parent, false);
		ColorHalter holder = new ColorHalter();
		holder.Eintrag = _color_elements[position];
		holder.Name = (TextView) row.findViewById(R.id.textViewColorElement);
		_color_elements[position].setId(position);
		row.setTag(holder);
		setupItem(holder);
		return row;
	}


	private void setupItem(ColorHalter halter) {
		halter.Name.setText(halter.Eintrag.getName());
		halter.Name.setBackgroundColor(halter.Eintrag.getColor());
		halter.Name.setTextColor(halter.Eintrag.getTextColor());
	}

	/**
	 * Kept as the row's tag, pairing the row's TextView with its element.
	 */
	public static class ColorHalter {
		ColorElement Eintrag;
		TextView Name;
	}
}
