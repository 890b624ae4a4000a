/*
 * Holds one color list entry: a background color, the text color drawn on it, a display name and
 * an id; the four-argument constructor sets all of them through the setters, while the empty one
 * leaves the ints at 0 and the name null.
 */
package melberel.scienceapps.tools;

public class ColorElement {

	private int _color;
	private String _name;
	private int _id;
	private int _text_color;
	
	public ColorElement(int color, int text_color, String name, int id) {
		setId(id);
		setColor(color);
		setName(name);
		setTextColor(text_color);
	}

	
	public ColorElement() {
	}


	public int getTextColor() {
		return _text_color;
	}

	public int getColor() {
		return _color;
	}

	public int getId() {
		return _id;
	}

	public String getName() {
		return _name;
	}
	

	public void setTextColor(int color) {
		_text_color = color;
	}

	public void setColor(int color) {
		_color = color;
	}

	public void setId(int ID) {
		_id = ID;
	}

	public void setName(String name) {
		_name = name;
	}

}
