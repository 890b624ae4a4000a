/*
 * Holds one sensor's link from server, database, table and column names to an icon, plus its list
 * state for display. The constructors create a delete click listener and a check listener that
 * only set flags on this object, which callers read back through getCanDelete and getIsSelected.
 * Icons can be set by name, by resource ID or by index into Graphics. getOK reports whether all
 * names are non-empty and an icon was resolved.
 */
package melberel.scienceapps.connection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;

import melberel.scienceapps.tools.Graphics;
import melberel.scienceapps.tools.GraphicsElement;

/*Diese Klasse stellt alles bereit, was notwendig ist, um eine Verbindung von 
 * Sensordaten und einem Diagramm darstellen zu können
*/
public class Sensor 
{
	private View.OnClickListener _del_click_listener;
	private CompoundButton.OnCheckedChangeListener _check_click_listener;
	private Context _context;
	private int _id, _graphics_id;
	private String _name;
	
	private ServerEintrag _server;
	private DatabaseEintrag _db;
	private DatatableEintrag _dt;
	
	/**
	 * _graphics_string holds the Drawable's toString result, not the resource name passed in.
	 */
	private String _server_name, _db_name, _dt_name, _column_name, _graphics_string, _data_type;
	private boolean _can_del, _is_selected;
	
	private Drawable _graphics;
	/**
	 * Stays -1 until setPositionInList is called, so before that, setSelected with any
	 * non-negative position leaves the sensor unselected.
	 */
	private int _position_in_list = -1;
	
	private GraphicsElement _graphics_element;
	
	//Konstruktoren
	public Sensor(Context context)
	{
		this._context = context;
		this._id = -1;
		this._name = new String();
		
		this._server_name = "";
		this._db_name = "";
		this._dt_name = "";
		this._column_name = "";
		
		this._can_del = false;
		
		setOnDeleteClickListener();
		setOnCheckListener();
	}
	
	//Konstruktoren
	public Sensor(Context context, String name, String server, String db, String dt, String column)
	{
		// The ID is not set here, so it keeps the int default 0 rather than the -1 of the
		// context-only constructor.
		this._context = context;
		this._name = name;
		
		this._server_name = server;
		this._db_name = db;
		this._dt_name = dt;
		this._column_name = column;
		
		this._can_del = false;
		
		setOnDeleteClickListener();
		setOnCheckListener();
	}
	//<<<Ende Konstruktoren>>>
	
	//Setter
	public void setId(int id){this._id = id;}
	
	public void setName(String name){this._name = name;}
	
	public void setServerName(String server_name){this._server_name = server_name;}
	public void setDatabaseName(String db_name){this._db_name = db_name;}
	public void setDatatableName(String dt_name){this._dt_name = dt_name;}
	public void setColumnName(String column_name){this._column_name = column_name;}
	public void setDataType(String data_type){this._data_type = data_type;}
	
	
	/**
	 * Resolves a drawable by name first in the app package, then among the platform's android
	 * drawables. It falls back to connections_sensor when both lookups return 0 or the name is
	 * empty. A null name throws NullPointerException.
	 */
	public void setGraphics_String(String graphics)
	{
		int my_graphics;
		if(!graphics.equals(""))
		{
			my_graphics = _context.getResources().getIdentifier(graphics,"drawable",_context.getPackageName());
			if(my_graphics == 0)
			{
				my_graphics = _context.getResources().getIdentifier(graphics,"drawable","android");
				if(my_graphics == 0)
				{
					my_graphics = _context.getResources().getIdentifier("connections_sensor","drawable",_context.getPackageName());
				}
			}
		}else
		{
			my_graphics = _context.getResources().getIdentifier("connections_sensor","drawable",_context.getPackageName());
		}
		this._graphics = _context.getResources().getDrawable(my_graphics);
		this._graphics_string = _context.getResources().getDrawable(my_graphics).toString();
	}
	
	public void setGraphics(int graphics_id)
	{
		this._graphics_id = graphics_id;
		this._graphics = _context.getResources().getDrawable(_graphics_id);
		this._graphics_string = _graphics.toString();
	}
	
	/**
	 * Takes an index into the array from Graphics.getAllGraphics and uses that element's ID; an
	 * index outside the array throws ArrayIndexOutOfBoundsException. The Graphics list is read
	 * again on each call.
	 */
	public void setGraphicss(int graphics)
	{
		Graphics bilder = new Graphics(_context);//einlesen
		GraphicsElement[] dieGrs = bilder.getAllGraphics();
		this._graphics_id = dieGrs[graphics].getId();
		this._graphics = _context.getResources().getDrawable(_graphics_id);
		this._graphics_string = _graphics.toString();
	}
	
	/**
	 * Sets the flag only when pos equals the stored list position and clears it otherwise, so
	 * calling this on every sensor with one position selects only sensors stored at that position.
	 */
	public void setSelected(int pos)
	{
		if(pos == this._position_in_list)
		{
			this._is_selected = true;
		}else{
			this._is_selected = false;
		}
	}
	
	public void setPositionInList(int pos){_position_in_list = pos;}
	
	/**
	 * Replaces the check listener with one that mirrors the checkbox state into _is_selected.
	 */
	public void setOnCheckListener()
	{
		_check_click_listener = new CompoundButton.OnCheckedChangeListener() 
		{
	        public void onCheckedChanged(CompoundButton buttonView,
	                boolean isChecked) 
	        {
	        	_is_selected=isChecked;
	        }
	    };
	}
	//Ende Setter
	
	private void setOnDeleteClickListener()
	{
		// The click only sets _can_del, which the owner reads through getCanDelete.
		_del_click_listener = new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				_can_del = true;
			}
		};
	}
	
	//Getter
	public int getId(){return this._id;}
	public String getName(){return this._name;}
	
	public String getServerName(){return this._server_name;}
	public String getDatabaseName(){return this._db_name;}
	public String getDatatableName(){return this._dt_name;}
	public String getColumnName(){return this._column_name;}
	public String getDataType(){return this._data_type;}
	public Drawable getGraphics(){return this._graphics;}
	public String getGraphicsString(){return this._graphics_string;}
	public int getGraphicsId(){return this._graphics_id;}
	
	public ServerEintrag getServerEintrag(){return this._server;}
	public DatabaseEintrag getDatabaseEintrag(){return this._db;}
	public DatatableEintrag getDatatableEintrag(){return this._dt;}
	public GraphicsElement getGraphicsElement(){return this._graphics_element;}
	
	public boolean getIsSelected(){return this._is_selected;}
	
	public boolean getCanDelete()
	{
		return _can_del;
	}
	
	public View.OnClickListener getOnClickListener()
	{
		return this._del_click_listener;
	}
	
	public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener(){return this._check_click_listener;}
	
	

	
	/**
	 * Requires all five names to be non-null and non-empty and an icon drawable to be set; the
	 * data type, ID and entry objects are not checked.
	 */
	public Boolean getOK()
	{
		if(this._name == null)
			return false;
		if(this._server_name == null)
			return false;
		if(this._db_name == null)
			return false;
		if(this._dt_name == null)
			return false;
		if(this._column_name == null)
			return false;
		if(this._name.equals(""))
			return false;
		if(this._server_name.equals(""))
			return false;
		if(this._db_name.equals(""))
			return false;
		if(this._dt_name.equals(""))
			return false;
		if(this._column_name.equals(""))
			return false;
		if(this._graphics == null)
			return false;
		
		
		return true;
	}
	
	//<<<Ende Getter>>>
}
