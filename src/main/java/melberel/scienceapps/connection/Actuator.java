/*
 * Models one actuator as the names of its server, database, datatable and column, a data type and
 * a drawable resolved from resources. Each constructor creates two listeners that change this
 * object's own flags. The delete listener sets the can-delete flag on a click, and the check
 * listener copies a checkbox state into the selected flag. A list adapter attaches the delete
 * listener to a row button, and callers read getCanDelete and getIsSelected afterwards. getOK
 * reports whether every name is non-empty and a drawable is set.
 */
package melberel.scienceapps.connection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;

import melberel.scienceapps.tools.Graphics;
import melberel.scienceapps.tools.GraphicsElement;

public class Actuator {
	private int _id;
	private String _name;
	private String _server_name;
	private String _db_name;
	private String _dt_name;
	private String _column_name;
	private String _data_type;
	private Drawable _graphics;
	private GraphicsElement _graphics_element;
	private String _graphics_string;
	private ServerEintrag _server;
	private DatabaseEintrag _db;
	private DatatableEintrag _dt;
	/**
	 * -1 stands for no position assigned, so until setPositionInList is called only
	 * setSelected(-1) marks the actuator as selected.
	 */
	private int _position_in_list = -1;	
	private Context _context;
	private boolean _can_del;	
	private View.OnClickListener _del_click_listener;
	private boolean _is_selected;
	private CompoundButton.OnCheckedChangeListener _check_click_listener;
	private int _graphics_id;
	
	/**
	 * The id starts at -1, while the data type and drawable stay null, so getOK returns false
	 * until a graphic is set.
	 */
	public Actuator(Context context){
		_context = context;
		_id = -1;
		_name = "";
		_server_name = "";
		_db_name = "";
		_dt_name = "";
		_column_name = "";
		_can_del = false;
		setOnDeleteClickListener();
		setOnCheckListener();
	}
	
	/**
	 * This constructor does not assign _id, so it keeps the int default of 0 rather than the -1
	 * that the other constructor sets.
	 */
	public Actuator(Context context, String name, String server, String db, String dt, String column){
		_context = context;
		_name = name;
		_server_name = server;
		_db_name = db;
		_dt_name = dt;
		_column_name = column;
		_can_del = false;		
		setOnDeleteClickListener();
		setOnCheckListener();
	}
	
	public void setId(int id){
		_id = id;
	}
	
	public void setName(String name){
		_name = name;
	}
	
	public void setServerName(String server_name){
		_server_name = server_name;
	}

	public void setDatabaseName(String db_name){
		_db_name = db_name;
	}
	
	public void setDatatableName(String dt_name){
		_dt_name = dt_name;
	}
	
	public void setColumnName(String column_name){
		_column_name = column_name;
	}
	
	public void setDataType(String data_type){
		_data_type = data_type;
	}
	
	/**
	 * Resolves a drawable by name, first in the app package and then in the "android" package,
	 * falling back to "connections_sensor". For example, a name found in neither package ends up
	 * as connections_sensor, and an empty name goes straight to that fallback. _graphics_id is not
	 * updated here, so getGraphicsId keeps whatever value it had before.
	 */
	public void setGraphics_String(String graphics){
		int my_graphics = 0;
		if (!graphics.equals("")){
			my_graphics = _context.getResources().getIdentifier(graphics,"drawable",_context.getPackageName());
	        if (my_graphics == 0){
	        	my_graphics = _context.getResources().getIdentifier(graphics,"drawable","android");
	        	if (my_graphics == 0){
	        		my_graphics = _context.getResources().getIdentifier("connections_sensor","drawable",_context.getPackageName());
	        	}
	        }
		}else{
			my_graphics = _context.getResources().getIdentifier("connections_sensor","drawable",_context.getPackageName());
		}
		
		_graphics = _context.getResources().getDrawable(my_graphics);
		// The stored string is the drawable's toString() result, not the resource name passed in.
		_graphics_string = _context.getResources().getDrawable(my_graphics).toString();
	}
	
	public void setGraphics(int graphics)
	{
		_graphics_id = graphics;
		_graphics = _context.getResources().getDrawable(_graphics_id);
		_graphics_string = _graphics.toString();
	}
	
	/**
	 * Unlike setGraphics, the argument here is an index into the array from
	 * Graphics.getAllGraphics(), not a resource id.
	 */
	public void setGraphicss(int graphics)
	{		
		Graphics _graphicss = new Graphics(_context);
		_graphics_id = _graphicss.getAllGraphics()[graphics].getId();
		_graphics = _context.getResources().getDrawable(_graphics_id);
		_graphics_string = _graphics.toString();
	}
	
	/**
	 * Selection is set by comparing pos with the stored list position, so only a matching index
	 * selects; any other index clears the flag.
	 */
	public void setSelected(int pos)
	{
		if (pos == _position_in_list){
			_is_selected = true;
		}else{
			_is_selected = false;
		}
	}
	
	public void setPositionInList (int pos)
	{
		_position_in_list = pos;
	}
	
	/**
	 * Calling this again replaces the listener, but views still holding the old one keep writing
	 * to the same flag.
	 */
	public void setOnCheckListener()
	{
		_check_click_listener = new CompoundButton.OnCheckedChangeListener() 
		{			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				_is_selected = isChecked;				
			}
		};
	}
	
	/**
	 * The click only ever sets the flag to true; nothing in this class clears it again.
	 */
	private void setOnDeleteClickListener(){
		_del_click_listener = new View.OnClickListener() 
		{			
			public void onClick(View view) 
			{
				_can_del = true;							
			}
		};
	}
	
	public int getId(){
		return _id;
	}
	
	public String getName(){
		return _name;
	}
	
	public String getServerName(){
		return _server_name;
	}

	public String getDatabaseName(){
		return _db_name;
	}
	
	public String getDatatableName(){
		return _dt_name;
	}
	
	public String getColumnName(){
		return _column_name;
	}
	
	public String getDataType(){
		return _data_type;
	}
	
	public Drawable getGraphics(){
		return _graphics;
	}
	
	public String getGraphicsString(){
		return _graphics_string;
	}
	
	public int getGraphicsId(){
		return _graphics_id;
	}
	
	public ServerEintrag getServerEintrag()
	{
		return _server;
	}
	
	public DatabaseEintrag getDatabaseEintrag()
	{
		return _db;
	}
	
	public DatatableEintrag getDatatableEintrag()
	{
		return _dt;
	}
	
	public GraphicsElement getGraphicsElement()
	{
		return _graphics_element;
	}
	
	public boolean getIsSelected(){
		return _is_selected;
	}
	
	public boolean getCanDelete(){
		return _can_del;
	}
	
	public View.OnClickListener getOnClickListener(){
		return _del_click_listener;
	}
	
	public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener(){
		return _check_click_listener;
	}
	
	/**
	 * The null checks run before the equals calls, so a null name returns false instead of
	 * throwing. The data type is not part of the check.
	 */
	public Boolean getOK(){
			if (_name == null) return false;
			if (_server_name == null) return false;
			if (_db_name == null) return false;
			if (_dt_name == null) return false;
			if (_column_name == null) return false;
			if (_name.equals("")) return false;
			if (_server_name.equals("")) return false;
			if (_db_name.equals("")) return false;
			if (_dt_name.equals("")) return false;
			if (_column_name.equals("")) return false;
			if (_graphics == null) return false;			
		return true;
	}
}
