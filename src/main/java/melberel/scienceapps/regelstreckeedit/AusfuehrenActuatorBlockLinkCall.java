/*
 * Drives one actuator block that calls a web link. The constructor loads the actuator table from
 * the local SQLite database, then copies the link, custom flag, duration and actuator name from a
 * ControlSystemContent. Activate starts a one-second trigger timer that watches the flag set by
 * setEnabledTrigger: a change to true starts a call cycle and a change to false stops it. Each
 * cycle sends the newest value from setNewestValue as request parameters, waits one duration,
 * checks the outcome and restarts itself. Ticks of both timers feed one shared counter, which ends
 * all tasks at ZAEHLER_MAX.
 */
package melberel.scienceapps.regelstreckeedit;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import melberel.scienceapps.connection.Actuator;
import melberel.scienceapps.controlling.ControlSystemContent;
import melberel.scienceapps.datenbank.Connections;
import melberel.scienceapps.datenbank.DatabasePackage;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.monitoring.ActuatorDefinierenAdapter;
import melberel.scienceapps.signalblockedit.LinkCallVariableAdapter;
import melberel.scienceapps.tools.ErrorMessage;
import melberel.scienceapps.webconnection.CallLinkConnection;
import melberel.scienceapps.webconnection.JSONParser;
import melberel.scienceapps.webconnection.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class AusfuehrenActuatorBlockLinkCall extends ListActivity{

	private LinkCallVariableAdapter vars_adapter;
	private List<NameValuePair> my_var_pairs;
	private String _link,timeout_string;
	private boolean get_method,post_method;
	public static final String GET_JSON_IP_LINK = "http://ip2country.sourceforge.net/ip2c.php";
	JSONParser jParser = new JSONParser();
	JSONArray products = null;
	/**
	 * Period of the call cycle in milliseconds, passed straight to Timer.schedule; parsed from the
	 * third content entry.
	 */
	private int _duration;
	/**
	 * Newest value to send; it becomes the value parameter when CallLink rebuilds its pairs.
	 */
	private String _value_;
	/**
	 * True sends only the value; false also sends the selected actuator's database, table and
	 * column.
	 */
	private boolean _custom;
	private Actuator _selected_actuator;
	private Context _mycontext;
	private ArrayList<Actuator> _zeilen;
	private int _actuatorCount;
	// Static
	public static final int DEFAULT_TIMEOUT = 60;
	// Static
	public static final int MAXIMUM_TRY = 10;
	private String _database_,_datatable_,_column_;
	ArrayList<HashMap<String, String>> productsList;
	
	private ArrayList<Variable> vars_array = new ArrayList<Variable>();
	private boolean send_var = true;
	private int vars_list_count = 0;
	/**
	 * Returned by getTimeout and handed to each connection through setTimeout.
	 */
	private int x_seconds_timeout = 60;
	/**
	 * Timer and task of the call cycle; stopFlash replaces both because a cancelled Timer or
	 * TimerTask cannot be scheduled again.
	 */
	private MyTimerTask mtask = new MyTimerTask();
	private Timer t = new Timer();
	private int timer_counter = 0;
	/**
	 * Seconds since the epoch of the last call that reported success; 0 until then.
	 */
	private long _last_update = 0;
	
	private MyTimerTaskForTrigger mtask_ausloeser;
	private Timer t_ausloeser;
	/**
	 * Current trigger flag and the value seen on the previous trigger tick; written by
	 * setEnabledTrigger and read on the trigger timer's thread.
	 */
	private volatile boolean _ausloeser_now=false,_ausloeser_before=false;
	private Boolean link_successfully_called = false;
	private List<NameValuePair> var_pairs = new ArrayList<NameValuePair>();
	/**
	 * Counts restarts over the whole life of the object; see restartFlash.
	 */
	private int call_try_counter = 0;
	private boolean var_contains_ip_external = false;
	public volatile boolean flash_gestartet = false;
	
	private static final String TAG_NAME = "ip";
	private String ip_external_var_name;	
	private CallLinkConnection c_l_conn;
	
	/**
	 * _end_all stops both tasks once set; _ueber_macht_zaehler counts ticks of both timers
	 * together.
	 */
	private volatile boolean _end_all = false;
	public volatile long _ueber_macht_zaehler = 0;
	private int _timer_zaehler_eins_provisorisch = 0,_timer_zaehler_zwei_provisorisch = 0;
	private ScienceAppsSQLiteDatabaseInternal actuatorlistDBKonstruktor;
	private int _selected_actuator_position = -1;
	public ActuatorDefinierenAdapter _actuatoren_adapter;
	/**
	 * Actuators read from the database; stays empty if the table is empty or the query fails, so
	 * lookups then find nothing.
	 */
	private Actuator[] _actuator_eintraege = new Actuator[0];
	private ErrorMessage f = new ErrorMessage();
	public static final int ZAEHLER_MAX = 3000;
	public static final int LED_NOTIFICATION_ID = 100;
	private DatabasePackage _the_dbPack;
	
	public AusfuehrenActuatorBlockLinkCall(){
		
	}
	
	/**
	 * The actuator list must be read before DatenUebernehmen, because the non-custom branch looks
	 * up the actuator by name in that list.
	 */
	public AusfuehrenActuatorBlockLinkCall(Context context_daten,ControlSystemContent datas_element){

		_mycontext = context_daten;
		
    	Connections con = new Connections();
      	_the_dbPack = con.BuildThePack();
    	
    	LeseActuatorenListe();
    	DatenUebernehmen(datas_element);
	}

	
	/**
	 * Stores the caller's list itself, so the deletable entries that UpdateListView drops are
	 * removed from that list too.
	 */
	public void setVarsArray(ArrayList<Variable> _my_vars_array){
		vars_array = _my_vars_array;
		UpdateListView();
	}	

	/**
	 * Removes entries in place and advances the index only when an entry is kept, so the element
	 * that slides into a freed slot is still checked. Example: flags true, false, true leave one
	 * entry after three passes.
	 */
	private void UpdateListView() {
		
		if (vars_array.size()>0){
		int counter = 0;
			while (counter<vars_array.size()){
				if (vars_array.get(counter).getCanDelete()){
					vars_array.remove(counter);
				}
				else {counter++;}
			}
		}
	}
	
    public void setEnabledTrigger(boolean val){
    	_ausloeser_now = val;
    }
    
    public boolean getEnabled(){
    	return _ausloeser_now;
    }
    
    /**
     * Starting always replaces any running trigger timer, so a second Activate(true) never leaves
     * two trigger timers running; Activate(false) before any start does nothing.
     */
    public void Activate(boolean start){
    	
    	if (mtask_ausloeser != null){
        		if (start){
        			mtask_ausloeser.cancel();
        			t_ausloeser.cancel();
        			t_ausloeser.purge();
        			StartAusloeser();
        		}
        		else {
        			StopAusloeser();
        		}
    	}
    	else {
    		if (start){
    			StartAusloeser();
    		}
    	}
    }
    
    /**
     * Nulls the fields so the next Activate sees no running trigger and takes the fresh-start
     * branch.
     */
    private void StopAusloeser(){
		mtask_ausloeser.cancel();
		t_ausloeser.cancel();
		t_ausloeser.purge();
		mtask_ausloeser = null;
		t_ausloeser = null;
    }
    
    private void StartAusloeser(){
    	mtask_ausloeser = new MyTimerTaskForTrigger();
		t_ausloeser = new Timer();
		// The first tick runs at once, then one runs every second; each tick also counts once
		// toward ZAEHLER_MAX.
		t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0, 1000); // 1 s = 1000 ms
    }

    public ArrayList<Variable> getVariables(){
    	return vars_array;
    }
    
    public String getLink(){
    	return _link;
    }
    
    public String getTimeoutString(){
    	return timeout_string;
    }
    
    public int getTimeout(){
    	return x_seconds_timeout;
    }
    
    public boolean getSendingVariable(){
    	return send_var;
    }
    
    public boolean getGETmethod(){
    	return get_method;
    }
    
    public boolean getPOSTmethod(){
    	return post_method;
    }
    
	/**
	 * Expects entry 0 to be the link, entry 1 a Boolean custom flag, entry 2 the duration as a
	 * numeric String and, when not custom, entry 4 the actuator name; a non-numeric duration makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public void DatenUebernehmen(ControlSystemContent datas){

		if ((Boolean)datas._actuator_contents.get(1) == true){
			// custom
			setLink((String)datas._actuator_contents.get(0));
			setCustom((Boolean)datas._actuator_contents.get(1));
			setDuration(Integer.valueOf((String)datas._actuator_contents.get(2)));			
		}
		else {
			// not custom
			setLink((String)datas._actuator_contents.get(0));
			setCustom((Boolean)datas._actuator_contents.get(1));
			setDuration(Integer.valueOf((String)datas._actuator_contents.get(2)));		
			// If no actuator has that name, the previously selected one (null at first) stays
			// selected.
			setActuator(getActuator((String)datas._actuator_contents.get(4)));
		}
	}	
	
	private void setActuator(Actuator s){
		_selected_actuator = s;
	}	
	
	public void setDuration(int dur){
		_duration = dur;
	}

	public void setLink(String aLink){
		_link = aLink;
	}

	public void setCustom(boolean c){
		_custom = c;
	}
	
	public void setNewestValue(String value){
		_value_ = value;
	}	
	
	public void setDatafields(String database, String datatable, String column){
		_database_ = database;
		_datatable_ = datatable;
		_column_ = column;		
	}	
	
	/**
	 * When the selected actuator is not in the list, var_pairs keeps its previous content.
	 */
	public void setVars(String value){
		// Erstelle Variablenstring aus Value und den anderen Variablen
		int nummer = -1;
		
		if (_custom == false){
			// Erstelle aus _selected_actuator den richtigen Variablenstring
			int index = 0;
			for (Actuator act:_actuator_eintraege){
				// Matching uses equals, so the selection must equal one of the loaded entries.
				if (act.equals(_selected_actuator)){
					nummer = index;
					break;
				}
				index++;
			}
			
			if (nummer >= 0){
				var_pairs = new ArrayList<NameValuePair>();
				// Example: an actuator with database d, table t and column c plus value 5 gives
				// what=insert_new_value, Database=d, Datatable=t, Column=c, value=5.
				var_pairs.add(new BasicNameValuePair("what","insert_new_value"));
				var_pairs.add(new BasicNameValuePair("Database",_actuator_eintraege[nummer].getDatabaseName()));
				var_pairs.add(new BasicNameValuePair("Datatable",_actuator_eintraege[nummer].getDatatableName()));
				var_pairs.add(new BasicNameValuePair("Column",_actuator_eintraege[nummer].getColumnName()));
				var_pairs.add(new BasicNameValuePair("value",value));				
			}
		}
		else {
			var_pairs = new ArrayList<NameValuePair>();
			var_pairs.add(new BasicNameValuePair("value",value));
		}
	}
	
	public int getDuration(){
		
		return _duration;
	}
	
	public boolean getCustom(){
		return _custom;
	}	
	
	public Actuator getActuator(){
		return _selected_actuator;
	}
	
	/**
	 * Loops over every entry, so with duplicate names the last match wins; it also sets the
	 * selection as a side effect.
	 */
	private Actuator getActuator(String name){
		
		for (Actuator to_find:_actuator_eintraege){
			if (to_find.getName().equals(name)){
				_selected_actuator = to_find;
			}
		}
		
		return _selected_actuator;
	}	
	
	/**
	 * A NullPointerException is ignored and an SQL error is logged; in both cases the list keeps
	 * its earlier content and the database connection is still closed.
	 */
	private void LeseActuatorenListe(){
		actuatorlistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(_mycontext,null, _the_dbPack);

		try {
			Cursor cs = actuatorlistDBKonstruktor.getWritable().rawQuery("SELECT * FROM actuatornames;",null);

			if (cs.getCount() > 0){
				_actuator_eintraege = ActuatorEintraegeLesen(cs);
			}

			cs.close();
		}
		catch(NullPointerException nullexc) {
		}
		catch(SQLiteException sql_e){
			f.Log(sql_e.getMessage());
		}

		actuatorlistDBKonstruktor.closeReadable();
		actuatorlistDBKonstruktor.closeWritable();
		actuatorlistDBKonstruktor.close();
	}

	/**
	 * Sizes the array from the row count and fills it in cursor order; _actuatorCount receives the
	 * number of rows read.
	 */
	public Actuator[] ActuatorEintraegeLesen(Cursor _mycur){
		int zaehl = _mycur.getCount();
		Actuator[] rueck = new Actuator[zaehl];
		zaehl = 0;
	
		if (_mycur.moveToFirst()){
			do{
	
				// Lese alles in das Actuator-Objekt
				rueck[zaehl] = new Actuator(_mycontext);
				rueck[zaehl].setId(_mycur.getInt(_mycur.getColumnIndex("id")));
				rueck[zaehl].setName(_mycur.getString(_mycur.getColumnIndex("name")));
				rueck[zaehl].setServerName(_mycur.getString(_mycur.getColumnIndex("server")));				
				rueck[zaehl].setDatabaseName(_mycur.getString(_mycur.getColumnIndex("database")));
				rueck[zaehl].setDatatableName(_mycur.getString(_mycur.getColumnIndex("datatable")));
				rueck[zaehl].setColumnName(_mycur.getString(_mycur.getColumnIndex("column")));
				
				// If setGraphicss throws, the same column is stored with setGraphics; zaehl
				// advances on both paths, so each row fills exactly one slot.
				try {
					rueck[zaehl].setGraphicss(_mycur.getInt(_mycur.getColumnIndex("graphics")));
					zaehl++;
				}
				catch(Exception ex){
					rueck[zaehl].setGraphics(_mycur.getInt(_mycur.getColumnIndex("graphics")));
					zaehl++;
				}
	
			}
			while (_mycur.moveToNext());
		}
		_actuatorCount = zaehl;
		return rueck;
	}
	
	private void setLast(long val){
		_last_update = val;
	}
	
	public long getLast(){
		return _last_update;
	}

	/**
	 * When several variables have type IP_external, the name of the last one is kept.
	 */
	private boolean checkHasExternalIp(){
		
		var_contains_ip_external = false;
		
		for (Variable vr:vars_array){
			if (vr.getType().equals("IP_external")){ // Nochmal genau reviewen
				ip_external_var_name = vr.getName();
				var_contains_ip_external = true;
			}
		}
		
		return var_contains_ip_external;
	}	

	/**
	 * Refreshes the IP_external flag, removes variables whose name is null or empty, then numbers
	 * the rest 0, 1, 2 and so on in list order.
	 */
	private void BereinigeDaten(){
		// Loesche Eintraege ohne Namen aus vars_array
		int counter = 0,counter_x;
		checkHasExternalIp();

		while (counter<vars_array.size()){
			Variable vr = vars_array.get(counter);
			if (vr.getName() == null){
				vars_array.remove(counter);
			}
			else{
				if (vr.getName().isEmpty()){
					vars_array.remove(counter);
				}
				else {
					counter++;
				}
			}
		}
		// Passe die IDs an
		counter=0;
		for (Variable vr:vars_array){
			counter_x = counter;
			counter++;
			vr.setId(counter_x);
		}
	}

	/**
	 * True when an active network exists and is connected or connecting; false when the service or
	 * its network info is null.
	 */
	public final boolean isInternetOn() {

		  // get Connectivity Manager object to check connection
		  boolean connected = false;
		    ConnectivityManager connec = (ConnectivityManager) _mycontext.getSystemService(Context.CONNECTIVITY_SERVICE);
		  if (connec != null) {
		    NetworkInfo result = connec.getActiveNetworkInfo();
		    connected = result != null && result.isConnectedOrConnecting();
		  }
		  return connected;

	 }
	
	/**
	 * With send_var set, the newest value is sent as parameters, by POST unless getGETmethod is
	 * true; otherwise the link is called without parameters. The log shows the size of var_pairs
	 * before BestimmeDaten rebuilds it.
	 */
	private void CallLink(){
		Log.d("AusfuehrenActuator", "AusfuehrenActuator den URL " + _link + " aufrufen mit " + var_pairs.size() + " Variablen!");
		
			if (send_var == true) { // send_var
				
				if (getGETmethod()){
					BestimmeDaten();
					c_l_conn = new CallLinkConnection(_mycontext,_link, var_pairs,CallLinkConnection.CallMethod.GET,link_successfully_called);
				}
				else {
					BestimmeDaten();
					c_l_conn = new CallLinkConnection(_mycontext,_link, var_pairs,CallLinkConnection.CallMethod.POST,link_successfully_called);
				}
				// Counts only calls that sent variables.
				timer_counter++;
			}
			else {
				c_l_conn = new CallLinkConnection(_mycontext,_link,link_successfully_called);
			}
					
			c_l_conn.setTimeout(getTimeout());
			c_l_conn.call_link();
	}
	
	private void BestimmeDaten() {
		
		setVars(_value_);
	}	

	private synchronized void restartFlash(int i){
		
			stopFlash();
			
			// Post-increment compares the old count, so with MAXIMUM_TRY 10 restarts happen while
			// the counter is 0 to 9. The counter is shared by successful and failed calls and is
			// not reset here, so earlier successes use up the failure allowance. An ended
			// actuator starts no new call.
			if (!_end_all && call_try_counter++ < i){
				startFlash();
			}
	}
	
	/**
	 * Resets the success flag, calls the link at once unless an IP_external variable was detected,
	 * then schedules the outcome check one duration later. Example: with a duration of 5000 the
	 * check runs 5 s after the call.
	 */
	private synchronized void startFlash(){
		flash_gestartet = true;
		link_successfully_called = false;
		if (var_contains_ip_external == false){
			CallLink();
		}
		// The task is scheduled as periodic, but its run calls restartFlash, which cancels this
		// timer, so each cycle runs the task once.
		t.schedule(mtask, getDuration(), getDuration());

	}
	
	/**
	 * During restarts this runs inside MyTimerTask.run on the timer's own thread; cancelling there
	 * lets the current run finish, and the fresh Timer and task make the next schedule possible.
	 */
	private synchronized void stopFlash(){
		t.cancel();
	    t.purge();
		mtask.cancel();
		t = new Timer();
		mtask = new MyTimerTask();
		flash_gestartet = false;		
	}

	private class MyTimerTask extends TimerTask {
		@Override
		public void run(){

			// Counts this tick before the outcome check, so call cycles also move toward
			// ZAEHLER_MAX.
			TimerZwei();
			
            // Each restart runs this task on a fresh Timer thread, so prepare() is called once per
            // thread; the looper is told to quit before Looper.loop() below, so the loop returns
            // and the thread is free once the task's work is done.
            Looper.prepare();

            // Checks the connection made by the most recent CallLink.
            if (c_l_conn.getCallingSucceeded()){
				// Stored as whole seconds since the epoch.
				setLast(System.currentTimeMillis() / 1000);
				restartFlash(Integer.MAX_VALUE);
            }
            else{
				restartFlash(MAXIMUM_TRY);
            }
            
            // Once the actuator has ended, restartFlash started no new cycle; this only cancels
            // the current task.
            if (_end_all == true){
            	this.cancel();
            	
            	try {
            		this.finalize();
                } catch (Throwable e) {}
            }
            
            Looper.myLooper().quit();
            Looper.loop();
		}		
	}	

	private class MyTimerTaskForTrigger extends TimerTask {
		
		@Override
		public void run(){

			TimerEins();
			
			// Only a change of the flag acts, so holding it true keeps one chain of cycles instead
			// of restarting every second.
			if (_ausloeser_now == _ausloeser_before){
				
			}
			else {
				// Komme hierhin, wenn Geaendert zum letzten Zustand
				_ausloeser_before = _ausloeser_now;
				if (_ausloeser_now == true){
					// Wenn Ausloeser == true, dann starte Timer der URL-LINK-Action
					startFlash();
				}
				else {
					// Wenn Ausloeser == false, dann STOPPE Timer der URL-LINK-Action
					stopFlash();
				}
			}
			
            // After EndAll the trigger task cancels itself on its next tick, so later flag changes
            // are not acted on.
            if (_end_all == true){
            	this.cancel();
            	try {
            		this.finalize();
                } catch (Throwable e) {}
            }
		}
	}
	
	/**
	 * Only sets the flag; each task stops on its next run.
	 */
	public void EndAll(){
		_end_all = true;
	}
	
	/**
	 * Example of the shared count: the trigger adds one every second and each call cycle adds one
	 * more. With no cycles running, 3000 trigger ticks end everything after about 50 minutes.
	 */
	private synchronized void TimerEins(){
		_timer_zaehler_eins_provisorisch++;
		int rest = _timer_zaehler_eins_provisorisch % 10;
		_ueber_macht_zaehler++;
		if (_ueber_macht_zaehler >= ZAEHLER_MAX){
			// Ende aller Tasks
			EndAll();
		}

	}
	
	private synchronized void TimerZwei(){
		_timer_zaehler_zwei_provisorisch++;
		int rest = _timer_zaehler_zwei_provisorisch % 10;
		_ueber_macht_zaehler++;
		if (_ueber_macht_zaehler >= ZAEHLER_MAX){
			// Ende aller Tasks
			EndAll();
		}
	}

}
