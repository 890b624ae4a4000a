/*
 * Holds the text shown for one running control system (name, regulator, actuator and measuring
 * data) plus two Unix-second values: a current time and an expiration. The constructor sets the
 * expiration 45 minutes ahead and empties every string. Callers refresh the time with
 * setUnixTime() and then subtract it from getExpiration() to get the seconds left.
 */
package melberel.scienceapps.startedcontrolling;

public class StartedControllingElement {
	private long unixTime;// current time in seconds
	private long _expiration;// when the system had to stop
	private String _system_name;// name of the system
	private String _regulator_data;// regulator data
	private String _actuator_data;// actuator data
	private String _measuring_data;// measuring data
	
	
	public void setUnixTime(long val){ this.unixTime = val; }
	/**
	 * Integer division truncates to whole seconds, so 12999 ms becomes 12 s.
	 */
	public void setUnixTime(){ this.unixTime = System.currentTimeMillis()/1000L; }
	public void setName(String val){ this._system_name = val; }
	public void setRegulatorData(String val){ this._regulator_data = val; }
	public void setActuatorData(String val){ this._actuator_data = val; }
	public void setMeasuringData(String val){ this._measuring_data = val; }
	public void setExpiration(long val){ this._expiration = val; }
	
	public long getUnixTime(){ return this.unixTime; }
	public String getName(){ return this._system_name; }
	public String getRegulatorData(){ return this._regulator_data; }
	public String getActuatorData(){ return this._actuator_data; }
	public String getMeasuringData(){ return this._measuring_data; }
	public long getExpiration(){ return this._expiration; }
	
	
	public StartedControllingElement(){
    	long count_now_time_in_sec = System.currentTimeMillis()/1000L;
    	// 45*60 = 2700 seconds past construction; unixTime stays 0 until a setUnixTime call.
    	setExpiration(45L*60L + count_now_time_in_sec); // for 45 min
    	// Strings start empty rather than null, so the getters give setText a usable value.
    	setName("");
    	setRegulatorData("");
    	setActuatorData("");
    	setMeasuringData("");
	}

}
