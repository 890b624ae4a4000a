/*
 * Describes a datatable by id, name and two parallel arrays of column names and types, which are
 * also read and written as colon-joined strings. removeColumn blanks a slot in both arrays, and
 * the add methods compact an array by dropping null slots before they append. getArrayList builds
 * a new list of column entries from the non-null column slots, pairing each name with the type at
 * the same index.
 */
package melberel.scienceapps.connection;

import java.util.ArrayList;

public class DatatableEintrag {

	private int _id;
	private String _name;
	private String[] _columns = new String[0];
	private String[] _types = new String[0];
	private ArrayList<DatatableColumnEintrag> _the_views;
	
	public ArrayList<DatatableColumnEintrag> getArrayList()
	{
		updateEintraege();
		setArrayList();	
		return _the_views;
	}
	
	private void updateEintraege()
	{
	}
	
	/**
	 * A new list of new entries is built on every call, so delete flags set on entries from an
	 * earlier list are not carried over. If an exception occurs, for example when the types array
	 * is shorter than the columns array, the loop stops and the list keeps only the entries added
	 * so far.
	 */
	private void setArrayList()
	{
		try{
			int anzahl = 0;
			for (int z=0;z<_columns.length;z++){ if (_columns[z] != null) anzahl++; }
			_the_views = new ArrayList<DatatableColumnEintrag>(anzahl);
			for (int x=0;x<_columns.length;x++){
				if (_columns[x] != null){
					DatatableColumnEintrag this_line = new DatatableColumnEintrag();
					this_line.setName(_columns[x]);
					this_line.setType(_types[x]);
					_the_views.add(this_line);
				}
			}
		}catch(NullPointerException npe){}
		  catch(Exception e){}
	}
	
	public void setID(int id){
		_id = id;
	}
	
	public void setName(String name){
		_name = name;
	}
	
	/**
	 * The slot is set to null rather than removed, so the indices of the other columns stay the
	 * same until the next add compacts the array.
	 */
	public void removeColumn(int id){
		_columns[id] = null;
		_types[id] = null;
	}
	
	/**
	 * For example, ["a", null, "c"] has a non-null count of 2, so the new array has 3 slots and
	 * becomes ["a", "c", "d"] after addColumn("d"). Columns and types are compacted separately,
	 * each by its own null slots.
	 */
	public void addColumn(String column){
		if (_columns != null)
		{
			int zaehl = getLength(_columns);
			String[] mycols = new String[zaehl+1];	
			// copy the non-null entries to the front, skipping removed ones
			int counter = 0;
			for (int x=0;x<_columns.length;x++){
				if (_columns[x] != null){
					mycols[counter] = _columns[x];
					counter++;
				}
			}
			mycols[zaehl] = column;	
			_columns = mycols;	
		}
		else
		{
			_columns = new String[1];
			_columns[0] = column;
		}
	}
	
	private int getLength(String[] stringZaehl){
		int count = 0;
		for (int z=0,max = stringZaehl.length;z < max;z++){ if (stringZaehl[z] != null) count++; }
		return count;
	}
	
	public void addType(String type){
		if (_types != null){	
			int zaehler = getLength(_types);
			String[] mytyps = new String[zaehler + 1];	
			// copy the non-null entries to the front, skipping removed ones
			int counter = 0;
			for (int x=0;x<_types.length;x++){
				if (_types[x] != null){
					mytyps[counter] = _types[x];
					counter++;
				}
			}
			mytyps[zaehler] = type;	
			_types = mytyps;
		}
		else
		{
			_types = new String[1];
			_types[0] = type;
		}
	}
	
	/**
	 * A string containing ":" replaces the whole array, so "a:b" gives ["a", "b"], while a string
	 * without ":" is appended. An empty string changes nothing, and split drops trailing empty
	 * parts, so "a:b:" also gives ["a", "b"].
	 */
	public void addAllColumns(String columns){
		if (!columns.equals("")){
			if (columns.contains(":")){
				_columns = columns.split(":");
			}else{
				addColumn(columns);
			}
		}	
	}
	
	
	public void addAllTypes(String types){
		if (!types.equals("")){
			if (types.contains(":")){
				_types = types.split(":");
			}else{
				addType(types);
			}
		}	
	}
	
	public void setColumns(String[] columns){
		_columns = columns;
	}
	
	public void setTypes(String[] types){
		_types = types;
	}
	
	public int getID(){
		return _id;
	}
	
	public String getName(){
		return _name;
	}
	
	public String[] getColumns(){
		return _columns;
	}
	
	public String[] getTypes(){
		return _types;
	}
	
	/**
	 * Joins all slots with ":", and null slots appear as "null", so ["a", null, "c"] gives
	 * "a:null:c". An empty array gives "".
	 */
	public String getColumnsStr(){
		String antw = "";
		if (_columns != null){
			int z = _columns.length - 1;		
			if (z >= 0){
				for (int y=0;y<z;y++){
					antw += _columns[y] + ":";
				}
				antw += _columns[z];
			}
		}
		return antw;
	}
	
	/**
	 * This follows the same joining rules as getColumnsStr, applied to the types array.
	 */
	public String getTypesStr(){
		String antw = "";
		if (_types != null){
			int z = _types.length - 1;			
			if (z >= 0){
				for (int y=0;y<z;y++){
					antw += _types[y] +":";
				}
				antw +=_types[z];	
			}
		}
		return antw;
	}
}
