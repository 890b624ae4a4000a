/*
 * Polls a sensor's data over HTTP on Android while a trigger flag is on. The constructor reads
 * sensor rows from the local SQLite table sensornames, then takes link, custom flag, poll period
 * and sensor name from an AlarmSystemContent. Activate starts a trigger task that every 500 ms
 * compares the flag set by setEnabledTrigger with the value it last acted on, and starts or stops
 * two more timers. One timer launches a request through AllValAtIdShow every getDuration()
 * milliseconds; the other collects a finished result every 500 ms for hasNewData and
 * getNewestData. The busy flag _ist_dabei keeps one request in flight at a time, and a tick
 * counter shared by all three tasks ends them after ZAEHLER_MAX ticks.
 */
package melberel.scienceapps.sensorblockedit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import melberel.scienceapps.connection.Sensor;
import melberel.scienceapps.datenbank.Connections;
import melberel.scienceapps.datenbank.DatabasePackage;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.monitoring.AlarmSystemContent;
import melberel.scienceapps.monitoring.SensorDefinierenAdapter;
import melberel.scienceapps.securitysystem.Sicherheit;
import melberel.scienceapps.tools.DeviceInformation;
import melberel.scienceapps.tools.ErrorMessage;
import melberel.scienceapps.webconnection.AllValAtIdShow;
import melberel.scienceapps.webconnection.VariableSensorPhp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fields are read and written from three Timer threads and the caller's thread; only
 * flash_gestartet and _ueber_macht_zaehler are volatile, and only the three tick methods are
 * synchronized.
 */
public class AusfuehrenSensorBlockPhpLink 
{
	public static final int DEFAULT_UPDATE_TIME = 30000; // 30 sec
	public static final int DEFAULT_DURATION = 500;
	/**
	 * Ticks from all tasks add to one counter, so the limit comes sooner while polling runs: the
	 * trigger and check tasks alone add 2 ticks per 500 ms and reach 1000 in about 250 s, before
	 * URL ticks are counted.
	 */
	public static final int ZAEHLER_MAX = 1000;
	public static final int MAXIMUM_TRY = 10;
	public static final int DEFAULT_TIMEOUT = 20000;
	
	//Bibliothek
	private Context _mycontext;
	private ScienceAppsSQLiteDatabaseInternal sensorlistDBKonstruktor;
	private DatabasePackage _the_dbPack;
	
	private int _timer_zaehler_eins_provisorisch = 0;
	private int _timer_zaehler_zwei_provisorisch = 0;
	private int _timer_zaehler_drei_provisorisch = 0;
	private boolean _custom;
	private String _link;
	private int _duration;
	public volatile boolean flash_gestartet = false; // volatile: UeberwachungIntent waits on it from another thread
	private int _sensorCount;
	
	/**
	 * Starts empty rather than null, so getSensor(name) can loop over it when the table had no
	 * rows or the query failed.
	 */
	private Sensor[] _sensor_eintraege = new Sensor[0];
	/**
	 * Stays null in custom mode and when no sensor name matched; a non-custom CallLink then throws
	 * NullPointerException, which it catches by clearing the busy flag.
	 */
	private Sensor _selected_sensor;
	private ArrayList<Sensor> _zeilen;
	
	private ErrorMessage f = new ErrorMessage();
	private SensorDefinierenAdapter _sensoren_adapter;
	
	private AllValAtIdShow c_l_conn;
	
	/**
	 * Last non-empty result grid; null until the first one arrives.
	 */
	private String[][] newest_content;
	private ArrayList < HashMap < String, String > > contentsList;
	
	//Timer
	private Timer t_url;
	private Timer t = null;
	private MyTimerTaskForCallingURL mtask_url = new MyTimerTaskForCallingURL();
	private MyTimerTaskForCheckNewData mtask = new MyTimerTaskForCheckNewData();
	private MyTimerTaskForTrigger mtask_ausloeser;
	private Timer t_ausloeser;
	private boolean _ausloeser_now = false;
	private boolean _ausloeser_before = false;
	
	// Variablen des Skriptes und ihre Informationen
	private ArrayList < VariableSensorPhp	> vars_array	= new ArrayList < VariableSensorPhp		> ();
	private List < NameValuePair			> var_pairs		= new ArrayList < NameValuePair			> ();
	
