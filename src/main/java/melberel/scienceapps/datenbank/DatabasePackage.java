/*
 * Collects the description of one database: its name and version, its table names, and for each
 * table a row of column names and a row of type strings. Each add method grows its array by
 * copying into a new array one element longer. _datatables, _columns and _types stay parallel only
 * if callers add a table, its columns and its types in the same order. removeDataTable drops the
 * same index from all three, and getColumnsCount relies on that pairing.
 */
package melberel.scienceapps.datenbank;

public class DatabasePackage
{
    private String _database_name;
    /**
     * Row i holds the types of _datatables[i], in the same order as row i of _columns.
     */
    private String[][] _types;
    private String[][] _columns;
    private String[] _datatables;
    private int _version;

    public void setDatabase(String db_name)
    {
        _database_name = db_name;
    }

    public void setVersion(int version)
    {
        _version = version;
    }

    public String[] getDataTables()
    {
        return _datatables;
    }

    public String getDatabase()
    {
        return _database_name;
    }

    public int getVersion()
    {
        return _version;
    }

    public String[][] getColumns()
    {
        return _columns;
    }

    public String[][] getTypes()
    {
        return _types;
    }

    /**
     * A null row is rejected with false. Otherwise the existing rows are copied element by element
     * into new inner arrays, and the given array is appended as the last row, stored as passed.
     */
    public boolean addColumn(String[] column)
    {
        boolean antw = false;
        if (column != null)
        {
            if (_columns != null)
            {
                int zaehler = _columns.length;
                String[][] platzhalter = new String[zaehler + 1][];
                for (int i = 0; i < zaehler; i++)
                {
                    int counter = _columns[i].length;
                    platzhalter[i] = new String[counter];
                    for (int m = 0; m < counter; m++)
                    {
                        platzhalter[i][m] = _columns[i][m];
                    }
                }
                platzhalter[zaehler] = column;
                _columns = platzhalter;
                antw = true;
            } else
            {
                _columns = new String[1][];
                _columns[0] = column;
                antw = true;
            }
        }
        return antw;
    }

    /**
     * Works like addColumn, except that any null entry in an earlier row becomes an empty string
     * while it is copied. The newest row is stored as passed, so its nulls are replaced only once
     * another row is added. For example, adding {"INTEGER PRIMARY KEY NOT NULL", null} and then a
     * second row leaves the first as {"INTEGER PRIMARY KEY NOT NULL", ""}.
     */
    public boolean addType(String[] types)
    {
        boolean antw = false;
        if (types != null)
        {
            if (_types != null)
            {
                int zaehler = _types.length;
                String[][] platzhalter = new String[zaehler + 1][];
                for (int i = 0; i < zaehler; i++)
                {
                    int counter = _types[i].length;
                    platzhalter[i] = new String[counter];
                    for (int m = 0; m < counter; m++)
                    {
                        if (_types[i][m] == null)
                        {
                            platzhalter[i][m] = "";
                        } else
                        {
                            platzhalter[i][m] = _types[i][m];
                        }
                    }
                }
                platzhalter[zaehler] = types;
                for (int n = 0; n < zaehler && n < types.length; n++)
                {
                    platzhalter[zaehler][n] = types[n];
                }
                _types = platzhalter;
                antw = true;
            } else
            {
                _types = new String[1][];
                _types[0] = types;
                antw = true;
            }
        }
        return antw;
    }

    /**
     * Null and empty names are rejected with false; a duplicate name is appended again.
     */
    public boolean addDataTable(String datatable)
    {
        boolean antw = false;
        if (datatable != null && !datatable.equals(""))
        {
            if (_datatables != null)
            {
                int zaehler = _datatables.length;
                String[] platzhalter = new String[zaehler + 1];
                for (int i = 0; i < zaehler; i++)
                {
                    platzhalter[i] = _datatables[i];
                }
                platzhalter[zaehler] = datatable;
                _datatables = platzhalter;
                antw = true;
            } else
            {
                _datatables = new String[1];
                _datatables[0] = datatable;
                antw = true;
            }
        }
        return antw;
    }

    /**
     * Removes the first table of that name together with its _columns and _types rows, so the
     * three arrays stay parallel.
     */
    public boolean removeDataTable(String datatable)
    {
        boolean antw = false;
        if (datatable != null && !datatable.equals(""))
        {
            if (_datatables != null)
            {
                int zaehler = _datatables.length;
                // With a single table the array is cleared when the name matches.
                if (zaehler >= 2)
                {
                    String[] platzhalter = new String[zaehler - 1];
                    int counter = 0;
                    int removed = -1;
                    for (int i = 0; i < zaehler; i++)
                    {
                        // An entry is kept when its name differs, or when an earlier match was
                        // already skipped, which makes counter fall behind i. Only the first match
                        // is dropped. For tables [a, b, a] and name a, i = 0 is skipped with
                        // removed = 0, then b and the second a are kept, giving [b, a].
                        if (!_datatables[i].equals(datatable) || counter < i)
                        {
                            // a missing table leaves one entry too many for the smaller array
                            if (counter < zaehler - 1)
                            {
                                platzhalter[counter] = _datatables[i];
                            }
                            counter++;
                        } else
                        {
                            removed = i;
                        }
                    }
                    // When no name matched, counter equals zaehler and nothing changes, so the
                    // method returns false.
                    if (counter != zaehler)
                    {
                        _datatables = platzhalter;
                        _columns = withoutRow(_columns, removed);
                        _types = withoutRow(_types, removed);
                        antw = true;
                    }
                } else if (_datatables[0].equals(datatable))
                {
                    _datatables = null;
                    _columns = null;
                    _types = null;
                    antw = true;
                }
            }
        }
        return antw;
    }

    /**
     * The rows without the one at index row; rows too short to hold it are returned unchanged.
     */
    private static String[][] withoutRow(String[][] rows, int row)
    {
        if (rows == null || row < 0 || row >= rows.length)
        {
            return rows;
        }
        // For five rows and row = 2, rows 0 and 1 keep their places and rows 3 and 4 move down to
        // 2 and 3.
        String[][] rest = new String[rows.length - 1][];
        System.arraycopy(rows, 0, rest, 0, row);
        System.arraycopy(rows, row + 1, rest, row, rows.length - row - 1);
        return rest;
    }
    /**
     * Reads _datatables directly, so calling this before any table is added throws
     * NullPointerException.
     */
    public int getDataTablesCount()
    {
        return _datatables.length;
    }

    /**
     * Gives the length of the column row of the first table with that name, counting the id
     * column, or 0 when no table matches. For the servernames table built by Connections this is
     * 4.
     */
    public int getColumnsCount(String datatable)
    {
        int antw = 0;
        int may = getDataTablesCount();
        for (int i = 0; i < may; i++)
        {
            if (_datatables[i].equals(datatable))
            {
                antw = _columns[i].length;
                break;
            }
        }
        return antw;
    }
}
