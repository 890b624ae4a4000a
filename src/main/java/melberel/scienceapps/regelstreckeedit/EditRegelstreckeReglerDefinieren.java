package melberel.scienceapps.regelstreckeedit;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.ArrayList;

public class EditRegelstreckeReglerDefinieren extends Activity
{
	/**
	 * Only the constructor sets this to PID, and `DatenUebernehmen` keeps it; FLC and NN make
	 * `informationComplete` return false.
	 */
	private RegulatorType _the_type;
	private double _the_proportion;
	private double _the_integration;
	private double _the_differentiation;
	private EditText _the_proportion_box;
	private EditText _the_integration_box;
	private EditText _the_differentiation_box;
	private Context _mycontext;
	public static final int DEFAULT_PROPORTION_VALUE = 1;
	public static final int DEFAULT_INTEGRATION_VALUE = 1;
	public static final int DEFAULT_DIFFERENTIATION_VALUE = 1;
	public static final int REQUEST_CODE = 1;


	public EditRegelstreckeReglerDefinieren(Context context, View _page_views)
	{
		_mycontext = context;

		_the_proportion_box = (EditText) _page_views.findViewById(R.id.editTextRegelstreckeErstellenReglerDefinierenProportion);
		_the_integration_box = (EditText) _page_views.findViewById(R.id.editTextRegelstreckeErstellenReglerDefinierenIntegration);
		_the_differentiation_box = (EditText) _page_views.findViewById(R.id.editTextRegelstreckeErstellenReglerDefinierenDifferentiation);

		_the_proportion_box.setText(Integer.toString(DEFAULT_PROPORTION_VALUE));
		_the_integration_box.setText(Integer.toString(DEFAULT_INTEGRATION_VALUE));
		_the_differentiation_box.setText(Integer.toString(DEFAULT_DIFFERENTIATION_VALUE));

		_the_type = RegulatorType.PID;
	}

	/**
	 * Example: boxes "1", "2", "x" give false, because "x" does not parse.
	 */
	public boolean informationComplete()
	{
		if(_the_type.equals(RegulatorType.PID))
		{
			if(isNumber(_the_proportion_box.getText().toString()) && isNumber(_the_integration_box.getText().toString()) && isNumber(_the_differentiation_box.getText().toString()))
				return true;
		}

		else if(_the_type.equals(RegulatorType.FLC))
		{

		}

		else if(_the_type.equals(RegulatorType.NN))
		{

		}

		return false;
	}

	/**
	 * Empty boxes become "0" on screen; other non-numeric text counts as 0 without changing the
	 * box.
	 */
	public ArrayList<Object> DatenUebernehmen()
	{
		String the_type = _the_type.toString();
		if(_the_proportion_box.getText().toString().equalsIgnoreCase(""))
			_the_proportion_box.setText("0");

		if(_the_integration_box.getText().toString().equalsIgnoreCase(""))
			_the_integration_box.setText("0");

		if(_the_differentiation_box.getText().toString().equalsIgnoreCase(""))
			_the_differentiation_box.setText("0");

		double the_proportion = isNumber(_the_proportion_box.getText().toString()) ? Double.valueOf(_the_proportion_box.getText().toString()) : 0;
		double the_integration = isNumber(_the_integration_box.getText().toString()) ? Double.valueOf(_the_integration_box.getText().toString()) : 0;
		double the_differentiation = isNumber(_the_differentiation_box.getText().toString()) ? Double.valueOf(_the_differentiation_box.getText().toString()) : 0;

		// Parsing the name back yields the same type, so the stored type stays as it was.
		setType(RegulatorType.valueOf(the_type));
		setProportion(the_proportion);
		setIntegration(the_integration);
		setDifferentiation(the_differentiation);

		ArrayList<Object> antw = new ArrayList<Object>();

		// Gains go out through `Double.toString`, so a typed "1" is returned as "1.0".
		antw.add(the_type);
		antw.add(Double.toString(_the_proportion));
		antw.add(Double.toString(_the_integration));
		antw.add(Double.toString(_the_differentiation));
		return antw;
	}

	/**
	 * `parseDouble` also accepts surrounding blanks and "NaN" or "Infinity", so these count as
	 * numbers.
	 */
	private static boolean isNumber(String text)
	{
		try
		{
			Double.parseDouble(text);
			return true;
		}
		catch(NumberFormatException e)
		{
			return false;
		}
	}

	private void setType(RegulatorType typ)
	{
		_the_type = typ;
	}

	private void setProportion(double pr)
	{
		_the_proportion = pr;
	}

	private void setIntegration(double in)
	{
		_the_integration = in;
	}

	private void setDifferentiation(double dif)
	{
		_the_differentiation = dif;
	}

	public enum RegulatorType
	{
		PID,
		FLC,
		NN
	}
}
