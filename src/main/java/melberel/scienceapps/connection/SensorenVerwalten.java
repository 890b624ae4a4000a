/*
 * Defines a screen for defining and managing sensors kept in the local SQLite table sensornames.
 * onCreate binds the views and their listeners, fills the server, database, datatable and icon
 * spinners from helper classes, and reads the stored sensors into _sensor_eintraege and the
 * ListView. Each spinner and the name field copy their choice into one shared draft Sensor,
 * _sensor, and set a matching selected flag. UpdateAddEnabled enables Add only when all five flags
 * are set and the name passes CheckSensorTitle. Add inserts the draft with SQL built by
 * SensorEntrySQL and then reloads the list. Touching or focusing the list deletes an entry whose
 * Sensor reports getCanDelete.
 */
package melberel.scienceapps.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import melberel.scienceapps.datenbank.Connections;
import melberel.scienceapps.datenbank.DatabasePackage;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.ErrorMessage;
import melberel.scienceapps.tools.Graphics;
import melberel.scienceapps.tools.GraphicsAdapter;
import melberel.scienceapps.tools.GraphicsElement;

import java.util.ArrayList;

public class SensorenVerwalten extends Activity  
{
  /**
   * Rows shown by the ListView, built from _sensor_eintraege without nulls. UpdateEntries indexes
   * this list in step with _sensor_eintraege, so both must hold the same entries in the same
   * order.
   */
  private ArrayList<Sensor> _zeilen;
  /**
   * Number of rows converted by the last SensorEintraegeLesen call. It is set only when the
   * sensornames query returns rows, and SensorenListeErneuern uses it to decide whether to rebuild
   * the ListView.
   */
  private int _sensorCount;
  private DatabasePackage _the_dbPack;
  
  /**
   * Starts as an empty array so that the length checks and loops in SensorExists, UpdateEntries
   * and sollAendern work before any row has been read. It is replaced only when the query finds
   * rows or UpdateEntries compacts it.
   */
  private Sensor _sensor_eintraege[] = new Sensor[0];
  
  private Button _add_sensor;
  
  private  ListView _sensor_list;
  
  private EditText _sensor_name;
  
  /**
   * A fresh helper is assigned for every read, insert or delete, and each one is closed
   * afterwards. CloseAll closes whichever helper was assigned last.
   */
  private ScienceAppsSQLiteDatabaseInternal sensorlistDBKonstruktor;
  private Spinner _server_spinner;
  /**
   * Kept as a field because the server spinner's listener maps a selected position back to a
   * server URL through getServerHTTP.
   */
  private ServerVerwaltungVirtuals _servers;
  private Spinner _db_spinner;
  private Spinner _dt_spinner;
  private Spinner _column_spinner;
  private Spinner _graphics_spinner;
  
  /**
   * The five selected flags are set and cleared only by the spinner listeners, and all five must
   * be true before Add is enabled.
   */
  private boolean _server_selected;
  private boolean _db_selected;
  private boolean _dt_selected;
  private boolean _column_selected;
  private boolean _graphics_selected;

  private RadioButton _server_internal;
  private RadioButton _server_external;
  
  private ImageView _server_info;
  private ImageView _db_info;
  private ImageView _dt_info;
  private ImageView _column_info;
  private ImageView _graphics_info;
  private ImageView _sensorname_info;
  private ImageButton _server_plus;
  private ImageButton _db_plus;
  private ImageButton _dt_plus;
  private ImageButton _column_plus;
  private ImageButton _graphics_plus;
  
  private ImageButton _server_minus;
  private ImageButton _db_minus;
  private ImageButton _dt_minus;
  private ImageButton _column_minus;
  private ImageButton _graphics_minus;
  
  private ImageButton _back_button;
  
  
  
  private ErrorMessage errorMessage=new ErrorMessage();
  
  /**
   * Request codes passed back to onActivityResult. Each code picks the spinner whose adapter gets
   * replaced there.
   */
  public static final int REQUEST_SERVER_VERWALTUNG=10;
  public static final int REQUEST_DATENBANK_VERWALTUNG=11;
  public static final int REQUEST_DATENTABELLE_VERWALTUNG=12;
  
