package melberel.scienceapps.monitoring;

import java.util.ArrayList;

public class AlarmDefinierenContent
{
	public DefinedBlock.KIND art;
	public ArrayList< int[]> conns;
	public ArrayList< RealDefinedBlock> _bloecke;
	public Double Scale;
	
	/**
	 * The lists start empty rather than null, and Scale starts at 1.
	 */
	public AlarmDefinierenContent ()
	{
		conns = new ArrayList<int[]>();
		_bloecke = new ArrayList< RealDefinedBlock>();
		Scale = 1d;
	}
}
