/*
 * Wraps an SQLite database described by a DatabasePackage. The inner SQLiteOpenHelper builds
 * CREATE and DROP statements from the package's table, column and type arrays. It creates the
 * tables on first open. On a version change it reads every row, drops and recreates the tables and
 * replays the rows as INSERT statements. The constructor opens the helper, which is when onCreate
 * or onUpgrade run, and keeps the readable and writable handles in fields that later queries use.
 * Errors are mostly logged or shown through ErrorMessage, and the last message is kept for
 * getErrorMessage.
 */
package melberel.scienceapps.datenbank;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import melberel.scienceapps.connection.DatentabelleVerwalten;
import melberel.scienceapps.tools.ErrorMessage;

public class ScienceAppsSQLiteDatabaseInternal {

	private final Context myContext;
	private final String datenBank;
	private final CursorFactory myFactory;
	public static final String DATABASE_MONCON = "monitoringandcontrol.db";
	/**
	 * Helper that owns the connection; the constructor and checkDataTableExists obtain their
	 * helper-managed database through it.
	 */
	private final ScienceAppsDataBase dbKonstrukt;
	public String CreateTableQuery, WriteQuery, ReadQuery, UpdateQuery, DeleteTable;
	private DatabasePackage _my_dbPack;
	private ErrorMessage err=new ErrorMessage();
	/**
	 * Last error text, written by the catch blocks of getDBNames, onCreate, onUpgrade and the drop
	 * loop; null until one of them fires.
	 */
	private String _errormessage;
	private SQLiteDatabase theDBread;
	private SQLiteDatabase theDBwrite;
	/**
	 * Overwritten by every method that opens a database by file path.
	 */
	private String DB_PATH;
	/**
	 * Set to the number of names getDBNames finds when constructed, and overwritten by onUpgrade
	 * with the package's table count.
	 */
	private int realanz;

	public ScienceAppsSQLiteDatabaseInternal (Context _context, CursorFactory _factory, DatabasePackage dbPack) 
	{
		myContext=_context;
		myFactory=_factory;
		_my_dbPack = dbPack;
		datenBank=dbPack.getDatabase();
		dbKonstrukt=new ScienceAppsDataBase(myContext,myFactory, _my_dbPack);

		try
		{
			// The first open through the helper is what runs onCreate or onUpgrade. theDBread must
			// be assigned before getDatatablesCount, because getDBNames queries it.
			theDBread = dbKonstrukt.getReadableDatabase();
			theDBwrite = dbKonstrukt.getWritableDatabase();
			realanz = getDatatablesCount(dbPack.getDatabase());
		}catch (NullPointerException e) {
			if (!e.equals(null)) Log.e("OpenHelperNullPointerException","Nix da");
		}
		catch( SQLException e)
		{
			if (!e.equals(null)) Log.e("OpenHelperSQLException",String.valueOf(e.getMessage()));
			
		}
		catch(Exception e)
		{
			if (!e.equals(null)) Log.e("OpenHelperException",String.valueOf(e.getMessage()));
		}

	}


