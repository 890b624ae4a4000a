/*
 * Provides an Activity screen for adding and deleting stored server entries, each a name, an
 * address and an access file kept in the servernames table. onCreate reads the passed Profile,
 * builds the database pack, looks up the views, attaches listeners and loads the list. Each read,
 * insert or delete opens its own ScienceAppsSQLiteDatabaseInternal, runs SQL built by string
 * concatenation, closes it, and the list is then reread into the spinner. The cached array
 * _server_eintraege is shared by the duplicate-name check, the spinner contents and the lookup of
 * the selected entry. UpdateViewStates runs after every edit, selection and button press to enable
 * or disable Add and Delete.
 */
package melberel.scienceapps.connection;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import melberel.scienceapps.datenbank.Connections;
import melberel.scienceapps.datenbank.DatabasePackage;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.ErrorMessage;
import melberel.scienceapps.tools.Profile;

public class ServerVerwaltung extends Activity{
	private EditText ServerAvatar, ServerAddresse, PHPfileAddresse;
	private Profile _thebenutzer;
	/**
	 * Rows from the last read of servernames, or null when the table was empty or the read hit a
	 * NullPointerException; the name check, the spinner and GetSelectedServer all use this copy
	 * and do not query again.
	 */
	private ServerEintrag[] _server_eintraege;
	/**
	 * Extras key under which the caller puts a serializable Profile; without any extras onCreate
	 * wires only the back button.
	 */
	public static final String KEY_STRING_USER="TheUser";
	private ArrayAdapter<String> arrayServerNames;
	private ScienceAppsSQLiteDatabaseInternal serverDBKonstruktor;
	private Spinner ServerListe;
	private ErrorMessage err=new ErrorMessage();
	private Button AddButton, DelButton;
	private String selectedServerName;
		/**
		 * Each flag is true when its field holds at least 3 characters, and each is recomputed in
		 * UpdateViewStates.
		 */
		private boolean _servername_entered=false;
		private boolean _serveraddr_entered=false;
		private boolean _serveraccs_entered=false;
		private DatabasePackage _the_dbPack;
		
	
	/**
	 * The context argument is not used; only the database pack is built.
	 */
	public ServerVerwaltung(Context context)
	{
		_the_dbPack=new Connections().BuildThePack();
	}
	/**
	 * Android creates an activity through this no-argument constructor, so _the_dbPack stays null
	 * until onCreate sets it.
	 */
	public ServerVerwaltung()
	{
		
	}
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.server_verwalten);
	    Bundle extras = getIntent().getExtras();
	    if(extras!=null)
	    {
	    this._thebenutzer=(Profile)extras.getSerializable(KEY_STRING_USER);
	    // The pack must exist before TheBeginning, because LeseServerListe passes it to every
	    // database helper.
	    _the_dbPack=new Connections().BuildThePack();
	    // Views must be looked up before TheBeginning, since ServerListeErneuern and
	    // UpdateViewStates use the view fields.
	    InitializeButtons();
	    TheBeginning();

	    
	    }
	    BackButtonInitialisieren();
	    
	  }
	  private ImageButton _back_button;
	  private void BackButtonInitialisieren()
	  {
		  _back_button=(ImageButton)this.findViewById(R.id.imageButtonBack);
		  // Final reference so the anonymous listener can close this activity.
		  final ServerVerwaltung verwaltung=this;
		  _back_button.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					((Activity)verwaltung).finish();
				}
			  
		  });
	  }
	  
	  public void TheBeginning()
	  {
		  ServerListeErneuern();
		  UpdateViewStates(); 
	  }
	  
	/**
	 * Liste für Sever als String
	 */
	public ArrayAdapter<String> getServersAdapter()
	{this.LeseServerListe();
		// Each call reads the table again before building the adapter.
		String[] SpinnerArray=GetArrayForSpinner(this._server_eintraege);
	ArrayAdapter<String> ruck=new ArrayAdapter<String>(this, 
    	android.R.layout.simple_spinner_item, 
    	SpinnerArray);
		    ruck.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		    return ruck;
	}
	  
	  private void InitializeButtons()
	  {
		  AddButton=(Button)findViewById(R.id.buttonServerVerwaltenAddServer);
		  DelButton=(Button)findViewById(R.id.buttonServerVerwaltenDelete);
		  ServerAvatar=(EditText)findViewById(R.id.editTextServerVerwaltenServerAvatar);
		  ServerAddresse=(EditText)findViewById(R.id.editTextServerVerwaltenServerAddress);
		  PHPfileAddresse=(EditText)findViewById(R.id.editTextServerVerwaltenEnteringPHPcontent);
		  ServerListe=(Spinner)findViewById(R.id.spinnerServerVerwaltenSpinner);
		  SetListeners();
		  // No adapter is set yet, so the spinner reports position -1 and Delete starts disabled.
		  UpdateViewStates();
	  }
	  private void ServerListeErneuern()
	  {
		  this.LeseServerListe();
			 this.FuelleSpinner();
			 // With no rows, no selection event will overwrite the fields, so they are cleared
			 // here.
			 if(this._server_eintraege==null)
			 {
				ServerAvatar.setText("");
				ServerAddresse.setText("");
				PHPfileAddresse.setText("");
			 }
	  }
	  private void SetListeners()
	  {
		  final ServerVerwaltung verwaltung=this;
		  AddButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Compared with equals against the cached names, so "Lab" and "lab" both pass.
				if(!NameExistiertSchon(ServerAvatar.getText().toString()))
				{
				TrageNeuenServerEin();
				// Reread so the new row appears with the id the database gave it.
				ServerListeErneuern();
				} 
				else
				{
					err.FehlerMeldung("Invalid servername or servername allready exists! Please choose another name!", (Activity)verwaltung);
					ServerAvatar.setText("");
				}
				UpdateViewStates();
			}
			  
		  });
		
		  DelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeleteServereintrag();
				UpdateViewStates();
				
			}
		});
		
		
	  
		// Each of the three watchers only calls UpdateViewStates, so Add is enabled or disabled as
		// the user types.
		TextWatcher server_avatar_tw=new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable s) {
				UpdateViewStates();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		};
		ServerAvatar.addTextChangedListener(server_avatar_tw);
		
		TextWatcher server_addresse_tw=new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable s) {
				UpdateViewStates();
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		};
		ServerAddresse.addTextChangedListener(server_addresse_tw);
		
		TextWatcher php_file_tw=new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable s) {
				UpdateViewStates();
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}		
		};
		PHPfileAddresse.addTextChangedListener(php_file_tw);
		
		ServerListe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Only the shown name is kept; the entry is found by name afterwards, which is why
				// Add refuses duplicate names.
				selectedServerName = 
						((Adapter)parent.getAdapter()).getItem(position).toString();
				
				ServerEintrag ausfuellen=GetSelectedServer();
				// Setting the texts also fires the three watchers, each of which calls
				// UpdateViewStates.
				ServerAvatar.setText(ausfuellen.getName());
				ServerAddresse.setText(ausfuellen.getHTTP());
				PHPfileAddresse.setText(ausfuellen.getPHPfile());
				UpdateViewStates();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				UpdateViewStates();
			}
		});
		
	  }
	  /**
	   * prüft nach, ob der Name für den Server schon existiert
	   */
	  private boolean NameExistiertSchon(String name)
	  {
		  // A null cache means no names exist, so any name is accepted.
		  if(_server_eintraege != null)
		  {
			int x=_server_eintraege.length;
			for (int b=0;b<x;b++)
			{
				if(_server_eintraege[b] != null)
				{
				if(_server_eintraege[b].getName().equals(name))
				{
					return true;
				}
				}
			}
		  }
		  return false;
	  }
	//------------------------------------------------------------------------------------database stuff------------------
