package melberel.scienceapps.monitoring;

import android.content.Context;

public class Ausfuehren 
{
	private DefinedBloecke.SENSOR_BLOCK	snb;
	private DefinedBloecke.ALARM_BLOCK		alb;
	private DefinedBloecke.SIGNAL_BLOCK	sgb;
	private DefinedBloecke.SENSOR_BLOCK_SIMPLE	snbs;
	private DefinedBloecke.ALARM_BLOCK_SIMPLE		albs;
	private DefinedBlock.KIND grund_art;
	
	private Context _mycontext;

	
	// CONSTRUCTOR
	public Ausfuehren (Context cntxt)
	{
		_mycontext = cntxt;
	}
	
	
	
	/**
	 * Throws NullPointerException when sensor_code is null. Otherwise it changes no state.
	 */
	private void getGrundArt (Object sensor_code)
	{
		for (Object to_check : DefinedBlock.KIND.values())
		{
			// the result of the comparison is not used
			to_check.toString().equals(sensor_code.toString());
		} // everybody to be tested
		
	}
	
	/**
	 * Each overload sets grund_art and its own field but never clears the others. getCode only
	 * returns the field that matches grund_art.
	 */
	public void setCode (DefinedBloecke.SENSOR_BLOCK sensor_code)
	{
		grund_art = DefinedBlock.KIND.Sensor;
		snb = sensor_code;
	}
	
	public void setCode (DefinedBloecke.ALARM_BLOCK alarm_code)
	{
		grund_art = DefinedBlock.KIND.Alarm;
		alb = alarm_code;
	}
	
	public void setCode (DefinedBloecke.SIGNAL_BLOCK signal_code)
	{
		grund_art = DefinedBlock.KIND.Signal;
		sgb = signal_code;
	}
	
	public void setCode (DefinedBloecke.ALARM_BLOCK_SIMPLE signal_code)
	{
		grund_art = DefinedBlock.KIND.AlarmSimple;
		albs = signal_code;
	}
	
	public void setCode (DefinedBloecke.SENSOR_BLOCK_SIMPLE signal_code)
	{
		grund_art = DefinedBlock.KIND.SensorSimple;
		snbs = signal_code;
	}
	public DefinedBlock.KIND getCodeGlobal ()
	{
		return grund_art;
	}
		
	public Object getCode ()
	{
		// The field matching grund_art is returned: sensor, alarm, signal, simple sensor, simple
		// alarm. Returns null when nothing
		// was set.
		return (grund_art == DefinedBlock.KIND.Sensor) ? snb :
				(grund_art == DefinedBlock.KIND.Alarm) ?	alb :
				(grund_art == DefinedBlock.KIND.Signal) ? sgb :
				(grund_art == DefinedBlock.KIND.SensorSimple) ? snbs :
				(grund_art == DefinedBlock.KIND.AlarmSimple) ? albs :
				null;
	}

}