	private int call_try_counter = 0;
	private boolean get_method = false;
	private boolean post_method = true;
	/**
	 * Empty until the first URL tick with the network up fills it through GetSessionId; later
	 * ticks reuse it.
	 */
	private String _this_session_id = "";
	private int timer_counter = 0;
	private boolean has_new_data = false;
	/**
	 * Id from the last successful call; passed with from_id to the next AllValAtIdShow and sent as
	 * the ID variable, 0 before the first success.
	 */
	private int _last_id;
	private boolean from_id = true;
	/**
	 * Busy flag: set when CallLink starts a request, cleared by the check task once the call
	 * succeeds, or by CallLink if building the request throws. While set, the URL task starts
	 * nothing new.
	 */
	private boolean _ist_dabei = false;
	/**
	 * Set by EndAll; each task checks it at the end of its run and cancels itself.
	 */
	private boolean _end_all = false;
	private long _last_update = 0;
	/**
	 * Nothing in this class resets this counter, so once it reaches ZAEHLER_MAX the object stays
	 * ended.
	 */
	public volatile long _ueber_macht_zaehler = 0;
	private NetworkInfo resultam;
	
	public AusfuehrenSensorBlockPhpLink()
	{
	}
	
	/**
	 * The sensor list must be loaded before DatenUebernehmen resolves the sensor name against it.
	 */
	public AusfuehrenSensorBlockPhpLink(Context _context, AlarmSystemContent the_data)
	{
		_mycontext = _context;
		Connections e = new Connections();
		_the_dbPack = e.BuildThePack();
		
		LeseSensorenListe();
		DatenUebernehmen(the_data);
	}
	
	private void ZeigeDaten()
	{
		int ober_zaehler = 0;
		for(String[] ober_teil : newest_content)
		{
			int unter_zaehler = 0;
			for(String s : ober_teil)
			{
				unter_zaehler++;
			}
			ober_zaehler++;
		}
	}
	
	private void setDuration(int dur)
	{
		_duration = dur;
	}
	
	private void setLink(String aLink)
	{
		_link = aLink;
	}
	
	private void setCustom(boolean c)
	{
		_custom = c;
	}
	
	private void setSensor(Sensor s)
	{
		_selected_sensor = s;
	}
	
	public int getDuration()
	{
		return _duration;
	}
	
	public String getLink()
	{
		return _link;
	}
	
	public boolean getCustom()
	{
		return _custom;
	}
	
	/**
	 * Walks every entry, so with repeated names the last match wins; with no match it returns the
	 * previously selected sensor, null on first use.
	 */
	private Sensor getSensor(String name)
	{
		for(Sensor to_find : _sensor_eintraege)
		{
			if(to_find.getName().equals(name))
			{
				_selected_sensor = to_find;
			}
		}
		return _selected_sensor;
	}
	
	public Sensor getSensor()
	{
		return _selected_sensor;
	}
	
	private void DatenUebernehmen(AlarmSystemContent _the_datas)
	{
		// Unboxing throws NullPointerException if element 1 is null, and element 2 must be a
		// decimal string, else Integer.valueOf throws NumberFormatException.
		if((Boolean) _the_datas._sensor_contents.get(1))
		{//1 ist Custom
			setLink((String) _the_datas._sensor_contents.get(0));//0 ist Link
			setCustom((Boolean) _the_datas._sensor_contents.get(1));//1 ist Custom
			setDuration(Integer.valueOf((String) _the_datas._sensor_contents.get(2))); //2 ist duration
		}
		else
		{
			setLink((String) _the_datas._sensor_contents.get(0));//0 ist Link
			setCustom((Boolean) _the_datas._sensor_contents.get(1));//1 ist Custom
			setDuration(Integer.valueOf((String) _the_datas._sensor_contents.get(2))); //2 ist duration
			// Only the non-custom path resolves a sensor, by the name at index 4; the custom path
			// polls _link directly.
			setSensor(getSensor((String) _the_datas._sensor_contents.get(4)));
		}
	}
	
