/*
 * Screen for registering actuators: the user types a server address, picks a database, data table
 * and column from spinners filled from that address, picks an icon and types a name, and the pair
 * is stored as a row of the local SQLite table actuatornames. Each form listener writes its part
 * into the shared draft `_actuator` and sets one of five selection flags, and UpdateAddEnabled
 * enables the add button only when all flags are set and the name passes CheckActuatorTitle.
 * Pressing add runs an INSERT, then UpdateEntries, which re-reads the table and rebuilds the list.
 * Focus and touch events on the list delete rows whose entry reports getCanDelete().
 */
package melberel.scienceapps.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import melberel.scienceapps.datenbank.Connections;
import melberel.scienceapps.datenbank.DatabasePackage;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.ErrorMessage;
import melberel.scienceapps.tools.Graphics;
import melberel.scienceapps.tools.GraphicsAdapter;
import melberel.scienceapps.tools.GraphicsElement;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Full-screen activity holding the form state, the cached rows of actuatornames and the helpers
 * that build the INSERT and DELETE statements for that table.
 */
public class ActuatorenVerwaltenSimple extends Activity {

    private ImageButton _back_button;
    private Spinner _db_spinner, _dt_spinner, _column_spinner, _graphics_spinner;
    private EditText _server_, _actuator_name;
    private Button _add_actuator;
    private ImageView _info_server, _info_db, _info_dt, _info_col, _info_graphics, _info_actuator;
    /**
     * One flag per form part; each is set by its listener and cleared when that part loses its
     * selection, and together they gate the add button.
     */
    private boolean _server_selected, _db_selected, _dt_selected, _column_selected, _graphics_selected;
    private ListView _actuator_list;
    private ActuatorAdapter _actuatoren_adapter;
    private DatabasePackage _the_dbPack;
    /**
     * Draft that the form listeners fill field by field; SaveActuator inserts exactly this object,
     * so it must exist before any listener fires.
     */
    private Actuator _actuator;
    /**
     * Rows last read from actuatornames; it starts as an empty array so the length loops in
     * ActuatorExists, sollAendern and UpdateEntries work before the first read.
     */
    private Actuator[] _actuator_eintraege = new Actuator[0];
    /**
     * Row count from the last read that returned rows; it decides whether ActuatorenListeErneuern
     * rebuilds the list view.
     */
    private int _actuatorCount;
    /**
     * List copy of the non-null cached rows given to the adapter; UpdateEntries indexes it in step
     * with `_actuator_eintraege`.
     */
    private ArrayList<Actuator> _zeilen;
    private ScienceAppsSQLiteDatabaseInternal actuatorlistDBKonstruktor;
    private ErrorMessage f = new ErrorMessage();

    /**
     * Last server address accepted because it contains ".php"; the database listener reloads data
     * tables from it.
     */
    private String _url = "";

    @Override
    public void onCreate(Bundle _bund) {
        super.onCreate(_bund);
        // Window features have to be requested before setContentView, so the no-title and
        // full-screen setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.actuatoren_verwalten_simple);

        // The package built here is passed to every ScienceAppsSQLiteDatabaseInternal this screen
        // opens.
        Connections connections = new Connections();
        _the_dbPack = connections.BuildThePack();
        _actuator = new Actuator(this);

        // The views must be bound before LeseDaten, because LeseGrafiken sets the adapter of
        // `_graphics_spinner` and the list refresh uses `_actuator_list`.
        InitializeButtons();
        LeseDaten();
        UpdateAddEnabled(); //at the start is "add actuator" disabled
        BackButtonInitialisieren();
    }

