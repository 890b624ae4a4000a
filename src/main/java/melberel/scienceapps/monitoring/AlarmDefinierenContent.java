package melberel.scienceapps.monitoring;

import java.util.ArrayList;

public class AlarmDefinierenContent
{
	public DefinedBlock.KIND art;
	public ArrayList< int[]> conns;
	public ArrayList< RealDefinedBlock> _bloecke;
	public Double Scale;
	/** Page data of each block, in the order of _bloecke. */
	public ArrayList<ArrayList<Object>> _inhalte = new ArrayList<ArrayList<Object>>();
	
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
