/*
 * Polls a remote data source for one chosen sensor, or for a custom link, and hands out the newest
 * rows it returns. The constructor reads the sensors from the local SQLite table sensornames, then
 * takes the link, custom flag, polling period and sensor name from the ControlSystemContent.
 * Activate starts a trigger task that runs every 500 ms; whenever the flag set through
 * setEnabledTrigger changes, that task starts or stops two more timers. One of them calls the link
 * every getDuration() milliseconds, and the other checks every 500 ms whether the call has
 * finished. The _ist_dabei flag keeps at most one call in flight, a tick counter shared by all
 * three tasks ends everything after ZAEHLER_MAX ticks, and callers poll hasNewData and take rows
 * with getNewestData.
 */
package melberel.scienceapps.regelstreckeedit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import melberel.scienceapps.connection.Sensor;
import melberel.scienceapps.controlling.ControlSystemContent;
import melberel.scienceapps.datenbank.Connections;
import melberel.scienceapps.datenbank.DatabasePackage;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.monitoring.SensorDefinierenAdapter;
import melberel.scienceapps.securitysystem.Sicherheit;
import melberel.scienceapps.tools.DeviceInformation;
import melberel.scienceapps.tools.ErrorMessage;
import melberel.scienceapps.webconnection.AllValAtIdShow;
import melberel.scienceapps.webconnection.VariableSensorPhp;
import melberel.scienceapps.webconnection.VariableSensorPhp.VarTypeConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AusfuehrenMeasuringBlockPhpLink
{
	private int _duration;
	private boolean _custom;
	private String _link;
	private Sensor _selected_sensor;
	/**
	 * Connection of the current call, written by the URL task and read by the check task on a
	 * different Timer thread, hence volatile.
	 */
	private volatile AllValAtIdShow c_l_conn;
	private ArrayList<HashMap<String, String>> contentsList;
	private MyTimerTaskForTrigger mtask_ausloeser;
	private Timer t_ausloeser;
	private int _timer_zaehler_eins_provisorisch = 0;
	private int _timer_zaehler_zwei_provisorisch = 0;
	private int _timer_zaehler_drei_provisorisch = 0;
	public volatile boolean flash_gestartet = false;
	private volatile String[][] newest_content;
	/**
	 * Start id passed to each call; after a successful call it becomes the connection's last id,
	 * so the next call asks only from there. It starts at 0.
	 */
	private int _last_id;
	
	private Sensor[] _sensor_eintraege = new Sensor[0];
	private ScienceAppsSQLiteDatabaseInternal sensorlistDBKonstruktor;
	private ArrayList<Sensor> _zeilen;
	private int _sensorCount;
	private ErrorMessage errorMessage = new ErrorMessage();
	
	public static final int DEFAULT_DURATION = 500;
	private SensorDefinierenAdapter _sensoren_adapter;
	private Context _mycontext;
	private DatabasePackage _the_dbPack;
	
	public static final int DEFAULT_TIMEOUT = 20000;
	
	private MyTimerTaskForCallingURL mtask_url = new MyTimerTaskForCallingURL();
	private MyTimerTaskForCheckNewData mtask = new MyTimerTaskForCheckNewData();
	private Timer timer = null;
	private Timer t_url;
	
	public static final int DEFAULT_UPDATE_TIME = 30000;
	public static final int MAXIMUM_TRY = 10;
	
	/**
	 * Requested trigger state set from outside; each trigger tick compares it with
	 * _ausloeser_before, so the polling timers start or stop only when the value changes.
	 */
	private volatile boolean _ausloeser_now = false;
	private boolean _ausloeser_before = false;
	
	private ArrayList<VariableSensorPhp> vars_array = new ArrayList<VariableSensorPhp>();
	private List<NameValuePair> var_pairs = new ArrayList<NameValuePair>();
	
	private int call_try_counter = 0;
	
	private boolean get_method = false;
	private boolean post_method = true;
	private String _this_session_id = "";
	
	private volatile boolean has_new_data = false;
	
	private boolean from_id = true;
	
	/**
	 * True while a call is in flight: set in CallLink, cleared when the check task sees success or
	 * when CallLink throws. The URL task makes no new call while it is set.
	 */
	private volatile boolean _ist_dabei = false;
	private boolean _end_all = false;
	
	/**
	 * Limit for _ueber_macht_zaehler. With only the trigger task running there are two ticks a
	 * second, so the limit is reached after about 500 s; with polling active and a duration of 500
	 * all three tasks tick, about six a second, which gives about 167 s.
	 */
	public static final int ZAEHLER_MAX = 1000;
	private long _last_update = 0;
	
	/**
	 * Shared by all three timer tasks and raised in TimerEins, TimerZwei and TimerDrei; nothing in
	 * this class resets it.
	 */
	public volatile long _ueber_macht_zaehler = 0;	
	
	public AusfuehrenMeasuringBlockPhpLink()
	{
		
	}
	
	/**
	 * The sensor list must be read before DatenUebernehmen, because getSensor searches it for the
	 * sensor named in the content.
	 */
	public AusfuehrenMeasuringBlockPhpLink(Context context, ControlSystemContent daten)
	{
		_mycontext = context;		
		_the_dbPack = new Connections().BuildThePack();
		LeseSensorenListe();
		DatenUebernehmen(daten);					
	}
	
	private void ZeigeDaten()
	{
		int ober_zaehler = 0;
		
		for (String[] ober_teil: newest_content)
		{
			int unter_zaehler = 0;
			
			for (String wert: ober_teil)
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
		this._link = aLink;
	}
	
	private void setCustom(boolean custom)
	{
		this._custom = custom;
	}
	
	private void setSensor(Sensor s)
	{
		_selected_sensor = s;
	}
	
	public int getDuration()
	{
		return this._duration;
	}
	
	public String getLink()
	{
		return this._link;
	}
	
	public boolean getCustom()
	{
		return _custom;
	}
	
	/**
	 * Scans every entry without stopping, so with duplicate names the last match wins; with no
	 * match it returns the sensor selected before, which is null right after construction.
	 */
	private Sensor getSensor(String name)
	{
		
		for (Sensor to_find: _sensor_eintraege)
		{
			if (to_find.getName().equals(name))
			{
				// Gefunden!
				_selected_sensor = to_find;
			}
		}
		
		return _selected_sensor;
	}
	
	public Sensor getSensor()
	{
		return _selected_sensor;
	}
	
	
	/**
	 * Index 0 holds the link, 1 the custom flag and 2 the duration as a numeric string
	 * (Integer.valueOf throws NumberFormatException otherwise); index 4, the sensor name, is read
	 * only when custom is false, since a custom call uses _link alone.
	 */
	private void DatenUebernehmen(ControlSystemContent _the_datas)
	{
		if ((Boolean) _the_datas._measuring_contents.get(1))
		{
			setLink((String) _the_datas._measuring_contents.get(0));
			setCustom((Boolean) _the_datas._measuring_contents.get(1));
			setDuration(Integer.valueOf((String) _the_datas._measuring_contents.get(2)));
		}
		else
		{
			setLink((String) _the_datas._measuring_contents.get(0));
			setCustom((Boolean) _the_datas._measuring_contents.get(1));
			setDuration(Integer.valueOf((String) _the_datas._measuring_contents.get(2)));
			setSensor(getSensor((String) _the_datas._measuring_contents.get(4)));
		}
	}
	
	/**
	 * Seconds since the epoch, as set by the check task.
	 */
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
	 * When a trigger task already exists, start first cancels the old task and timer, so repeated
	 * Activate(true) leaves one trigger timer running.
	 */
	public void Activate(boolean start)
	{
		if (mtask_ausloeser != null)
		{
			if (start)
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
			if (start)
			{
				StartAusloeser();
			}
			else
			{
				StopAusloeser();
			}
		}
	}
	
	private void StopAusloeser()
	{
		if (mtask_ausloeser != null)
			mtask_ausloeser.cancel();
		
		if (t_ausloeser != null)
		{
			t_ausloeser.cancel();
			t_ausloeser.purge();
		}
		
		mtask_ausloeser = null;
		t_ausloeser = null;
	}
	
	/**
	 * A fresh Timer and task are needed because a cancelled Timer or TimerTask cannot be scheduled
	 * again. The task runs once on the caller's thread, then every 500 ms after a 500 ms delay.
	 */
	private void StartAusloeser()
	{
		mtask_ausloeser = new MyTimerTaskForTrigger();				
		t_ausloeser = new Timer();			
		mtask_ausloeser.run();			
		t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 500, 500);	
	}
	
	/**
	 * The array is sized to the cursor's row count, and zaehl counts the filled rows into
	 * _sensorCount. The graphics value goes to setGraphicss, and to setGraphics if that call
	 * throws.
	 */
	private Sensor[] SensorEintraegeLesen(Cursor _mycur)
	{
		int zaehl = _mycur.getCount();
		Sensor[] rueck = new Sensor[zaehl];
		zaehl = 0;

		if (_mycur.moveToFirst())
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
				
				try
				{						
					rueck[zaehl].setGraphicss(_mycur.getInt(_mycur.getColumnIndex("graphics")));
					zaehl++;
				}
				catch (Exception ex)
				{						
					rueck[zaehl].setGraphics(_mycur.getInt(_mycur.getColumnIndex("graphics")));
					zaehl++;
				}
			}
			while(_mycur.moveToNext());
		}	

		_sensorCount = zaehl;
		return rueck;
	}
	
	/**
	 * Only a non-empty result replaces _sensor_eintraege, so an empty table keeps the zero-length
	 * array. A NullPointerException is ignored and an SQLiteException logged, and in both cases
	 * the helper is closed afterwards.
	 */
	private void LeseSensorenListe()
	{
		sensorlistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(_mycontext, null, _the_dbPack);
		
		try
		{
			Cursor cursor = sensorlistDBKonstruktor.getWritable().rawQuery("SELECT * FROM sensornames;",null);
		
			if (cursor.getCount() > 0)
			{
				_sensor_eintraege = SensorEintraegeLesen(cursor);
			}
			
			cursor.close();
		}
		catch (NullPointerException e)
		{
			
		}
		catch (SQLiteException exc)
		{
			errorMessage.Log(exc.getMessage());
		}
		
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
	
	public void setVarsArray(ArrayList<VariableSensorPhp> v_arr)
	{
		vars_array = v_arr;
	}
	
	/**
	 * Appends one variable per VarTypeConstants constant except True, False, Latitude, Longitude
	 * and Height, with ids counting from 0 in enum order and both name and type set to the
	 * constant's name. A second call appends a second set.
	 */
	private void SensorLaden()
	{
		VarTypeConstants[] vtcs = VarTypeConstants.values();
		int vars_list_count = 0;
		
		for (VarTypeConstants vc: vtcs)
		{
			if (! (vc == VarTypeConstants.True || vc == VarTypeConstants.False ||
					vc == VarTypeConstants.Latitude || vc == VarTypeConstants.Longitude ||
					vc == VarTypeConstants.Height))
			{
				VariableSensorPhp to_add = new VariableSensorPhp(vars_list_count++, vc.name(), vc.name());
				vars_array.add(to_add);
			}
		}
	}
	
	/**
	 * Maps each variable's type to a value and appends the name-value pair to var_pairs. getType
	 * must return an exact constant name, or valueOf throws IllegalArgumentException, which
	 * CallLink catches. The Database, Datatable and Column cases need _selected_sensor.
	 */
	private void BestimmeDaten()
	{
		for (VariableSensorPhp vr: vars_array)
		{
			VarTypeConstants vt_c = VarTypeConstants.valueOf(vr.getType());
			DeviceInformation dv_inf = new DeviceInformation(_mycontext);
			
			switch (vt_c)
			{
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
	
	/**
	 * MD5 over MAC, an empty external IP, the phone-network IP, device name, internal IP and the
	 * device name again. The URL task calls this only while _this_session_id is empty.
	 */
	private void GetSessionId()
	{
		DeviceInformation dv_inf = new DeviceInformation(_mycontext);
		Sicherheit sec = new Sicherheit();
		
		String dev_name = dv_inf.GetDeviceName();
		String ip_int = dv_inf.GetRealIPAddress(true);
		String ip_ext = "";
		String ip_phone_network = dv_inf.GetIPphoneNetwork();
		String mac = dv_inf.GetMAC();
		
		_this_session_id = sec.md5( mac + ip_ext + ip_phone_network + dev_name + ip_int + dev_name);
	}
	
	/**
	 * _ist_dabei is set before the connection is built, so a later URL tick cannot start a second
	 * call. Any exception, for example from a null sensor, clears it again, so the next tick
	 * retries.
	 */
	private void CallLink()
	{
		try
		{		
			if (! _ist_dabei)
			{
				_ist_dabei = true;
				
				if (! _custom)
				{
					if (getGETmethod())
					{
						BestimmeDaten();
						c_l_conn = new AllValAtIdShow(_mycontext, getSensor().getServerName(), _selected_sensor.getDatabaseName(),
								_selected_sensor.getDatatableName(), _selected_sensor.getColumnName(), "", _last_id, from_id);
					}
					else
					{
						BestimmeDaten();
						
						c_l_conn = new AllValAtIdShow(_mycontext, getSensor().getServerName(), _selected_sensor.getDatabaseName(),
								_selected_sensor.getDatatableName(), _selected_sensor.getColumnName(), "", _last_id, from_id);
					}
				}
				else
				{
					c_l_conn = new AllValAtIdShow(_mycontext, _link, _last_id, from_id);
				}
				
				c_l_conn.setTimeout(DEFAULT_TIMEOUT);
				c_l_conn.call_link();
			}
		}
		catch (NullPointerException exc)
		{
			_ist_dabei = false;
		}
		catch (Exception exc)
		{
			_ist_dabei = false;
		}
	}
	
	/**
	 * Post-increment: with maxTries 10 the first ten calls restart (counter 0 to 9), and later
	 * calls only stop.
	 */
	private void restartFlash(final int maxTries)
	{
		stopFlash();
		
		if (call_try_counter++ < maxTries)
			startFlash();
	}
	
	public boolean hasNewData()
	{
		return has_new_data;
	}
	
	/**
	 * Clears the flag before returning, so a repeat call before new data arrives returns the same
	 * array while hasNewData reports false.
	 */
	public String[][] getNewestData()
	{
		has_new_data = false;
		return newest_content;
	}
	
	/**
	 * Both tasks run once on the caller's thread first. The URL timer then fires from delay 0 with
	 * period getDuration(), which Timer rejects with IllegalArgumentException unless it is
	 * positive.
	 */
	private void startFlash()
	{
		flash_gestartet = true;
		
		timer = new Timer();
		mtask = new MyTimerTaskForCheckNewData();
		mtask.run();
		timer.scheduleAtFixedRate(mtask, 500, 500);
		
		t_url = new Timer();
		mtask_url = new MyTimerTaskForCallingURL();
		mtask_url.run();
		t_url.scheduleAtFixedRate(mtask_url, 0, getDuration());
	}
	
	/**
	 * The null checks let this run when nothing was started, and it always leaves flash_gestartet
	 * false.
	 */
	private void stopFlash()
	{
		if (timer != null)
		{
			timer.cancel();
			timer.purge();
		}
		
		if (mtask != null)
			mtask.cancel();
		
		timer = null;
		mtask = null;
		
		if (t_url != null)
		{
			t_url.cancel();
			t_url.purge();
		}
		
		if (mtask_url != null)
			mtask_url.cancel();
		
		
		t_url = null;
		mtask_url = null;	
		
		flash_gestartet = false;
	}
	
	private class MyTimerTaskForTrigger extends TimerTask
	{
		@Override
		public void run()
		{
			TimerEins();
	
			// Reacts only to a change of the trigger flag: true starts polling and false stops it,
			// so repeated ticks with the same value do nothing.
			if (_ausloeser_now != _ausloeser_before)
			{
				_ausloeser_before = _ausloeser_now;
				
				if (_ausloeser_now)
				{
					startFlash();
				}
				else
				{
					stopFlash();
				}
			}
			
			// Clearing both trigger flags keeps a later tick from restarting polling before the
			// task and its timer are cancelled.
			if (_end_all)
			{
				_ausloeser_before = false;
				_ausloeser_now = false;
				
				stopFlash();
				cancel();
				StopAusloeser();
				
				try
				{
					finalize();
				}
				catch (Throwable exc)
				{
					exc.printStackTrace();
				}
			}
		}
	}
	
	private class MyTimerTaskForCallingURL extends TimerTask
	{
		@Override
		public void run()
		{
			TimerZwei();
			
			if (! _ist_dabei)
			{
				if (isInternetOn())
				{	
					if (_this_session_id.equalsIgnoreCase(""))
					{		
						GetSessionId();
						CallLink();
					}
					else
					{
						CallLink();
					}
				}
				else
				{
					// Reached only when isInternetOn returns false, which happens only when no
					// ConnectivityManager is available.
					Toast.makeText(_mycontext, "Please check your internet-connection", Toast.LENGTH_LONG).show();
				}
			}
			
			if (_end_all)
			{
				cancel();
				
				try
				{
					finalize();
				}
				catch (Throwable exc)
				{
					exc.printStackTrace();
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
				// Before the first call c_l_conn is null and the NullPointerException is caught
				// below. Until getCallingSucceeded reports true, _ist_dabei stays set and the URL
				// task makes no new call.
				if (_ist_dabei && c_l_conn.getCallingSucceeded())
				{							
					setLast(System.currentTimeMillis() / 1000);
					_last_id = c_l_conn.getLastId();
					String[][] content = c_l_conn.getContent();
					
					// An empty result ends the call. Data that getNewestData has not taken yet
					// stays.
					if (content.length != 0)
					{
						newest_content = content;
						has_new_data = true;
						ZeigeDaten();
					}
					
					// Cleared last, so the next URL tick starts a new call from the updated
					// _last_id.
					_ist_dabei = false;
				}
			}
			catch (NullPointerException exc)
			{
			}
			catch (Exception observe)
			{
			}
			
			if (_end_all)
			{
				cancel();
				
				try
				{
					finalize();
				}
				catch (Throwable exc)
				{
					exc.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * All three tick methods are synchronized on this object, so increments of the shared counter
	 * from different Timer threads cannot interleave.
	 */
	private synchronized void TimerEins()
	{
		_timer_zaehler_eins_provisorisch++;
		int rest = _timer_zaehler_eins_provisorisch % 10;
		
		_ueber_macht_zaehler++;
		
		if (_ueber_macht_zaehler >= ZAEHLER_MAX)
		{
			EndAll("TimerEins in AusfuehrenSensor, Zeile 542");
		}
	}
	
	private synchronized void TimerZwei()
	{
		_timer_zaehler_zwei_provisorisch++;
		int rest = _timer_zaehler_zwei_provisorisch % 10;
		
		_ueber_macht_zaehler++;
		
		if (_ueber_macht_zaehler >= ZAEHLER_MAX)
		{
			EndAll("TimerZwei in AusfuehrenSensor, Zeile 556");
		}
	}
	
	private synchronized void TimerDrei()
	{
		_timer_zaehler_drei_provisorisch++;
		int rest = _timer_zaehler_drei_provisorisch % 10;
		
		_ueber_macht_zaehler++;
		
		if (_ueber_macht_zaehler >= ZAEHLER_MAX)
		{
			EndAll("TimerDrei in AusfuehrenSensor, Zeile 570");
		}
	}
	
	/**
	 * Only raises _end_all; each task checks it on its next run and cancels itself.
	 */
	public void EndAll(String _who_is_calling_this)
	{
		_end_all = true;
	}
	
	public final boolean isInternetOn()
	{
		boolean online = false;
	  	ConnectivityManager connec = (ConnectivityManager) _mycontext.getSystemService(Context.CONNECTIVITY_SERVICE);
	  
	  	if (connec != null)
	  	{
		  	NetworkInfo result = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    if (result != null && result.isConnectedOrConnecting())
		    {
		    }
		    
		    // The network state is not evaluated; an available ConnectivityManager counts as online
		    online = true;
	  	}
	  
	  	return online;
	}
}