    /**
     * Wires the back image button to finish this activity.
     */
    private void BackButtonInitialisieren() {
        final ActuatorenVerwaltenSimple simple = this;
        _back_button = (ImageButton) findViewById(R.id.imageButtonBack);
        _back_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) simple).finish();
            }
        });
    }

    /**
     * The add button is enabled only when server, database, data table, column and icon have all
     * been chosen and the typed name is valid and not yet stored.
     */
    public void UpdateAddEnabled() {
        if (_server_selected && _db_selected && _dt_selected && _column_selected && _graphics_selected && CheckActuatorTitle())
            _add_actuator.setEnabled(true);
        else
            _add_actuator.setEnabled(false);
    }

    /**
     * A name counts as valid when it has at least two characters and ActuatorExists reports no
     * stored row with it; for example "A" is rejected and "AB" is accepted if no cached row is
     * named "AB".
     */
    public boolean CheckActuatorTitle() {
        boolean ret = false;
        if (_actuator_name != null && _actuator_name.getText() != null) {
            String sn = _actuator_name.getText().toString();
            // An empty name is also rejected because ActuatorExists returns true for empty text.
            if (sn != null && !sn.equals("") && sn.length() > 1 && !ActuatorExists()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Loads database names and then data tables for the given address; the second step reads the
     * database spinner's selection, so it follows the first.
     */
    public void LeseDatenURL(String url) {
        LeseDbNamenURL(url);
        LeseDtEintraegeURL(url);
    }

    public void LeseDaten() {
        LeseGrafiken();
        ActuatorenListeErneuern();
    }

    private void LeseServerNamen() {
    }

    /**
     * Hands the address and the database spinner to DatenbankVerwaltenVirtuals, which loads the
     * database names into that spinner.
     */
    private void LeseDbNamenURL(String url) {
        DatenbankVerwaltenVirtuals dbv = new DatenbankVerwaltenVirtuals(this);
        dbv.LoadDbAdapter(url, _db_spinner);
    }

    private void LeseDbNamen() {
        DatenbankVerwaltenVirtuals dbv = new DatenbankVerwaltenVirtuals(this);
        _db_spinner.setAdapter(dbv.getDbAdapter());
    }

    /**
     * Loads the data tables of the currently selected database from the given address into the
     * data table spinner.
     */
    private void LeseDtEintraegeURL(String url) {
        String datenbank = "";
        // With an empty database spinner the database name stays "", and that empty name is passed
        // on.
        if (_db_spinner != null && _db_spinner.getCount() > 0)
            datenbank = _db_spinner.getSelectedItem().toString();

        DatentabelleVerwaltenVirtuals dtv = new DatentabelleVerwaltenVirtuals(this, datenbank);
        dtv.LoadDt(url, _dt_spinner);
    }

    private void LeseDtEintraege() {
        String datenbank = "";
        if (_db_spinner != null && _db_spinner.getCount() > 0)
            datenbank = _db_spinner.getSelectedItem().toString();

        DatentabelleVerwaltenVirtuals dtv = new DatentabelleVerwaltenVirtuals(this, datenbank);
        _dt_spinner.setAdapter(dtv.getDtAdapter());
    }

    /**
     * Fills the icon spinner with the elements from Graphics through a GraphicsAdapter.
     */
    private void LeseGrafiken() {
        GraphicsElement[] SpinnerArray = new GraphicsElement[0];
        Graphics myGraphics = new Graphics(this);
        SpinnerArray = myGraphics.getGraphicsArrayAdapter();
        GraphicsAdapter myAdapter = new GraphicsAdapter(this, R.layout.graphics_element, SpinnerArray);
        // The closed spinner and its dropdown use different row layouts.
        myAdapter.setDropDownViewResource(R.layout.graphics_spinner_row);
        _graphics_spinner.setAdapter(myAdapter);
    }

    public void SaveActuator() {
        ActuatorEintragen();
    }

    /**
     * Re-reads the table and rebuilds the list view only when `_actuatorCount` is above zero.
     */
    private void ActuatorenListeErneuern() {
        LeseActuatorenListe();
        if (_actuatorCount > 0)
            UpdateListView();
    }

    /**
     * Reads every row of actuatornames into `_actuator_eintraege` through a fresh database helper,
     * then closes the helper.
     */
    private void LeseActuatorenListe() {
        actuatorlistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(this, null, _the_dbPack);
        try {
            // If the query returns no rows, neither `_actuator_eintraege` nor `_actuatorCount` is
            // changed, so both keep their earlier values.
            Cursor _cur = actuatorlistDBKonstruktor.getWritable().rawQuery("SELECT * FROM actuatornames;", null);
            // A NullPointerException from a missing database is ignored, while an SQLiteException
            // is shown to the user through FehlerMeldung.
            if (_cur.getCount() > 0) {
                _actuator_eintraege = ActuatorEintraegeLesen(_cur);
            }
            _cur.close();
        } catch (NullPointerException e) {
        } catch (SQLiteException e) {
            f.FehlerMeldung(String.valueOf(e.getMessage()), this);
        }
        // The helper is closed on all paths that reach here, including after a caught exception.
        actuatorlistDBKonstruktor.closeReadable();
        actuatorlistDBKonstruktor.closeWritable();
        actuatorlistDBKonstruktor.close();
    }

    /**
     * Turns each cursor row into an Actuator, reading id, name, server, database, datatable,
     * column and graphics by column name, and stores the number of rows read in `_actuatorCount`.
     */
    public Actuator[] ActuatorEintraegeLesen(Cursor _mycur) {
        int zaehl = _mycur.getCount();
        // The array is sized from the cursor count, so a cursor with three rows gives an array of
        // three entries with no null slots once the loop has run.
        Actuator rueck[] = new Actuator[zaehl];
        zaehl = 0;
        // moveToFirst returns false for an empty cursor, leaving the array empty and the count
        // zero.
        if (_mycur.moveToFirst()) {
            do {
                rueck[zaehl] = new Actuator(this);
                rueck[zaehl].setId(_mycur.getInt(_mycur.getColumnIndex("id")));
                rueck[zaehl].setName(_mycur.getString(_mycur.getColumnIndex("name")));
                rueck[zaehl].setServerName(_mycur.getString(_mycur.getColumnIndex("server")));
                rueck[zaehl].setDatabaseName(_mycur.getString(_mycur.getColumnIndex("database")));
                rueck[zaehl].setDatatableName(_mycur.getString(_mycur.getColumnIndex("datatable")));
                rueck[zaehl].setColumnName(_mycur.getString(_mycur.getColumnIndex("column")));
                rueck[zaehl].setGraphics(_mycur.getInt(_mycur.getColumnIndex("graphics")));
                zaehl++;
            } while (_mycur.moveToNext());
        }
        // Side effect that ActuatorenListeErneuern relies on to decide whether to redraw.
        _actuatorCount = zaehl;
        return rueck;
    }

    /**
     * Removes the first row in list order whose entry reports getCanDelete(): it deletes the row
     * from the database, drops it from `_zeilen`, compacts the cached array and then re-reads the
     * table.
     */
    public void UpdateEntries() {
        // This is the same array object, not a copy, so setting a slot to null here also changes
        // `_actuator_eintraege` until it is replaced below.
        Actuator ersatz[] = _actuator_eintraege;
        int zaehler, anz;
        anz = _actuator_eintraege.length;
        zaehler = anz;
        for (int i = 0; i < anz; i++) {
            // The loop indexes `_zeilen` up to the array length, so `_zeilen` must have been built
            // by UpdateListView from the current array and hold the same entries in the same
            // order.
            if (_zeilen.get(i).getCanDelete()) {
                ActuatorEntfernen(_zeilen.get(i));
                // The break means one marked row is handled per call; further marked rows are
                // handled by later focus or touch events.
                _zeilen.remove(i);
                ersatz[i] = null;
                zaehler--;
                break;
            }
        }
        // Compaction example: four cached rows with the second marked give zaehler 3, and the new
        // array holds the old entries 0, 2 and 3 in that order.
        Actuator my_ersatz[] = new Actuator[zaehler];
        int counter = 0;
        for (int j = 0; j < anz; j++) {
            if (ersatz[j] != null)
                my_ersatz[counter++] = ersatz[j];
        }
        _actuator_eintraege = my_ersatz;

        // The re-read replaces the compacted array when the table still has rows, so the database
        // stays the source of the list.
        ActuatorenListeErneuern();
    }

    /**
     * Reports whether the typed name matches the name of any cached row, comparing
     * case-sensitively.
     */
    public boolean ActuatorExists() {
        // The default is true, so a missing field or empty text counts as an existing name and
        // keeps the add button disabled.
        boolean ret = true;
        if (_actuator_name != null && _actuator_name.getText() != null && _actuator_name.getText().toString() != null) {
            String zuPruefen = _actuator_name.getText().toString();
            if (!zuPruefen.equals("")) {
                ret = false;
                if (_actuator_eintraege != null) {
                    for (int x = 0; x < _actuator_eintraege.length; x++) {
                        // The scan stops at the first null slot, and entries after it are not
                        // compared.
                        if (_actuator_eintraege[x] == null)
                            break;
                        if (zuPruefen.equals(_actuator_eintraege[x].getName())) {
                            ret = true;
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Inserts the draft `_actuator` into actuatornames and shows the outcome to the user; it
     * returns true when the statement ran on an open database.
     */
    private boolean ActuatorEintragen() {
        boolean antw = false;
        Cursor _cur = null;
        try {
            actuatorlistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(this, null, _the_dbPack);
            // The statement runs only on an open writable database; otherwise the user sees a
            // message and nothing is written.
            if (actuatorlistDBKonstruktor.getWritable() != null && actuatorlistDBKonstruktor.getWritable().isOpen()) {
                _cur = actuatorlistDBKonstruktor.getWritable().rawQuery(ActuatorEntrySQL(_actuator), null);
                // getCount never returns a negative number, so any statement that runs without an
                // exception is reported as registered.
                if (_cur.getCount() >= 0) {
                    antw = true;
                    f.FehlerMeldung("actuator " + _actuator.getName() + " registered: " + Boolean.toString(true), this);
                } else {
                    antw = false;
                    f.FehlerMeldung("actuator " + _actuator.getName() + " registered: " + Boolean.toString(false)
                            + " because --> " + actuatorlistDBKonstruktor.getErrorMessage(), this);
                }
                // On the open-database path the helper is closed here; the finally block covers the other paths.
                _cur.close();
                actuatorlistDBKonstruktor.closeWritable();
                actuatorlistDBKonstruktor.closeReadable();
                actuatorlistDBKonstruktor.close();
            } else {
                f.FehlerMeldung("database is not open or null", this);
            }
        } catch (NullPointerException e) {
        } catch (SQLiteException ex) {
            f.FehlerMeldung(ex.getMessage().toString(), this);
        } finally {
            if (_cur != null && !_cur.isClosed())
                _cur.close();
            if (actuatorlistDBKonstruktor != null)
                actuatorlistDBKonstruktor.close();
        }
        return antw;
    }

    /**
     * Deletes the row whose id matches the given actuator; it returns true only when the statement
     * ran without a NullPointerException or SQLiteException, and either exception is ignored
     * without a message.
     */
    public boolean ActuatorEntfernen(Actuator ActuatorName) {
        boolean analyseok = false;
        try {
            actuatorlistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(this, null, _the_dbPack);
            actuatorlistDBKonstruktor.getWritable();
            // execSQL is used because DELETE returns no rows; the id comes from the row read
            // earlier by ActuatorEintraegeLesen.
            actuatorlistDBKonstruktor.getWritable().execSQL(ActuatorDeleteSQL(ActuatorName));
            actuatorlistDBKonstruktor.closeWritable();
            actuatorlistDBKonstruktor.closeReadable();
            actuatorlistDBKonstruktor.close();
            analyseok = true;
        } catch (NullPointerException | SQLiteException e) {
        } finally {
            if (actuatorlistDBKonstruktor != null)
                actuatorlistDBKonstruktor.close();
        }

        return analyseok;
    }

    /**
     * Builds the column list for the INSERT from entries 1 to 6 of
     * Connections.SetColumnsActuatornames(), separated by ", " with no comma after the last one;
     * entry 0 is left out.
     */
    public String actuatorEntrySpalten() {
        String spaltenSQL = "";
        int n;
        String[] _spalten = Connections.SetColumnsActuatornames();
        // The six values from actuatorEntryWerte are matched to these columns by position, so both
        // must keep the same order: name, server, database, data table, column, graphics.
        for (n = 1; n < 7; n++) {
            if (n == 6)
                spaltenSQL = spaltenSQL + _spalten[n];
            else
                spaltenSQL = spaltenSQL + _spalten[n] + ", ";
        }
        return spaltenSQL;
    }

    // escapes single quotes so the value can be placed inside an SQL string literal
    private String sqlText(String value) {
        // For example it's becomes it''s; String.valueOf turns a null value into the text "null".
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Builds the six quoted values for the INSERT in the same order as actuatorEntrySpalten.
     */
    public String actuatorEntryWerte(Actuator actuator) {
        String werteSQL = "";
        // When getOK() is false, only the name is stored and the other five columns get empty
        // strings.
        Boolean dumpfbacke = actuator.getOK();
        if (dumpfbacke) {
            werteSQL = werteSQL + "'" + sqlText(actuator.getName()) + "', ";
            werteSQL = werteSQL + "'" + sqlText(actuator.getServerName()) + "', ";
            werteSQL = werteSQL + "'" + sqlText(actuator.getDatabaseName()) + "', ";
            werteSQL = werteSQL + "'" + sqlText(actuator.getDatatableName()) + "', ";
            werteSQL = werteSQL + "'" + sqlText(actuator.getColumnName()) + "', ";
            werteSQL = werteSQL + "'" + Integer.toString(actuator.getGraphicsId()) + "'";
        } else {
            werteSQL = werteSQL + "'" + sqlText(actuator.getName()) + "', ";
            werteSQL = werteSQL + "'', ";
            werteSQL = werteSQL + "'', ";
            werteSQL = werteSQL + "'', ";
            werteSQL = werteSQL + "'', ";
            werteSQL = werteSQL + "''";
        }
        return werteSQL;
    }

    /**
     * Joins the column list and the values into one statement of the form INSERT INTO
     * actuatornames ( columns )  VALUES ( values ) ;.
     */
    public String ActuatorEntrySQL(Actuator actuator_ent) {
        String _spaltenSQL = actuatorEntrySpalten();
        String werteSQL = actuatorEntryWerte(actuator_ent);
        String sqlBefehl = "INSERT INTO actuatornames ( " + _spaltenSQL + " )  VALUES ( " + werteSQL + " ) ;";
        return sqlBefehl;
    }

    /**
     * For an actuator with id 7 this gives DELETE FROM actuatornames WHERE id=7;.
     */
    public String ActuatorDeleteSQL(Actuator actuator_ent) {
        String antw = "DELETE FROM actuatornames WHERE id=" + Integer.toString(actuator_ent.getId()) + ";";
        return antw;
    }

    /**
     * Returns true as soon as any cached entry reports getCanDelete(); every slot is dereferenced,
     * so the array must hold no nulls.
     */
    public boolean sollAendern() {
        int laenge = _actuator_eintraege.length;
        for (int w = 0; w < laenge; w++) {
            if (_actuator_eintraege[w].getCanDelete())
                return true;
        }
        return false;
    }

    /**
     * Copies the array into a new list and skips null slots, so a partly emptied array gives a
     * shorter list.
     */
    public ArrayList<Actuator> getArrayListFromArray(Actuator[] array) {
        ArrayList<Actuator> rueck = new ArrayList<Actuator>();
        int anzahl = array.length;
        for (int i = 0; i < anzahl; i++) {
            if (array[i] != null)
                rueck.add(array[i]);
        }
        return rueck;
    }

    /**
     * Rebuilds the list view from the cached rows and attaches the focus and touch listeners that
     * process rows marked for deletion; an empty cache clears the adapter.
     */
    public void UpdateListView() {
        if (_actuator_eintraege != null) {
            if (_actuator_eintraege.length > 0) {
                _zeilen = getArrayListFromArray(_actuator_eintraege);

                // A new adapter is created on each rebuild, starting empty and then filled with
                // `_zeilen`, so no rows from the previous adapter carry over.
                _actuatoren_adapter = new ActuatorAdapter(this, R.layout.actuator_listview_element, new ArrayList<Actuator>());
                _actuatoren_adapter.notifyDataSetInvalidated();
                _actuatoren_adapter.addAll(_zeilen);
                _actuatoren_adapter.notifyDataSetChanged();
                _actuator_list.setAdapter(_actuatoren_adapter);
                // Losing or gaining focus checks for marked rows and, if any exist, deletes one
                // through UpdateEntries.
                _actuator_list.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View arg0, boolean arg1) {
                        if (sollAendern())
                            UpdateEntries();
                    }
                });
                // A touch runs the same check, so a row marked by an earlier interaction is
                // removed on the next touch of the list.
                _actuator_list.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View arg0, MotionEvent arg1) {
                        if (sollAendern())
                            UpdateEntries();
                        // Returning false leaves the touch unconsumed, so the list still scrolls
                        // and its rows still receive clicks.
                        return false;
                    }
                });
            } else
                _actuator_list.setAdapter(null);
        }
    }

    /**
     * Binds the six info icons next to the form fields; each one opens an information dialog with
     * an OK button.
     */
    private void SetInfoButtons() {
        final ActuatorenVerwaltenSimple simple = this;

        _info_server = (ImageView) findViewById(R.id.imageViewActuatorenVerwaltenSimpleServerAddress);
        _info_db = (ImageView) findViewById(R.id.imageViewActuatorenVerwaltenSimpleDBname);
        _info_dt = (ImageView) findViewById(R.id.imageViewActuatorenVerwaltenSimpleDTname);
        _info_col = (ImageView) findViewById(R.id.imageViewActuatorenVerwaltenSimpleColumn);
        _info_graphics = (ImageView) findViewById(R.id.imageViewActuatorenVerwaltenSimpleGraphics);
        _info_actuator = (ImageView) findViewById(R.id.imageViewActuatorenVerwaltenSimpleActuatorName);

        // Each dialog text is concatenated from several string resources in a fixed order, and OK
        // only dismisses the dialog.
        _info_server.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder aldia = new AlertDialog.Builder((Activity) simple).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).
                        setTitle(getResources().getString(R.string.stringDialogInappactuatorInformationAccessFileTitle)).
                        setMessage(getResources().getString(R.string.stringDialogInappactuatorInformationAccessFilePartOne) + getResources().getString(R.string.stringDialogInappactuatorInformationAccessFilePartTwo) + getResources().getString(R.string.stringDialogInappactuatorInformationAccessFilePartThree) + getResources().getString(R.string.stringDialogInappactuatorInformationAccessFilePartFour) + getResources().getString(R.string.stringDialogInappactuatorInformationAccessFilePartFive) + getResources().getString(R.string.stringDialogInappactuatorInformationAccessFilePartSix)).
                        setIcon(android.R.drawable.ic_dialog_info);

                aldia.create().show();
            }
        });

        _info_db.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder aldia = new AlertDialog.Builder((Activity) simple).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).
                        setTitle(getResources().getString(R.string.stringDialogInappactuatorInformationDatabaseTitle)).
                        setMessage(getResources().getString(R.string.stringDialogInappactuatorInformationDatabasePartOne) + getResources().getString(R.string.stringDialogInappactuatorInformationDatabasePartTwo)).
                        setIcon(android.R.drawable.ic_dialog_info);

                aldia.create().show();
            }
        });

        _info_dt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder aldia = new AlertDialog.Builder((Activity) simple).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).
                        setTitle(getResources().getString(R.string.stringDialogInappactuatorInformationDatatableTitle)).
                        setMessage(getResources().getString(R.string.stringDialogInappactuatorInformationDatatablePartOne) + getResources().getString(R.string.stringDialogInappactuatorInformationDatatablePartTwo)).
                        setIcon(android.R.drawable.ic_dialog_info);

                aldia.create().show();
            }
        });

        _info_col.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder aldia = new AlertDialog.Builder((Activity) simple).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).
                        setTitle(getResources().getString(R.string.stringDialogInappactuatorInformationColumnTitle)).
                        setMessage(getResources().getString(R.string.stringDialogInappactuatorInformationColumnPartOne) + getResources().getString(R.string.stringDialogInappactuatorInformationColumnPartTwo)).
                        setIcon(android.R.drawable.ic_dialog_info);

                aldia.create().show();
            }
        });

        _info_graphics.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder aldia = new AlertDialog.Builder((Activity) simple).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).
                        setTitle(getResources().getString(R.string.stringDialogInappactuatorInformationIconTitle)).
                        setMessage(getResources().getString(R.string.stringDialogInappactuatorInformationIconMessage)).
                        setIcon(android.R.drawable.ic_dialog_info);

                aldia.create().show();
            }
        });

        _info_actuator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder aldia = new AlertDialog.Builder((Activity) simple).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).
                        setTitle(getResources().getString(R.string.stringDialogInappactuatorInformationActuatornameTitle)).
                        setMessage(getResources().getString(R.string.stringDialogInappactuatorInformationActuatornamePartOne) + getResources().getString(R.string.stringDialogInappactuatorInformationActuatornamePartTwo)).
                        setIcon(android.R.drawable.ic_dialog_info);

                aldia.create().show();
            }
        });

    }

    /**
     * Binds all form views and registers the listeners that fill the draft actuator and keep the
     * selection flags and the add button in step.
     */
    public void InitializeButtons() {
        _server_ = (EditText) findViewById(R.id.editTextActuatorenVerwaltenSimpleServerAddress);
        _db_spinner = (Spinner) findViewById(R.id.spinnerActuatorenVerwaltenSimpleDatabase);
        _dt_spinner = (Spinner) findViewById(R.id.spinnerActuatorenVerwaltenSimpleDatatable);
        _column_spinner = (Spinner) findViewById(R.id.spinnerActuatorenVerwaltenSimpleColumn);
        _graphics_spinner = (Spinner) findViewById(R.id.spinnerActuatorenVerwaltenSimpleGraphics);
        _actuator_name = (EditText) findViewById(R.id.editTextActuatorenVerwaltenSimpleActuatorName);
        _add_actuator = (Button) findViewById(R.id.buttonActuatorenVerwaltenSimpleAddActuator);
        _actuator_list = (ListView) findViewById(R.id.listViewActuatorenVerwaltenSimpleActuatorenliste);

        final ActuatorenVerwaltenSimple simple = this;
        // After every edit the typed name is copied into the draft and the add button state is
        // recomputed.
        TextWatcher actuator_name_tw = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                _actuator.setName(_actuator_name.getText().toString());
                UpdateAddEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        _actuator_name.addTextChangedListener(actuator_name_tw);

        // The address is accepted when it contains ".php" in any letter case, for example
        // "Host/Read.PHP"; each accepted edit stores it, records it in `_url` and reloads
        // databases and data tables.
        TextWatcher server_tw = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String toCheck = _server_.getText().toString();
                // Without ".php" only the flag is cleared; the draft's server name keeps its last
                // accepted value.
                if (toCheck.toLowerCase(Locale.getDefault()).contains(".php")) {
                    _actuator.setServerName(toCheck);
                    _server_selected = true;
                    _url = toCheck;
                    LeseDbNamenURL(toCheck);
                    LeseDtEintraegeURL(toCheck);
                } else
                    _server_selected = false;
                UpdateAddEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
        _server_.addTextChangedListener(server_tw);

        // When the field loses focus, the address is loaded again only if it is non-empty, differs
        // from `_url` and contains ".php".
        _server_.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String toCheck;
                try {
                    if (!hasFocus) {
                        if (!_server_.getText().toString().equals("") && !_server_.getText().toString().equals(_url)
                                && _server_.getText().toString().toLowerCase(Locale.getDefault()).contains(".php")) {
                            toCheck = _server_.getText().toString();
                            _actuator.setServerName(toCheck);
                            _server_selected = true;
                            _url = toCheck;
                            LeseDbNamenURL(toCheck);
                            LeseDtEintraegeURL(toCheck);
                        }
                    }
                } catch (NullPointerException ed) {
                } catch (Exception e) {
                    if (e != null && e.getMessage() != null)
                        Log.e("FocusChangeError", e.getMessage());
                }
            }

        });

        // Choosing a database stores its name in the draft and reloads the data tables for it from
        // `_url`.
        AdapterView.OnItemSelectedListener listenerDatabase = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                _actuator.setDatabaseName(_db_spinner.getSelectedItem().toString());
                LeseDtEintraegeURL(_url);
                _db_selected = true;
                UpdateAddEnabled();
            }

            // Losing the database selection also clears the data table and column flags, since
            // those choices depend on the database.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                _db_selected = false;
                _dt_selected = false;
                _column_selected = false;
                _actuator.setDatabaseName("");
                UpdateAddEnabled();
            }
        };
        _db_spinner.setOnItemSelectedListener(listenerDatabase);

        // Choosing a data table stores its name and loads that table's columns from the typed
        // address into the column spinner; the column flag is then set by the column listener.
        AdapterView.OnItemSelectedListener listenerDatatable = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                _actuator.setDatatableName(_dt_spinner.getSelectedItem().toString());
                _dt_selected = true;
                // The helper is created with the database name already stored in the draft, so the
                // database has to be selected first.
                DatentabelleVerwaltenVirtuals dtv = new DatentabelleVerwaltenVirtuals((Activity) simple, _actuator.getDatabaseName());
                if (_column_spinner != null) {
                    dtv.LoadDtColumn(_actuator.getDatatableName(), _server_.getText().toString(), _column_spinner);
                } else {
                    _actuator.setColumnName("");
                    _column_selected = false;
                    UpdateAddEnabled();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                _dt_selected = false;
                _actuator.setDatatableName("");
                _actuator.setColumnName("");
                UpdateAddEnabled();
            }
        };
        _dt_spinner.setOnItemSelectedListener(listenerDatatable);

        // Stores the chosen column name in the draft and sets the column flag, or clears both when
        // nothing is selected.
        AdapterView.OnItemSelectedListener listenerColumn = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                _actuator.setColumnName(_column_spinner.getSelectedItem().toString());
                _column_selected = true;
                UpdateAddEnabled();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                _actuator.setColumnName("");
                _column_selected = false;
                UpdateAddEnabled();
            }
        };
        _column_spinner.setOnItemSelectedListener(listenerColumn);

        // The icon is recorded by its spinner position, not by a drawable id.
        AdapterView.OnItemSelectedListener listenerGraphics = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The same position is stored both as the graphics value and as the position in
                // the list.
                _actuator.setGraphicss(_graphics_spinner.getSelectedItemPosition());
                _actuator.setPositionInList(_graphics_spinner.getSelectedItemPosition());
                _graphics_selected = true;
                UpdateAddEnabled();

                Log.e("_graphics_spinner", "item selected: " + parent.getSelectedItem().toString());
            }

            // With nothing selected, the draft falls back to the connections_actuator drawable id
            // and the icon flag is cleared.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                _actuator.setGraphics(R.drawable.connections_actuator);
                _graphics_selected = false;
                UpdateAddEnabled();
            }
        };
        _graphics_spinner.setOnItemSelectedListener(listenerGraphics);

        // The add button inserts the draft, refreshes the list and clears the name field.
        _add_actuator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SaveActuator();
                // Running UpdateEntries after the insert re-reads the table, so the new row
                // appears and the next duplicate check sees it.
                UpdateEntries();
                // Clearing the name triggers the name watcher, which sets an empty draft name and
                // disables the button until a new valid name is typed.
                _actuator_name.setText("");
                UpdateAddEnabled();
            }
        });

        SetInfoButtons();
    }

}
