/*
 * Polls a measuring endpoint over the network while an external trigger flag is on, and keeps the
 * latest table of values for callers to collect. The constructor loads the sensor list from the
 * local SQLite table and then applies the measuring settings. Activate starts a 500 ms trigger
 * task that starts or stops two further timers whenever setEnabledTrigger changes the flag. One
 * timer launches a request every _duration ms, and the other checks every 500 ms whether the
 * request finished. Callers poll hasNewData and then getNewestData. The _ist_dabei busy flag keeps
 * at most one request in flight. A shared tick counter ends all three tasks after ZAEHLER_MAX
 * ticks.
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

public class AusfuehrenMeasuringBlockWIFI {
	private String _link;
	private boolean _custom;
	private Sensor _selected_sensor;
	private int _duration;
	private int _sensorCount;
	/**
	 * Id sent with each request; after each successful call it is replaced by the connection's
	 * last id, so the next request continues from there.
	 */
	private int _last_id;
	private int _timer_zaehler_eins_provisorisch = 0;
	private int _timer_zaehler_zwei_provisorisch = 0;
	private int _timer_zaehler_drei_provisorisch = 0;
	public boolean flash_gestartet=false;	
	private DatabasePackage _the_dbPack;
	 private SensorDefinierenAdapter _sensoren_adapter;
	 private Sensor[] _sensor_eintraege = new Sensor[0];
	 private ScienceAppsSQLiteDatabaseInternal sensorlistDBKonstruktor;
	 public static final int DEFAULT_UPDATE_TIME=30000;
	 private ArrayList<Sensor> _zeilen;
	 private ArrayList<HashMap<String, String>> contentsList;
	 private ErrorMessage f=new ErrorMessage();
	 private String[][] newest_content;
	 private Timer t_url;
	 private MyTimerTaskForCallingURL mtask_url=new MyTimerTaskForCallingURL();
	 private MyTimerTaskForCheckNewData mtask=new MyTimerTaskForCheckNewData();
	 private Timer t=null;	 
	 public static final int DEFAULT_TIMEOUT=20000;
	private Timer t_ausloeser;private MyTimerTaskForTrigger mtask_ausloeser;
	 private Context _mycontext;
	 /**
	  * The trigger task compares _ausloeser_now with _ausloeser_before to act only when the value
	  * changes, not on every tick.
	  */
	 private boolean _ausloeser_now=false;
	 private boolean _ausloeser_before=false;
	 private ArrayList<VariableSensorPhp> vars_array=new ArrayList<VariableSensorPhp>();
	 private List<NameValuePair> var_pairs=new ArrayList<NameValuePair>();
	 private int call_try_counter=0;
	 private AllValAtIdShow c_l_conn;
	 private boolean get_method=false;
	 private boolean post_method=true;
	 private String _this_session_id="";
	 private boolean has_new_data=false;
	 private boolean from_id=true;
	 /**
	  * True from the moment CallLink starts a request until the check task sees it succeeded, or
	  * until CallLink throws; the URL task skips its tick while it is true.
	  */
	 private boolean _ist_dabei=false;
	 private boolean _end_all=false;
	 public static final int MAXIMUM_TRY=10;
	 public static final int DEFAULT_DURATION=500;
	 public static final int ZAEHLER_MAX=1000;
	 private long _last_update=0;
	 /**
	  * Volatile so ticks written by one Timer thread are seen by the others.
	  */
	 public volatile long _ueber_macht_zaehler=0;

	public AusfuehrenMeasuringBlockWIFI(){
		
	}

	/**
	 * The sensor list must be read before DatenUebernehmen, because the non-custom branch looks up
	 * the sensor by name in _sensor_eintraege.
	 */
	public AusfuehrenMeasuringBlockWIFI(Context c1,ControlSystemContent daten){
		_mycontext=c1;
		Connections cc=new Connections();
		_the_dbPack=cc.BuildThePack();
		LeseSensorenListe();
		DatenUebernehmen(daten);
	}
	
	private void ZeigeDaten(){
		int zaehler_ober=0;
		int zaehler_unter=0;
		for (String[] teile:newest_content){
			zaehler_unter=0;
			for (String al:teile){
				
				zaehler_unter++;
			}
			zaehler_ober++;
		}
	}
	
	private void setDuration(int dur){
		_duration=dur;
	}
	
	private void setLink(String aLink){
		_link=aLink;
	}
	
	private void setCustom(boolean c){
		_custom=c;
	}
	
	private void setSensor(Sensor s){
		_selected_sensor=s;
	}
	
	public int getDuration(){
		return _duration;
	}
	
	public String getLink(){
		return _link;
	}
	
	public boolean getCustom(){
		return _custom;
	}
	
	/**
	 * If several sensors share the name, the last match wins. If none matches, the previously
	 * selected sensor, possibly null, is returned unchanged.
	 */
	private Sensor getSensor(String name){
		for (Sensor to_find:_sensor_eintraege){
			if (to_find.getName().equals(name)){
				_selected_sensor=to_find;
			}
		}
		return _selected_sensor;
	}
	
	public Sensor getSensor(){
		return _selected_sensor;
	}
	
	/**
	 * Expects at least index 0 as the link String, index 1 as the custom Boolean and index 2 as
	 * the duration String, for example "500" giving 500 ms. Index 4, the sensor name, is read only
	 * when custom is false. A non-numeric duration throws NumberFormatException.
	 */
	private void DatenUebernehmen(ControlSystemContent _the_datas){
		if ((Boolean)_the_datas._measuring_contents.get(1)==true){
			setLink((String)_the_datas._measuring_contents.get(0));
			setCustom((Boolean)_the_datas._measuring_contents.get(1));
			setDuration(Integer.valueOf((String)_the_datas._measuring_contents.get(2)));
		}else{
			setLink((String)_the_datas._measuring_contents.get(0));
			setCustom((Boolean)_the_datas._measuring_contents.get(1));
			setDuration(Integer.valueOf((String)_the_datas._measuring_contents.get(2)));
			setSensor(getSensor((String)_the_datas._measuring_contents.get(4)));
		}
	}
	
	private void setLast(long val){
		_last_update=val;
	}
	
	public long getLast(){
		return _last_update;
	}
	
	public void setEnabledTrigger(boolean val){
		_ausloeser_now=val;
	}
	
	public boolean getEnabled(){
		return _ausloeser_now;
	}
	
	/**
	 * With start true, any running trigger task and timer are cancelled first, so repeated calls
	 * never leave two trigger timers running.
	 */
	public void Activate(boolean start){	
		if (mtask_ausloeser!=null){
			if (start==true){
				mtask_ausloeser.cancel();
				t_ausloeser.cancel();
				t_ausloeser.purge();	
				StartAusloeser();
			}else{
				StopAusloeser();
			}
		}else{
			if (start==true){
				StartAusloeser();
			}else{
				StopAusloeser();
			}
		}
	}
	
	private void StopAusloeser(){
		if (mtask_ausloeser!=null){
			mtask_ausloeser.cancel();
		}
		if (t_ausloeser!=null){
			t_ausloeser.cancel();
			t_ausloeser.purge();
		}
		mtask_ausloeser=null;
		t_ausloeser=null;
	}
	
	/**
	 * The task runs once synchronously on the caller's thread, then every 500 ms on the Timer
	 * thread after a 500 ms delay. A fresh Timer is needed because a cancelled Timer cannot
	 * schedule again.
	 */
	private void StartAusloeser(){
		mtask_ausloeser=new MyTimerTaskForTrigger();
		t_ausloeser=new Timer();		
		mtask_ausloeser.run();
		t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 500, 500);	
		
	}
	
	/**
	 * The array is sized from the cursor count, and _sensorCount records how many rows were
	 * filled. When setGraphicss throws, the row falls back to setGraphics, so the count still
	 * advances for every row.
	 */
	private Sensor[] SensorEintraegeLesen(Cursor _mycur){
		int zaehl=0;
		int zaehl_start=0;
		zaehl_start=_mycur.getCount();
		zaehl=0;
		Sensor[] rueck= new Sensor[zaehl_start];
		if (_mycur.moveToFirst()){
			do{
				rueck[zaehl]=new Sensor(_mycontext);
				rueck[zaehl].setId(_mycur.getInt(_mycur.getColumnIndex("id")));
				rueck[zaehl].setName(_mycur.getString(_mycur.getColumnIndex("name")));
				rueck[zaehl].setServerName(_mycur.getString(_mycur.getColumnIndex("server")));
				rueck[zaehl].setDatabaseName(_mycur.getString(_mycur.getColumnIndex("database")));
				rueck[zaehl].setDatatableName(_mycur.getString(_mycur.getColumnIndex("datatable")));
				rueck[zaehl].setColumnName(_mycur.getString(_mycur.getColumnIndex("column")));
				try{
					rueck[zaehl].setGraphicss(_mycur.getInt(_mycur.getColumnIndex("graphics")));
					zaehl++;
				}catch (Exception ef){
					rueck[zaehl].setGraphics(_mycur.getInt(_mycur.getColumnIndex("graphics")));
					zaehl++;
				}
			}while (_mycur.moveToNext());
		}
		this._sensorCount=zaehl;
		return rueck;
	}
	
	/**
	 * With an empty table, or when the query throws, _sensor_eintraege keeps its previous value,
	 * initially an empty array. The helper is closed in every case after the try block.
	 */
	private void LeseSensorenListe(){
		Cursor _mycursor;
		sensorlistDBKonstruktor=new ScienceAppsSQLiteDatabaseInternal(_mycontext,null,_the_dbPack);
		try{
			_mycursor=sensorlistDBKonstruktor.getWritable().rawQuery("SELECT * FROM sensornames;", null);
			if (_mycursor.getCount()>0){
				_sensor_eintraege=SensorEintraegeLesen(_mycursor);
			}
			_mycursor.close();
			_mycursor=null;
		}catch (NullPointerException e){

		}catch (SQLiteException e){
			f.Log(e.getMessage());
		}
		sensorlistDBKonstruktor.closeReadable();
		sensorlistDBKonstruktor.closeWritable();
		sensorlistDBKonstruktor.close();
	}
	
	public boolean sollAendern(){
		boolean repeat=true;
		
		return repeat;
	}
	
	public boolean getGETmethod(){
		return get_method;
	}
	
	public boolean getPOSTmethod(){
		return post_method;
	}
	
	public void setVarsArray(ArrayList<VariableSensorPhp> v_arr){
		this.vars_array=v_arr;
	}
	
	/**
	 * Appends one variable per enum constant except True, False, Latitude, Longitude and Height.
	 * Ids run from 0, and name and type both equal the constant name.
	 */
	private void SensorLaden(){
		VariableSensorPhp to_add;
		VariableSensorPhp.VarTypeConstants[] vtcs=VariableSensorPhp.VarTypeConstants.values();
		int vars_list_count=0;
		for (VariableSensorPhp.VarTypeConstants vc:vtcs){
			if ((vc!=VarTypeConstants.True)&&(vc!=VarTypeConstants.False)&&
			    (vc!=VarTypeConstants.Latitude)&&(vc!=VarTypeConstants.Longitude)&&
			    (vc!=VarTypeConstants.Height)){
				 to_add=new VariableSensorPhp(vars_list_count,vc.name(),vc.name());
				 vars_array.add(to_add);
				 vars_list_count++;
			}
		}
		
	}
	
	/**
	 * Appends one name/value pair per variable to var_pairs. Column, Database and Datatable read
	 * _selected_sensor, so with no sensor selected a NullPointerException reaches CallLink's
	 * handler. IP_external always contributes an empty value.
	 */
	private void BestimmeDaten(){
		for (VariableSensorPhp vr:vars_array){
			VarTypeConstants vt_c=VarTypeConstants.valueOf(vr.getType());
			DeviceInformation dv_inf=new DeviceInformation(_mycontext);
			switch (vt_c){
			case IP_internal: var_pairs.add(new BasicNameValuePair(vr.getName(),
					            dv_inf.GetRealIPAddress(true)));break;
			case MAC:  var_pairs.add(new BasicNameValuePair(vr.getName(),
                       dv_inf.GetMAC()));break;
			case SessionID: var_pairs.add(new BasicNameValuePair(vr.getName(),
			           _this_session_id));break;
			case Device_name: var_pairs.add(new BasicNameValuePair(vr.getName(),
		                       dv_inf.GetDeviceName()));break;
			case Column: var_pairs.add(new BasicNameValuePair(vr.getName(),
			                  _selected_sensor.getColumnName()));break;
			case Current_time: var_pairs.add(new BasicNameValuePair(vr.getName(),
		                  dv_inf.GetCurrentTime()));break;
			case Database: var_pairs.add(new BasicNameValuePair(vr.getName(),
		                  _selected_sensor.getDatabaseName()));break;
			case Datatable: var_pairs.add(new BasicNameValuePair(vr.getName(),
		                  _selected_sensor.getDatatableName()));break;
			case Height: var_pairs.add(new BasicNameValuePair(vr.getName(),
		                  dv_inf.GetHeight()));break;
			case False: var_pairs.add(new BasicNameValuePair(vr.getName(),
		                  "False"));break;
			case True: var_pairs.add(new BasicNameValuePair(vr.getName(),
		                  "True"));break;
			case Latitude: var_pairs.add(new BasicNameValuePair(vr.getName(),
		                  dv_inf.GetLatitude()));break;
			case Longitude: var_pairs.add(new BasicNameValuePair(vr.getName(),
		                  dv_inf.GetLongitude()));break;
			case IP_external: var_pairs.add(new BasicNameValuePair(vr.getName(),
		                  ""));break;
			case IP_phone_network: var_pairs.add(new BasicNameValuePair(vr.getName(),
		                  dv_inf.GetIPphoneNetwork()));break;
			case ID: var_pairs.add(new BasicNameValuePair(vr.getName(),
					  Integer.toString(_last_id)));break;
			default: break;
			}
		}
	}
	
	/**
	 * The hash input joins MAC, an empty server part, phone-network IP, device name, internal IP
	 * and the device name again, in that order. Any change to that order gives a different id.
	 */
	private void GetSessionId(){
		DeviceInformation dv_inf=new DeviceInformation(_mycontext);
		Sicherheit sec=new Sicherheit();
		String own_mac=dv_inf.GetMAC();
		String serv_ip="";
		String ip_phone_network=dv_inf.GetIPphoneNetwork();
		String own_device_name=dv_inf.GetDeviceName();
		String ip_internal=dv_inf.GetRealIPAddress(true);
		_this_session_id=sec.md5(own_mac+serv_ip+ip_phone_network+own_device_name+ip_internal+own_device_name);
	}
	
	/**
	 * Both exception handlers reset the busy flag, so a failed setup does not block later ticks.
	 */
	private void CallLink(){		
		try{
		if (_ist_dabei==false){
			this._ist_dabei=true;
			// Custom mode calls the stored link with the last id. Otherwise the server, database,
			// table and column come from the selected sensor.
			if (this._custom==true){
				
				this.c_l_conn=new AllValAtIdShow(_mycontext,_link,_last_id,from_id);
				c_l_conn.setTimeout(DEFAULT_TIMEOUT);
				c_l_conn.call_link();				
			}else{
				// Both branches build the connection from the same sensor fields.
				if (getGETmethod()==true){
				   BestimmeDaten();
		           c_l_conn=new AllValAtIdShow(_mycontext,
		        		                        this.getSensor().getServerName(),
		        		                        _selected_sensor.getDatabaseName(),
		        		                        _selected_sensor.getDatatableName(),
		        		                        _selected_sensor.getColumnName(),
		        		                        "",
		        		                        _last_id,
		        				                from_id);				   
				}else{
					BestimmeDaten();
					c_l_conn=new AllValAtIdShow(_mycontext,
                            this.getSensor().getServerName(),
                            _selected_sensor.getDatabaseName(),
                            _selected_sensor.getDatatableName(),
                            _selected_sensor.getColumnName(),
                            "",
                            _last_id,
                            from_id);	
				}
				c_l_conn.setTimeout(DEFAULT_TIMEOUT);
				c_l_conn.call_link();
			}
		}
		}catch (NullPointerException e){
			_ist_dabei=false;
		}catch (Exception e){
			_ist_dabei=false;
		}
	}
	
	/**
	 * The counter is compared before it increments. With i = MAXIMUM_TRY (10), restarts happen on
	 * the first 10 calls, and after that the timers stay stopped.
	 */
	private void restartFlash(int i){
			stopFlash();
			if (call_try_counter++<i){
				startFlash();
			}
	}
	
	public boolean hasNewData(){
		return has_new_data;
	}
	
	/**
	 * Reading clears the flag, so a second call before the next successful poll sees hasNewData()
	 * false but receives the same array.
	 */
	public String[][] getNewestData(){
		has_new_data=false;
		return newest_content;
	}
	
	/**
	 * The check task runs immediately and then every 500 ms. The URL task also runs once
	 * synchronously and is then scheduled with delay 0, so it fires twice almost at once.
	 * Timer.scheduleAtFixedRate throws IllegalArgumentException if _duration is not positive.
	 */
	private void startFlash(){
		flash_gestartet=true;
		t=new Timer();
		mtask=new MyTimerTaskForCheckNewData();	
		mtask.run();
		t.scheduleAtFixedRate(mtask, 500, 500);	
	
		t_url=new Timer();
		mtask_url=new MyTimerTaskForCallingURL();
		mtask_url.run();
		t_url.scheduleAtFixedRate(mtask_url, 0, this.getDuration());
		
	}
	
	/**
	 * Both Timers are cancelled and their references dropped; startFlash always builds new ones.
	 */
	private void stopFlash(){
		if (t!=null){
			t.cancel();
			t.purge();
		}
		if (mtask!=null){
			mtask.cancel();
		}
		t=null;
		mtask=null;
		
		if (t_url!=null){
			t_url.cancel();
			t_url.purge();
			
		}
		if (mtask_url!=null){
			mtask_url.cancel();
		}
		t_url=null;
		mtask_url=null;
		flash_gestartet=false;
	}
	/**
	 * The synchronized methods share one lock, so increments from the three Timer threads do not
	 * interleave. For example, with the trigger on and _duration 500, about 6 ticks arrive per
	 * second and the limit of 1000 is reached after roughly 167 s. With only the trigger task
	 * running, 2 ticks per second reach it after about 500 s.
	 */
	private synchronized void TimerEins(){
		_timer_zaehler_eins_provisorisch++;

		int i=_timer_zaehler_eins_provisorisch%10;
		
		// all three timers share one tick counter; reaching the limit stops everything
		_ueber_macht_zaehler++;
		if (_ueber_macht_zaehler>=ZAEHLER_MAX){	
			if (this._ueber_macht_zaehler>=ZAEHLER_MAX){
				EndAll("TimerEins in AusfuehrenSensor, Zeile 542");
			}
		}
		
	}
	
	private synchronized void TimerZwei(){
		_timer_zaehler_zwei_provisorisch++;

		int i=_timer_zaehler_zwei_provisorisch%10;
		
		_ueber_macht_zaehler++;
		if (_ueber_macht_zaehler>=ZAEHLER_MAX){		
			if (this._ueber_macht_zaehler>=ZAEHLER_MAX)	{			
				EndAll("TimerZwei in AusfuehrenSensor, Zeile 556");
			}
		}

		
	}
	
	private synchronized void TimerDrei(){		
		_timer_zaehler_drei_provisorisch++;		
		int i=_timer_zaehler_drei_provisorisch%10;		
		
		_ueber_macht_zaehler++;
		if (_ueber_macht_zaehler>=ZAEHLER_MAX){	
			if (this._ueber_macht_zaehler>=ZAEHLER_MAX){
				EndAll("TimerDrei in AusfuehrenSensor, Zeile 570");
			}
		}
	}
	
	/**
	 * Only raises the flag. Each task notices it on its own next run, so shutdown takes up to one
	 * period per timer.
	 */
	public void EndAll(String _who_is_calling_this){
		this._end_all=true;
	}
	
	 /**
	  * Starts or stops polling on a change of the trigger flag. Once _end_all is set it resets
	  * both flags, stops polling and cancels itself.
	  */
	 private class MyTimerTaskForTrigger extends TimerTask{	 
			
			@Override
			public void run() {
				TimerEins();
				if (_ausloeser_now!=_ausloeser_before){
					_ausloeser_before=_ausloeser_now;
					if (_ausloeser_now){
						startFlash();
					}else{
						stopFlash();
					}				
				}
				if (_end_all){
					_ausloeser_before=false;
					_ausloeser_now=false;
					stopFlash();
					this.cancel();
					try {
						this.finalize();
					} catch (Throwable e) {
						
						e.printStackTrace();
					}		
				}
			}
}
	
	 /**
	  * The session id is computed lazily on the first tick that finds it empty and reused
	  * afterwards. Without a connection, a long Toast is shown instead of a request.
	  */
	 private class MyTimerTaskForCallingURL extends TimerTask{		
		
			@Override
			public void run() {
				TimerZwei();
				if (_ist_dabei==false){
					if (isInternetOn()){	
						if (_this_session_id.equalsIgnoreCase("")){
							GetSessionId();
							
							CallLink();
						}else{
							CallLink();
						}
					}else{
						Toast.makeText(_mycontext,"Please check your internet-connection",Toast.LENGTH_LONG).show();
					}
				}
				if (_end_all){
					this.cancel();
					try {
						this.finalize();
					} catch (Throwable e) {
						
						e.printStackTrace();
					}		
				}	
			}
		
	}	
	
	 /**
	  * Does nothing while no request is in flight. On success it stores the time in seconds, the
	  * next id and the content. An empty array leaves has_new_data false. Exceptions are
	  * swallowed, so _ist_dabei stays true and the next tick tries again.
	  */
	 private class MyTimerTaskForCheckNewData extends TimerTask{	 

			@Override
			public void run() {
				TimerDrei();
				if (_ist_dabei==true){
					try{
						if (c_l_conn.getCallingSucceeded()==true){							
							setLast(System.currentTimeMillis()/1000);
							_last_id=c_l_conn.getLastId();
    						newest_content=c_l_conn.getContent();	
	    					if (newest_content.length==0){
	    						has_new_data=false;
	    					}else{
	    						has_new_data=true;
	    						ZeigeDaten();
	    					}
							// Clearing the busy flag here is what lets the URL task start the next
							// request.
							_ist_dabei=false;							
						}
					}catch (NullPointerException e){
						
					}catch (Exception e){
						
					}
				}
				if (_end_all){
					this.cancel();
					try {
						this.finalize();
					} catch (Throwable e) {
						
						e.printStackTrace();
					}		
				}	
			}
		
	}

	/**
	 * Queries the network info for type 0, the mobile type in ConnectivityManager. The result is
	 * true whenever getSystemService returns a ConnectivityManager, and false only when it returns
	 * null.
	 */
	public final boolean isInternetOn() {
		boolean conn_now=false;
    	ConnectivityManager connec =  (ConnectivityManager)_mycontext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if(connec != null){ 
    		NetworkInfo result=connec.getNetworkInfo(0);
    	    if(result != null){
    	    	if(result.isConnectedOrConnecting()){
    	
    	      }
    	    }
    	   conn_now=true;
    	}
    	return conn_now;
	}
}