  /**
   * Keys for the intent extras that carry a replacement spinner adapter.
   */
  public final static String KEY_STRING_SERVERLISTE = "TheServerList";
  public final static String KEY_STRING_DATENBANKLISTE = "TheDBList";
  public final static String KEY_STRING_DATENTABELLELISTE = "TheDTList";
  /**
   * Draft sensor edited by every form listener and inserted by SensorEintragen. The same instance
   * is reused after each save, and only its name is cleared, through the TextWatcher, when the
   * name field is emptied.
   */
  private Sensor _sensor;
  
  
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle _bund) 
  {
    super.onCreate(_bund);
    // Android requires requestWindowFeature before setContentView, and calling it after content
    // has been added throws, so this order must stay.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.sensoren_verwalten);
    
    // This pack is passed to every ScienceAppsSQLiteDatabaseInternal this screen creates, so it
    // must exist before LeseDaten reads the sensor list.
    _the_dbPack = new Connections().BuildThePack();
    // _sensor must exist before InitializeButtons registers listeners that write into it.
    _sensor = new Sensor(this);
    
    // Must run before LeseDaten, because the loaders call setAdapter on the spinner fields that
    // are looked up here.
    InitializeButtons();
    
    LeseDaten();
    
    // Spinner selection callbacks arrive after layout, so the flags are still false here and Add
    // starts disabled.
    UpdateAddEnabled();
    
    BackButtonInitialisieren();
  }

  
  /**
   * Wires the back image button to finish this activity and return to the previous screen.
   */
  private void BackButtonInitialisieren() 
  {
    _back_button = (ImageButton) findViewById(R.id.imageButtonBack);
    final Activity verwalten = this;
    _back_button.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        ((Activity) verwalten).finish();
      }
    });
  }

  /**
   * Called after each change to the name or a spinner, so the button always reflects the current
   * form state.
   */
  public void UpdateAddEnabled()
  {
    if (_server_selected && 
        _db_selected && 
        _dt_selected && 
        _column_selected && 
        _graphics_selected &&
        CheckSensorTitle() //checks, if the sensor's title is available and has at least 2 characters
        )
    {
      _add_sensor.setEnabled(true);
    }
    else
    {
      _add_sensor.setEnabled(false);
    }
  }

  /**
   * Returns true only for a name of at least two characters that no stored sensor uses yet. For
   * example, "a" fails the length test, and "Temp" fails when a stored sensor is named "Temp",
   * because SensorExists compares with case-sensitive equals.
   */
  public boolean CheckSensorTitle() 
  {
    boolean ok = false;
    if ((_sensor_name != null) && (_sensor_name.getText() != null))
    {
      String sn = _sensor_name.getText().toString();
      if ((sn != null) && (!sn.equals("")) && (sn.length() > 1))
      {
        // then check, if the sensor exists in the _sensor_eintraege
        if (!SensorExists())
        {
          ok = true;
        }
      }
    }
    return ok;
  }

  /**
   * Fills the four spinners first and then the sensor list. The spinners and list view used here
   * must already have been found by InitializeButtons.
   */
  public void LeseDaten()
  {
    LeseServerNamen();
    LeseDbNamen();
    LeseDtEintraege();
    LeseGrafiken();
    SensorenListeErneuern();
  }
  
  /**
   * Closes the writable handle, the readable handle and the helper of the last operation, checking
   * each one for presence first.
   */
  public void CloseAll()
  {
    if (sensorlistDBKonstruktor != null)
    {
      if (sensorlistDBKonstruktor.getWritable() != null)
      {
        sensorlistDBKonstruktor.closeWritable();
      }
      if (sensorlistDBKonstruktor.getReadable() != null)
      {
        sensorlistDBKonstruktor.closeReadable();
      }
      if (sensorlistDBKonstruktor != null)
      {
        sensorlistDBKonstruktor.close();
      }
    }
  }
  
  /**
   * Creates the server source, stores it in _servers for the server listener's URL lookup, and
   * installs its adapter.
   */
  private void LeseServerNamen() 
  {
    _servers = new ServerVerwaltungVirtuals(this);
    _server_spinner.setAdapter(_servers.getServersAdapter());
  }

  private void LeseDbNamen() 
  {
    DatenbankVerwaltenVirtuals dbv = new DatenbankVerwaltenVirtuals(this);
    _db_spinner.setAdapter(dbv.getDbAdapter());
  }
  
  private void LeseDtEintraege()
  {
    DatentabelleVerwaltenVirtuals dtv = new DatentabelleVerwaltenVirtuals(this);
    _dt_spinner.setAdapter(dtv.getDtAdapter());
  }

  private void LeseGrafiken() 
  {
    // Gets the icon elements from Graphics and wraps them in a GraphicsAdapter, which uses one row
    // layout for the closed spinner and graphics_spinner_row for the dropdown.
    GraphicsElement[] SpinnerArray = new Graphics(this).getGraphicsArrayAdapter();
    GraphicsAdapter myAdapter = new GraphicsAdapter(this,R.layout.graphics_element,SpinnerArray);
    myAdapter.setDropDownViewResource(R.layout.graphics_spinner_row);
    _graphics_spinner.setAdapter(myAdapter);
  }

  /**
   * Saves the current draft, discarding the boolean result of SensorEintragen.
   */
  public void SaveSensor()
  {
    SensorEintragen();
  }
  
  /**
   * Reloads the table and rebuilds the ListView only when the last read counted any rows.
   */
  private void SensorenListeErneuern()
  {
    LeseSensorenListe();
    if (_sensorCount > 0)
    {
      UpdateListView();
    }
  }

  //gets the the sensors meta data, for displaying them
  private void LeseSensorenListe()
  {
    // A new helper is created for each read and closed at the end of this method.
    sensorlistDBKonstruktor = 
        new ScienceAppsSQLiteDatabaseInternal
        (this, null, _the_dbPack);
    Cursor cursor;
    try
    {
    // The query runs through the writable handle. Rows are converted only when there are any, so
    // an empty table leaves _sensor_eintraege as it was.
    cursor = sensorlistDBKonstruktor.getWritable().rawQuery(
        "SELECT * FROM sensornames;", 
        null);
        if (cursor.getCount() > 0)
        {
 	      _sensor_eintraege = SensorEintraegeLesen(cursor);
        }
	    cursor.close();
    }
    catch (NullPointerException npe)
    {
      
    }
    catch (SQLiteException sqle)
    {
      errorMessage.Log
      		(sqle.getMessage());
    }
    // Both handles and the helper are closed after either outcome of the query.
    sensorlistDBKonstruktor.closeReadable();
    sensorlistDBKonstruktor.closeWritable();
    sensorlistDBKonstruktor.close();
  }

  /**
   * Builds one Sensor per cursor row into an array sized by getCount, reading each column by name.
   * zaehl is reset and reused as the write index, so its final value is the number of rows
   * converted. For example, 3 rows give an array of length 3 and set _sensorCount to 3.
   */
  public Sensor[] SensorEintraegeLesen(Cursor _mycur)
  {
    int zaehl = _mycur.getCount();
    Sensor[] rueck;
    rueck = new Sensor[zaehl];
    zaehl=0;
    // moveToFirst returns false for an empty cursor, which leaves the array allocated but unfilled
    // and _sensorCount at 0.
    if (_mycur.moveToFirst())
    {
      do
      {
        rueck[zaehl]=new Sensor(this);
        rueck[zaehl].setId(_mycur.getInt(_mycur.getColumnIndex("id")));
        rueck[zaehl].setName (
        		_mycur.getString(_mycur.getColumnIndex("name")));
        rueck[zaehl].setServerName (
        		_mycur.getString(_mycur.getColumnIndex("server")));
        rueck[zaehl].setDatabaseName (
        		_mycur.getString(_mycur.getColumnIndex("database")));
        rueck[zaehl].setDatatableName (
        		_mycur.getString(_mycur.getColumnIndex("datatable")));
        rueck[zaehl].setColumnName (
        		_mycur.getString(_mycur.getColumnIndex("column")));
        // The graphics value is first passed to setGraphicss. If that throws, the same stored int
        // goes to setGraphics instead. Both branches advance zaehl, so each row fills exactly one
        // slot.
        try
        {
          rueck[zaehl].setGraphicss(_mycur.getInt(_mycur.getColumnIndex("graphics")));
          zaehl++;
        }
        catch (Exception exNull)
        {
          rueck[zaehl].setGraphics(_mycur.getInt(_mycur.getColumnIndex("graphics")));
          zaehl++;
        }
      }
      while (_mycur.moveToNext());
    }
    _sensorCount = zaehl;
    return (rueck);
  }
  
  /**
   * Finds the first entry whose list row is marked deletable, deletes it from the database,
   * removes it from _zeilen and nulls its slot. It then compacts the array and reloads it from the
   * table. Because of the break, one entry is removed per call. For example, entries [A, B, C]
   * with B marked give ersatz [A, null, C], neuZaehler 2, and a compacted array [A, C]. When the
   * array is not empty, this method needs _zeilen to have been built by UpdateListView.
   */
  public void UpdateEntries()
  {
    // ersatz refers to the same array as _sensor_eintraege, so nulling a slot changes the live
    // array until it is replaced below.
    Sensor[] ersatz = _sensor_eintraege;
    int anz = _sensor_eintraege.length;
    int neuZaehler = anz;
    int i=0;
    
    while (i < anz)
    {
      if (_zeilen.get(i).getCanDelete())
      {
        SensorEntfernen(_zeilen.get(i));
        _zeilen.remove(i);
        ersatz[i] = null;
        neuZaehler--;
        break;
      }
      i++;
    }
    
    // The new array is sized from neuZaehler, which is one less than the old length only when an
    // entry was removed.
    Sensor[] my_ersatz = new Sensor[neuZaehler];
    int counter = 0;
    for (int j = 0; j < anz; j++)
    {
      if (ersatz[j] != null)
      {
        my_ersatz[counter] = ersatz[j];
        counter++;
      }
    }
    
    _sensor_eintraege = my_ersatz;
    
    SensorenListeErneuern();
  }

  /**
   * Returns true when the field is missing or empty, so an empty name counts as taken. Otherwise
   * it scans the stored entries and stops at the first null slot or the first exact name match.
   * For example, "Temp" with entries [Soil, Temp] returns true, and "Air" returns false.
   */
  public boolean SensorExists()
  {
    boolean exists = true;
    
    if (_sensor_name != null && _sensor_name.getText() != null && _sensor_name.getText().toString() != null)
    {
      String zuPruefen = _sensor_name.getText().toString();
      if (!zuPruefen.equals(""))
      {
        exists = false;
        if (_sensor_eintraege != null)
        {
          for (int x = 0; x < _sensor_eintraege.length; x++)
          {
            if (_sensor_eintraege[x] == null)
            {
              exists = false;
              break;
            }
            else
            {
              if (zuPruefen.equals(_sensor_eintraege[x].getName()))
              {
                exists = true;
                break;
              }
            }
          }
        }
      }
    }
   
    return exists;
  }
  
  /**
   * Inserts the form's _sensor into sensornames. Returns true only when the insert ran. SQLite
   * errors are shown and logged, while a NullPointerException returns false with no message. The
   * helper is closed on every path.
   */
  public boolean SensorEintragen()
  {
    // Starts false and becomes true only through the assignment inside the success message below.
    boolean _saved_to_db=false;
    try
    {
      errorMessage.Log(
      		"gugi");
      sensorlistDBKonstruktor = 
          new ScienceAppsSQLiteDatabaseInternal
          (this, null, _the_dbPack);
      
      if (sensorlistDBKonstruktor.getWritable() != null)
      {
        // The insert is attempted only when the helper returns an open writable database. Each
        // failure branch shows and logs the same text.
        if (sensorlistDBKonstruktor.getWritable ().isOpen())
        {
          Cursor cursor;
          Sensor Uebertrag;  
          Uebertrag = _sensor;
          // rawQuery creates its cursor lazily, so it is the getCount call below that makes SQLite
          // actually run the INSERT. Removing that call would skip the write.
          cursor = sensorlistDBKonstruktor.getWritable().rawQuery
              (SensorEntrySQL(Uebertrag), null);
          if (cursor.getCount()<0)
          {
            errorMessage.FehlerMeldung("datatable " + 
            	Uebertrag.getName() + 
                " registered: " + 
            	Boolean.toString(_saved_to_db) + 
                " because --> " + sensorlistDBKonstruktor.getErrorMessage(), this);
            _saved_to_db=false;
          }
          else
          {
            // The assignment inside Boolean.toString sets the result to true and also prints
            // "true" in the dialog.
            errorMessage.FehlerMeldung("datatable " + 
            	Uebertrag.getName() + 
            	" registered: " + 
            	Boolean.toString(_saved_to_db=true), this);
          }
          // Closes the cursor, both handles and the helper on the success path. The finally block
          // closes the helper again on every path.
          cursor.close();
          sensorlistDBKonstruktor.closeWritable();
        	sensorlistDBKonstruktor.closeReadable();
        	sensorlistDBKonstruktor.close();
        }
        else 
        {
          errorMessage.FehlerMeldung(
              "database is not open or null", this);
          errorMessage.Log(
          		"database is not open or null");
        }
      }
      else 
      {
        errorMessage.FehlerMeldung(
            "database is not open or null", this);
        errorMessage.Log(
        		"database is not open or null");
      }
    }
    catch (NullPointerException npe)
    {
      _saved_to_db=false;
    }
    catch (SQLiteException sqle)
    {
      errorMessage.FehlerMeldung(
      		sqle.getMessage().toString(), this);
      errorMessage.Log(
      		sqle.getMessage().toString());
      _saved_to_db=false;
    }
    finally
    {
      // Runs after any exception as well, so the helper is closed even when the insert fails
      // partway.
      if (sensorlistDBKonstruktor != null) sensorlistDBKonstruktor.close();
    }
    return _saved_to_db;
  }
  
  /**
   * Deletes the given sensor's row by its numeric id. It returns true once execSQL has run without
   * throwing, and false after a NullPointerException or a logged SQLiteException. A statement that
   * matches no row still returns true.
   */
  public boolean SensorEntfernen(Sensor SensorName)
  {
    boolean _saved_to_db=false;
    try
    {
      sensorlistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal
          (this, null, _the_dbPack);
      sensorlistDBKonstruktor.getWritable();
      sensorlistDBKonstruktor.getWritable().execSQL(SensorDeleteSQL(SensorName));
      sensorlistDBKonstruktor.closeWritable();
      sensorlistDBKonstruktor.closeReadable();
      sensorlistDBKonstruktor.close();
      _saved_to_db=true;
    }
    catch (NullPointerException npe)
    {
      _saved_to_db=false;
    }
    catch (SQLiteException sqle)
    {
      errorMessage.Log(
      		sqle.getMessage().toString());
      _saved_to_db=false;
    }
    finally
    {
      if (sensorlistDBKonstruktor != null) sensorlistDBKonstruktor.close();
    }
    return _saved_to_db;
  }

  /**
   * Joins column names 1 to 6 from Connections.SetColumnsSensornames with ", ", skipping index 0.
   * The array must have at least seven entries. For example, names a to f at indexes 1 to 6
   * produce "a, b, c, d, e, f". This order must match the six values built by sensorEntryWerte.
   */
  public String sensorEntrySpalten()
  {
    String spaltenSQL="";
    
    String[] _spalten = Connections.SetColumnsSensornames();
    
    for (int n=1; n<7; n++)
    {
      if (n==6)
      {
        spaltenSQL=spaltenSQL+(_spalten[n]);
      }
      else
      {
        spaltenSQL=spaltenSQL+(_spalten[n])+", ";
      }
    }
    
    return spaltenSQL;
  }
  
  // doubles single quotes, so a value can't end the SQL string literal
  private static String sqlText(String value)
  {
    // Each single quote becomes two, so a value such as "Lab's probe" becomes 'Lab''s probe'
    // inside the literal. A null value stays null.
    return (value == null) ? null : value.replace("'", "''");
  }
  
  /**
   * Builds six comma-separated, quoted values in column order: name, server, database, datatable,
   * column and graphics id. When the sensor's getOK is false, only the name is kept and the other
   * five values become ''. Because Java string concatenation turns null into "null", a null field
   * is written as the text 'null'.
   */
  public String sensorEntryWerte(Sensor sensor)
  {
    String werteSQL="";
    Sensor s = sensor;
    if (s.getOK())
    {
      werteSQL=
          werteSQL + "'"+sqlText(s.getName())+"', ";
      werteSQL=
          werteSQL + "'"+sqlText(s.getServerName())+"', ";
      werteSQL=
          werteSQL + "'"+sqlText(s.getDatabaseName())+"', ";
      werteSQL=
          werteSQL + "'"+sqlText(s.getDatatableName())+"', ";
      werteSQL=
          werteSQL + "'"+sqlText(s.getColumnName())+"', ";
      // The graphics id is also quoted. It is the last value, so it has no trailing comma.
      werteSQL=
          werteSQL + "'"+Integer.toString(s.getGraphicsId())+"'";
        }
        else
        {
          werteSQL=
          werteSQL + "'"+sqlText(s.getName())+"', ";
          werteSQL=
            werteSQL + "'', ";
        werteSQL=
            werteSQL + "'', ";
        werteSQL=
            werteSQL + "'', ";
        werteSQL=
            werteSQL + "'', ";
        werteSQL=
            werteSQL + "''";
        }
    return werteSQL;
  }
  
  /**
   * Combines the column list and the value list into one statement of the form INSERT INTO
   * sensornames ( columns ) VALUES ( values ) ;. That statement is run by SensorEintragen.
   */
  public String SensorEntrySQL(Sensor sensor_ent)
  {
    String sqlBefehl="";
    String _spaltenSQL;
    String werteSQL;
    _spaltenSQL = sensorEntrySpalten();
    werteSQL = sensorEntryWerte(sensor_ent);
    sqlBefehl="INSERT INTO sensornames ( "+
    _spaltenSQL+" ) " +
        " VALUES ( "+werteSQL+" ) ;";
    return (sqlBefehl);
  }

  public String SensorDeleteSQL(Sensor sensor_ent)
  {
    String antw="";
    // The id is an int, so it is inserted unquoted and needs no escaping.
    antw="DELETE FROM sensornames WHERE id="+Integer.toString(sensor_ent.getId())+";";
    return (antw);
  }

  /**
   * Returns true as soon as any stored entry is marked deletable. The list's focus and touch
   * listeners use this to decide whether to run UpdateEntries. It expects every slot to be
   * non-null, which holds after UpdateEntries compacts the array.
   */
  public boolean sollAendern() 
  {
    int laenge = _sensor_eintraege.length;
    for (int w = 0; w < laenge; w++)
    {
      if (_sensor_eintraege[w].getCanDelete())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Copies the non-null entries in order. For example, [A, null, C] becomes a list of [A, C].
   */
  public ArrayList<Sensor> getArrayListFromArray(Sensor[] array)
  {
    ArrayList<Sensor> rueck = new ArrayList<Sensor>();
    
    int anzahl = array.length;
    for (int i=0; i<anzahl; i++)
    {
      if (array[i] != null)
      {
        rueck.add(array[i]);
      }
    }
    
    return rueck;
  }
  
  /**
   * Rebuilds the adapter from scratch on each call, starting from an empty list and adding
   * _zeilen. It also attaches focus and touch listeners that apply a pending deletion and then
   * rebuild the view. An empty array clears the adapter instead, and a null array leaves the view
   * unchanged.
   */
  public void UpdateListView() 
  {
    if (_sensor_eintraege != null)
      {
      if (_sensor_eintraege.length > 0)
      {
        // _zeilen is refreshed here so that the indexes used by UpdateEntries match the current
        // array.
        _zeilen = getArrayListFromArray(_sensor_eintraege);
        
        _sensoren_adapter = new SensorAdapter
        (
            this,
            R.layout.sensor_listview_element,
            new ArrayList<Sensor>()
        );

        _sensoren_adapter.notifyDataSetInvalidated();
        _sensoren_adapter.addAll(_zeilen);
        
        _sensoren_adapter.notifyDataSetChanged();
        
        _sensor_list.setAdapter(_sensoren_adapter);
        
        _sensor_list.setOnFocusChangeListener(
            new View.OnFocusChangeListener()
            {
              public void onFocusChange
              (View view, boolean hasfocus)
              {
                if (sollAendern())
                {
                  UpdateEntries();
                  // Rebuilds the view from the compacted array in every case, independent of the
                  // _sensorCount check in SensorenListeErneuern.
                  UpdateListView();
                }
              }
            }
            );
        _sensor_list.setOnTouchListener(new View.OnTouchListener()
        {
          public boolean onTouch(View view, MotionEvent event)
          {
            if (sollAendern())
            {
              UpdateEntries();
              UpdateListView();
            }
            // Returning false leaves the touch unconsumed, so the ListView still scrolls and
            // handles its rows after a deletion check.
            return false;
          };
        });
      }
      else
      {
        _sensor_list.setAdapter(null);
      }
    }
  }


  /**
   * Replaced by a new SensorAdapter on every UpdateListView call that has entries.
   */
  private SensorAdapter _sensoren_adapter;

  /**
   * Looks up every view of the layout, registers the listeners that fill the draft _sensor, and
   * sets the info and plus/minus buttons to external mode. The spinner fields found here must
   * exist before LeseDaten sets their adapters.
   */
  public void InitializeButtons() 
  {
    _server_spinner = (Spinner) findViewById(R.id.spinnerSensorenVerwaltenServer);
    _db_spinner = (Spinner) findViewById(R.id.spinnerSensorenVerwaltenDatabase);
    _dt_spinner = (Spinner) findViewById(R.id.spinnerSensorenVerwaltenDatatable);
    _column_spinner = (Spinner) findViewById(R.id.spinnerSensorenVerwaltenColumn);
    _graphics_spinner = (Spinner) findViewById(R.id.spinnerSensorenVerwaltenGraphics);
    _sensor_name = (EditText) findViewById(R.id.editTextSensorenVerwaltenSensor);
    _add_sensor = (Button) findViewById(R.id.buttonSensorenVerwaltenAdd);
    _sensor_list=(ListView) findViewById(R.id.listViewSensorenVerwaltenSensorenliste);

    _server_external = (RadioButton) findViewById(R.id.radioSensorenVerwaltenExternal);
    _server_internal = (RadioButton) findViewById(R.id.radioSensorenVerwaltenInternal);

    _server_info = (ImageView) findViewById(R.id.imageViewSensorenVerwaltenServer);
    _db_info = (ImageView) findViewById(R.id.imageViewSensorenVerwaltenDatabase);
    _dt_info = (ImageView) findViewById(R.id.imageViewSensorenVerwaltenDatatable);
    _column_info = (ImageView) findViewById(R.id.imageViewSensorenVerwaltenColumn);
    _graphics_info = (ImageView) findViewById(R.id.imageViewSensorenVerwaltenGraphics);
    _sensorname_info = (ImageView) findViewById(R.id.imageViewSensorenVerwaltenSensor);
    
    _server_plus = (ImageButton) findViewById(R.id.imageButtonSensorenVerwaltenServerAdd);
    _db_plus = (ImageButton) findViewById(R.id.imageButtonSensorenVerwaltenDatabaseAdd);
    _dt_plus = (ImageButton) findViewById(R.id.imageButtonSensorenVerwaltenDatatableAdd);
    _column_plus = (ImageButton) findViewById(R.id.imageButtonSensorenVerwaltenColumnAdd);
    _graphics_plus = (ImageButton) findViewById(R.id.imageButtonSensorenVerwaltenGraphicsAdd);
    
    _server_minus = (ImageButton) findViewById(R.id.imageButtonSensorenVerwaltenServerDelete);
    _db_minus = (ImageButton) findViewById(R.id.imageButtonSensorenVerwaltenDatabaseDelete);
    _dt_minus = (ImageButton) findViewById(R.id.imageButtonSensorenVerwaltenDatatableDelete);
    _column_minus = (ImageButton) findViewById(R.id.imageButtonSensorenVerwaltenColumnDelete);
    _graphics_minus = (ImageButton) findViewById(R.id.imageButtonSensorenVerwaltenGraphicsDelete);
    
    // After each edit, this copies the whole field text into the draft's name and rechecks whether
    // Add may be enabled.
    TextWatcher sensor_name_tw = new TextWatcher()
    {
      @Override
      public void afterTextChanged(Editable s)
      {
        {
          _sensor.setName(
              _sensor_name.getText().toString());
          UpdateAddEnabled();
        }        
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after)
      {

      }
      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count)
      {

      }
    };      
    _sensor_name.addTextChangedListener(sensor_name_tw);
      
    // The server choice is stored as the URL that _servers gives for the position, not as the text
    // the spinner shows.
    _server_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        // The spinner shows the servers' names; every reader of a sensor uses its server as the URL.
        _sensor.setServerName(_servers.getServerHTTP(position));
        _server_selected=true;
        UpdateAddEnabled();
      }
      public void onNothingSelected(AdapterView<?> parent)
      {
        _server_selected=false;
        _sensor.setServerName("");
        UpdateAddEnabled();
      };
    });
    
    _db_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        // The database name is taken from the text of the selected item.
        _sensor.setDatabaseName(_db_spinner.getSelectedItem().toString());
        _db_selected=true;
        UpdateAddEnabled();
      }
      public void onNothingSelected(AdapterView<?> parent)
      {
        _db_selected=false;
        _sensor.setDatabaseName("");
        UpdateAddEnabled();
      };
    });
    
    final Activity verwalten=this;
    // Choosing a datatable stores its name and reloads the column spinner with the columns of that
    // table. The column flag is set only by the column spinner's own listener.
    _dt_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        _sensor.setDatatableName(_dt_spinner.getSelectedItem().toString());
        _dt_selected=true;
        //fill column spinner
        DatentabelleVerwaltenVirtuals dtv = new DatentabelleVerwaltenVirtuals((Activity)verwalten);
        if (_column_spinner!=null)
        {
          // The column adapter is keyed by the selected table's text, taken from the parent
          // adapter at the chosen position.
          _column_spinner.setAdapter(dtv.getDtColumnAdapter((parent.getAdapter().getItem(position).toString()))); 
        }
        else
        {
          _sensor.setColumnName("");
          _column_selected=false;
          UpdateAddEnabled();
        }
      }
      // When no table is selected, both the table name and the column name of the draft are
      // cleared.
      public void onNothingSelected(AdapterView<?> parent)
      {
        _dt_selected=false;
        _sensor.setDatatableName("");
        _sensor.setColumnName("");
        UpdateAddEnabled();
      };
    });

    _column_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        // The column name comes from the text of the selected item.
        _sensor.setColumnName(parent.getSelectedItem().toString());
        _column_selected=true;
        UpdateAddEnabled();
      }
      public void onNothingSelected(AdapterView<?> parent)
      {
        _sensor.setColumnName("");
        _column_selected=false;
        UpdateAddEnabled();
      };
    });

    // Stores the icon's position in the spinner as the sensor's graphics value, first through
    // setGraphicss and, if that throws, through setGraphics. The same position is also recorded as
    // the draft's position in the list.
    _graphics_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        try{
          _sensor.setGraphicss(_graphics_spinner.getSelectedItemPosition());
        }catch (Exception exceptionNull)
        {
          _sensor.setGraphics(_graphics_spinner.getSelectedItemPosition());
        }
        _sensor.setPositionInList(_graphics_spinner.getSelectedItemPosition());
        _graphics_selected=true;
        UpdateAddEnabled();
        Log.e("_graphics_spinner", "item selected: "+parent.getSelectedItem().toString());
      }
      public void onNothingSelected(AdapterView<?> parent)
      {
        // With no icon selected, the draft falls back to the connections_sensor drawable id and
        // Add is disabled.
        _sensor.setGraphics(R.drawable.connections_sensor);
        _graphics_selected=false;
        UpdateAddEnabled();
      };
    });
    
    // Saves the draft and refreshes the stored entries. Clearing the name then fires the
    // TextWatcher, which empties the draft's name. Because an empty name fails CheckSensorTitle,
    // the final UpdateAddEnabled disables Add until a new name is typed.
    _add_sensor.setOnClickListener ( new View.OnClickListener()
    {
      public void onClick(View v) 
      {
        SaveSensor();
        UpdateEntries();
        _sensor_name.setText("");
        UpdateAddEnabled();
      }
    }
    );
    
    // Both mode radio buttons are hidden, so the mode changes only if code checks or unchecks
    // _server_external.
    _server_external.setVisibility(View.GONE);
    _server_internal.setVisibility(View.GONE);
    
    // Checking external switches the info texts and the plus/minus sets to external mode, and
    // unchecking switches them to internal mode.
    _server_external.setOnCheckedChangeListener (new RadioButton.OnCheckedChangeListener()
    {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
      {
        if (isChecked)
        {
          //external
          setInfoButtonsForExternal();
          setAddButtonsForExternal();
          setDeleteButtonsForExternal();
        }
        else
        {
          //internal
          setInfoButtonsForInternal();
          setAddButtonsForInternal();
          setDeleteButtonsForInternal();
        }
      }
    }); 
    
    // External mode is the initial setup of the info, add and delete buttons.
    setInfoButtonsForExternal();
    setAddButtonsForExternal();
    setDeleteButtonsForExternal();
  }
  
  /**
   * In external mode, only the server and icon add buttons are shown and enabled, while the
   * database, datatable and column add buttons are hidden.
   */
  private void setAddButtonsForExternal() 
  {
    _server_plus.setVisibility(View.VISIBLE);
    _db_plus.setVisibility(View.GONE);
    _dt_plus.setVisibility(View.GONE);
    _column_plus.setVisibility(View.GONE);
    _graphics_plus.setVisibility(View.VISIBLE);
    
    _server_plus.setEnabled(true);
    _db_plus.setEnabled(false);
    _dt_plus.setEnabled(false);
    _column_plus.setEnabled(false);
    _graphics_plus.setEnabled(true);

    _server_plus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
    _db_plus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
    _dt_plus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
    _column_plus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
    _graphics_plus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
  }

  /**
   * Mirrors setAddButtonsForExternal for the delete buttons: server and icon are shown and
   * enabled, and the other three are hidden.
   */
  private void setDeleteButtonsForExternal() 
  {
    _server_minus.setVisibility(View.VISIBLE);
    _db_minus.setVisibility(View.GONE);
    _dt_minus.setVisibility(View.GONE);
    _column_minus.setVisibility(View.GONE);
    _graphics_minus.setVisibility(View.VISIBLE);
    
    _server_minus.setEnabled(true);
    _db_minus.setEnabled(false);
    _dt_minus.setEnabled(false);
    _column_minus.setEnabled(false);
    _graphics_minus.setEnabled(true);

    _server_minus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
    _db_minus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
    _dt_minus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
    _column_minus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
    _graphics_minus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
  }
  
  /**
   * Changes only the enabled state, so any button hidden by the external setup stays hidden. In
   * this mode server is disabled and the other four are enabled.
   */
  private void setAddButtonsForInternal() 
  {
    _server_plus.setEnabled(false);
    _db_plus.setEnabled(true);
    _dt_plus.setEnabled(true);
    _column_plus.setEnabled(true);
    _graphics_plus.setEnabled(true);

    _server_plus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
    _db_plus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
    _dt_plus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
    _column_plus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
    _graphics_plus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
  }

  /**
   * Like setAddButtonsForInternal, but for the delete buttons: visibility is left as it is, server
   * is disabled and the other four are enabled.
   */
  private void setDeleteButtonsForInternal() 
  {
    _server_minus.setEnabled(false);
    _db_minus.setEnabled(true);
    _dt_minus.setEnabled(true);
    _column_minus.setEnabled(true);
    _graphics_minus.setEnabled(true);

    _server_minus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
    _db_minus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
    _dt_minus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
    _column_minus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
    _graphics_minus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      }
    });
  }

  /**
   * Attaches a help dialog to each of the six info icons. Each dialog has an OK button that
   * dismisses it. The server text here refers to the download icon in the sensor definition
   * window.
   */
  private void setInfoButtonsForExternal() 
  {
    final Activity verwalten = this;
    _server_info.setOnClickListener ( new View.OnClickListener()
    {

      public void onClick(View v)
      {
        AlertDialog.Builder aldia = new AlertDialog.Builder((Activity) verwalten)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        }
        ).setTitle("Information - Access file")
        .setMessage("Enter the URL to the file in_app_sensor.php, that you have uploaded on your server! "+
            "This file is needed for defining an in-app-sensor. You need this file for an in-app-sensor for monitoring and for control. "+
            "If you want to use a custom sensor by using the file custom_sensor.php, you don't need to determine a sensor here! This mask is only for the in-app-sensor. "+
            "Both files are downloadable by clicking on the download-icon in the window for defining a sensor.")
            .setIcon(android.R.drawable.ic_dialog_info);
        aldia.create().show();
      }
    });

    _db_info.setOnClickListener ( new View.OnClickListener()
    {

      public void onClick(View v)
      {
        AlertDialog.Builder aldia = new AlertDialog.Builder((Activity) verwalten)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        }
        ).setTitle("Information - Database")
        .setMessage("When you have entered the URL to your in_app_sensor.php file correctly, "+
            "you should see here a list of all your databases on your server! Select the database, "+
            "where your sensor's data is stored!")
            .setIcon(android.R.drawable.ic_dialog_info);
        aldia.create().show();
      }
    });

    _dt_info.setOnClickListener (new View.OnClickListener()
    {

      public void onClick(View v)
      {
        AlertDialog.Builder aldia = new AlertDialog.Builder((Activity) verwalten)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        }
        ).setTitle("Information - Datatable")
        .setMessage("When you have entered the URL to your in_app_sensor.php file correctly, "+
            "you should see here a list of all your datatables in the selected database! Select the "+
            "datatable, where your sensor's data is stored!")
            .setIcon(android.R.drawable.ic_dialog_info);
        aldia.create().show();
      }
    });

    _column_info.setOnClickListener ( new View.OnClickListener()
    {

      public void onClick(View v)
      {
        AlertDialog.Builder aldia = new AlertDialog.Builder((Activity) verwalten)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        }
        ).setTitle("Information - Column")
        .setMessage("When you have entered the URL to your in_app_sensor.php file correctly, "+
            "you should see here a list of all the columns in the selected datatable! Select the "+
            "column, where your sensor's data is stored!")
            .setIcon(android.R.drawable.ic_dialog_info);
        aldia.create().show();
      }
    });

    _graphics_info.setOnClickListener ( new View.OnClickListener()
    {

      public void onClick(View v)
      {
        AlertDialog.Builder aldia = new AlertDialog.Builder((Activity) verwalten)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        }
        ).setTitle("Information - Icon")
        .setMessage("Select an icon for your sensor.")
        .setIcon(android.R.drawable.ic_dialog_info);
        aldia.create().show();
      }
    });

    _sensorname_info.setOnClickListener (new View.OnClickListener()
    {

      public void onClick(View v)
      {
        AlertDialog.Builder aldia = new AlertDialog.Builder((Activity) verwalten)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        }
        ).setTitle("Information - Sensor's name")
        .setMessage("Select a unique name for your sensor. The name has to have at least 3 letters.")
        .setIcon(android.R.drawable.ic_dialog_info);
        aldia.create().show();
      }
    });
  }
  
  /**
   * Same six dialogs as the external version. Only the server text differs, pointing to the
   * download icon on the start-up page.
   */
  private void setInfoButtonsForInternal() 
  {
    final Activity verwalten = this;
    _server_info.setOnClickListener ( new View.OnClickListener()
    {

      public void onClick(View v)
      {
        AlertDialog.Builder aldia = new AlertDialog.Builder((Activity) verwalten)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        }
        ).setTitle("Information - Access file")
        .setMessage("Enter the URL to the file in_app_sensor.php, that you have uploaded on your server! "+
            "This file is needed for defining an in-app-sensor. You need this file for an in-app-sensor for monitoring and for control. "+
            "If you want to use a custom sensor by using the file custom_sensor.php, you don't need to determine a sensor here! This mask is only for the in-app-sensor. "+
            "Both files are downloadable by clicking on the download-icon in the row for monitoring and for control, on the start-up page after login.")
            .setIcon(android.R.drawable.ic_dialog_info);
        aldia.create().show();
      }
    });

    _db_info.setOnClickListener ( new View.OnClickListener()
    {

      public void onClick(View v)
      {
        AlertDialog.Builder aldia = new AlertDialog.Builder((Activity) verwalten)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        }
        ).setTitle("Information - Database")
        .setMessage("When you have entered the URL to your in_app_sensor.php file correctly, "+
            "you should see here a list of all your databases on your server! Select the database, "+
            "where your sensor's data is stored!")
            .setIcon(android.R.drawable.ic_dialog_info);
        aldia.create().show();
      }
    });

    _dt_info.setOnClickListener (new View.OnClickListener()
    {

      public void onClick(View v)
      {
        AlertDialog.Builder aldia = new AlertDialog.Builder((Activity) verwalten)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        }
        ).setTitle("Information - Datatable")
        .setMessage("When you have entered the URL to your in_app_sensor.php file correctly, "+
            "you should see here a list of all your datatables in the selected database! Select the "+
            "datatable, where your sensor's data is stored!")
            .setIcon(android.R.drawable.ic_dialog_info);
        aldia.create().show();
      }
    });

    _column_info.setOnClickListener ( new View.OnClickListener()
    {

      public void onClick(View v)
      {
        AlertDialog.Builder aldia = new AlertDialog.Builder((Activity) verwalten)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        }
        ).setTitle("Information - Column")
        .setMessage("When you have entered the URL to your in_app_sensor.php file correctly, "+
            "you should see here a list of all the columns in the selected datatable! Select the "+
            "column, where your sensor's data is stored!")
            .setIcon(android.R.drawable.ic_dialog_info);
        aldia.create().show();
      }
    });

    _graphics_info.setOnClickListener ( new View.OnClickListener()
    {

      public void onClick(View v)
      {
        AlertDialog.Builder aldia = new AlertDialog.Builder((Activity) verwalten)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        }
        ).setTitle("Information - Icon")
        .setMessage("Select an icon for your sensor.")
        .setIcon(android.R.drawable.ic_dialog_info);
        aldia.create().show();
      }
    });

    _sensorname_info.setOnClickListener (new View.OnClickListener()
    {

      public void onClick(View v)
      {
        AlertDialog.Builder aldia = new AlertDialog.Builder((Activity) verwalten)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        }
        ).setTitle("Information - Sensor's name")
        .setMessage("Select a unique name for your sensor. The name has to have at least 3 letters.")
        .setIcon(android.R.drawable.ic_dialog_info);
        aldia.create().show();
      }
    });
  }
  
  /**
   * For each request code that returns RESULT_OK, this replaces the matching spinner's adapter
   * with the one read from the intent extras. The cast is unchecked, so an extra of another type
   * fails only when the cast result is used.
   */
  @Override
  public void onActivityResult(int request, int result, Intent _click_intent) 
  {
    if ((request == REQUEST_SERVER_VERWALTUNG)
       && (result == RESULT_OK))
     {
       ArrayAdapter<String> dtAdapter 
        = (ArrayAdapter<String>)
         _click_intent.getSerializableExtra (
          KEY_STRING_SERVERLISTE);
       //re-load _server_spinner
       _server_spinner.setAdapter(dtAdapter);
       
     }
    if ((request == REQUEST_DATENBANK_VERWALTUNG)
       && (result == RESULT_OK))
     {
       ArrayAdapter<String> dtAdapter 
        = (ArrayAdapter<String>)
         _click_intent.getSerializableExtra (
          KEY_STRING_SERVERLISTE);
       //re-load _db_spinner
       _db_spinner.setAdapter(dtAdapter);
       
     }
    if ((request == REQUEST_DATENTABELLE_VERWALTUNG)
       && (result == RESULT_OK))
     {
       ArrayAdapter<String> dtAdapter 
        = (ArrayAdapter<String>)
         _click_intent.getSerializableExtra (
          KEY_STRING_SERVERLISTE);
       //re-load _dt_spinner
       _dt_spinner.setAdapter(dtAdapter);
       
     }
  }

}
