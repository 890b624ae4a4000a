/*
 * Loads the servernames rows for any Context and turns their names into a spinner adapter, without
 * offering any way to edit them. getServersAdapter fills the cached array, and getServerHTTP then
 * maps a position in that adapter back to the stored address, so getServersAdapter must run first.
 * Each read opens and closes its own database helper.
 */
package melberel.scienceapps.connection;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.ArrayAdapter;

import melberel.scienceapps.datenbank.Connections;
import melberel.scienceapps.datenbank.DatabasePackage;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.tools.ErrorMessage;

/**
 * Klasse für virtuelle Servereinträge verfügbar machen
 *
 */
public class ServerVerwaltungVirtuals {
	/**
	 * Filled only by getServersAdapter; null when the table is empty.
	 */
	private ServerEintrag[] _server_eintraege;
	private ScienceAppsSQLiteDatabaseInternal serverDBKonstruktor;
	private ErrorMessage err=new ErrorMessage();
	private Context _mycontext;
	private DatabasePackage _the_dbPack;
	
	public ServerVerwaltungVirtuals(Context context)
	{
		this._mycontext=context;
		_the_dbPack=new Connections().BuildThePack();
	}
	/**
	 * The address (URL) of the server at a position of the last getServersAdapter list.
	 */
	public String getServerHTTP(int position)
	{
		// Positions match adapter positions because names are taken in array order from the same
		// cache.
		return _server_eintraege[position].getHTTP();
	}
	public ArrayAdapter<String> getServersAdapter()
	{this.LeseServerListe();
		String[] SpinnerArray=GetArrayForSpinner(this._server_eintraege);
	ArrayAdapter<String> ruck=new ArrayAdapter<String>(_mycontext, 
    	android.R.layout.simple_spinner_item, 
    	SpinnerArray);
		    ruck.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		    return ruck;
	}
 private  void LeseServerListe()
 {
 	// No earlier helper is closed here; a new one is made on each call.
 	serverDBKonstruktor=new ScienceAppsSQLiteDatabaseInternal(this._mycontext,null,  _the_dbPack);
 	try
 	{
 	// A NullPointerException here leaves the cache unchanged and shows nothing, while other
 	// exceptions are only logged.
 	Cursor cursor=serverDBKonstruktor.getWritable().rawQuery("SELECT * FROM servernames;", null);
 	if(cursor.getCount()>0)
	{
  		_server_eintraege=ServerEintraegeLesen(cursor);
  	}
  	else{_server_eintraege=null;}
  	cursor.close();
  	}catch(NullPointerException ne)
  	{
  		//supressess messages.
  	}catch(SQLiteException se)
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
  * taking easier things from database, as ids and namea...
  */
 public ServerEintrag[] ServerEintraegeLesen(Cursor _mycur)
 {
     // Fills one entry per row in cursor order, reading the id, name, http and accessfile columns.
     final int zaehl=_mycur.getCount();
     ServerEintrag[] rueck=new ServerEintrag[zaehl];
    int x=0;
    if(_mycur.moveToFirst())
    {
        do
        {
            rueck[x]=new ServerEintrag();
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
  public String[] GetArrayForSpinner(final ServerEintrag[] the_servers)
  {
	  String[] arrayspinner=new String[0];
	  
	  if(the_servers!=null)//server wurden geladen
	  {
		  // Packs the non-null entries' names to the front, then copies them into an array of
		  // exact length, so [A, null, B] yields [A, B].
		  arrayspinner=new String[the_servers.length];
		  int count=0;
		  for(int i=0;i<arrayspinner.length;i++)
		  {
			  if(the_servers[i]!=null)//wenn das Element nicht leer ist
			  {arrayspinner[count]=the_servers[i].getName();
			  count++;}

		  }
		  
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
	

	 

}
