/*
 * Holds one sensor, one alarm and one signal block, each with its own content list, plus a list of
 * int arrays for connections and a scale factor that starts at 1. The constructor creates every
 * block and list empty, so none of them is null afterwards.
 */
package melberel.scienceapps.monitoring;

import java.util.ArrayList;

public class AlarmSystemContent
{
	public DefinedBlock.KIND	arts;



	public ArrayList< int[]>		conns;
	public RealDefinedBlock 		_sensor_block;
	public RealDefinedBlock     	_alarm_block;
	public RealDefinedBlock 		_signal_block;
	public Double 					Scale;

	public ArrayList<Object> 		_sensor_contents;
	public ArrayList<Object>     	_alarm_contents;
	public ArrayList<Object>	 	_signal_contents;

	public AlarmSystemContent ()
	{
		conns = new ArrayList<int[]>();
		_sensor_block = new RealDefinedBlock();
		_alarm_block = new RealDefinedBlock();
		_signal_block = new RealDefinedBlock();
		Scale = 1d;

		_sensor_contents = new ArrayList<Object>();
		_alarm_contents = new ArrayList<Object>();
		_signal_contents = new ArrayList<Object>();
	}
}