	/**
	 * Copies every row of the cursor into an array sized by getCount, one inner array per row with
	 * one value per entry of column_ids. Each value is read with the getter that matches the type
	 * at the same index in column_typs.
	 */
	public Object[][] LiesDatentabellenZeilen(Cursor _mycur, String[] column_ids, String[] column_typs)
	{
		int zaehl=_mycur.getCount();
		String[] dtyp = DatentabelleVerwalten.DatatypesArray;
		Object[][] rueck = new Object[zaehl][];
		zaehl = 0;
		int d;
		int cnt;
		int myInt;
		if (_mycur.moveToFirst())
		{
			do
			{
				cnt = column_ids.length;
				rueck[zaehl]=new Object[cnt];

					for (d=0; d < cnt;d++)
					{
						// A column new in this version has no old value; it is copied as NULL.
						if (_mycur.getColumnIndex(column_ids[d]) < 0) { rueck[zaehl][d] = null; continue; }
						// The type is matched by its position in
						// DatentabelleVerwalten.DatatypesArray; positions 0 and 2 are both read as
						// int.
						if (column_typs[d].equals(dtyp[0])) 
						{
							myInt = _mycur.getInt(_mycur.getColumnIndex(column_ids[d]));
							rueck[zaehl][d] = myInt;
						}
						else if (column_typs[d].equals(dtyp[1])) 
						{
							rueck[zaehl][d] = _mycur.getString(_mycur.getColumnIndex(column_ids[d]));
						}
						else if (column_typs[d].equals(dtyp[2])) 
						{
							rueck[zaehl][d] = _mycur.getInt(_mycur.getColumnIndex(column_ids[d]));
						}
						else if (column_typs[d].equals(dtyp[3])) 
						{
							rueck[zaehl][d] = _mycur.getFloat(_mycur.getColumnIndex(column_ids[d]));
						}
						else if (column_typs[d].equals(dtyp[4])) 
						{
							rueck[zaehl][d] = _mycur.getBlob(_mycur.getColumnIndex(column_ids[d]));
						}
						else if (column_typs[d].equals(dtyp[5])) 
						{
							// Boolean.valueOf yields true only for the text "true" in any letter
							// case; other text and null give false.
							rueck[zaehl][d] = Boolean.valueOf(_mycur.getString(_mycur.getColumnIndex(column_ids[d])));
						}
						else if (column_typs[d].equals(dtyp[6])) 
						{
							rueck[zaehl][d] = _mycur.getDouble(_mycur.getColumnIndex(column_ids[d]));
						}
						else if (column_typs[d].equals(dtyp[7])) 
						{
							// Text that is not a decimal byte value is copied as the text itself.
							String roh = _mycur.getString(_mycur.getColumnIndex(column_ids[d]));
							try { rueck[zaehl][d] = Byte.valueOf(roh); } catch (NumberFormatException nfe) { rueck[zaehl][d] = roh; }
						}
						else 
						{
							// A type not found in the first eight positions is stored as an empty
							// string.
							rueck[zaehl][d]="";
						}
					}
					zaehl++;
			}
			while(_mycur.moveToNext());
		}

		return rueck;
	}

	public int getCountRows(SQLiteDatabase db, String table){
		// queryNumEntries returns a long that is cast to int. For a missing table it throws, and
		// onUpgrade relies on the resulting "no such table" message.
		int wert = (int) DatabaseUtils.queryNumEntries(db, table);
		return wert;
	}

	public boolean checkDataBaseExists(String dataBase) {
		SQLiteDatabase checkDB = null;
		// The path is taken from the context's database location. Any failure to open read-only is
		// reported as false.
		DB_PATH = myContext.getDatabasePath(dataBase).getParent()+"/";
		String myPath = DB_PATH+dataBase;

		boolean antw;

		try {
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
			antw = true;

			if (checkDB != null) {
				checkDB.close();
			}
		}
		catch (NullPointerException e) 
		{
			antw = false;
		}
		catch(SQLiteException e) 
		{
			antw = false;
	        //database does't exist yet.

		}
		return antw;
	}

