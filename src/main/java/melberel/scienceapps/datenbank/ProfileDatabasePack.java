/*
 * Builds the package for the profile database with a single table. Its column names and types come
 * from Account.SetSpalten and Account.SetTypen and are added in that order, after the table.
 */
package melberel.scienceapps.datenbank;

import melberel.scienceapps.tools.Account;

public class ProfileDatabasePack
{
    public final static String DATABASE_PROFILE = "profilesDB.db";
    public final static int DATABASE_PROFILE_VERSION = 6;
    public final static String DATATABLE_PROFILE = "ProfileData";
    public final static int DATABASE_PROFILE_COLUMNS = Account.COLUMNS;

    public DatabasePackage BuildThePack()
    {
        DatabasePackage antw = new DatabasePackage();
        antw.setDatabase(DATABASE_PROFILE);
        antw.setVersion(DATABASE_PROFILE_VERSION);
        antw.addDataTable(DATATABLE_PROFILE);
        antw.addColumn(Account.SetSpalten());
        antw.addType(Account.SetTypen());
        return antw;
    }
}
