/*
 * Holds one user's account record as a Serializable value object: id, username, password hash, IP,
 * login state and times, group, a set of permission flags, MAC and a check string. A profile is
 * either created empty, keeping the field defaults below, or filled from a row of strings. In the
 * second case each column is passed, with this profile, to Account.UserProfileUpdate. Every field
 * is then read and changed only through its plain getter and setter.
 */
package melberel.scienceapps.tools;

import java.io.Serializable;

public class Profile implements Serializable {
	
	/**
	 * Builds a profile from one row of column values by handing each value, with this profile, to
	 * a fresh Account, which sets the fields.
	 */
	public Profile(String[] user_data)
	{
		// The row is used only when its length equals Account.COLUMNS exactly; a shorter or longer
		// array sets nothing, so the profile keeps every default. A null array throws a
		// NullPointerException here.
		if (user_data.length == Account.COLUMNS)
		{
			Account benutzer = new Account();
			// The loop index is both the column number given to UserProfileUpdate and the position
			// read from user_data, so values must be in column order, from 0 up to Account.COLUMNS
			// minus one.
			for (int i = 0; i < Account.COLUMNS; i++)
			{
				benutzer.UserProfileUpdate(i, user_data[i], this);
			}
		}
	}
	
	/**
	 * Stanrard constructor that is empty by default
	 */
	public Profile()
	{
		// Empty by default.
	}

	/**
	 * For Serialize only!
	 */
	private static final long serialVersionUID = 3367114657003735245L;
	
	private int _id = 0;
	
	private String _username = "";
	private String _Passwordhash = "";
	private String _ip = "";
	
	private boolean _loggedin = false;
	
	private int _lastlogin = 0;
	private int _created = 0;
	
	private boolean _master = false;
	/**
	 * An unset profile reports Integer.MAX_VALUE from getGrouppe, not 0.
	 */
	private int _grouppe = Integer.MAX_VALUE;
	/**
	 * All permission flags start false, so a profile built empty or from a row of the wrong length
	 * has none of them.
	 */
	private boolean _canwrite = false;
	private boolean _canread = false;
	private boolean _cancontrol = false;
	private boolean _cananalyse = false;
	private boolean _canalarm = false;
	private boolean _cansimulate = false;
	private boolean _cancontrolcreate = false;
	private boolean _cansystemcreate = false;
	private String _mac = "";
	
	private String _fakecheck = "";
	
	public int getID() {
		return _id;
	}

	public void setID(int id) {
		this._id = id;
	}
	
	public String getUsername() {
		return _username;
	}

	public void setUsername(String id) {
		this._username = id;
	}

	public String getPasswordhash() {
		return _Passwordhash;
	}

	public void setPasswordhash(String Passwordhash) {
		this._Passwordhash = Passwordhash;
	}

	public String getIP() {
		return _ip;
	}

	public void setIP(String IP) {
		this._ip = IP;
	}
	
	public boolean getLoggedIn() {
		return _loggedin;
	}

	public void setLoggedIn(boolean loggedin) {
		this._loggedin = loggedin;
	}
	
	public int getLastLogin() {
		return _lastlogin;
	}

	public void setLastLogin(int last_login) {
		this._lastlogin = last_login;
	}

	public int getCreated() {
		return _created;
	}

	public void setCreated(int created) {
		this._created = created;
	}
	
	public boolean getMaster() {
		return _master;
	}

	public void setMaster(boolean master) {
		this._master = master;
	}
	
	public int getGrouppe() {
		return _grouppe;
	}

	public void setGrouppe(int grouppe) {
		this._grouppe = grouppe;
	}
	public boolean getCanWrite() {
		return _canwrite;
	}

	public void setCanWrite(boolean canwrite) {
		this._canwrite = canwrite;
	}
	
	public boolean getCanRead() {
		return _canread;
	}

	public void setCanRead(boolean canread) {
		this._canread = canread;
	}
	
	public boolean getCanControl() {
		return _cancontrol;
	}

	public void setCanControl(boolean cancontrol) {
		this._cancontrol = cancontrol;
	}
	
	public boolean getCanAnalyse() {
		return _cananalyse;
	}

	public void setCanAnalyse(boolean cananalyse) {
		this._cananalyse = cananalyse;
	}
	
	public boolean getCanAlarm() {
		return _canalarm;
	}

	public void setCanAlarm(boolean canalarm) {
		this._canalarm = canalarm;
	}
	
	public boolean getCanSimulate() {
		return _cansimulate;
	}

	public void setCanSimulate(boolean cansimulate) {
		this._cansimulate = cansimulate;
	}
	
	public boolean getCanControlCreate() {
		return _cancontrolcreate;
	}

	public void setCanControlCreate(boolean cancontrolcreate) {
		this._cancontrolcreate = cancontrolcreate;
	}
	
	public boolean getCanSystemCreate() {
		return _cansystemcreate;
	}

	public void setCanSystemCreate(boolean cansystemcreate) {
		this._cansystemcreate = cansystemcreate;
	}
	
	public String getMAC() {
		return _mac;
	}

	public void setMAC(String mac) {
		this._mac = mac;
	}
	
	public String getFakeCheck() {
		return _fakecheck;
	}

	public void setFakeCheck(String fakecheck) {
		this._fakecheck = fakecheck;
	}
}
