/*
 * Wraps the reference-value text field found in a given page view and prefills it with 0.
 * `informationComplete` checks the text, and `DatenUebernehmen` hands it on as a one-element list.
 * The object is built directly with a context and view rather than through the Activity lifecycle.
 */
package melberel.scienceapps.regelstreckeedit;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.ArrayList;

public class EditRegelstreckeRefValue extends Activity
{
	private double _the_refvalue;
	private EditText _the_refvalue_box;
	private Context _mycontext;
	public static final int DEFAULT_REFERENCE_VALUE = 0;
	public static final int REQUEST_CODE = 1;


	/**
	 * `_page_views` must contain the reference-value `EditText` id.
	 */
	public EditRegelstreckeRefValue(Context context, View _page_views)
	{
		_mycontext = context;

		_the_refvalue_box = (EditText) _page_views.findViewById(R.id.editTextRegelstreckeErstellenReferenceValueWertDouble);
		_the_refvalue_box.setText(Integer.toString(DEFAULT_REFERENCE_VALUE));
	}

	/**
	 * Checks for non-empty text that parses as a number, so DatenUebernehmen can read it.
	 */
	public boolean informationComplete()
	{
		String text = _the_refvalue_box.getText().toString();
		if(text.equalsIgnoreCase(""))
			return false;
		try
		{
			Double.valueOf(text);
		}
		catch(NumberFormatException e)
		{
			return false;
		}
		return true;
	}

	/**
	 * An empty box is set to "0" in the field itself; the list holds the box text, not the parsed
	 * double.
	 */
	public ArrayList<Object> DatenUebernehmen()
	{
		if(_the_refvalue_box.getText().toString().equalsIgnoreCase(""))
			_the_refvalue_box.setText("0");

		// Text that is no number keeps the default; informationComplete then reports it.
		double the_refvalue = DEFAULT_REFERENCE_VALUE;
		try
		{
			the_refvalue = Double.valueOf(_the_refvalue_box.getText().toString());
		}
		catch(NumberFormatException e) {}

		setRefValue(the_refvalue);

		ArrayList<Object> antw = new ArrayList<Object>();

		antw.add(_the_refvalue_box.getText().toString());
		return antw;
	}

	private void setRefValue(double rv)
	{
		_the_refvalue = rv;
	}
}