	/**
	 * Opens the file read-only by path. When openDb is set, it falls back to the helper's readable
	 * database if that open failed. It then looks the table up in sqlite_master.
	 */
	public boolean checkDataTableExists(String dbName, String tableName, boolean openDb){

		DB_PATH = myContext.getDatabasePath(dbName).getParent()+"/";
		String DB_FULL_PATH = DB_PATH + dbName;
		SQLiteDatabase mDatabase;
		try {
			mDatabase = SQLiteDatabase.openDatabase(DB_FULL_PATH, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			mDatabase = null;
		}
		// Remembers only the connection opened here, so the finally block closes it and never the
		// helper's database.
		final SQLiteDatabase eigeneDb = mDatabase;
		if (openDb) {
			if (mDatabase == null || !mDatabase.isOpen()) {
				mDatabase = dbKonstrukt.getReadableDatabase();
			}

			// The helper may hand back a writable database; it is closed and requested again from
			// the helper.
			if (!mDatabase.isReadOnly()) {
				mDatabase.close();
				mDatabase = dbKonstrukt.getReadableDatabase();
			}
		}

		if (mDatabase == null) return false;
		try {
			Cursor cursor = mDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { tableName });
			if(cursor!=null){
				if(cursor.getCount()>0){
					cursor.close();
					return true;
				}
				cursor.close();
			}
			return false;
		} finally {
			if (eigeneDb != null && eigeneDb.isOpen()) eigeneDb.close();
		}
	}
	/**
	 * 
	 * Method getErrorMessage()
	 * @return String with the current Errormessage
	 */
	public String getErrorMessage()
	{
		return _errormessage;
	}
	public boolean DeleteTable(String tableName)
	{
		// Runs on theDBwrite, so it needs a successful constructor or opendatabase; exceptions
		// from the query reach the caller.
		Cursor dropCursor = theDBwrite.rawQuery(DropTableString(tableName), null);
		int anzahl = dropCursor.getCount();
		dropCursor.close();
		if (anzahl>=0)
			return true;
		else return false;
	}
	/**
	 * Method getDBNames
	 * @return a String Array with the Names of all the SQLite tables which are used by the App
	 */
	public String[] getDBNames()
	{
		String[] result=new String[0];
		int i;
		try
		{
		  // innere Abfrage SQLmaster
				StringBuilder sb =new StringBuilder();
				// Lists tables and views of the main schema, leaving out internal sqlite_ names,
				// plus those of the temp schema, sorted by name.
				sb.append("SELECT name FROM sqlite_master ");
				sb.append("WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' ");
				sb.append("UNION ALL ");
				sb.append("SELECT name FROM sqlite_temp_master ");
				sb.append("WHERE type IN ('table','view') ");
				sb.append("ORDER BY 1");
				String abfrage=sb.toString();
  
				Cursor c =theDBread.rawQuery(abfrage, null);
				result = new String[c.getCount()];
				i=0;
				while (c.moveToNext()){
					result[i]=c.getString(c.getColumnIndex("name"));i++;
				}
				 c.close();
				 return result;
		}
		catch (NullPointerException e) 
		{
			   
					
		}
		catch(SQLiteException e) 
		{
			err.Log("SQL-Error: "+e.getMessage());
			err.FehlerMeldung("SQL-Error: "+e.getMessage(), this.myContext);
			_errormessage=e.getMessage();
		}
		return result;
	}
	/**
	 * Method getDatatablesCount(String database)
	 * @param database
	 * @return the count of tables which are part of the Database
	 */
	public int getDatatablesCount(String database)
	{
        // The count comes from theDBread whatever database is named. Views and temp tables are
        // included; sqlite_ internal names are not.
        String [] list = getDBNames();
		
		return list.length;
	}
	
	private String DropTableString(String _table)
	{
		return "DROP TABLE IF EXISTS "+_table;
	}
	/**
	 * Open helper whose name and version come from the DatabasePackage. It prepares one CREATE and
	 * one DROP statement per package table before any open.
	 */
	public class ScienceAppsDataBase extends SQLiteOpenHelper
	{
		private final String[] CreateAnweisungen; // SQL Create Objekt!
		private final String[] DropAnweisung; // SQL Drop Objekt!!!
		private boolean hascopied = false;
		
