package melberel.scienceapps.startedmonitoring;

/**
 * Public-field state for one started monitoring system: strings, last sensor, alarm and signal
 * values, alarm flag, expiration time and linked monitoring and alarm contents.
 */
public class StartedMonitoringSystemContent {

	public java.lang.String input_value;
	public java.lang.String output_value;
	public long _last_sensor;
	public long _last_alarm;
	public long _last_signal;
	public boolean _is_alarming;
	public long _expiration_unix_time;

	public melberel.scienceapps.monitoring.MonitoringSystemContent _mon_sys_cont;
	public melberel.scienceapps.monitoring.AlarmSystemContent _al_sys_cont;

}
