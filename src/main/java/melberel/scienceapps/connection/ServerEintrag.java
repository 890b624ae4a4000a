/*
 * Holds a server entry's address, PHP file name, display name and ID, set through the constructors
 * or the setters.
 */
package melberel.scienceapps.connection;

public class ServerEintrag
{
	private String _http;
	private String _file;
	private String _name;
	/**
	 * Stays Integer.MAX_VALUE unless set through the four-argument constructor or setID.
	 */
	private int _id = Integer.MAX_VALUE;
	
	public ServerEintrag()
	{
		
	}
	
	public ServerEintrag(String ServerAddress, String PHPfile)
	{
		setHTTP(ServerAddress);
		setPHPfile(PHPfile);
	}
	
	public ServerEintrag(String ServerAddress, String PHPfile, String name)
	{
		setHTTP(ServerAddress);
		setPHPfile(PHPfile);
		setName(name);
	}
	
	public ServerEintrag(String ServerAddress, String PHPfile, String name, int id)
	{
		setHTTP(ServerAddress);
		setPHPfile(PHPfile);
		setName(name);
		setID(id);
	}
	
	public void setHTTP(String http){_http = http;}
	public String getHTTP(){return _http;}
	
	public void setPHPfile(String file){_file = file;}
	public String getPHPfile(){return _file;}
	
	public void setName(String name){_name = name;}
	public String getName(){return _name;}
	
	public void setID(int id){_id = id;}
	public int getID(){return _id;}
}
