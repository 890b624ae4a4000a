/*
 * Shows, read only, the stored data of one user profile chosen from a spinner. onCreate takes the
 * logged-in profile, a selection index, the "Allowed" flag and the array of all profiles from the
 * intent extras. It then binds the views, attaches the spinner listener, fills the spinner and
 * shows the logged-in profile. Picking a name looks that name up in the profile array, makes it
 * selectedProfile and redraws the thirteen value rows, the master line and the fake-check colour.
 * Without extras only the back button is wired.
 */
package melberel.scienceapps.fftandpcaanalysis;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import melberel.scienceapps.securitysystem.Sicherheit;
import melberel.scienceapps.tools.Account;
import melberel.scienceapps.tools.ColorManagement;
import melberel.scienceapps.tools.Profile;
import melberel.scienceapps.tools.SerializableArray;

/**
 * Profile ansehen (nur lesen): Zwilling von ProfilEinstellen ohne Aenderungen.
 * Im Spinner stehen alle Benutzer, wenn der angemeldete Benutzer lesen darf ("Allowed"),
 * sonst nur er selbst; zum gewaehlten Profil werden seine Daten angezeigt.
 */
public class ProfilSehen extends Activity {

	/**
	 * Used here for three lookups: a profile by name, one column of one profile, and one column
	 * across all profiles.
	 */
	private Account _account;
	private Sicherheit _sicher;
	private Profile _user;
	/**
	 * All profiles passed in; the spinner names come from it and name lookups search it.
	 */
	private Profile [] _users;
	/**
	 * The profile UserDaten shows; it starts as the logged-in user and is replaced only by a
	 * spinner pick whose username is not empty.
	 */
	private Profile selectedProfile;

	/**
	 * When false the spinner holds only the logged-in user's own name and _selection is ignored.
	 */
	private boolean _allowed;
	private int _selection;

	private Spinner _names;
	private ArrayAdapter<String> arrayNames;

	// Zeile "Master" neben dem Spinner
	private TextView _master_view;
	// Titel (linke Spalte) und Werte (rechte Spalte)
	private TextView [] _titel;
	private TextView [] _werte;
	private TextView _fakecheck_view;

	private ImageButton _back_button;

	/**
	 * Row count shared by _titel, _werte, WERTE_SPALTEN and the title strings in UebertrageViews;
	 * all four must keep this length, or the loops run past an array.
	 */
	private static int WERTE=13;

	public static final String KEY_STRING_USERS="TheUsers";
	public static final String KEY_STRING_USER="TheUser";
	public static final String KEY_STRING_SELECTION="Selection";
	public static final String KEY_STRING_ALLOWED="Allowed";

	// Spalten (Account.SetSpalten) der angezeigten Werte, in der Reihenfolge der Zeilen
	private static final String [] WERTE_SPALTEN = {
		"ip", "lastlogin", "created", "grouppe",
		"canwrite", "canread", "cancontrol", "cananalyse",
		"canalarm", "cansimulate", "cancontrolcreate", "cansystemcreate",
		"mac"
	};

	// erste Zeile mit einem Recht (canwrite) und letzte (cansystemcreate)
	private static final int ERSTES_RECHT=4;
	private static final int LETZTES_RECHT=11;

	public void onCreate(Bundle _bund)
	{
		super.onCreate(_bund);

		setContentView(R.layout.profil_sehen);

		_account = new Account();
		_sicher = new Sicherheit();

		Bundle _bundx=getIntent().getExtras();

		// Without extras nothing is loaded, and the spinner and rows keep their layout defaults.
		if(_bundx !=null)
		{
			_user=(Profile)_bundx.getSerializable(KEY_STRING_USER);
			_selection=_bundx.getInt(KEY_STRING_SELECTION);
			_allowed=_bundx.getBoolean(KEY_STRING_ALLOWED);

			//Profildaten
			_users=(Profile[])((SerializableArray)getIntent().getSerializableExtra(KEY_STRING_USERS)).getContent();

			// Set before UserDaten so the first display has a profile even before the spinner
			// reports a selection.
			selectedProfile=_user;

			// The order matters: UebertrageViews creates the row arrays that UserDaten writes to,
			// and SetNameSpinnerListeners assigns _names, which TrageNamenSpinnerEin needs for
			// setAdapter.
			this.UebertrageViews();
			this.SetNameSpinnerListeners();
			this.TrageNamenSpinnerEin();
			// Shows the logged-in profile at once; once laid out, the spinner reports its current
			// item through the listener, which can replace this with that entry's profile.
			this.UserDaten();
		}

		// Wired outside the extras check, so the screen can always be left.
		BackButtonInitialisieren();
	}

