/*
 * Keeps a list of data table entries for spinners, filled either from a remote listing or from the
 * local SQLite table dtnames. LoadDt fetches table names through AllDTsShow into _dt_eintraege.
 * LoadDtColumn then attaches column names and types to the matching entry, so it needs that list
 * to be loaded first. getDtAdapter and getDtColumnAdapter instead reload the list from dtnames,
 * replacing whatever the remote load stored, and wrap the names in ArrayAdapters. Both remote
 * loads run only when isInternetOn reports true; otherwise a progress dialog shows the message.
 */
package melberel.scienceapps.connection;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import melberel.scienceapps.datenbank.Connections;
import melberel.scienceapps.datenbank.DatabasePackage;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.tools.ErrorMessage;
import melberel.scienceapps.webconnection.AllColumnsShow;
import melberel.scienceapps.webconnection.AllDTsShow;

import java.util.ArrayList;

public class DatentabelleVerwaltenVirtuals 
{
	private ScienceAppsSQLiteDatabaseInternal dtlistDBKonstruktor;
	
	/**
	 * Shared list filled by the remote load or by the local query; it is null when dtnames has no
	 * rows, and each load replaces it as a whole.
	 */
	private DatatableEintrag[] _dt_eintraege;
	private Context _mycontext;
	private AllDTsShow zeigeInhalt;
	private AllColumnsShow zeigeInhaltColumn;
	private ErrorMessage fehler = new ErrorMessage();
	/**
	 * Database name handed to the remote loaders; it stays empty when the one-argument constructor
	 * is used.
	 */
	private String _db = "";

	
	public static final String KEY_STRING_USER = "TheUser";
	
	private DatabasePackage _the_dbPack;
		
	/**
	 * SQLite column type declarations; index 0 is the declaration for an integer primary key
	 * column.
	 */
	public static final String[] DatatypesArray =
		{
		   	"INTEGER PRIMARY KEY NOT NULL",
		   	"TEXT",
		   	"INTEGER",
		   	"REAL",
		   	"BLOB",
		   	"BOOLEAN",
		   	"DECIMAL",
		   	"BYTE"
	   	};
	
	public DatentabelleVerwaltenVirtuals(Context context)
	{
		_mycontext = context;
		// Connection settings package passed to the SQLite helper on every local read.
		_the_dbPack = new Connections().BuildThePack();
	}
	
	public DatentabelleVerwaltenVirtuals(Context context, String db)
	{
		_mycontext = context;
		_db = db;
		_the_dbPack = new Connections().BuildThePack();
	}
			
	public void LoadDt(String url, Spinner spin)
	{
		DatentabellenListeEinlesen(url, spin);
	}
	
	public void LoadDtColumn(String data_table, String url, Spinner col_spin)
	{
		DatentabellenSpaltenListeEinlesen(data_table, url, col_spin);
	}
	
