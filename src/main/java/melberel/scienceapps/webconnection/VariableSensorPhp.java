/*
 * Holds a name, type, id and delete flag for one variable, without UI listeners, and defines a
 * longer set of type constants. Nothing in the class sets the delete flag to true, so getCanDelete
 * returns false for every instance.
 */
package melberel.scienceapps.webconnection;

public class VariableSensorPhp {

	private String _name;
	private String _type;
	private int _id;
	private boolean _can_del = false;
	
	public VariableSensorPhp() {
		_can_del = false;
		_id = 0;
		_name = "";
		_type = "";
	}

	public VariableSensorPhp(int id) {
		_can_del = false;
		_name = "";
		_type = "";
		
		setId(id);
	}
	
	/**
	 * Name and type are stored exactly as passed, including null.
	 */
	public VariableSensorPhp (int id, String var_name, String var_type) {
		_can_del = false;

		setId(id);
		setName(var_name);
		setType(var_type);
	}
	
	public void setName (String name) {
		_name = name;
	}

	public void setType (String type) {
		_type = type;
	}

	public void setId (int id) {
		_id = id;
	}

	public int getId () {
		return _id;
	}

	public boolean getCanDelete () {
		return _can_del;
	}

	public String getName () {
		return _name;
	}

	public String getType () {
		return _type;
	}

	/**
	 * Adds database, table, column, id and session entries to the value kinds that Variable also
	 * lists.
	 */
	public enum VarTypeConstants {
		Database,
		Datatable,
		Column,
		IdColumn,
		ID,
		Current_time,
		True,
		False,
		Longitude,
		Latitude, 
		Height,
		IP_internal,
		IP_external,
		IP_phone_network,
		MAC,
		Device_name,
		SessionID
	}
}
