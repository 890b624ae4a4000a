/*
 * Manages a local table of database names through a full-screen Android screen. The stored rows
 * are read into an entry array, their names feed a spinner, and the user adds or deletes a row
 * through a name field and two radio buttons. The UI must be wired before anything else runs:
 * TheBeginning finds the views, attaches listeners, fills the spinner and then sets button states.
 * Each add or delete opens a fresh database helper, runs one SQL statement, closes the helper and
 * reloads the spinner. gui_entry carries the entry being edited between the listeners and the
 * insert.
 */
package melberel.scienceapps.connection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import melberel.scienceapps.datenbank.Connections;
import melberel.scienceapps.datenbank.DatabasePackage;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.ErrorMessage;
import melberel.scienceapps.tools.Profile;
import melberel.scienceapps.webconnection.AllDBsShow;

import java.util.ArrayList;

public class DatenbankVerwalten extends Activity {
	private EditText                         _db_name;
	private RadioButton                      _rb_ext;
	private RadioButton                      _rb_int;

	private Button                           _add_db;
	private Button                           _del_db;

	private Spinner                          _db_list;
	/**
	 * Adapter currently attached to _db_list; it is rebuilt on every FuelleSpinner call.
	 */
	private ArrayAdapter<String>             arrayDBNames;

	/**
	 * Helper created anew by every read, insert and delete and closed at the end of each.
	 */
	private ScienceAppsSQLiteDatabaseInternal     dblistDBKonstruktor;

	public static final String               KEY_STRING_USER = "TheUser";
	private Profile                          _thebenutzer;

	private ImageButton 					 _back_button;
	
	private DatabasePackage                       _the_dbPack;

	/**
	 * Shared by all methods for log lines and user-visible messages.
	 */
	private ErrorMessage                     error = new ErrorMessage();

	/**
	 * Spinner text last selected; GetSelectedDB matches against it by exact name.
	 */
	private String selectedDBname;

	/**
	 * Entries last read, from the local table or from the remote list; null when the local table
	 * has no rows.
	 */
	private DatabaseEintrag[] _db_eintraege;

	/**
	 * Entry shown in the form: radio buttons set its kind, the add button sets its name, and
	 * spinner selection replaces it with the chosen stored entry.
	 */
	private DatabaseEintrag gui_entry = new DatabaseEintrag();

	private AllDBsShow zeigeInhalt;

	public DatenbankVerwalten() {

	}
	
	/**
	 * Runs the same setup as onCreate, so the content view must already be set for the view
	 * lookups to succeed.
	 */
	public DatenbankVerwalten(Context context) {
		_the_dbPack = new Connections().BuildThePack();
		TheBeginning();
	}

	@Override
	public void onCreate(Bundle _bund)   {

		super.onCreate(_bund);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.datenbanken_verwalten);

		Bundle _bundx = this.getIntent().getExtras();

		// The profile is required by FuelleSpinner, so setup only runs when the intent carries
		// extras.
		if (_bundx != null) {

			_thebenutzer = (Profile) _bundx.getSerializable(KEY_STRING_USER);
			TheBeginning();
		}