	private class MyTimerTaskForCallingURL extends TimerTask
	{
		@Override
		public void run()
		{
			// Every run counts toward the shared limit, even when no request is made.
			TimerZwei();
			//Versuche Daten abzufragen, wenn nicht bereits dabei und wenn Internet an ist
			if(!_ist_dabei
			&& isInternetOn())
			{
				if(_this_session_id.equalsIgnoreCase(""))
				{
					GetSessionId();
					CallLink();
				}
				else
				{
					CallLink();
				}
			}
			// TimerTask.cancel stops only this task; the Timer thread itself is cancelled by
			// stopFlash.
			if(_end_all)
			{
				cancel();
				try {
					finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private class MyTimerTaskForCheckNewData extends TimerTask
	{
		@Override
		public void run()
		{
			TimerDrei();
			try
			{
				// A result is taken only while a request is marked busy; getCallingSucceeded is
				// polled every 500 ms until it reports success.
				if(_ist_dabei
				&& c_l_conn.getCallingSucceeded())
				{
					// Stored in seconds: 5000 ms becomes 5.
					setLast(System.currentTimeMillis()/1000);
					// Taken even for an empty result, so the next request continues from this id.
					_last_id = c_l_conn.getLastId();
					String[][] content = c_l_conn.getContent();
					
					// An empty result still ends the call but does not count as new data. Data
					// that getNewestData has not taken yet stays.
					if(content.length != 0)
					{
						newest_content = content;
						has_new_data = true;
						//Daten anzeigen
						ZeigeDaten();
					}
					_ist_dabei = false;
				}
			}
			catch(NullPointerException e)
			{
				
			}
			catch(Exception e)
			{
				
			}
			
			if(_end_all)
			{
				cancel();
				try {
					finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void setLast(long val)
	{
		_last_update = val;
	}
	
	public long getLast()
	{
		return _last_update;
	}
	
	public void setEnabledTrigger(boolean val)
	{
		_ausloeser_now = val;
	}
	
	public boolean getEnabled()
	{
		return _ausloeser_now;
	}
	
	/**
	 * With start true, any running trigger task and its Timer are cancelled first, so repeated
	 * calls keep one trigger timer. With false only the trigger is cancelled; polling timers keep
	 * running, since stopFlash is called only from the trigger task.
	 */
	public void Activate(boolean start)
	{
		if(mtask_ausloeser != null)
		{
			if(start)
			{
				mtask_ausloeser.cancel();
				t_ausloeser.cancel();
				t_ausloeser.purge();
				StartAusloeser();
			}
			else
			{
				StopAusloeser();
			}
		}
		else
		{
			if(start)
			{
				StartAusloeser();
			}
			else
			{
				StopAusloeser();
			}
		}
	}
	
	private class MyTimerTaskForTrigger extends TimerTask
	{
		@Override
		public void run()
		{
			// Acting only on a change means setting the flag true twice starts polling once.
			TimerEins();
			//	Vergleichen und Aktualisieren
			if(_ausloeser_now != _ausloeser_before)
			{
				//	Nur wenn neuer Wert ungleich altem Wert anpassen
				_ausloeser_before = _ausloeser_now;
				//	Wenn jetzt aktiv:
				if(_ausloeser_now)
				{
					startFlash();
				}
				else
				{
					stopFlash();
				}
			}
			
			//	Wenn Ende
			if(_end_all)
			{
				_ausloeser_before = false;
				_ausloeser_now = false;
				stopFlash();
				cancel();
				try {
					finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void StopAusloeser()
	{
		if(mtask_ausloeser != null)mtask_ausloeser.cancel();
		if(t_ausloeser != null)
		{
			t_ausloeser.cancel();
			t_ausloeser.purge();
		}
		mtask_ausloeser = null;
		t_ausloeser = null;
	}
	
	private void StartAusloeser()
	{
		mtask_ausloeser = new MyTimerTaskForTrigger();
		t_ausloeser = new Timer();
		// Runs once on the caller's thread, so a pending flag change is handled before Activate
		// returns, then repeats every 500 ms on the Timer thread.
		mtask_ausloeser.run();
		t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 500, 500);
	}
	
	private Sensor[] SensorEintraegeLesen(Cursor _mycur) 
	{
		// The array is sized from the row count; zaehl is reused as the fill index and ends as the
		// number of rows read, kept in _sensorCount.
		int zaehl = _mycur.getCount();
		Sensor[] rueck = new Sensor[zaehl];
		zaehl = 0;
		if(_mycur.moveToFirst())
		{
			do
			{
				rueck[zaehl] = new Sensor(_mycontext);
				rueck[zaehl].setId(_mycur.getInt(_mycur.getColumnIndex("id")));
				rueck[zaehl].setName(_mycur.getString(_mycur.getColumnIndex("name")));
				rueck[zaehl].setServerName(_mycur.getString(_mycur.getColumnIndex("server")));
				rueck[zaehl].setDatabaseName(_mycur.getString(_mycur.getColumnIndex("database")));
				rueck[zaehl].setDatatableName(_mycur.getString(_mycur.getColumnIndex("datatable")));
				rueck[zaehl].setColumnName(_mycur.getString(_mycur.getColumnIndex("column")));
				
				//Hole graphics aus SQL, bei Fehler ueber setGraphics schreiben
				try
				{
					// If setGraphicss throws, the same column value goes to setGraphics instead;
					// either way the row counts.
					rueck[zaehl].setGraphicss(_mycur.getInt(_mycur.getColumnIndex("graphics")));
					zaehl++;
				}
				catch(Exception e_cursor)
				{
					rueck[zaehl].setGraphics(_mycur.getInt(_mycur.getColumnIndex("graphics")));
					zaehl++;
				}
			}while(_mycur.moveToNext());
		}
		_sensorCount = zaehl;
		return rueck;
	}
	
	private void LeseSensorenListe()
	{
		sensorlistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(_mycontext, null, _the_dbPack);
		Cursor cursor;
		 
		try
		{
			cursor = sensorlistDBKonstruktor.getWritable().rawQuery("SELECT * FROM sensornames;", null);
			
			// Only a non-empty result replaces the default empty array.
			if(cursor.getCount() > 0)
			{
				_sensor_eintraege = SensorEintraegeLesen(cursor);
			}
			
			cursor.close();
		}
		catch(NullPointerException e)
		{
		}
		catch(SQLiteException e)
		{
			f.Log(e.getMessage());
		}
		// The helper is closed whether or not the query worked.
		sensorlistDBKonstruktor.closeReadable();
		sensorlistDBKonstruktor.closeWritable();
		sensorlistDBKonstruktor.close();
	}
	
	public boolean sollAendern()
	{
		return true;
	}
	
	public boolean getGETmethod()
	{
		return get_method;
	}
	
	public boolean getPOSTmethod()
	{
		return post_method;
	}
	
	public void setVarsArray(ArrayList < VariableSensorPhp > v_arr)
	{
		vars_array = v_arr;
	}
	
	/**
	 * Builds one variable per VarTypeConstants value except True, False, Latitude, Longitude and
	 * Height, numbered from 0 in enum order, with the constant name passed twice.
	 */
	private void SensorLaden()
	{
		//Erzeuge Variablen und fuege sie den Objekten hinzu
		int i = 0;
		for(VariableSensorPhp.VarTypeConstants vc : VariableSensorPhp.VarTypeConstants.values())
		{
			if(vc != VariableSensorPhp.VarTypeConstants.True
			&& vc != VariableSensorPhp.VarTypeConstants.False
			&& vc != VariableSensorPhp.VarTypeConstants.Latitude
			&& vc != VariableSensorPhp.VarTypeConstants.Longitude
			&& vc != VariableSensorPhp.VarTypeConstants.Height)
			{
				VariableSensorPhp to_add = new VariableSensorPhp(i++, vc.name(), vc.name());
				vars_array.add(to_add);
			}
		}
	}
	
	private void BestimmeDaten()
	{
		for(VariableSensorPhp vr : vars_array)
		{
			// The stored type must be the exact name of a VarTypeConstants value, else valueOf
			// throws IllegalArgumentException, which CallLink catches by clearing the busy flag.
			VariableSensorPhp.VarTypeConstants vt_c = VariableSensorPhp.VarTypeConstants.valueOf(vr.getType());
			DeviceInformation dv_inf = new DeviceInformation(_mycontext);
			
			switch(vt_c)
			{
				// The sensor cases read _selected_sensor, so they need a resolved sensor.
				case Database:
					var_pairs.add(new BasicNameValuePair(vr.getName(), _selected_sensor.getDatabaseName()));
					break;
				case Datatable:
					var_pairs.add(new BasicNameValuePair(vr.getName(), _selected_sensor.getDatatableName()));
					break;
				case Column:
					var_pairs.add(new BasicNameValuePair(vr.getName(), _selected_sensor.getColumnName()));
					break;
				
				case ID:
					var_pairs.add(new BasicNameValuePair(vr.getName(), Integer.toString(_last_id)));
					break;
					
				case Current_time:
					var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetCurrentTime()));
					break;
				
				case True:
					var_pairs.add(new BasicNameValuePair(vr.getName(), "True"));
					break;
				case False:
					var_pairs.add(new BasicNameValuePair(vr.getName(), "False"));
					break;
				
				case Longitude:
					var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetLongitude()));
					break;
					
				case Latitude:
					var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetLatitude()));
					break;
					
				case Height:
					var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetHeight()));
					break;
					
				case IP_internal:
					var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetRealIPAddress(true)));
					break;
					
				case IP_external:
					// The external address is sent empty, matching the empty ip_ext used for the
					// session id.
					var_pairs.add(new BasicNameValuePair(vr.getName(), ""));
					break;
					
				case IP_phone_network:
					var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetIPphoneNetwork()));
					break;
					
				case MAC:
					var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetMAC()));
					break;
				
