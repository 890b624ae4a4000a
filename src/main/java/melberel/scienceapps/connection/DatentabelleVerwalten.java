/*
 * Runs a full-screen Android screen for managing the table definitions stored in the local SQLite
 * table dtnames, where each row holds an id, a name, a column list and a type list. onCreate first
 * binds the views and listeners, then reads every dtnames row into _dt_eintraege and shows the
 * names in a spinner. Adding a table inserts gui_entry as a new row, deleting removes the selected
 * row by id, and adding or removing a column deletes the stored row and inserts gui_entry again.
 * _dt_eintraege, gui_entry and selectedDTname are shared by all these handlers, and most of them
 * end with SpinnerUpdate so that the spinner matches the database again. Separate public loaders
 * fill _dt_eintraege from a remote source through AllDTsShow and AllColumnsShow, using the _db
 * value passed to the constructor.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import melberel.scienceapps.datenbank.Connections;
import melberel.scienceapps.datenbank.DatabasePackage;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.ErrorMessage;
import melberel.scienceapps.tools.Profile;
import melberel.scienceapps.webconnection.AllColumnsShow;
import melberel.scienceapps.webconnection.AllDTsShow;

import java.util.ArrayList;

public class DatentabelleVerwalten extends Activity 
{

	/**
	 * Extras key under which onCreate expects the serialized Profile. Without any extras, no views
	 * except the back button are wired.
	 */
	public static final String KEY_STRING_USER = "TheUser";
	/**
	 * Labels shown in the type spinner, in the same order as the DataTypes enum. The chosen label
	 * is stored as the column's type string.
	 */
	public final static String[] DatatypesArray = {
		"INTEGER PRIMARY KEY NOT NULL",
		"TEXT", 
		"INTEGER", 
		"REAL", 
		"BLOB",
		"BOOLEAN",
		"DECIMAL",
		"BYTE"};
	/**
	 * Rows of the column list for the entry currently shown. It is set by ZeigeDatatableEintrag,
	 * and sollAendern and UpdateEntries read it.
	 */
	private ArrayList<DatatableColumnEintrag> zeilen;
	private AllColumnsShow zeigeInhaltColumn;
	private AllDTsShow zeigeInhalt;
	private ScienceAppsSQLiteDatabaseInternal dtlistDBKonstruktor;
	private ErrorMessage fehler = new ErrorMessage();
	private Profile _theuser;
	private Button _add_dt, _del_dt, _add_column;
	private EditText _dt_name;
	private EditText _column_name;
	private Spinner _dt_list;
	private Spinner _dt_types;
	private ListView _dt_columns;
	/**
	 * Entry being edited. After a table is selected in the spinner, it is the same object as the
	 * matching element of _dt_eintraege, not a copy.
	 */
	private DatatableEintrag gui_entry;
	private DatatableEintrag[] _dt_eintraege;
	private ArrayAdapter<String> arrayDTNames;
	private ArrayAdapter<String> arrayDTtypes;
	private DatatableColumnEintragAdapter  arrayDTcolumns;
	private String selectedDTname;
	private String merkeDTname;
	/**
	 * Stays false until the type spinner reports its first selection. Until then, selections in
	 * the table spinner are handled as if nothing were selected.
	 */
	private boolean type_spinner_init = false;
	private boolean _data_table_selected = false;
	private ImageButton _back_button;
	private String _db = "";
	public enum DataTypes{
		INTEGER_PRIMARY_KEY_NOT_NULL, 
		TEXT, 
		INTEGER, 
		REAL, 
		BLOB,
		BOOLEAN,
		DECIMAL,
		BYTE};
	private DatabasePackage _the_dbPack;
		
	/**
	 * Needed so that Android can create the activity itself. The Context parameter of the other
	 * constructors is not read.
	 */
	public DatentabelleVerwalten() {}
	public DatentabelleVerwalten(Context context) 
	{
		_the_dbPack = new Connections().BuildThePack();
	}
	public DatentabelleVerwalten(Context context, String db) 
	{
		_db = db;
		_the_dbPack = new Connections().BuildThePack();
	}
	@Override
	public void onCreate(Bundle _bund)
	{
		super.onCreate(_bund);
		// Must come before setContentView, because window features can't be requested after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.datentabellen_verwalten);
		Bundle _bundx = getIntent().getExtras();
		// Everything that depends on the Profile or on the views is set up only when extras exist.
		// InitializeButtons must run first, because the later calls use the view fields it
		// assigns.
		if(_bundx != null)
		{
			_theuser = (Profile) _bundx.getSerializable(KEY_STRING_USER);
			_the_dbPack = new Connections().BuildThePack();
			gui_entry = new DatatableEintrag();
			InitializeButtons();
			SetListeners();
			SpinnerDataTypes();
			SpinnerUpdate();
			UpdateViewStates();
		}
		BackButtonInitialisieren();
	}
	private void BackButtonInitialisieren()
	{
		_back_button = (ImageButton) findViewById(R.id.imageButtonBack);
		final Activity verwalten = (Activity) this;
		  _back_button.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View arg0) {
			        // assuming you are done - otherwise just don't use finish
			    	verwalten.finish();
			    }
			});             	   
	}
	public void LoadDt(String url,Spinner spin)
	{
		DatentabellenListeEinlesen(url,spin);		
	}
	public void LoadDtColumn(String data_table,String url,Spinner col_spin)
	{
		DatentabellenSpaltenListeEinlesen(data_table, url, col_spin);		
	}
	public ArrayAdapter<String> getDtAdapter()
	{
		// Reloads the stored rows first, so the adapter reflects the current database contents
		// rather than stale in-memory entries.
		DatentabellenListeEinlesen();
		String[] SpinnerArray;
		SpinnerArray = this.GetArrayForSpinner(_dt_eintraege);
		ArrayAdapter<String> ruck = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, SpinnerArray);		
		ruck.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return ruck;
	}
	public ArrayAdapter<String> getDtColumnAdapter(String data_table)
	{
		DatentabellenListeEinlesen();
		String[] SpinnerArray;
		// GetDt never returns null: for an unknown name it returns a fresh, empty entry.
		SpinnerArray = this.GetDt(data_table).getColumns();
		ArrayAdapter<String> ruck = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, SpinnerArray);	
		ruck.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return ruck;
	}
	public void SpinnerUpdate()
	{
		// Rebuilds the spinner from the database. If no rows exist, the name box is cleared
		// instead of showing gui_entry.
		DatentabellenListeEinlesen();			
		FuelleSpinner();
    	if(_dt_eintraege == null)
    	{ _dt_name.setText(""); }
    	else{ ZeigeDatatableEintrag(); }
	}
	public void SpinnerDataTypes()
	{
		arrayDTtypes  =  new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, DatatypesArray);
		arrayDTtypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_dt_types.setAdapter(arrayDTtypes);		
	}
	public void FuelleSpinner()
	{
		String[] SpinnerArray = {""};
		// Names are listed only when the profile's getCanAlarm is true. Otherwise the spinner gets
		// a single empty item, and GetPos then returns 0.
		if(_theuser.getCanAlarm() == true)
		{ SpinnerArray = this.GetArrayForSpinner(_dt_eintraege); }		
		arrayDTNames  =  new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, SpinnerArray);
		arrayDTNames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_dt_list.setAdapter(arrayDTNames);
	}
	public String[] GetArrayForSpinner(DatatableEintrag[] the_DTs)
	{
		// Compacts the non-null entries' names into an array with no gaps. For example, entries
		// [A, null, B] give arrayspinner [A, B, null] after the first loop and ss [A, B] after the
		// second. A null argument gives an empty array.
		String[] ss;
		String[] arrayspinner = new String[0];
		if(the_DTs != null)
		{
			arrayspinner = new String[the_DTs.length];
			int counter = 0;
			for(int k = 0; k < arrayspinner.length; k++)
			{
				if(the_DTs[k] != null)
				{ arrayspinner[counter++] = the_DTs[k].getName(); }		
			}
			ss = new String[counter];
			counter = 0;
			for(int l = 0; l < arrayspinner.length; l++)
			{
				if(arrayspinner[l] != null)
				{ ss[counter++] = arrayspinner[l]; }		
			}
		}
		else { ss = arrayspinner; }
		return ss;
	}
	public DatatableEintrag[] dtEintraegeLesen(Cursor _mycur)
	{
		// The array is sized from the row count. If a row throws a NullPointerException partway
		// through, reading stops and the slots from that row onward stay null, which
		// GetArrayForSpinner and dtNameExists tolerate.
		int zaehl = _mycur.getCount();
		DatatableEintrag[] rueck = new DatatableEintrag[zaehl];
		zaehl = 0;
		//try-catch
		try
		{
			if(_mycur.moveToFirst())
			{
				do
				{
					rueck[zaehl] = new DatatableEintrag();					
					rueck[zaehl].setID(_mycur.getInt(_mycur.getColumnIndex("id")));
					rueck[zaehl].setName(_mycur.getString(_mycur.getColumnIndex("name")));
					rueck[zaehl].addAllColumns(_mycur.getString(_mycur.getColumnIndex("columns")));	
					rueck[zaehl].addAllTypes(_mycur.getString(_mycur.getColumnIndex("types")));
					zaehl++;
				} while (_mycur.moveToNext());
			}	
		}
		catch(NullPointerException e)
		{}
		catch(SQLiteException e1)
		{
			fehler.Log(e1.getMessage().toString());
		}
		return rueck;	
	}
	public final boolean isInternetOn() 
	{
		boolean z = false;
	    // get Connectivity Manager object to check connection
	    ConnectivityManager connec = 
	                    (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connec != null)
	    {
	    	NetworkInfo result = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    	if((result != null) && (result.isConnectedOrConnecting() == true)) {}
	    	z = true;
	    }
	    return z;
 	}
	private void DatentabellenListeEinlesen(String _url,Spinner spin)
	{
		if(isInternetOn() == true)
		{
			int z;
			String[] cont;
			try
			{
				// The entries built here take their list index as id and have null types. If the
				// call throws, the exception is swallowed and _dt_eintraege keeps its earlier
				// value.
				ArrayList<Integer> _items = new ArrayList<Integer>();
		        zeigeInhalt = new AllDTsShow(this,_items,spin,_url, _db);
		        cont = zeigeInhalt.getContent();              			
				z = cont.length;
				_dt_eintraege = new DatatableEintrag[z];
				for(int i = 0; i < z; i++)
				{
					_dt_eintraege[i] = new DatatableEintrag();
					_dt_eintraege[i].setName(cont[i]);
					_dt_eintraege[i].setID(i);
					_dt_eintraege[i].setTypes(null);
				}
			}
			catch(NullPointerException e){}
			catch(Exception e1){}
		}
		else 
		{ this.showDialog("No internet connection",false,true); }
	}
	private void DatentabellenSpaltenListeEinlesen(String dt,String _url,Spinner spin)
	{
		if(isInternetOn() == true)
		{
			int z;
			String[][] cont;
			try
			{
				ArrayList<Integer> _items = new ArrayList<Integer>();
		        zeigeInhaltColumn = new AllColumnsShow(this,_items,spin,_url,_db, dt);
		        cont = zeigeInhaltColumn.getContent();
				// Each inner array of cont describes one column: element 0 is its name and element
				// 1 its type. For example, [[x, INTEGER], [y, TEXT]] gives names [x, y] and types
				// [INTEGER, TEXT].
				String[] names = getRow(cont,0);
				String[] types = getRow(cont,1);
				// This needs _dt_eintraege to be filled, for example by LoadDt. If it is still
				// null, the NullPointerException is swallowed and nothing changes.
				z = _dt_eintraege.length;
				for(int i = 0; i < z; i++)
				{ 
						if(_dt_eintraege[i].getName().equals(dt) == true)
						{
							_dt_eintraege[i].setColumns(names);
							_dt_eintraege[i].setID(i);
							_dt_eintraege[i].setTypes(types);						
						}
					}
				}
			catch(NullPointerException e){}
			catch(Exception e1){}
		}
		else 
		{ this.showDialog("No internet connection",false,true); }
	}
	private void showDialog(String message, boolean isIndeterminate, boolean isCancelable)
	{
		  ProgressDialog pDialog = new ProgressDialog(this);
		  pDialog.setMessage(message);
		  pDialog.setIndeterminate(isIndeterminate);
		  pDialog.setCancelable(isCancelable);
		  pDialog.show();
	}
	private void DatentabellenListeEinlesen()
	{
		//connection to database and selection of values
		dtlistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(this,null, _the_dbPack);
		//try-catch
		try
		{
			// Every call opens a new helper, and it is closed again at the end of the method. When
			// there are no rows, _dt_eintraege becomes null rather than an empty array, so callers
			// check for null.
			Cursor cursor = dtlistDBKonstruktor.getWritable().rawQuery("SELECT * FROM dtnames;", null);			
			if (cursor.getCount() > 0)
				{ _dt_eintraege = dtEintraegeLesen(cursor); }
			else
				{ _dt_eintraege = null; }
			cursor.close();
		}
		catch(NullPointerException e){}
		catch(SQLiteException e1){
			fehler.Log(e1.getMessage().toString());
		}
		dtlistDBKonstruktor.closeReadable();
		dtlistDBKonstruktor.closeWritable();
		dtlistDBKonstruktor.close();
	}
	
	public void InitializeButtons()
	{
		_dt_name = (EditText)findViewById(R.id.editTextDatentabellenVerwaltenName);
		_column_name = (EditText)findViewById(R.id.editTextDatentabellenVerwaltenSpalteEnter);
		_add_dt = (Button)findViewById(R.id.buttonDatentabellenVerwaltenAdd);
		_dt_columns = (ListView)findViewById(R.id.listViewDatentabellenVerwaltenSpalten);
		_del_dt = (Button)findViewById(R.id.buttonDatentabellenVerwaltenDelete);	
		_dt_list = (Spinner)findViewById(R.id.spinnerDatentabellenVerwaltenSpinner);
		_dt_types = (Spinner)findViewById(R.id.spinnerDatentabellenVerwaltenTypen);		
		_add_column = (Button)findViewById(R.id.buttonDatentabellenVerwaltenColumnAdd);
	}
	
    @SuppressWarnings("unchecked")
	public void SetListeners()
    {
    	TextWatcher dt_name_tw = new TextWatcher()
    	{
			@Override
			public void afterTextChanged(Editable s) 
			{
				// Every edit of the name box is copied into gui_entry and re-evaluates whether the
				// add button is enabled.
				gui_entry.setName(_dt_name.getText().toString());
				UpdateViewStates();			
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) 
			{
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{
			}    		
    	};
    	_dt_name.addTextChangedListener(dt_name_tw);
    	final Activity verwalten = (Activity) this;
    	_add_dt.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) 
        	{
        		// The name watcher writes into the chosen table's list entry, so the names are
        		// read anew from the database before they are compared.
        		DatentabellenListeEinlesen();
        		if((dtNameExists() == false))
            	{
        			gui_entry = new DatatableEintrag();
        			// The name is remembered so the spinner can be moved to the new row after
        			// SpinnerUpdate has replaced its adapter.
        			selectedDTname = _dt_name.getText().toString();
            		gui_entry.setName(selectedDTname);
            		DatentabelleEintragen();
            		SpinnerUpdate();
            		UpdateViewStates();
            		_dt_list.setSelection(GetPos(selectedDTname));
            	}
        		else 
        		{ fehler.FehlerMeldung("Invalid database-name or database-name already exists", verwalten); }    		
        	}
    	});
    	_del_dt.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) 
    		{ 
    			// Deletes by the id of the entry matching selectedDTname. The spinner is then
    			// rebuilt from the database.
    			DatenTabelleEntfernen(GetSelectedDT());
    			SpinnerUpdate();
    			UpdateViewStates();
    		}
    	});
    	_dt_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
    		public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
    		{
    			// A selection is acted on only once the table spinner has an adapter and the type
    			// spinner has fired. In every other case, the column and delete controls are
    			// disabled.
    			if(arg0.getAdapter() != null 
    				&& type_spinner_init == true)    			
    			{
    				if(arg0.getAdapter().getCount() > 0)
    				{
	    				selectedDTname = arg0.getAdapter().getItem(arg2).toString();
						gui_entry = GetSelectedDT();    					
						_data_table_selected = true;
						UpdateViewStates();
						ZeigeDatatableEintrag();
    				}
    				else
    				{
    					_data_table_selected = false;
    					UpdateViewStates();
    				}
    			}
    			else
    			{
    				_data_table_selected = false;
    				UpdateViewStates();
    			}
    		}
    		public void onNothingSelected(AdapterView<?> arg0) 
    		{  
    			_data_table_selected = false;
    			UpdateViewStates();
    		}
    	});
    	_dt_types.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
    	{
    		public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
    		{
    			type_spinner_init = true;
    			return; 
    		}
    		public void onNothingSelected(AdapterView<?> arg0) {} 
    	});
    	_add_column.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) 
        	{
        		if(dtColumnExists() == false)
            	{
        			// selectedDTname is copied before the update, because SpinnerUpdate resets the
        			// spinner and can fire selection events.
        			merkeDTname = selectedDTname;
        			// The new column and type are appended to gui_entry. UpdateDatenTabelle then
        			// deletes the stored row of the selected table and inserts gui_entry in its
        			// place.
        			gui_entry.addColumn(_column_name.getText().toString());
        			gui_entry.addType(_dt_types.getSelectedItem().toString());
           			UpdateDatenTabelle(GetSelectedDT());
            		_column_name.setText("");
            		SpinnerUpdate();
            		int _mypos = GetPos(merkeDTname);
            		_dt_list.setSelection(_mypos,true);
            	}    		
        	}
    	});    	
    }
    public void UpdateViewStates()
    {	
    	// Adding a table needs a name of at least three characters. Every other control depends
    	// only on whether a table is selected.
    	_add_dt.setEnabled(_dt_name.getText().toString().length() >= 3);
    	_column_name.setEnabled(_data_table_selected);
    	_dt_types.setEnabled(_data_table_selected);
    	_add_column.setEnabled(_data_table_selected);
    	_dt_list.setEnabled(_data_table_selected);
    	_del_dt.setEnabled(_data_table_selected);
    }
    public int GetPos(String dt_name)
    {
    	// Returns the index of the spinner item equal to dt_name. It falls back to 0 when the name
    	// is null, when there is no adapter or no match, and when the adapter has at most one
    	// item, where index 0 is the only position anyway.
    	if(dt_name == null) { return 0; }
    	else if(_dt_list == null) { return 0; }
    	else if(_dt_list.getAdapter() == null) { return 0; }
    	else if(_dt_list.getAdapter().getCount() > 1)
    	{
    		int x = _dt_list.getAdapter().getCount();
	    	for(int i = 0; i < x; i++)
	    	{
	    		if(_dt_list.getItemAtPosition(i).toString().equals(dt_name) == true)
	    		{
	    			return i;	    			
	    		}    			
	    	}
    	}
    	return 0;    	
    }
	public void UpdateDatenTabelle(DatatableEintrag dataTable)
	{
		// The stored row is removed by dataTable's id, and the new row is written from gui_entry,
		// not from dataTable.
		DatenTabelleEntfernen(dataTable);
		DatentabelleEintragen();
	}
	public boolean dtColumnExists()
	{
		String zuPruefen = _column_name.getText().toString();	
			// An empty column name counts as already existing, so the add-column handler does
			// nothing for it.
			if(zuPruefen.equals("") == true) { return true; }
		else if(gui_entry.getColumns()==null) { return false; }		
		else
		{ 
			int anz = gui_entry.getColumns().length;
			String[] verify = gui_entry.getColumns();
			for(int x = 0; x < anz; x++)
			{
				if(verify[x].equals(zuPruefen) == true) { return true; }
			}		
		}
		return false;
	}
	public boolean dtNameExists()
	{
		// Any missing or empty name returns true, which the add handler treats as a rejected name.
		if  (_dt_name == null) { return true;}
		if  (_dt_name.getText() == null) { return true;}
		if  (_dt_name.getText().toString() == null) { return true;}
		String zuPruefen =  _dt_name.getText().toString();
			if(zuPruefen.equals("") == true) { return true; }
		else if(_dt_eintraege == null) { return false; }
		{
			for(int x = 0; x < _dt_eintraege.length; x++)
			{
				// The scan stops at the first null slot and reports the name as new, so names
				// after a gap are not compared.
				if(_dt_eintraege[x] == null) { return false; }
				if(zuPruefen.equals(_dt_eintraege[x].getName())) { return true; }
			}
		}
		return false;
	}
	public boolean DatentabelleEintragen()
	{
		// Eigentliches Eintragen der Zelle
		boolean rueck = true;
		Cursor cursor = null;
		//try-catch
		try
		{			
			// Like the other database methods, this opens its own helper and closes it in finally,
			// even when the insert fails.
			dtlistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(this,null, _the_dbPack);
			//datatable liste oeffnen
			if((dtlistDBKonstruktor.getWritable() != null)&&(dtlistDBKonstruktor.getWritable().isOpen() == true))
			{
		    	DatatableEintrag Uebertrag = gui_entry;
		    	// The statement is built by DatatableEntrySQL from gui_entry, so the caller must
		    	// set gui_entry before calling.
		    	cursor = dtlistDBKonstruktor.getWritable().rawQuery(DatatableEntrySQL(Uebertrag), null);
		        if (cursor.getCount() < 0)
		        	{			
		        		rueck = false;
		        		fehler.FehlerMeldung("datatable "+ Uebertrag.getName() + " registered: " 
		        				+ Boolean.toString(rueck) + " because --> " 
		        				+ dtlistDBKonstruktor.getErrorMessage(),this); 
		        		}
		        else { fehler.FehlerMeldung("datatable "+ Uebertrag.getName() + " registered: " 
	    			+ Boolean.toString(rueck),this); }
		        
			}
			else
			{ 
				rueck = false;
				fehler.FehlerMeldung("database is not open or null",this); 
			}
		}
		catch(NullPointerException e){
			rueck = false;			
		}
		catch(SQLiteException e1){
			rueck = false;
			fehler.FehlerMeldung(e1.getMessage().toString(), this);
		}
		finally
		{
			if(cursor != null) { cursor.close(); }
			dtlistDBKonstruktor.closeWritable();
			dtlistDBKonstruktor.closeReadable();
			dtlistDBKonstruktor.close();
		}
		return rueck;
	}
	public boolean DatenTabelleEntfernen(DatatableEintrag DTname)
	{
		boolean rueck = true;
		//try-catch
		try
		{
			dtlistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(this,null, _the_dbPack);
			dtlistDBKonstruktor.getWritable();
			// Removes the row by its numeric id. For id 5 the statement is "DELETE FROM dtnames
			// WHERE id=5;".
			dtlistDBKonstruktor.getWritable().execSQL(DatatableDeleteSQL(DTname));
			// The spinner is moved back to its first item, because the deleted row's position no
			// longer exists.
			_dt_list.setSelection(0,true);
		}
		catch(NullPointerException e)
		{
			rueck = false;			
		}
		catch(SQLiteException e1)
		{			
			rueck = false;
			fehler.Log(e1.getMessage().toString());
		}
		finally
		{
			dtlistDBKonstruktor.closeWritable();
			dtlistDBKonstruktor.closeReadable();
			dtlistDBKonstruktor.close();
		}
		return rueck;
	}
	public DatatableEintrag GetDt(String data_table)
	{
		// Linear search by name that also handles a null list. The first match wins, and when
		// nothing matches a new empty entry is returned.
		for(int i = 0; _dt_eintraege != null && i < _dt_eintraege.length; i++)
		{
			if(_dt_eintraege[i].getName().equals(data_table) == true){ return _dt_eintraege[i]; }
		}
		return new DatatableEintrag();
	}
	public DatatableEintrag GetSelectedDT()
	{
		// Same search as GetDt, keyed by selectedDTname. It returns a new empty entry when the
		// list is null or nothing matches.
		if(_dt_eintraege != null)
		{
			int anzahl = _dt_eintraege.length; 
			for(int i =  0; i < anzahl; i++)
			{
				if(_dt_eintraege[i].getName().equals(selectedDTname) == true)
					{ return _dt_eintraege[i]; }
			}			
		}
		return new DatatableEintrag();
	}
	public String dtEntrySpalten()
	{
		String spaltenSQL = "";
        // Joins elements 1 to 3 of the column list and leaves out element 0. For an array {a, b,
        // c, d} the result is "b, c, d".
        String[] _spalten = Connections.SetColumnsDatatables();
        for(int n = 1; n < 4; n++)
        {
            if(n == 3)
            { spaltenSQL += _spalten[n]; }
            else
            { spaltenSQL += _spalten[n] + ", "; }
        }
		return spaltenSQL;
	}
	public String dtEntryWerte(DatatableEintrag dt)
	{
		// single quotes are doubled so the values stay SQL string literals
		String werteSQL = "";
		// If either the columns or the types are missing, both stored lists are written as empty
		// strings and only the name is kept. For a name it's, the value written is 'it''s'.
		if((dt.getColumns() != null )&&(dt.getTypes() != null))
		{
			werteSQL += "'" + String.valueOf(dt.getName()).replace("'", "''") + "', ";
	        werteSQL += "'" + String.valueOf(dt.getColumnsStr()).replace("'", "''") + "', ";
	        werteSQL += "'" + String.valueOf(dt.getTypesStr()).replace("'", "''") + "'";
			
		}
		else
		{
			werteSQL += "'" + String.valueOf(dt.getName()).replace("'", "''") + "', ";
	        werteSQL += "'', ";
	        werteSQL += "''";
		}
		return werteSQL;
	}
	public String DatatableEntrySQL(DatatableEintrag dt_ent) 
	{
		//Erzeugt zum Eintrag den entsprechenden SQL-Befehl.
		String _spaltenSQL = this.dtEntrySpalten();
		String werteSQL = this.dtEntryWerte(dt_ent);
		// The column order from dtEntrySpalten must match the value order from dtEntryWerte: name,
		// columns, types.
		String sqlBefehl = "INSERT INTO dtnames ( " 
                + _spaltenSQL + " )  VALUES ( " 
                + werteSQL + " ) ;";
		return sqlBefehl;
	}										
	public String DatatableDeleteSQL(DatatableEintrag dt_ent) 
	{
		String antw = "";
		// Uses the entry's id only. The name plays no part in which row is deleted.
		antw += "DELETE FROM dtnames WHERE id=" + Integer.toString(dt_ent.getID()) + ";";
		return antw;
	}
	public void UpdateEntries()
	{
		String ersatz[] = gui_entry.getColumns();
		String t_ersatz[] = gui_entry.getTypes();
		int anz = gui_entry.getColumns().length;
		int neuZaehler = anz;
		// Removes only the first row flagged for deletion, because of the break. With columns [a,
		// b, c] and row 1 flagged, the copy loop gives [a, c], and the types shrink the same way.
		// zeilen must have at least as many rows as gui_entry has columns.
		for(int i = 0; i < anz; i++)
		{
			if(zeilen.get(i).getCanDelete() == true)
			{
				zeilen.remove(i);
				ersatz[i] = null;
				t_ersatz[i] = null;
				neuZaehler--;
				break;
			}
		}
		String[] my_ersatz = new String[neuZaehler];
		String[] myt_ersatz = new String[neuZaehler];
		for(int j =0, counter = 0; j < anz; j++)
		{
			if(ersatz[j] != null)
			{ 
				my_ersatz[counter] =  ersatz[j];
				myt_ersatz[counter++] = t_ersatz[j];
			}
		}
		gui_entry.setColumns(my_ersatz);
		gui_entry.setTypes(myt_ersatz);
		// The shortened entry replaces the stored row, and the spinner is then rebuilt from the
		// database.
		UpdateDatenTabelle(GetSelectedDT());
		SpinnerUpdate();
	}
	public String[] getRow(String[][] _array,int row)
	{
		// Picks element row from each inner array. With [[n1, t1], [n2, t2]] and row 1, the result
		// is [t1, t2]. Every inner array must be longer than row.
		String[] rueck = new String[_array.length];
		for(int i = 0; i < _array.length; i++)
		{
			rueck[i] = _array[i][row];
		}
		return rueck;
	}	
	public boolean sollAendern()
	{
		// Returns true as soon as any row of the shown column list is flagged for deletion.
		int laenge = zeilen.size();
		for(int w = 0; w < laenge; w++)
		{
			if(zeilen.get(w).getCanDelete() == true) { return true; }
		}
		return false;			
	}
	public void ZeigeDatatableEintrag()
	{
		if((_dt_name == null)||(gui_entry == null))
		{ return; }
		// Setting the text also triggers the name TextWatcher, which copies the same name back
		// into gui_entry and refreshes the view states.
		_dt_name.setText(gui_entry.getName());
		if(gui_entry.getColumns() != null)
		{
			zeilen = gui_entry.getArrayList();
			// The adapter starts from a new empty list and then gets the rows added, so it holds
			// its own list rather than zeilen itself.
			arrayDTcolumns = new DatatableColumnEintragAdapter(this,R.layout.column_entry_listview_linear,new ArrayList<DatatableColumnEintrag>());
			arrayDTcolumns.addAll(zeilen);
			_dt_columns.setAdapter(arrayDTcolumns);
			_dt_columns.setItemsCanFocus(true);
			_dt_columns.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Every touch on the list checks for flagged rows. Returning false lets the
					// list handle the touch as usual.
					if(sollAendern() == true)
					{
						// The name is taken before UpdateEntries, because that call rebuilds the
						// spinner, and the spinner is then moved back to this table.
						String merk = GetSelectedDT().getName();
						UpdateEntries();
						_dt_list.setSelection(GetPos(merk),true);
					}
					return false;				
				}
			});
	    _dt_columns.invalidate();			
		}
		else { _dt_columns.setAdapter(null); }
	}
}
