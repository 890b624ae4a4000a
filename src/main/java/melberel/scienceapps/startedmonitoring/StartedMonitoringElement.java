/*
 * Holds the text shown for one running monitoring system (name, sensor, alarm and signal data)
 * with a Unix-second time and expiration. Construction sets the expiration 45 minutes ahead and
 * empties the strings. The remaining time is expiration minus a time freshly set by setUnixTime().
 */
package melberel.scienceapps.startedmonitoring;

public class StartedMonitoringElement {
	
	private long unixTime;
	private long _expiration;
	private String _system_name;
	private String _sensor_data;
	private String _alarm_data;
	private String _signal_data;

	public void setUnixTime(long val){ this.unixTime = val; }
	/**
	 * Milliseconds divided by 1000 drops the fraction, so 7500 ms gives 7 s.
	 */
	public void setUnixTime(){ this.unixTime = System.currentTimeMillis()/1000L; }
	public void setName(String val){ this._system_name = val; }
	public void setSensorData(String val){ this._sensor_data = val; }
	public void setAlarmData(String val){ this._alarm_data = val; }
	public void setSignalData(String val){ this._signal_data = val; }
	public void setExpiration(long val){ this._expiration = val; }
	
	public long getUnixTime(){ return this.unixTime; }
	public String getName(){ return this._system_name; }
	public String getSensorData(){ return this._sensor_data; }
	public String getAlarmData(){ return this._alarm_data; }
	public String getSignalData(){ return this._signal_data; }
	public long getExpiration(){ return this._expiration; }
	
	
	public StartedMonitoringElement(){
    	long count_now_time_in_sec = System.currentTimeMillis()/1000L;
    	// Adds 2700 seconds; unixTime remains 0 until setUnixTime is called.
    	setExpiration(45L*60L + count_now_time_in_sec); // for 45 min
    	// Empty strings instead of null keep the getters safe to pass straight into setText.
    	setName("");
    	setSensorData("");
    	setAlarmData("");
    	setSignalData("");
	}
	
}
