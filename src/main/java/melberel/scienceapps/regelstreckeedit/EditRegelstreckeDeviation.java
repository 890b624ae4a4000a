package melberel.scienceapps.regelstreckeedit;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.ArrayList;

/**
 * Seite "Regelabweichung": Vorzeichen, mit dem die Abweichung e = w - x in den Regler geht
 * (Minus oder Plus).
 */
public class EditRegelstreckeDeviation extends Activity
{
	private boolean _is_minus;
	private RadioButton _minus_button;
	private RadioButton _plus_button;
	private Context _mycontext;
	// wie ControlSystemContent.is_minus_dev
	public static final boolean DEFAULT_IS_MINUS = true;
	public static final int REQUEST_CODE = 1;


	public EditRegelstreckeDeviation(Context context, View _page_views)
	{
		_mycontext = context;

		_minus_button = (RadioButton) _page_views.findViewById(R.id.radioRegelstreckeErstellenDeviationVorzeichenWertMinus);
		_plus_button = (RadioButton) _page_views.findViewById(R.id.radioRegelstreckeErstellenDeviationVorzeichenWertPlus);
		_minus_button.setChecked(DEFAULT_IS_MINUS);
		_plus_button.setChecked(!DEFAULT_IS_MINUS);
	}

	/**
	 * Vollstaendig, sobald eines der beiden Vorzeichen gewaehlt ist.
	 */
	public boolean informationComplete()
	{
		return _minus_button.isChecked() || _plus_button.isChecked();
	}

	/**
	 * @return [Boolean minus, Boolean plus], so wie RegelstreckeErstellen die Radios wieder fuellt.
	 */
	public ArrayList<Object> DatenUebernehmen()
	{
		setIsMinus(_minus_button.isChecked());

		ArrayList<Object> antw = new ArrayList<Object>();

		antw.add(Boolean.valueOf(_minus_button.isChecked()));
		antw.add(Boolean.valueOf(_plus_button.isChecked()));
		return antw;
	}

	private void setIsMinus(boolean minus)
	{
		_is_minus = minus;
	}
}