/**
 * schließt alle Datenbankelemente
 */
public void CloseAll()
{
	// Closes the writable database, then the readable one, then the helper itself, skipping
	// whichever is null.
	if(this.serverDBKonstruktor!=null)
	{
	if(   this.serverDBKonstruktor.getWritable()!=null )
	{
		this.serverDBKonstruktor.closeWritable();
	}
	if(   this.serverDBKonstruktor.getReadable()!=null )
	{
		this.serverDBKonstruktor.closeReadable();
	}
	if(serverDBKonstruktor!=null)
		{this.serverDBKonstruktor.close();}}
}
/**
 * liest die Servereinträge aus der Datenbank
 */
private void LeseServerListe()
{
	// The previous helper is closed before the field is replaced, so it is not left open.
	CloseAll();
	serverDBKonstruktor=new ScienceAppsSQLiteDatabaseInternal(this,null,  _the_dbPack);
	try
	{
	Cursor cursor=serverDBKonstruktor.getWritable().rawQuery("SELECT * FROM servernames;", null);
	// An empty table gives null rather than an empty array, and callers test for null.
	if(cursor.getCount()>0)
	{
		_server_eintraege=ServerEintraegeLesen(cursor);
	}
	else
	{
		_server_eintraege=null;
	}
	cursor.close();
	}
	catch(NullPointerException ne)
	{
	// Only this case clears the cache and shows a message; an SQLiteException or other exception
	// is only logged and keeps the old entries.
	_server_eintraege=null;
	err.FehlerMeldung("database is not open or null", this);
	}
	catch(SQLiteException se)
	{
	err.Log(se.getMessage());
	}
	catch (Exception e)
	{
	Log.e("LeseServerListeException",String.valueOf(e.getMessage()));
	}
	serverDBKonstruktor.closeReadable();
	serverDBKonstruktor.closeWritable();
	serverDBKonstruktor.close();
}
/**
 * Sachen zum auslesen machen, aus Datenbank holen
 */
