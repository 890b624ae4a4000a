package melberel.scienceapps.tools;

import android.graphics.drawable.Drawable;

/**
 * Contains a Graphic (Picture) and another Information (String) in the structure of a class
 * Was created to be used for the ArrayAdapter to be able to hold more infos than a Drawable is able to
 */
public class GraphicsElement {
	
	private Drawable _drawable;
	private String _name;
	private int _id;
	
	/**
	 * Standard constructor
	 * @param drawable Picture of the element 
	 * @param name Name of the element
	 * @param id ID of the element
	 */
	public GraphicsElement(Drawable drawable, String name, int id)
	{
		// Goes through the setters, so any change to a setter applies here too.
		setId(id);
		setDrawable(drawable);
		setName(name);
	}
	
	/**
	 * Dummy Constructor
	 */
	public GraphicsElement()
	{
		// Dummy
	}
	
	/**
	 * Gets the id of the element
	 * @return Id of the element
	 */
	public int getId()
	{
		// GraphicsAdapter overwrites this with the element's list position when it draws the row.
		return _id;
	}
	
	/**
	 * Standard name of the element
	 * @return Name of the element
	 */
	public String getName()
	{
		// Null when the element was built with the no-argument constructor. GraphicsAdapter passes
		// this value to setText.
		return _name;
	}
	/**
	 * Gets the Picture of the element
	 * @return Picture of the element
	 */
	public Drawable getDrawable()
	{
		return _drawable;
	}
	
	/**
	 * Sets the ID of the element
	 * @param ID ID of the element
	 */
	public void setId(int ID)
	{
		_id = ID;
	}
	
	/**
	 * Sets the Picture of the element
	 * @param drawable Picture of the element
	 */
	public void setDrawable(Drawable drawable)
	{
		_drawable = drawable;
	}
	
	/**
	 * Sets the Name of the element
	 * @param name Name of the element
	 */
	public void setName(String name)
	{
		_name = name;
	}
}
