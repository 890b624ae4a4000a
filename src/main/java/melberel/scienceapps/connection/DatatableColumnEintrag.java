package melberel.scienceapps.connection;

import android.view.View;

/**
 * Represents one datatable column as a name and a type, plus a click listener created in the
 * constructor that sets this entry's can-delete flag. An adapter attaches the listener to a row's
 * delete button, and the owner reads getCanDelete afterwards.
 */
public class DatatableColumnEintrag {
	private String _name;
	private String _type;
	private int _id;
	private View.OnClickListener _click_listener;
	private boolean _can_del;
		
	public DatatableColumnEintrag(){
		_name = "";
		_type = "";
		// The id starts at 0; the list adapter overwrites it with the row position.
		_id = 0;
		_can_del = false;
		setOnClickListener();
	}
	
	public View.OnClickListener getOnClicListener(){
		return _click_listener;
	}
	
	/**
	 * The listener only ever sets the flag to true; nothing here resets it.
	 */
	private void setOnClickListener(){

		_click_listener = new View.OnClickListener() 
		{			
			public void onClick(View view) 
			{
				_can_del = true;							
			}
		};
	}
	
	public void setName(String name){
		_name = name;
	}
	
	public void setType(String type){
		_type = type;
	}
	
	public void setId(int id){
		_id = id;
	}
	
	public int getId(){
		return _id;
	}
	
	public boolean getCanDelete(){
		return _can_del;
	}
	
	public String getName(){
		return _name;
	}
	
	public String getType(){
		return _type;
	}
}