public ServerEintrag[] ServerEintraegeLesen(Cursor _mycur)
{
 // The array is sized to the row count and filled in cursor order, so index i holds the i-th row.
 final int zaehl=_mycur.getCount();
 ServerEintrag[] rueck=new ServerEintrag[zaehl];
int x=0;
if(_mycur.moveToFirst())
{
    do
    {
        rueck[x]=new ServerEintrag();
        // Columns are looked up by the names id, name, http and accessfile.
        rueck[x].setID(_mycur.getInt(_mycur.getColumnIndex("id")));
        rueck[x].setName(_mycur.getString(_mycur.getColumnIndex("name")));
        rueck[x].setHTTP(_mycur.getString(_mycur.getColumnIndex("http")));
        rueck[x].setPHPfile(_mycur.getString(_mycur.getColumnIndex("accessfile")));
       x++;      
    }
    while(_mycur.moveToNext());
}
return rueck;

}
//--------------------------------------------------------------------------------------------
/**
 * Füllt den Spinner mit nötigen Daten
 */
private void FuelleSpinner()
{
	// When the profile's getCanAlarm is false the spinner shows one blank item; otherwise it lists
	// the cached names, or nothing when the cache is null.
	String[] SpinnerArray={""};
	if(_thebenutzer.getCanAlarm())
	{
	 SpinnerArray=GetArrayForSpinner(this._server_eintraege);
	 
	}
	this.arrayServerNames=new ArrayAdapter<String>(this, 
			    	android.R.layout.simple_spinner_item, 
			    	SpinnerArray);
	this.arrayServerNames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
	this.ServerListe.setAdapter(arrayServerNames);
}
	
	  

	  
	  // ########################################## Spinner etc ###########################################################
	  /**
	   * Spinner füllt.., indem es einen String Array mit den Namen macht...
	   */
	  public String[] GetArrayForSpinner(ServerEintrag[] the_servers)
	  {
		  String[] arrayspinner=new String[0];
		  if(the_servers!=null)//server wurden geladen
		  {
			  arrayspinner=new String[the_servers.length];
			  int count=0;
			  // The first pass packs the non-null entries' names to the front; for example [A,
			  // null, B] gives [A, B, null] with count 2.
			  for(int i=0;i<arrayspinner.length;i++)
			  {
				  if(the_servers[i]!=null)//wenn das Element nicht leer ist
				  {arrayspinner[count]=the_servers[i].getName();
				  count++;}

			  }
			  // The second pass copies the filled slots into an array of exactly count slots, so
			  // [A, B, null] becomes [A, B].
			  String[] ss=new String[count];
			  int counter=0;
			  for(int k=0;k<arrayspinner.length;k++)
			  {
				  if(arrayspinner[k]!=null)
				  {
				  ss[counter]=arrayspinner[k];
				  counter++;}
			  }
			    return ss;
		  }
		  return arrayspinner;
	  }
	  
	  	  
	  
	// ######################################### Servereintrag Actions ###########################################################

	  private ServerEintrag GetCurrentServerEntry()
	  {
		 // No id is set; the insert lists no id column, so the database assigns it.
		 ServerEintrag antwort=new ServerEintrag();
		 
		 antwort.setHTTP(ServerAddresse.getText().toString());
		 
		 antwort.setPHPfile(PHPfileAddresse.getText().toString());
		 antwort.setName(ServerAvatar.getText().toString());
		 return antwort;
	  }
   public String ServerEntrySQL(ServerEintrag serv)
   {
	   String _spaltenSQL=serverEntrySpalten();//Spalten
	   String werteSQL=serverEntryWerte(serv);//Werte und vorbereiteter Befehl

	   // With a name O'Hara, sqlText doubles the quote, so the values part reads 'O''Hara',
	   // 'addr', 'file'.
	   String sqlBefehl="INSERT INTO servernames("+_spaltenSQL+") VALUES("+werteSQL+");";
	return sqlBefehl;  
   }
	  
   /**
    * erzeugt den SQL Befehl zum löschen des Eintrags in der Datenbank.
    */
   public String ServerDeleteSQL(ServerEintrag serv)
   {
	   // The id is an int, so it is written unquoted, for example DELETE FROM servernames WHERE
	   // id=7;
	   String antw="DELETE FROM servernames WHERE id="+Integer.toString(serv.getID())+";";
	   return antw;
	   
   }

   public ServerEintrag GetSelectedServer()
  {

	  if(_server_eintraege!=null)
	  {
		  for(int i=0;i<this._server_eintraege.length;i++)
		  {
			  // The first entry whose name equals the selected text wins; if none matches, a fresh
			  // ServerEintrag is returned.
			  if(_server_eintraege[i].getName().equals(this.selectedServerName))
			  {
				 return  _server_eintraege[i]; 
			  }
		  }
	  }
	return new ServerEintrag();
	  
  }