				case Device_name:
					var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetDeviceName()));
					break;
					
				case SessionID:
					var_pairs.add(new BasicNameValuePair(vr.getName(), _this_session_id));
					break;
					
				default:
					break;
			}
		}
	}
	
	//Berechne Session neu
	private void GetSessionId()
	{
		DeviceInformation dv_inf = new DeviceInformation(_mycontext);
		Sicherheit sec = new Sicherheit();
		
		//Nimm die Attribute
		String dev_name = dv_inf.GetDeviceName();
		String ip_int = dv_inf.GetRealIPAddress(true);
		String ip_ext = "";
		String ip_phone_network = dv_inf.GetIPphoneNetwork();
		String mac = dv_inf.GetMAC();
		
		//Berechne die Session-ID neu
		_this_session_id = sec.md5(mac + ip_ext + ip_phone_network + dev_name + ip_int + dev_name);
	}
	
	private void CallLink()
	{
		try
		{
			// Checked again because startFlash's direct run and the URL timer's first run, on
			// different threads, can both reach this method.
			if(!_ist_dabei)
			{
				_ist_dabei = true;
				
				if(!_custom)
				{
					if(getGETmethod())
					{
						BestimmeDaten();
						c_l_conn = new AllValAtIdShow(_mycontext, getSensor().getServerName(), _selected_sensor.getDatabaseName(), _selected_sensor.getDatatableName(), _selected_sensor.getColumnName(), "", _last_id, from_id);
					}
					else
					{
						BestimmeDaten();
						c_l_conn = new AllValAtIdShow(_mycontext, getSensor().getServerName(), _selected_sensor.getDatabaseName(), _selected_sensor.getDatatableName(), _selected_sensor.getColumnName(), "", _last_id, from_id);
					}
				}
				else
				{
					// Custom mode uses only the stored link, last id and from_id; no variables are
					// built.
					c_l_conn = new AllValAtIdShow(_mycontext, _link, _last_id, from_id);
				}
				//Zeitueberschreitung: 20 Sekunden
				c_l_conn.setTimeout(DEFAULT_TIMEOUT);
				
				c_l_conn.call_link();
			}
		}
		catch(NullPointerException e)
		{
			// Any failure while building or starting the request frees the busy flag so the next
			// URL tick can try again.
			_ist_dabei = false;
		}
		catch(Exception e)
		{
			_ist_dabei = false;
		}
	}
	
	/**
	 * Always stops polling but restarts only while call_try_counter, compared before it is
	 * incremented, is below max: with max 10 the first ten calls restart, later ones only stop.
	 * Nothing in this class resets the counter.
	 */
	private void restartFlash(int max)
	{
		stopFlash();
		
		if(call_try_counter++ < max)
		{
			startFlash();
		}
	}
	
	public boolean hasNewData()
	{
		return has_new_data;
	}
	
	/**
	 * The grid itself is kept and returned again on later calls until a newer non-empty result
	 * replaces it.
	 */
	public String[][] getNewestData()
	{
		has_new_data = false;
		return newest_content;
	}
	
	/**
	 * Each task runs once on the caller's thread before being scheduled. The URL period is
	 * getDuration(), which must be positive or scheduleAtFixedRate throws
	 * IllegalArgumentException; with delay 0 the scheduled run follows the direct one at once, and
	 * CallLink's busy check lets only one of them start a request.
	 */
	private void startFlash()
	{
		flash_gestartet = true;
		if(t != null)t.cancel();
		t = new Timer();
		mtask = new MyTimerTaskForCheckNewData();
		mtask.run();
		t.scheduleAtFixedRate(mtask, 500, 500);
		
		t_url = new Timer();
		mtask_url = new MyTimerTaskForCallingURL();
		mtask_url.run();
		t_url.scheduleAtFixedRate(mtask_url, 0, getDuration());
	}
	
	/**
	 * Drops the timer and task references so a later startFlash builds new ones; a request already
	 * in flight is not stopped here and _ist_dabei keeps its value.
	 */
	private void stopFlash()
	{
		if(t != null)
		{
			t.cancel();
			t.purge();
		}
		 
		if(mtask != null)mtask.cancel();
		t = null;
		mtask = null;
		
		if(t_url != null)
		{
			t_url.cancel();
			t_url.purge();
		}
		 
		if(mtask_url != null)mtask_url.cancel();
		t_url = null;
		mtask_url = null;
		
		flash_gestartet = false;
	}
	
	/**
	 * Synchronized so the tasks, each on its own Timer thread, do not lose increments of the
	 * shared counter; reaching ZAEHLER_MAX only sets the end flag, and each task stops on its own
	 * next run.
	 */
	private synchronized void TimerEins()
	{
		_timer_zaehler_eins_provisorisch++;
		int z = _timer_zaehler_eins_provisorisch % MAXIMUM_TRY;
		_ueber_macht_zaehler++;
		//Abbruch bei Zeitueberschreitung:
		if(_ueber_macht_zaehler >= ZAEHLER_MAX)EndAll("TimerEins in AusfuehrenSensor, Zeile 542");
	}
	
	private synchronized void TimerZwei()
	{
		_timer_zaehler_zwei_provisorisch++;
		int z = _timer_zaehler_zwei_provisorisch % MAXIMUM_TRY;
		_ueber_macht_zaehler++;
		//Abbruch bei Zeitueberschreitung:
		if(_ueber_macht_zaehler >= ZAEHLER_MAX)EndAll("TimerZwei in AusfuehrenSensor, Zeile 556");
	}
	
	private synchronized void TimerDrei()
	{
		_timer_zaehler_drei_provisorisch++;
		int z = _timer_zaehler_drei_provisorisch % MAXIMUM_TRY;
		_ueber_macht_zaehler++;
		//Abbruch bei Zeitueberschreitung:
		if(_ueber_macht_zaehler >= ZAEHLER_MAX)EndAll("TimerDrei in AusfuehrenSensor, Zeile 570");
	}
	
	/**
	 * The caller label is not used.
	 */
	public void EndAll(String _who_is_calling_this)
	{
		_end_all = true;
	}
	
	/**
	 * Checks mobile, ethernet, high-priority mobile, Wi-Fi and WiMAX in that order and returns
	 * true at the first connected or connecting network; false when none is or the service is
	 * unavailable.
	 */
	public final boolean isInternetOn(){
		
		ConnectivityManager connec = (ConnectivityManager) _mycontext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(connec != null)
		{
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(resultam != null && resultam.isConnectedOrConnecting())return true;
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if(resultam != null && resultam.isConnectedOrConnecting())return true;
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
			if(resultam != null && resultam.isConnectedOrConnecting())return true;
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(resultam != null && resultam.isConnectedOrConnecting())return true;
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			if(resultam != null && resultam.isConnectedOrConnecting())return true;
		}
 
		return false;
	}
}
