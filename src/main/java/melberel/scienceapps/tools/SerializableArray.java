package melberel.scienceapps.tools;

import android.widget.ArrayAdapter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Each constructor fills only one of the three fields, and the getters for the other two return
 * null. The ArrayList constructor fills the field returned by getContentArray.
 */
public class SerializableArray implements Serializable{

	/**
	 * Needed for Serialize!
	 */
	private static final long serialVersionUID = 2791221404826188635L;

	public SerializableArray(ArrayList<Object> para)
	{
		parliaments = para;
	}
	
	public SerializableArray(Object[] para)
	{
		pars = para;
	}
	
	public SerializableArray(ArrayAdapter<?> para)
	{
		paradaps = para;
	}
	
	/**
	 * ArrayList of Objects
	 */
	private ArrayList<Object> parliaments;
	
	/**
	 * ArrayAdapter with Spinner Elements
	 */
	private ArrayAdapter<?> paradaps;
	
	/**
	 * Array of Objects
	 */
	private Object[] pars;
	
	/**
	 * Return type ArrayList
	 * @return the stored ArrayList
	 */
	public ArrayList<Object> getContentArray()
	{
		return parliaments;
	}
	
	public Object[] getContent()
	{
		return pars;
	}
	
	public ArrayAdapter<?> getArrayAdapter()
	{
		return paradaps;
	}
}