		public ScienceAppsDataBase (Context context, CursorFactory factory, DatabasePackage dbPack)
	{
		super(context, dbPack.getDatabase(), factory, dbPack.getVersion());
		
		int anz=dbPack.getDataTablesCount();
		CreateAnweisungen = new String [anz];
		DropAnweisung = new String [anz];
	
		// If building a table's statements throws, that entry stays null, and onCreate's
		// null-pointer catch later skips that table.
		for (int k=0; k <  anz; k++)
		{
			try
			{
				CreateAnweisungen[k]=CreateTableString(dbPack.getDataTables()[k], 
									dbPack.getColumns()[k], 
									dbPack.getTypes()[k]);
				DropAnweisung[k]=DropTableString(dbPack.getDataTables()[k]);

			}
			catch (Exception e) 
			{
				Log.w("DatabaseInternal", "ScienceAppsDataBase SQLiteOpenHelper: ", e);
			}
		}
	}
		
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			err.Log("Versuche Datentabellen in der Datenbank "+db.getPath().split("/databases/")[1]+" zu kreieren");
			try
			{
				int n;
				int count = _my_dbPack.getDataTablesCount();
	
				// Each table is created on its own: an SQLiteException is shown and logged, and
				// the loop goes on with the next table.
				for(n=0; n < count; n++)
				{
					try
					{
						err.Log("Datentabelle: "+CreateAnweisungen[n].split("CREATE TABLE ")[1]);
						db.execSQL(CreateAnweisungen[n]);
						err.Log("erfolgreich kreiert:");
					}catch (NullPointerException e) {}
					catch (SQLiteException e) 
					{
						_errormessage=e.getMessage();
						err.FehlerMeldung(_errormessage, myContext);
						err.Log("can't create datatable: "+ e.getMessage());
					}
				}
				
			}
			catch (NullPointerException e) 
			{
				   
						
			}
			catch(Exception e) 
			{
				err.FehlerMeldung(_errormessage, myContext);
				err.Log(e.getMessage());
				_errormessage=e.getMessage();
			}
		}