	private void BackButtonInitialisieren() {
		_back_button =(ImageButton)findViewById(R.id.imageButtonBack);
		_back_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ProfilSehen.this.finish();
			}

		});
	}

	public void UebertrageViews()
	{
		_master_view=(TextView)findViewById(R.id.textViewProfilSehen1);

		_titel=new TextView[WERTE];
		_titel[0]=(TextView)findViewById(R.id.textViewProfilSehen15);
		_titel[1]=(TextView)findViewById(R.id.textViewProfilSehen16);
		_titel[2]=(TextView)findViewById(R.id.textViewProfilSehen17);
		_titel[3]=(TextView)findViewById(R.id.textViewProfilSehen18);
		_titel[4]=(TextView)findViewById(R.id.textViewProfilSehen19);
		_titel[5]=(TextView)findViewById(R.id.textViewProfilSehen20);
		_titel[6]=(TextView)findViewById(R.id.textViewProfilSehen21);
		_titel[7]=(TextView)findViewById(R.id.textViewProfilSehen22);
		_titel[8]=(TextView)findViewById(R.id.textViewProfilSehen23);
		_titel[9]=(TextView)findViewById(R.id.textViewProfilSehen24);
		_titel[10]=(TextView)findViewById(R.id.textViewProfilSehen25);
		_titel[11]=(TextView)findViewById(R.id.textViewProfilSehen26);
		_titel[12]=(TextView)findViewById(R.id.textViewProfilSehen27);

		_werte=new TextView[WERTE];
		_werte[0]=(TextView)findViewById(R.id.textViewProfilSehen2);
		_werte[1]=(TextView)findViewById(R.id.textViewProfilSehen3);
		_werte[2]=(TextView)findViewById(R.id.textViewProfilSehen4);
		_werte[3]=(TextView)findViewById(R.id.textViewProfilSehen5);
		_werte[4]=(TextView)findViewById(R.id.textViewProfilSehen6);
		_werte[5]=(TextView)findViewById(R.id.textViewProfilSehen7);
		_werte[6]=(TextView)findViewById(R.id.textViewProfilSehen8);
		_werte[7]=(TextView)findViewById(R.id.textViewProfilSehen9);
		_werte[8]=(TextView)findViewById(R.id.textViewProfilSehen10);
		_werte[9]=(TextView)findViewById(R.id.textViewProfilSehen11);
		_werte[10]=(TextView)findViewById(R.id.textViewProfilSehen12);
		_werte[11]=(TextView)findViewById(R.id.textViewProfilSehen13);
		_werte[12]=(TextView)findViewById(R.id.textViewProfilSehen14);

		_fakecheck_view=(TextView)findViewById(R.id.textViewProfilSehen28);

		int [] titel_texte = {
			R.string.stringProfilSehenIP,
			R.string.stringProfilSehenLastLogin,
			R.string.stringProfilSehenCreated,
			R.string.stringProfilSehenGroup,
			R.string.stringProfilSehenCanWrite,
			R.string.stringProfilSehenCanRead,
			R.string.stringProfilSehenCanControl,
			R.string.stringProfilSehenCanAnalyse,
			R.string.stringProfilSehenCanAlarm,
			R.string.stringProfilSehenCanSimulate,
			R.string.stringProfilSehenCanControlCreate,
			R.string.stringProfilSehenCanCreateSystem,
			R.string.stringProfilSehenMACaddress
		};
		for(int i=0;i<WERTE;i++)
		{
			// Title i names the value read from WERTE_SPALTEN[i], so both lists must keep the same
			// order.
			_titel[i].setText(getResources().getString(titel_texte[i]));
		}
		// The fake-check label text is fixed; UserDaten changes only its colour.
		_fakecheck_view.setText(getResources().getString(R.string.stringProfilSehenFakeCheck));
	}

	public void SetNameSpinnerListeners()
	{
		_names=(Spinner)findViewById(R.id.spinnerProfilSehenUserListe);

		_names.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> thenames, View v, int posi, long arg3)
			{
				// The shown text is the user name, used as the key into _users.
				String thisName=thenames.getAdapter().getItem(posi).toString();

				Profile gewaehlt = _account.GetUserProfile(thisName,_users);

				// A lookup whose username comes back empty is ignored, and the previous profile
				// stays shown.
				if(!gewaehlt.getUsername().equals(""))
				{
					selectedProfile = gewaehlt;
					UserDaten();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	public void TrageNamenSpinnerEin()
	{
		String [] SpinnerArray;
		if(_allowed)
		{
			// All non-null user names, in the order of _users.
			SpinnerArray=GetArrayForSpinner(_users,"name",_account);
		}
		else
		{
			// Not allowed: only the logged-in user, so the listener can pick only that profile.
			SpinnerArray=new String[]{_user.getUsername()};
		}
		//Name
		arrayNames=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,SpinnerArray);
		arrayNames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_names.setAdapter(arrayNames);

		// Beim Login gewaehlter Benutzer (Index in der Liste aller Benutzer)
		if(_allowed && _selection >= 0 && _selection < SpinnerArray.length)
		{
			_names.setSelection(_selection);
		}
	}

	/**
	 * Zeigt die Daten von selectedProfile an.
	 */
	public void UserDaten()
	{
		// Writes either the master marker or the empty-line string, so a previous profile's marker
		// is always overwritten.
		if(selectedProfile.getMaster())
		{
			_master_view.setText(getResources().getString(R.string.stringIsMaster));
		}
		else
		{
			_master_view.setText(getResources().getString(R.string.stringProfilSehenEmptyLine));
		}

		// Row i shows the column WERTE_SPALTEN[i]; for example, i=4 reads "canwrite", the first
		// rights row, which also gets a colour.
		for(int i=0;i<WERTE;i++)
		{
			String wert=_account.GetKeyInProfile(selectedProfile,WERTE_SPALTEN[i]);
			_werte[i].setText(wert);
			// Rechte gruen (ja) oder rot (nein)
			if(i>=ERSTES_RECHT && i<=LETZTES_RECHT)
			{
				_werte[i].setTextColor(ColorManagement.EuropeanColor(wert));
			}
		}

		// The colour reflects FakeCheck's boolean result for the profile checked against its own
		// stored fake-check value.
		_fakecheck_view.setTextColor(ColorManagement.BooleanColor(_sicher.FakeCheck(selectedProfile,selectedProfile.getFakeCheck())));
	}

	/**
	 * Spalte the_key aller Profile, ohne leere Eintraege (wie in ProfilEinstellen).
	 */
	public String[] GetArrayForSpinner(Profile[] the_users,String the_key, Account the_acc)
	{
		String[] arrayspinner;
		// The column may contain null entries; these are dropped below.
		arrayspinner=the_acc.GetColumnInProfiles(the_users,the_key);

		// The first pass counts the non-null entries to size the result exactly; for example,
		// {"a", null, "b"} gives a count of 2 and returns {"a", "b"}.
		int count=0;
		for(int i=0;i<arrayspinner.length;i++)
		{
			if(arrayspinner[i]!=null)
			{
				count++;
			}
		}

		String[] replaceArray=new String[count];
		int counter=0;

		// The second pass copies in the original order, with counter as the next free slot.
		for(int k=0;k<arrayspinner.length;k++)
		{
			if(arrayspinner[k]!=null)
			{
				replaceArray[counter]=arrayspinner[k];
				counter++;
			}
		}

		// With no non-null names the result is empty and the spinner shows nothing.
		return replaceArray;
	}
}