/**
 * aktuallisiert die Views
 */
  public void UpdateViewStates()
  {
	  // Two characters such as "ab" count as not entered and keep Add disabled.
	  _servername_entered=ServerAvatar.getText().toString().length()>=3;
		_serveraddr_entered=ServerAddresse.getText().toString().length()>=3;
		_serveraccs_entered=PHPfileAddresse.getText().toString().length()>=3;
	  AddButton.setEnabled(_serveraccs_entered && _serveraddr_entered && _servername_entered);
	// Delete is enabled whenever the spinner reports a selection, that is a position of 0 or more.
	DelButton.setEnabled(ServerListe.getSelectedItemPosition()>-1);
	 
  }
  //-------------------------- Provisorisches --------------------------
	public String serverEntrySpalten()
	{
		String spaltenSQL="";
		 String[] _spalten = melberel.scienceapps.datenbank.Connections.SetColumnsServernames();
		 final int anzahlWichtige=4;
			// Takes the column names at indexes 1 to 3, skipping index 0; a comma follows every
			// name but the one at index 3, giving "c1, c2, c3".
			for(int n=1;n<anzahlWichtige;n++)
			{
				if(n==3)
				{spaltenSQL+=_spalten[n];}
				else
				{spaltenSQL+=_spalten[n]+", ";}

			}
		return spaltenSQL;
	}

	public String serverEntryWerte(ServerEintrag entry)
	{
		String werteSQL="";
			// Each value goes through sqlText so an apostrophe stays inside its single-quoted
			// literal.
			werteSQL+="'"+sqlText(entry.getName())+"', ";
			werteSQL+="'"+sqlText(entry.getHTTP())+"', ";
			werteSQL+="'"+sqlText(entry.getPHPfile())+"'";

		return werteSQL;
	}

	/**
	 * verdoppelt einfache Anführungszeichen für SQL-Stringliterale
	 */
	private static String sqlText(String wert)
	{
		// A null stays null, and the concatenation in serverEntryWerte then writes the text null
		// between the quotes.
		if(wert==null)
		{return null;}
		return wert.replace("'", "''");
	}
	  
