/*
 * Bundles a sensor, alarm and signal block code together with a block kind; all four start as
 * null.
 */
package melberel.scienceapps.monitoring;

public class AlarmDefinedObject 
{
	public DefinedBloecke.SENSOR_BLOCK 	m_sensor;
	public DefinedBloecke.ALARM_BLOCK 		m_alarm;
	public DefinedBloecke.SIGNAL_BLOCK 	m_signal;
	
	public DefinedBlock.KIND				m_art;
	
	public AlarmDefinedObject()
	{
		m_sensor = null;
		m_alarm = null;
		m_signal = null;
		
		m_art = null;
	}
}