		BackButtonInitialisieren();
	}

	private void BackButtonInitialisieren(){

			/*-BACK-Button-*/
		final Activity verwalten = this;
		_back_button = (ImageButton) findViewById(R.id.imageButtonBack);
		_back_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				verwalten.finish();
			}
		});
	}

	/**
	 * Order matters: the view fields must be found before listeners are attached, and the spinner
	 * must be filled before UpdateViewStates reads its selection.
	 */
	public void TheBeginning(){
		_the_dbPack = new Connections().BuildThePack();
		InitializeButtons();
		SetListeners();
		SpinnerUpdate();
		UpdateViewStates();
	}

	/**
	 * Fills _db_eintraege from the remote list for the given URL instead of the local table.
	 */
	public void LoadDbAdapter(String _url, Spinner s) {
		DatenbankListeEinlesen(_url, s);
	}

	/**
	 * Reads the local table and wraps the names in a new adapter without attaching it to any
	 * spinner.
	 */
	public ArrayAdapter<String> getDbAdapter() {
		DatenbankListeEinlesen();
		String[] SpinnerArray = GetArrayForSpinner(_db_eintraege);
		ArrayAdapter<String> ruck = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SpinnerArray);
		ruck.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return ruck;
	}

	/**
	 * After an empty table the form is cleared as well, so no stale name or kind remains after the
	 * last row is deleted.
	 */
	public void SpinnerUpdate(){
		DatenbankListeEinlesen();
		FuelleSpinner();
		if (_db_eintraege == null) {
			_db_name.setText("");
			_rb_ext.setChecked(false);
			_rb_int.setChecked(false);
		}
	}

	public void FuelleSpinner(){
		String[] SpinnerArray = new String[] {""};
		// Profiles for which getCanAlarm is false see a spinner with a single empty item instead
		// of the stored names.
		if ( _thebenutzer.getCanAlarm() ) {
			SpinnerArray = GetArrayForSpinner(_db_eintraege);
		}
		arrayDBNames = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SpinnerArray);
		arrayDBNames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_db_list.setAdapter(arrayDBNames);
	}
	/**
	 * Compacts the entries into a name array without null slots; for [A, null, B] the first pass
	 * gives [nameA, nameB, null] and the result is [nameA, nameB]. A null input gives an empty
	 * array.
	 */
	public String[]  GetArrayForSpinner(DatabaseEintrag[] the_DBs){
		String arrayspinner[] = new String[]{};

		int i, k;
		if (the_DBs != null) {
			arrayspinner = new String[the_DBs.length];
			{
				int count = 0;
				for (i=0; i<arrayspinner.length; i++) {
					if (the_DBs[i] != null) {
						arrayspinner[count++] = the_DBs[i].getName();
					}
				}
				String[] replaceArray = new String[count];
				int counter = 0;
				for (k=0; k<arrayspinner.length; k++) {
					if (arrayspinner[k] != null) {
						replaceArray[counter++] = arrayspinner[k];
					}	
				}
				if (counter != 0) {
					error.Log("replaceArray: " + replaceArray[counter-1]);
				}
				return replaceArray;
			}
		}
		return arrayspinner;

	}


	/**
	 * Builds one entry per cursor row, reading columns by name; the array is sized from getCount,
	 * so the cursor must be positioned fresh and not shared.
	 */
	public DatabaseEintrag[] dbEintraegeLesen(Cursor _mycur)
	{	
		int zaehl = _mycur.getCount();
		DatabaseEintrag[] rueck = new DatabaseEintrag[zaehl];

		zaehl = 0;	
		if (_mycur.moveToFirst())
		{
			do
			{
				rueck[zaehl] = new DatabaseEintrag();
				rueck[zaehl].setID(_mycur.getInt(_mycur.getColumnIndex("id")));
				rueck[zaehl].setName(_mycur.getString(_mycur.getColumnIndex("name")));
				rueck[zaehl].setKind(_mycur.getString(_mycur.getColumnIndex("kind")));

				error.Log("Gelesen (id, name, kind): " + rueck[zaehl].getID() + " , " 
						+ rueck[zaehl].getName() + " , " + rueck[zaehl].getKindStr());


				zaehl++;
			}while (_mycur.moveToNext());
		}

		return rueck;
	}
	/**
	 * Returns false only when no ConnectivityManager is available.
	 */
	public final boolean isInternetOn() {
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isConnected = false;

		if (connec != null) {
			NetworkInfo result = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (result != null && result.isConnectedOrConnecting()) {
			}
			// any available connectivity service counts as online
			isConnected = true;
		}
		return isConnected;
	}
	/**
	 * Each remote name becomes an External entry whose id is its position, 0 to n-1, not a row id.
	 * If anything throws, _db_eintraege keeps its previous value.
	 */
	private void DatenbankListeEinlesen(String _url, Spinner s) {
		if (isInternetOn()) {
			try {
				ArrayList<Integer> _items = new ArrayList<Integer>();
				zeigeInhalt = new AllDBsShow(this, _items, s, _url);
				String[] cont = zeigeInhalt.getContent();
				int z = cont.length;
				_db_eintraege = new DatabaseEintrag[z];
				for (int i = 0; i < z; i++) {

					_db_eintraege[i] = new DatabaseEintrag();
					_db_eintraege[i].setName(cont[i]);
					_db_eintraege[i].setID(i);
					_db_eintraege[i].setKind(DatabaseEintrag.Kind.External);

				}
				return;
			} catch (NullPointerException npe) {
			} catch (Exception e) {
			}
		} else {
			// Shown as a non-cancelable dialog, so it stays on screen.
			showDialog("No internet connection", false, false);
		}
	}

	private void showDialog(String message, boolean isIndeterminate, boolean isCancelable) {
		ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage(message);
		pDialog.setIndeterminate(isIndeterminate);
		pDialog.setCancelable(isCancelable);
		pDialog.show();
	}
	/**
	 * Reads every row of dbnames into _db_eintraege; errors are logged or ignored, and the helper
	 * is closed after the try in every case.
	 */
	private void DatenbankListeEinlesen() {
		dblistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(this, null, _the_dbPack);
		try {
			String SQLBefehl = "SELECT * FROM dbnames;";
			Cursor mycursor = dblistDBKonstruktor.getWritable().rawQuery(SQLBefehl, null );

			if (mycursor.getCount() > 0)  {
				_db_eintraege = dbEintraegeLesen(mycursor); 
			}
			else {
				_db_eintraege = null;
			}
			mycursor.close();	
		}	

		catch (NullPointerException npe) {

		}
		catch (SQLiteException e) {
			error.Log(e.getMessage());
		}
		catch (Exception ex) {
			if (!ex.equals(null)) {
				Log.e("Error", String.valueOf(ex.getMessage()));
			}
		}
		dblistDBKonstruktor.closeReadable();
		dblistDBKonstruktor.closeWritable();
		dblistDBKonstruktor.close();
	}
	public  void InitializeButtons() {

		_db_name = (EditText) findViewById(R.id.editTextDatenbankenVerwaltenName);
		_rb_ext = (RadioButton) findViewById(R.id.radioButtonDatenbankenVerwaltenExternal);
		_rb_int = (RadioButton) findViewById(R.id.radioButtonDatenbankenVerwaltenInternal);
		_add_db = (Button) findViewById(R.id.buttonDatenbankenVerwaltenAdd);
		_del_db = (Button) findViewById(R.id.buttonDatenbankenVerwaltenDelete);
		_db_list = (Spinner) findViewById(R.id.spinnerDatenbankenVerwaltenSpinner);
	}

	/**
	 * Adding needs a kind and a name of at least three characters, so "ab" leaves the button
	 * disabled and "abc" enables it. Deleting needs a spinner selection, since
	 * getSelectedItemPosition returns -1 when nothing is selected.
	 */
	public void UpdateViewStates() {
		_add_db.setEnabled( (_rb_int.isChecked() || _rb_ext.isChecked()) && (_db_name.getText().toString().length() >= 3));
		_del_db.setEnabled(_db_list.getSelectedItemPosition() > -1 );
	}

	/**
	 * Every listener ends by calling UpdateViewStates so both buttons follow each change of text,
	 * kind or selection.
	 */
	public void SetListeners() {

		TextWatcher db_name_tw = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				UpdateViewStates();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
		_db_name.addTextChangedListener(db_name_tw);

		_rb_ext.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override 
			public void onCheckedChanged(CompoundButton bv, boolean isChecked) {
				if (isChecked) {
					DatabaseEintrag.Kind k = DatabaseEintrag.Kind.External;
					gui_entry.setKind(k);

				}
				UpdateViewStates();
			}
		});

		_rb_int.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override 
			public void onCheckedChanged(CompoundButton bv, boolean isChecked) {
				if (isChecked) {
					DatabaseEintrag.Kind k = DatabaseEintrag.Kind.Internal;
					gui_entry.setKind(k);
				}
				UpdateViewStates();        
			}
		});
		final Activity verwalten = this;
		_add_db.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View view) {
				// dbNameExists also returns true for an empty name, so it blocks both empty and
				// duplicate names.
				if (! dbNameExists()) {
					gui_entry.setName(_db_name.getText().toString());	
					DatenBankEintragen();
					// Reloads the table so the new row, with its stored id, appears in the
					// spinner.
					SpinnerUpdate();	
				}
				// ...else: db-name invalid or already exists.
				else {
					error.FehlerMeldung("Invalid database-name or database-name already exists", verwalten);
				}
				UpdateViewStates();

			}
		});
		_del_db.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				DatenBankEntfernen();
				UpdateViewStates();
			}
		});
		_db_list.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {


			public void onItemSelected(AdapterView<?> myAdapterView, View myView,
					int position, long id) {
				if (myAdapterView.getAdapter() != null) {
					if (myAdapterView.getAdapter().getCount() > 0) {
						selectedDBname = myAdapterView.getAdapter().getItem(position).toString();
						// gui_entry becomes the array element itself, so later radio and add
						// actions change that stored entry object.
						gui_entry = GetSelectedDB();
						// Checking a radio button here fires its change listener, which sets the
						// kind on gui_entry again.
						ZeigeDatabaseEintrag();
					}
					UpdateViewStates();
				}
			}
			public void onNothingSelected(AdapterView<?> myAdapterView) {
				UpdateViewStates();
			}
		});
	}

	/**
	 * Returns true for a missing or empty name. The scan stops with false at the first null slot,
	 * and a null list means no name exists.
	 */
	public boolean dbNameExists() {
		if (_db_name == null || _db_name.getText() == null || _db_name.getText().toString() == null) {
			return true;
		}
		String zuPruefen = _db_name.getText().toString();
		if (zuPruefen.equals("")) {
			return true;
		}
		int x;
		if (_db_eintraege != null) {
			for (x = 0; x < _db_eintraege.length; x++) {
				if (_db_eintraege[x] == null) {
					return false;
				}
				if (zuPruefen.equals(_db_eintraege[x].getName())) {
					return true;
				}	
			}
			return false;
		}
		else {
			return false;
		}
	}
	/**
	 * Inserts gui_entry through rawQuery and reports the result with a message; returns false when
	 * the helper is not open or a null-pointer or SQLite error occurs.
	 */
	public  boolean DatenBankEintragen() {
		boolean antw = true;
		Cursor cs;
		try  {
			dblistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(this, null, _the_dbPack);
			if (dblistDBKonstruktor.getWritable() != null && dblistDBKonstruktor.getWritable().isOpen()) {

				DatabaseEintrag Uebertrag = gui_entry;
				cs = dblistDBKonstruktor.getWritable().rawQuery(DatabaseEntrySQL(Uebertrag), null);

				if (cs.getCount() < 0) {	 
					error.FehlerMeldung("new " + gui_entry.getKindStr() + " database registered: " 
							+ Boolean.toString(false) 
							+ " because --> " + dblistDBKonstruktor.getErrorMessage() , this);	
					antw=false;
				}
				else {        
					error.FehlerMeldung("new " + gui_entry.getKindStr() + " database registered: " 
							+ Boolean.toString(true), this);
				}	

				cs.close();
				dblistDBKonstruktor.closeWritable();
				dblistDBKonstruktor.closeReadable();
				dblistDBKonstruktor.close();

			} 
			else  {

				error.FehlerMeldung("database is not open or null", this);
				antw = false;
			}
		} 
		catch (NullPointerException npe) {
			antw = false;

		}     
		catch (SQLiteException sqle) {
			error.FehlerMeldung(sqle.getMessage(), this);
			antw = false;
		}

		return antw; 
	}


	/**
	 * Deletes the row whose id matches the selected name. If no entry matches, GetSelectedDB
	 * supplies a new empty entry whose id is used instead.
	 */
	public  boolean DatenBankEntfernen() {
		boolean antw=true;

		try
		{     
			dblistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(this, null, _the_dbPack);
			dblistDBKonstruktor.getWritable();

			dblistDBKonstruktor.getWritable().execSQL(DatabaseDeleteSQL(GetSelectedDB()));
			// Resets the selection before the reload, then SpinnerUpdate rebuilds the list from
			// the table.
			_db_list.setSelection(0, true);
			dblistDBKonstruktor.closeWritable();
			dblistDBKonstruktor.closeReadable();
			dblistDBKonstruktor.close();
			SpinnerUpdate();    
		}
		catch (NullPointerException npe) {
			antw=false;
		}
		catch (SQLiteException sqle) {
			error.Log(sqle.getMessage());
			antw=false;
		}

		return antw;
	}

	/**
	 * Linear search by exact name; with duplicate names the first entry wins.
	 */
	public DatabaseEintrag GetSelectedDB() {

		int i;

		if (_db_eintraege != null) {
			for (i = 0; i < _db_eintraege.length; i++) {
				if (_db_eintraege[i].getName().equals(selectedDBname)) {
					return _db_eintraege[i];
				}

			}
		}
		return new DatabaseEintrag();
	}

	/**
	 * With column names id, name, kind this yields "name, kind": the separator is added after
	 * index 1 only.
	 */
	public String dbEntrySpalten() {
		String _spaltenSQL = new String();
		int n;
		String _spalten[] = Connections.SetColumnsDatabases();

		// columns 1 and 2 (name, kind); the id column is skipped
		for (n = 1; n < 3; n++) {
			if (n == 2) {
				_spaltenSQL += _spalten[n];	
			}
			else {
				_spaltenSQL += _spalten[n] + ", ";
			}
		} 

		return _spaltenSQL;
	}

	/**
	 * Single quotes in the name are doubled, so lab's becomes 'lab''s'; a null name becomes the
	 * text null. The kind text is quoted as is.
	 */
	public String dbEntryWerte (DatabaseEintrag db) {
		String werteSQL = "";
		werteSQL += "\'" + String.valueOf(db.getName()).replace("'", "''") + "\'" + ", ";
		werteSQL += "\'" + db.getKindStr() + "\'";

		return werteSQL;

	}

	/**
	 * For name x this gives INSERT INTO dbnames ( name, kind )  VALUES ( 'x', '<kind>' ) ; using
	 * the column list and values built above.
	 */
	public  String DatabaseEntrySQL(DatabaseEintrag db_ent) {
		String _spaltenSQL = dbEntrySpalten();
		String werteSQL = dbEntryWerte(db_ent);
		String sqlBefehl = "INSERT INTO dbnames ( "
				+ _spaltenSQL + " )  VALUES ( "
				+ werteSQL + " ) ;";
		error.Log(sqlBefehl);
		return sqlBefehl;
	}


	/**
	 * For id 5 the result is "DELETE FROM dbnames WHERE id=5;".
	 */
	public  String  DatabaseDeleteSQL(DatabaseEintrag db_ent) {
		String antw="DELETE FROM ";
		antw +=  "dbnames WHERE id=" + Integer.toString(db_ent.getID()) + ";";
		return antw;
	}
	/**
	 * Copies gui_entry into the form; a radio button is only ever checked here, never unchecked,
	 * and nothing happens until all views are found.
	 */
	public  void  ZeigeDatabaseEintrag() {
		if (_db_name != null && gui_entry != null && _rb_ext != null && _rb_int != null) {
			_db_name.setText(gui_entry.getName());
			if (gui_entry.getKind() == DatabaseEintrag.Kind.External) {
				_rb_ext.setChecked(true);
			}
			if (gui_entry.getKind() == DatabaseEintrag.Kind.Internal) {
				_rb_int.setChecked(true);
			}
		}	
	}
}
