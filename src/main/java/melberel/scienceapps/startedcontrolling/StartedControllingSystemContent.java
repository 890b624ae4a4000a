package melberel.scienceapps.startedcontrolling;

/**
 * Public-field holder with no logic. Unset fields keep Java defaults, so _statue is null until it
 * is assigned.
 */
public class StartedControllingSystemContent {
	
	public java.lang.String input_value;
	public java.lang.String output_value;
	public long _last_measuring;
	public long _last_regulator;
	public long _last_actuator;  
	public long _expiration_unix_time;
	
	public melberel.scienceapps.controlling.ControlSystemContent _cont_sys_cont;
	public melberel.scienceapps.controlling.RegelungSystemContent _reg_sys_cont;
	
	
	public static enum Statue {reading, writing, calculating, waiting, idle};
	
	public StartedControllingSystemContent.Statue _statue;
	

}
