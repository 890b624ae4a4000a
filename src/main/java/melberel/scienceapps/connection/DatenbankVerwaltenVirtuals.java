/*
 * Reads database-name entries for any Context without owning a screen, either from the local
 * dbnames table or from a remote list fetched through AllDBsShow. Both read paths store their
 * result in _db_eintraege. getDbAdapter turns the local result into a ready spinner adapter, while
 * LoadDbAdapter only fills the entry array.
 */
package melberel.scienceapps.connection;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import melberel.scienceapps.datenbank.Connections;
import melberel.scienceapps.datenbank.DatabasePackage;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.tools.ErrorMessage;
import melberel.scienceapps.webconnection.AllDBsShow;

import java.util.ArrayList;

public class DatenbankVerwaltenVirtuals {


	public static final String               KEY_STRING_USER = "TheUser";

	private ScienceAppsSQLiteDatabaseInternal     dblistDBKonstruktor;
	private DatabasePackage                       _the_dbPack;
	private ErrorMessage error = new ErrorMessage();
	private DatabaseEintrag[] _db_eintraege;
	private AllDBsShow zeigeInhalt;
	/**
	 * Used for the helper, the adapter, the connectivity service and the dialog, so it must be
	 * able to show a dialog.
	 */
	private Context _mycontext; 

	public DatenbankVerwaltenVirtuals(Context context) {
		_mycontext = context;
		_the_dbPack = new Connections().BuildThePack();
	}

	/**
	 * Only fills _db_eintraege; the caller's spinner is passed on to AllDBsShow.
	 */
	public void LoadDbAdapter(String _url, Spinner s) {
		DatenbankListeEinlesen(_url, s);
	}
	/**
	 * Reloads the local table on every call and returns a new adapter holding the non-null names;
	 * an empty table gives an empty adapter.
	 */
	public ArrayAdapter<String> getDbAdapter() {
		DatenbankListeEinlesen();
		String[] SpinnerArray = GetArrayForSpinner(_db_eintraege);
		ArrayAdapter<String> ruck = new ArrayAdapter<String>(_mycontext, android.R.layout.simple_spinner_item, SpinnerArray);
		ruck.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return ruck;
	}

	/**
	 * Drops null entries while keeping order; [A, null, B] gives [nameA, nameB], and a null array
	 * gives an empty one.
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
	 * Expects the id, name and kind columns; the array length equals the cursor's row count.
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
	 * An empty table sets _db_eintraege to null. Exceptions are caught, and the helper is closed
	 * in every case.
	 */
	private void DatenbankListeEinlesen() {
		dblistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(_mycontext, null, _the_dbPack);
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
	/**
	 * Remote names get their list position as id and the External kind. On any exception the
	 * previous entries stay in place.
	 */
	private void DatenbankListeEinlesen(String _url, Spinner s) {
		if (isInternetOn()) {
			try {
				ArrayList<Integer> _items = new ArrayList<Integer>();
				zeigeInhalt = new AllDBsShow(_mycontext, _items, s, _url);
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
			showDialog("No internet connection", false, false);
		}
	}
	/**
	 * Returns false only when the context yields no ConnectivityManager.
	 */
	public final boolean isInternetOn() {
		ConnectivityManager connec = (ConnectivityManager) _mycontext.getSystemService(Context.CONNECTIVITY_SERVICE);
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
	 * The dialog cannot be cancelled by the user.
	 */
	private void showDialog(String message, boolean isIndeterminate, boolean isCancelable) {
		ProgressDialog pDialog = new ProgressDialog(_mycontext);
		pDialog.setMessage(message);
		pDialog.setIndeterminate(isIndeterminate);
		pDialog.setCancelable(isCancelable);
		pDialog.show();
	}


}