	public final boolean isInternetOn() 
	{
		boolean rueck = false;       
		
		ConnectivityManager connec = (ConnectivityManager) _mycontext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connec != null)
		{
			NetworkInfo result = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(result != null && result.isConnectedOrConnecting())
			{
			}
			// Counts as online whenever a ConnectivityManager is available
			rueck = true;
		}
        return rueck;  
    } 
	
	/**
	 * Builds one entry per name returned by AllDTsShow, with IDs equal to array positions and no
	 * types yet; for example, names {"a","b"} get IDs 0 and 1. An exception before the array is
	 * created leaves the previous list in place, and all exceptions are silently swallowed.
	 */
	private void DatentabellenListeEinlesen(String _url, Spinner spin){
        if (isInternetOn() == true) {
        	
        	try
        	{
        	ArrayList<Integer> _items = new ArrayList<Integer>();
            zeigeInhalt = new AllDTsShow(_mycontext, _items, spin, _url, _db);
            String[] cont = zeigeInhalt.getContent();
            int z = cont.length;
            _dt_eintraege = new DatatableEintrag[z];
            for(int i=0;i<z;i++)
            {
            	_dt_eintraege[i] = new DatatableEintrag();
            	_dt_eintraege[i].setName(cont[i]);
            	_dt_eintraege[i].setID(i);
            	_dt_eintraege[i].setTypes(null);
            }
                       }
            catch(NullPointerException e)
            {
            }
            catch(Exception z)
            {
            }
        } 
        else 
        {
        	showDialog("No internet connection", false, false);
        }
	}
	
	/**
	 * Fetches column names and types for table dt and stores them in each entry whose name equals
	 * dt. It requires _dt_eintraege to be loaded first; if the list is null, the resulting
	 * NullPointerException is only logged.
	 */
	private void DatentabellenSpaltenListeEinlesen(String dt, String _url, Spinner spin){
        if (isInternetOn() == true) {
        	
        	try
        	{
        	ArrayList<Integer> _items = new ArrayList<Integer>();
            zeigeInhaltColumn = new AllColumnsShow(_mycontext, _items, spin, _url, _db, dt);
            String[][] cont = zeigeInhaltColumn.getContent();
            // Index 0 of each inner array feeds the names array and index 1 feeds the types array.
            String[] names = getRow(cont,0);
            String[] types = getRow(cont,1);
            
            int z = cont.length;
            
            for(int i=0;i<_dt_eintraege.length;i++)
            {  
            	if(_dt_eintraege[i].getName().equals(dt))
            	{
            		_dt_eintraege[i].setColumns(names);
            		// The ID is reset to the entry's position in the list.
            		_dt_eintraege[i].setID(i);
            		_dt_eintraege[i].setTypes(types);
            	}
            }
                       }
            catch(NullPointerException e)
            {
            	fehler.Log(e.toString());
            }
            catch(Exception z)
            {
            	fehler.Log(z.toString());
            }
        } 
        else 
        {
        	showDialog("No internet connection", false, false);
        }
	}
	
	
	/**
	 * Picks element row from each inner array, so it reads one column of the 2D array; for
	 * example, {{"x","TEXT"},{"y","REAL"}} with row 1 gives {"TEXT","REAL"}. An inner array
	 * shorter than row+1 throws ArrayIndexOutOfBoundsException.
	 */
	public String[] getRow(String _array[][], int row)
	{
		String[] rueck = new String[_array.length];
		for(int i=0;i<_array.length;i++)
		{
			rueck[i]=_array[i][row];
		}
		return rueck;
	}
	
	/**
	 * Uses a ProgressDialog only as a message box; with isCancelable false, the back key cannot
	 * close it.
	 */
	private void showDialog(String message, boolean isIndeterminate, boolean isCancelable) 
	{ 
        ProgressDialog pDialog;
    
        pDialog = new ProgressDialog(_mycontext); 
        pDialog.setMessage(message); 
        pDialog.setIndeterminate(isIndeterminate); 
        pDialog.setCancelable(isCancelable); 
        pDialog.show(); 
    } 
	
	/**
	 * Reloads the list from the local dtnames table before building the adapter, so names from an
	 * earlier remote load are overwritten; an empty table yields an adapter with no items.
	 */
	public ArrayAdapter<String> getDtAdapter()
	{		
		DatentabellenListeEinlesen();
		String[] SpinnerArray = GetArrayForSpinner(_dt_eintraege);
		
		ArrayAdapter<String> ruck= new ArrayAdapter<String>(_mycontext, android.R.layout.simple_spinner_item, SpinnerArray);
		ruck.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		return ruck;
	}
	
	public ArrayAdapter<String> getDtColumnAdapter(String data_table)
	{		
		// GetDt never returns null, but an unmatched name yields a fresh entry whose columns come
		// from DatatableEintrag's defaults.
		DatentabellenListeEinlesen();
		String[] SpinnerArray = GetDt(data_table).getColumns();
		
		ArrayAdapter<String> ruck= new ArrayAdapter<String>(_mycontext, android.R.layout.simple_spinner_item, SpinnerArray);
		ruck.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		return ruck;
	}
	
	
	/**
	 * Linear search by exact, case-sensitive name that returns the first match, or a new blank
	 * entry when the list is null or nothing matches.
	 */
	public DatatableEintrag GetDt(String data_table)
	{
		for(int i=0;_dt_eintraege != null && i<_dt_eintraege.length;i++)
		{	
			if(_dt_eintraege[i].getName().equals(data_table))
			{
				return _dt_eintraege[i];
			}
		}
		
		return new DatatableEintrag();
	}
	
	/**
	 * Drops null entries in two passes: names are packed into the front of a full-size buffer,
	 * then copied into an array of exact length. For example, {A, null, B} gives buffer
	 * {"A","B",null}, count 2, and result {"A","B"}. A null input returns an empty array.
	 */
	public String[] GetArrayForSpinner(DatatableEintrag[] the_DTs)
	{
		String[] ss = new String[0];
		
		String arrayspinner[] = new String[0];;
		
		if(the_DTs != null)
		{

			arrayspinner = new String[the_DTs.length];
			int count = 0;
			
			for(int i=0;i<arrayspinner.length;i++)
			{
				if(the_DTs[i] != null)
				{
					arrayspinner[count] = the_DTs[i].getName();
					count++;
				}
			}
			
			ss = new String[count];
			int counter=0;
			
			for(int k=0;k<arrayspinner.length;k++)
			{
				if(arrayspinner[k] != null)
				{
					ss[counter] = arrayspinner[k];
					counter++;
				}
			}

		}
		return ss;
	}
		
	/**
	 * Maps each cursor row to an entry using the id, name, columns and types columns. The array is
	 * sized from getCount, so a NullPointerException partway through leaves later slots null,
	 * which GetArrayForSpinner skips. The caller keeps the cursor and closes it.
	 */
	public DatatableEintrag[] dtEintraegeLesen(Cursor _mycur)
	{	
		int zaehl = _mycur.getCount();
		DatatableEintrag[] rueck = new DatatableEintrag[zaehl];
		zaehl = 0;
		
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
				}while(_mycur.moveToNext());
				
					
			}
		}
		catch(NullPointerException npe)
		{
		}
		catch(SQLiteException dfd)
		{
			fehler.Log(dfd.getMessage().toString());
		}
		
		return rueck;
	}
	
	/**
	 * Opens a fresh helper on each call and closes both handles and the helper afterwards. SQLite
	 * errors are logged and leave the list unchanged.
	 */
	private void DatentabellenListeEinlesen()
	{
		dtlistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(_mycontext, null, _the_dbPack);
		
		try
		{
			Cursor _dtcur = dtlistDBKonstruktor.getWritable().rawQuery("SELECT * FROM dtnames;", null);
			  
			// With zero rows, the list is set to null rather than an empty array; GetDt and
			// GetArrayForSpinner both handle null.
			if(_dtcur.getCount() > 0)
			{
				_dt_eintraege =  dtEintraegeLesen(_dtcur);
			}else{_dt_eintraege = null;}
			_dtcur.close();
		}
		catch(NullPointerException npe)
		{
		}
		catch(SQLiteException dbfe)
		{
			fehler.Log(dbfe.getMessage().toString());
		}
		
		dtlistDBKonstruktor.closeReadable();
		dtlistDBKonstruktor.closeWritable();
		dtlistDBKonstruktor.close();
	}
	
}
