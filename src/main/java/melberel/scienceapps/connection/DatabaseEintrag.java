package melberel.scienceapps.connection;

/**
 * Holds a database's id, name and kind (external or internal), and converts the kind to and from
 * the strings "External" and "Internal".
 */
public class DatabaseEintrag {

	private int _id;
	private String _name;
	private Kind _db_kind;	
	
	public enum Kind 
	{
		External,
		Internal
	}
	
	public int getID(){
		return _id;
	}
	
	public String getName(){
		return _name;
	}
	
	public Kind getKind(){
		return _db_kind;
	}
	
	/**
	 * This needs a kind to be set first; the no-argument constructor leaves it null.
	 */
	public String getKindStr(){
		String antw = "";
		if (_db_kind.equals(Kind.External)){
			antw = "External";
		}else if (_db_kind.equals(Kind.Internal)){
			antw = "Internal";
		}
		return antw;		
	}
	
	public void setID(int id){
		_id = id;
	}
	
	public void setName(String name){
		_name = name;
	}
	
	/**
	 * The match is exact and case-sensitive, so any other string, for example "external", is
	 * stored as Internal.
	 */
	public void setKind(String db_kind)
	{
		if (db_kind.equals("External")){
			_db_kind = Kind.External; 
		}else{
			_db_kind = Kind.Internal;
		}
	}
	
	public void setKind(Kind db_kind){
		_db_kind = db_kind;
	}
	
	public DatabaseEintrag(String name, Kind db_kind)
	{
		_name = name;
		_db_kind = db_kind;
	}
	
	public DatabaseEintrag()
	{
		
	}
}