		@Override
		/**
		 * 
		 * Method onUpgrade
		 * the SQLite-DB is already created
		 * but the structure has to be changed:
		 * 1) copy all Data out of the existing datatables to new objects
		 * 2) delete all the existing tables
		 * 3) create new tables because of the changed structure
		 * 4) backup the data into the new tables
		 * @param datenbank
		 * @param oldversion
		 * @param newversion
		 */
		public void onUpgrade(SQLiteDatabase datenbank, int oldversion, int newversion)
		{
			
			// Works in two phases: first every row of every package table is turned into an INSERT
			// string, then, only if copying succeeded, the tables are dropped, recreated and
			// refilled.
			String[] dts = _my_dbPack.getDataTables();
			realanz = dts.length;
			int[] counters = new int[realanz];
			String[][] columns = _my_dbPack.getColumns();
			String[][] types = _my_dbPack.getTypes();
			
			Object[][][] values = new Object[realanz][][];
			
			String[][] Einfuegen = new String[realanz][];
			hascopied=true;
			Cursor cursor = null;
			
			for(int t=0; t <realanz; t++)
			{
				try
				{
				// For a table that does not exist yet, this throws SQLiteException with "no such
				// table". The outer catch then leaves hascopied set.
				int dim = getCountRows(datenbank, dts[t]);
				if (dim > 0) 
				{
					values[t]= new Object[dim][];
					
					try
					{
						cursor = datenbank.rawQuery("SELECT * FROM "+dts[t]+";", null);
						if (cursor!=null) 
						{

							// Rows are read with the new version's column list, so a column
							// missing from the old table comes back as null.
							values[t] = LiesDatentabellenZeilen(cursor, columns[t], types[t]);
							

							counters[t] = getCountRows(datenbank, dts[t]);
							Einfuegen[t] = new String[counters[t]];

							for(int f = 0; f < counters[t]; f++)
							{
								// Example: table t with columns [id, a, b] and row [1, "x", null]
								// gives INSERT INTO t(a, b) VALUES('x', NULL); the first column is
								// left out.
								Einfuegen[t][f] = EnterTableString( dts[t], columns[t], types[t], values[t][f]);
							}
							cursor.close();
						}
					}
					catch (NullPointerException e) {}
					catch (SQLiteException e) 
					{
						err.FehlerMeldung("SQLite-Error in onUpgrade: "+e.getMessage(), myContext);
						_errormessage=e.getMessage();
						if (e.getMessage().contains("no such table")) hascopied=hascopied;
						else hascopied=false;
					}
					finally
					{
						if (cursor != null) { cursor.close(); cursor = null; }
					}
					
				}
			} catch (NullPointerException e) {} 
			catch (Exception e) 
			{
				err.Log("Copying database failed: "+e.getMessage());
				_errormessage=e.getMessage();
				if (!(e instanceof SQLiteException) || e.getMessage() == null || !e.getMessage().contains("no such table")) hascopied=false;
			}
			}
			// Existing tables are dropped only if every copy step either succeeded or failed with
			// "no such table". Any other error clears hascopied, and the old tables and
			// their data stay as they are.
			if (hascopied)
			{
				
				int f,b;
				int n;
				int count = _my_dbPack.getDataTablesCount();
				// The first failing DROP ends the loop, so later tables keep their old definition.
				for(n=0; n < count; n++)
				{
					try
					{
						datenbank.execSQL(DropAnweisung[n]);
					}catch (NullPointerException e) {
						break;
					}
					catch (Exception e) 
					{
						err.Log("Error: "+e.getMessage());
						err.FehlerMeldung("Error: "+e.getMessage(), myContext);
						_errormessage=e.getMessage();
						break;
					}
				}
				// Recreates all tables. A table that was not dropped fails its CREATE, and
				// onCreate catches that per table.
				onCreate(datenbank);

				for (b = 0; b < realanz; b++)
				{
					if  (counters[b] > 0)
					{
						for (f = 0; f < counters[b]; f++)
						{
							// Inserts are not wrapped in a try, so an SQL error here propagates
							// out of onUpgrade.
							datenbank.execSQL(Einfuegen[b][f]) ;
						}
					}
				}
			
			}
		}

	}
	
	/**
	 * Combines EntrySpalten and EntryWerte; both skip index 0, so column names and values stay
	 * aligned from index 1 on.
	 */
	public String EnterTableString(String dataTable,  String[] cols, String[] types, Object[] valuess)
	{
		String sqlBefehl="";
		String _spaltenSQL= EntrySpalten(cols);
	    String werteSQL=EntryWerte(valuess);
	    sqlBefehl="INSERT INTO "+dataTable+"("+_spaltenSQL+") VALUES("+werteSQL+");" ;
		return sqlBefehl;
	}

	public String EntrySpalten(String[] _spalten)
	{
		int n;
		String spaltenSQL="";
		// Starts at 1, leaving the first column out. For example [id, a, b] gives "a, b", and a
		// one-element array gives "".
		for ( n=1; n < _spalten.length; n++)
		{
			if (n == _spalten.length-1) 
			{
				spaltenSQL+=_spalten[n];
			}
			else 
			{
				spaltenSQL+=_spalten[n]+", ";
			}
		}
		return spaltenSQL;
	}
	
	public String EntryWerte(Object[]entry)
	{
		int p;
		int anz;
		String werteSQL="";
		anz= entry.length; 
		
		// Starts at 1 to pair with EntrySpalten. For example [1, "x", 2.5] gives 'x', '2.5'.
		for ( p=1; p < anz; p++)
		{
			if (p == anz-1) 
			{
				// Every value except null and byte arrays goes through String.valueOf and is then
				// quoted, so numbers are inserted as text literals. For example 5 becomes '5', while
				// a null element becomes NULL and a byte array a blob literal.
				werteSQL+=sqlWert(entry[p]);
			}
			else 
			{
				werteSQL+=sqlWert(entry[p])+", ";
				
			}
		}

		return werteSQL;
	}

	private String sqlWert(Object wert)
	{
		if (wert == null) return "NULL";
		// A byte array becomes a hex blob literal with lowercase digits, high nibble first. For
		// example the bytes 1 and -1 give X'01ff'.
		if (wert instanceof byte[])
		{
			StringBuilder sb = new StringBuilder("X'");
			for (byte b : (byte[]) wert)
			{
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.append("'").toString();
		}
		// sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so
		// don't becomes 'don''t'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(wert));
	}
	/**
	 * 
	 * Method CreateTableString creates an SQL statement for initialize a datatable for this appliation
	 * @param newTable is the name of the new table to be created
	 * @param cols contains the column names 
	 * @param types contains the column datatypes
	 * @return a String that is an SQL statement which can be executed with an SQLite method
	 */
	public String CreateTableString(String newTable, String[] cols, String[] types)
	{
		String createString="";
		int anz=cols.length;
		String vorString;
		
		// Builds the column list from the last column backwards. For example cols [id, name] and
		// types [INTEGER, TEXT] give CREATE TABLE t ( id INTEGER , name TEXT ).
		while(anz-- > 0)
		{
			vorString=cols[anz]+" "+types[anz];
			if (anz > 0) 
			{
				createString=", "+vorString+createString;
			}
			else 
			{
				createString=vorString+" "+createString;
			}
		}
		// With no columns the result is an empty string instead of a statement.
		if (cols.length>0) createString="CREATE TABLE "+newTable+" ( "+createString+" )"; else createString = "";
		return createString;
	}
	
	/**
	 * SQLite-Datensätze aus Datentabelle dataTable auslesen
	 * @param dataTable ist Tabellenname
	 * @return SQL-Business-String
	 */
	public String SQLiteReadAll(String dataTable)
	{
		String Abfrage="SELECT * FROM "+dataTable;
		return Abfrage;
	}
	
	public String getDatatablesCountSQLstring(String database)
	{
		// The argument is placed after FROM. The count leaves out android_metadata and
		// sqlite_sequence.
		return "SELECT count(*) FROM "+database+" WHERE type = 'table' AND name != 'android_metadata' AND name != 'sqlite_sequence';";
		
	}

	public String getColsString(String [] cols)
	{
		String vorString, createString;
		createString="";
		int anz=cols.length;

		// Joins from the end backwards. For example [a, b, c] gives "a, b, c", and an empty array
		// gives "".
		while(anz-- > 0)
		{
			vorString=cols[anz];
			if (anz > 0) 
			{
				createString=", "+vorString+createString;
			}
			else 
			{
				createString=vorString+createString;
			}
		}
		
		return createString;
	}
	
	/**
	 * Same column definitions as inside CreateTableString, without the CREATE TABLE wrapper. For
	 * example [id] and [INTEGER] give "id INTEGER ".
	 */
	public String getColsTypesString(String [] cols, String [] types)
	{
		String vorString, createString;
			createString="";
			int anz=cols.length;
	
			while(anz-- > 0)
			{
				vorString=cols[anz]+" "+types[anz];
				if (anz > 0) 
				{
					createString=", "+vorString+createString;
				}
				else 
				{
					createString=vorString+" "+createString;
				}
			}
		
			return createString;
	}
	
	public String [][] ServerEintraegeLesen(Cursor _mycur, int max, String[] columns)
	{
		int col_count = columns.length;
		int zaehl=0;
		int i;
		// max must be at least the cursor's row count; rows not filled stay null.
		String[][] rueck=new String[max][];
		
		if (_mycur.moveToFirst())
		{
			do
			{
				rueck[zaehl]=new String[col_count];
				// Index 0 always comes from the column named "id", whatever columns[0] holds. All
				// values are read as int and stored as decimal text.
				rueck[zaehl][0]=Integer.toString(_mycur.getInt(_mycur.getColumnIndex("id")));
					for (i=1; i < col_count;i++)
					{
						rueck[zaehl][i]=Integer.toString(_mycur.getInt(_mycur.getColumnIndex(columns[i])));
					}
					zaehl++;
			}
			while(_mycur.moveToNext());
		}
		return rueck;
	}


    public SQLiteDatabase getReadable() throws SQLException
{
    // Returns the handle kept since construction without reopening it, so after closeReadable it
    // is the closed handle.
    SQLiteDatabase db = theDBread;
    return db;	
}

    public void closeReadable()
    {
    	if (theDBread != null)
    		theDBread.close();
    }

    public SQLiteDatabase getWritable() throws SQLException
    {
        SQLiteDatabase db = theDBwrite;
        return db;
    }

    public void closeWritable()
    {
    	if (theDBwrite != null)
    		theDBwrite.close();
    }

    public void close() 
	{
		// Closes the helper, which closes the database it opened.
		dbKonstrukt.close();
	}

	public void opendatabase()  throws SQLException
	{
	       //Open the database
		 DB_PATH = myContext.getDatabasePath(datenBank).getParent()+"/";
	     String myPath = DB_PATH + datenBank;
	     // Replaces theDBwrite with a connection opened directly by path. It bypasses the helper,
	     // so no onCreate or onUpgrade run. A missing file makes openDatabase throw.
	     theDBwrite = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
	
}