/**
 * Insert in die Datenbank nachdem neuer Wert eingetragen wurde.
 */
 private boolean TrageNeuenServerEin()
 { 
	 boolean antw=false;
	 	// A fresh helper is made for each insert, and it is closed again only in the branch where
	 	// the database is open.
	 	serverDBKonstruktor=new ScienceAppsSQLiteDatabaseInternal(this,null, _the_dbPack);
		
		if(serverDBKonstruktor.getWritable()!=null&&
				serverDBKonstruktor.getWritable().isOpen())
		{final ServerEintrag Uebertrag=this.GetCurrentServerEntry();
		// Success is judged from the returned cursor; any count of zero or more is reported as
		// registered.
		final Cursor cursor=serverDBKonstruktor.getWritable().rawQuery(ServerEntrySQL(Uebertrag), null);
		if(cursor.getCount()<0)
		{
			err.FehlerMeldung("new server registered: "+Boolean.toString(antw)+" because --> "+serverDBKonstruktor.getErrorMessage(), this);
			antw=false;
		}
		else
		{
			antw=true;
			err.FehlerMeldung("new server registered: "+Boolean.toString(antw), this);
			
		}
		cursor.close();
		serverDBKonstruktor.closeWritable();
		serverDBKonstruktor.closeReadable();
		serverDBKonstruktor.close();
		}
		else 
		{
			// With no open writable database nothing is inserted and false is returned.
			err.FehlerMeldung("database is not open or null", this);
			antw=false;
		}
		return antw;
 }
/**
 * löscht einen Eintrag der Datenbank
 */
 private boolean DeleteServereintrag()
	{
		boolean antw=false;
		try {
			
			serverDBKonstruktor=new ScienceAppsSQLiteDatabaseInternal(this,null, _the_dbPack);
			serverDBKonstruktor.getWritable();
			// Deletes by the id of the entry whose name matches the current selection.
			serverDBKonstruktor.getWritable().execSQL(this.ServerDeleteSQL(this.GetSelectedServer()));
			antw=true;
			// The first item is selected before the list is reread.
			ServerListe.setSelection(0, true);
			serverDBKonstruktor.closeWritable();
			serverDBKonstruktor.closeReadable();
			serverDBKonstruktor.close();
			// Reloading also clears the fields when the table is now empty.
			ServerListeErneuern();
			
		} catch (NullPointerException e) {
			// A NullPointerException, such as from a null writable database, returns false without
			// a message.
			antw=false;
		}
		catch (SQLiteException se)
		{
			err.Log(se.getMessage());
			antw=false;
		}
		return antw;
	}
	  
}
