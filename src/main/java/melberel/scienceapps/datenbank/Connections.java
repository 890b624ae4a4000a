/*
 * Describes the schema of the connection database: five table names, and for each table its column
 * names and matching SQL type strings. BuildThePack adds the tables, then the column rows, then
 * the type rows, each in the same order, so index i in each of the package's three arrays
 * describes the same table. Each type array starts with the integer primary key for id and fills
 * the rest with TEXT. Its length is the table's *_COLUMNS_COUNT plus one.
 */
package melberel.scienceapps.datenbank;

public class Connections
{
    /**
     * The counts leave out the id column. For example, servernames has four column names (id,
     * name, http, accessfile) and a count of 3.
     */
    public final static int SERVER_NAMES_COLUMNS_COUNT = 3;
    public final static int DB_NAMES_COLUMNS_COUNT = 2;
    public final static int DT_NAMES_COLUMNS_COUNT = 3;
    public final static int SENSOR_NAMES_COLUMNS_COUNT = 6;
    public final static int ACTUATOR_NAMES_COLUMNS_COUNT = 6;
    
    public final static String CONNECTION_DATABASE = "Connection.db";
    public final static int CONNECTION_VERSION = 45;
    public final static String SERVER_NAMES_DATATABLE = "servernames";
    public final static String DB_NAMES_DATATABLE = "dbnames";
    public final static String DT_NAMES_DATATABLE = "dtnames";
    public final static String SENSOR_NAMES_DATATABLE = "sensornames";
    public final static String ACTUATOR_NAMES_DATATABLE = "actuatornames";

    /**
     * The table, column and type calls follow the same sequence: servernames, dbnames, dtnames,
     * sensornames, actuatornames. Moving one call out of step pairs a table with another table's
     * columns or types.
     */
    public DatabasePackage BuildThePack()
    {
        DatabasePackage antw = new DatabasePackage();
        antw.setDatabase(CONNECTION_DATABASE);
        antw.setVersion(CONNECTION_VERSION);
        antw.addDataTable(SERVER_NAMES_DATATABLE);
        antw.addDataTable(DB_NAMES_DATATABLE);
        antw.addDataTable(DT_NAMES_DATATABLE);
        antw.addDataTable(SENSOR_NAMES_DATATABLE);
        antw.addDataTable(ACTUATOR_NAMES_DATATABLE);
        antw.addColumn(SetColumnsServernames());
        antw.addColumn(SetColumnsDatabases());
        antw.addColumn(SetColumnsDatatables());
        antw.addColumn(SetColumnsSensornames());
        antw.addColumn(SetColumnsActuatornames());
        antw.addType(SetTypenServernames());
        antw.addType(SetTypenDatabases());
        antw.addType(SetTypenDatatables());
        antw.addType(SetTypenSensornames());
        antw.addType(SetTypenActuatornames());
        return antw;
    }

    public static String[] SetColumnsActuatornames()
    {
        String[] rueck = new String[7];
        rueck[0] = "id";
        rueck[1] = "name";
        rueck[2] = "server";
        rueck[3] = "database";
        rueck[4] = "datatable";
        rueck[5] = "column";
        rueck[6] = "graphics";
        return rueck;
    }

    public static String[] SetTypenActuatornames()
    {
        // Seven slots, for id plus ACTUATOR_NAMES_COLUMNS_COUNT, which is 6. A count larger than
        // the array would make the loop below write past its end.
        String[] rueck = new String[7];
        rueck[0] = "INTEGER PRIMARY KEY NOT NULL";
        // Index i goes to slot i + 1, so i = 0 fills slot 1 and i = 5 fills slot 6, leaving slot 0
        // for the key type.
        for (int i = 0; i < ACTUATOR_NAMES_COLUMNS_COUNT; i++)
        {
            rueck[i + 1] = "TEXT";
        }
        return rueck;
    }

    public static String[] SetColumnsSensornames()
    {
        String[] rueck = new String[7];
        rueck[0] = "id";
        rueck[1] = "name";
        rueck[2] = "server";
        rueck[3] = "database";
        rueck[4] = "datatable";
        rueck[5] = "column";
        rueck[6] = "graphics";
        return rueck;
    }

    public static String[] SetTypenSensornames()
    {
        String[] rueck = new String[7];
        rueck[0] = "INTEGER PRIMARY KEY NOT NULL";
        for (int i = 0; i < SENSOR_NAMES_COLUMNS_COUNT; i++)
        {
            rueck[i + 1] = "TEXT";
        }
        return rueck;
    }

    public static String[] SetColumnsDatatables()
    {
        String[] rueck = new String[4];
        rueck[0] = "id";
        rueck[1] = "name";
        rueck[2] = "columns";
        rueck[3] = "types";
        return rueck;
    }

    public static String[] SetTypenDatatables()
    {
        // Four slots: id plus DT_NAMES_COLUMNS_COUNT = 3, lined up with id, name, columns and
        // types.
        String[] rueck = new String[4];
        rueck[0] = "INTEGER PRIMARY KEY NOT NULL";
        for (int i = 0; i < DT_NAMES_COLUMNS_COUNT; i++)
        {
            rueck[i + 1] = "TEXT";
        }
        return rueck;
    }

    public static String[] SetColumnsDatabases()
    {
        String[] rueck = new String[3];
        rueck[0] = "id";
        rueck[1] = "name";
        rueck[2] = "kind";
        return rueck;
    }

    public static String[] SetTypenDatabases()
    {
        // Three slots: id plus DB_NAMES_COLUMNS_COUNT = 2, lined up with id, name and kind.
        String[] rueck = new String[3];
        rueck[0] = "INTEGER PRIMARY KEY NOT NULL";
        for (int i = 0; i < DB_NAMES_COLUMNS_COUNT; i++)
        {
            rueck[i + 1] = "TEXT";
        }
        return rueck;
    }

    public static String[] SetColumnsServernames()
    {
        String[] rueck = new String[4];
        rueck[0] = "id";
        rueck[1] = "name";
        rueck[2] = "http";
        rueck[3] = "accessfile";
        return rueck;
    }

    public static String[] SetTypenServernames()
    {
        String[] rueck = new String[4];
        rueck[0] = "INTEGER PRIMARY KEY NOT NULL";
        for (int i = 0; i < SERVER_NAMES_COLUMNS_COUNT; i++)
        {
            rueck[i + 1] = "TEXT";
        }
        return rueck;
    }
}
