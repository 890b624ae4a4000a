/*
 * Runs a full-screen Android screen where the user builds one sensor entry (name, a server URL
 * containing ".php", database, datatable, column and graphic), saves it as a row of the local
 * SQLite table sensornames, and sees the stored entries in a list. onCreate wires the widgets,
 * loads the graphics spinner and the stored rows, then sets the add button's state. Widget
 * listeners copy each choice into the shared draft _sensor and set one of five selection flags.
 * UpdateAddEnabled turns those flags and the name check into the add button's enabled state.
 * Adding inserts the draft and reloads the list; touching or focusing the list deletes one entry
 * flagged for deletion.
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

public class SensorenVerwaltenSimple extends Activity
{
	/**
	 * Starts as an empty array so that length checks and loops in SensorExists, sollAendern and
	 * UpdateEntries work before any row is read.
	 */
	private Sensor[]								_sensor_eintraege			= new Sensor[0];
	private DatabasePackage							_the_dbPack;
	/**
	 * Only set by SensorEintraegeLesen, so it keeps its previous value when a later read finds an
	 * empty table.
	 */
	private int										_sensorCount;
	private ScienceAppsSQLiteDatabaseInternal		sensorlistDBKonstruktor;
	private ErrorMessage							errorMessage				= new ErrorMessage();
	/**
	 * Draft sensor filled in by the widget listeners and inserted by SensorEintragen; the same
	 * object is reused for the next entry.
	 */
	private Sensor									_sensor;

	private EditText								_server_;
	private Spinner									_db_spinner;
	private Spinner									_dt_spinner;
	private Spinner									_column_spinner;
	private Spinner									_graphics_spinner;
	private ImageView								_info_server;
	private ImageView								_info_db;
	private ImageView								_info_dt;
	private ImageView								_info_col;
	private ImageView								_info_graphics;
	private ImageView								_info_sensor;
	private EditText								_sensor_name;
	private Button									_add_sensor;
	/**
	 * Set by the server and spinner listeners; all five flags must be true before the add button
	 * can be enabled.
	 */
	private boolean									_server_selected;
	private boolean									_db_selected;
	private boolean									_dt_selected;
	private boolean									_column_selected;
	private boolean									_graphics_selected;
	/**
	 * Last server URL accepted; the focus listener compares against it to skip a repeated load,
	 * and the database spinner reloads datatables from it.
	 */
	private String									_url						= "";
	private ImageButton								_back_button;
	private ListView								_sensor_list;
	private ArrayList<Sensor>						_zeilen;
	private SensorAdapter							_sensoren_adapter;

	/**
	 * InitializeButtons must run before LeseDaten and UpdateAddEnabled, because these use the
	 * spinner, list and button fields it looks up.
	 */
	@Override
	public void onCreate(Bundle _bund)
	{
		super.onCreate(_bund);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.sensoren_verwalten_simple);

		_the_dbPack = new Connections().BuildThePack();

		_sensor = new Sensor(this);

		InitializeButtons();

		LeseDaten();

		UpdateAddEnabled();

		BackButtonInitialisieren();
	}

	private void BackButtonInitialisieren()
	{
		_back_button = (ImageButton) findViewById(R.id.imageButtonBack);

		final Activity simple = this;

		// Closes this screen without saving anything.
		_back_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				((Activity) simple).finish();
			}
		});
	}

	/**
	 * Example: with all five flags true and the name "ab" not yet stored, the button is enabled;
	 * clearing any flag or typing a stored name disables it again.
	 */
	public void UpdateAddEnabled()
	{
		if (_server_selected && _db_selected && _dt_selected && _column_selected && _graphics_selected && CheckSensorTitle())
			_add_sensor.setEnabled(true);
		else
			_add_sensor.setEnabled(false);
	}

	/**
	 * A name is valid only when it has at least two characters and SensorExists is false, so "a"
	 * is rejected while "ab" passes if no stored entry has that name.
	 */
	public boolean CheckSensorTitle()
	{
		boolean rueck = false;
		if (_sensor_name != null && _sensor_name.getText() != null)
		{
			String sn = _sensor_name.getText().toString();
			if (sn != null && !sn.equals("") && sn.length() > 1 && !SensorExists())
				rueck = true;
		}
		return rueck;
	}

	public void LeseDatenURL(String url)
	{
		LeseDbNamenURL(url);
		LeseDtEintraegeURL(url);
	}

	public void LeseDaten()
	{
		LeseGrafiken();

		SensorenListeErneuern();
	}

	private void LeseServerNamen()
	{

	}

	/**
	 * Fills the database spinner from the server at the given URL.
	 */
	private void LeseDbNamenURL(String url)
	{
		DatenbankVerwaltenVirtuals dbv = new DatenbankVerwaltenVirtuals(this);
		dbv.LoadDbAdapter(url, _db_spinner);
	}

	private void LeseDbNamen()
	{
		DatenbankVerwaltenVirtuals dbv = new DatenbankVerwaltenVirtuals(this);
		_db_spinner.setAdapter(dbv.getDbAdapter());
	}

	/**
	 * Uses the selected database name, or an empty string when the spinner has no items, and loads
	 * that database's datatables from the URL into the datatable spinner.
	 */
	private void LeseDtEintraegeURL(String url)
	{
		String datenbank = "";
		if (_db_spinner != null && _db_spinner.getCount() > 0)
			datenbank = _db_spinner.getSelectedItem().toString();

		DatentabelleVerwaltenVirtuals dtv = new DatentabelleVerwaltenVirtuals(this, datenbank);
		dtv.LoadDt(url, _dt_spinner);
	}

	/**
	 * Same database choice as LeseDtEintraegeURL, but sets the adapter directly instead of loading
	 * from a URL.
	 */
	private void LeseDtEintraege()
	{
		String datenbank = "";
		if (_db_spinner != null && _db_spinner.getCount() > 0)
			datenbank = _db_spinner.getSelectedItem().toString();

		DatentabelleVerwaltenVirtuals dtv = new DatentabelleVerwaltenVirtuals(this, datenbank);
		_dt_spinner.setAdapter(dtv.getDtAdapter());
	}

	/**
	 * Item layout and drop-down row layout differ, so the closed spinner and its open list can
	 * show graphics differently.
	 */
	private void LeseGrafiken()
	{
		GraphicsElement SpinnerArray[] = new Graphics(this).getGraphicsArrayAdapter();
		GraphicsAdapter myAdapter = new GraphicsAdapter(this, R.layout.graphics_element, SpinnerArray);

		myAdapter.setDropDownViewResource(R.layout.graphics_spinner_row);
		_graphics_spinner.setAdapter(myAdapter);
	}

	public void SaveSensor()
	{
		SensorEintragen();
	}

	/**
	 * The list view is rebuilt only when the last row read gave a count above zero.
	 */
	private void SensorenListeErneuern()
	{
		LeseSensorenListe();
		if (_sensorCount > 0)
		{
			UpdateListView();
		}
	}

	/**
	 * Each call opens a new database helper, reads every row of sensornames and closes the helper
	 * again. An empty table leaves _sensor_eintraege unchanged, and an SQLite error is shown as a
	 * message.
	 */
	private void LeseSensorenListe()
	{
		sensorlistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(this, null, _the_dbPack);

		try
		{
			android.database.sqlite.SQLiteDatabase myDB = sensorlistDBKonstruktor.getWritable();
			Cursor cursor = myDB.rawQuery("SELECT * FROM sensornames;", null);
			if (cursor.getCount() > 0)
			{
				_sensor_eintraege = SensorEintraegeLesen(cursor);
			}
			cursor.close();
		}
		catch (NullPointerException npe)
		{

		}
		catch (SQLiteException sqe)
		{
			errorMessage.FehlerMeldung(String.valueOf(sqe.getMessage()), this);
		}

		sensorlistDBKonstruktor.closeReadable();
		sensorlistDBKonstruktor.closeWritable();
		sensorlistDBKonstruktor.close();
	}

	/**
	 * Sizes the result to the cursor's row count and fills one Sensor per row by column name,
	 * leaving the cursor after its last row. The graphics value is first passed to setGraphicss;
	 * if that throws, the same value goes to setGraphics. The counter rises in both branches, so
	 * _sensorCount equals the number of rows.
	 */
	public Sensor[] SensorEintraegeLesen(Cursor _mycur)
	{
		int zaehl = _mycur.getCount();
		Sensor rueck[] = new Sensor[zaehl];

		zaehl = 0;

		if (_mycur.moveToFirst())
		{
			do
			{
				rueck[zaehl] = new Sensor(this);
				rueck[zaehl].setId(_mycur.getInt(_mycur.getColumnIndex("id")));
				rueck[zaehl].setName(_mycur.getString(_mycur.getColumnIndex("name")));
				rueck[zaehl].setServerName(_mycur.getString(_mycur.getColumnIndex("server")));
				rueck[zaehl].setDatabaseName(_mycur.getString(_mycur.getColumnIndex("database")));
				rueck[zaehl].setDatatableName(_mycur.getString(_mycur.getColumnIndex("datatable")));
				rueck[zaehl].setColumnName(_mycur.getString(_mycur.getColumnIndex("column")));

				try {
					rueck[zaehl].setGraphicss(_mycur.getInt(_mycur.getColumnIndex("graphics")));
					zaehl++;
				}
				catch (Exception e)
				{
					rueck[zaehl].setGraphics(_mycur.getInt(_mycur.getColumnIndex("graphics")));
					zaehl++;
				}
			}
			while (_mycur.moveToNext());
		}

		_sensorCount = zaehl;

		return rueck;
	}

	/**
	 * Deletes at most one flagged entry per call: the first entry whose getCanDelete is true is
	 * deleted from the database and from _zeilen at the same index, which assumes _zeilen matches
	 * _sensor_eintraege index for index. Example: with entries e0, e1, e2 and e1 flagged, e1's row
	 * is deleted and the array becomes e0, e2. The list is then read again from the database.
	 */
	public void UpdateEntries()
	{
		// This is the same array object, not a copy, so nulling a slot below also changes
		// _sensor_eintraege until it is replaced.
		Sensor[] ersatz = _sensor_eintraege;
		int anz = _sensor_eintraege.length;

		int neuZaehler = anz;

		for (int i = 0; i < anz; i++)
		{
			if (_zeilen.get(i).getCanDelete() == true)
			{
				SensorEntfernen(_zeilen.get(i));
				_zeilen.remove(i);

				ersatz[i] = null;
				neuZaehler--;
				break;
			}
		}

		// Compacts the entries into a new array without the nulled slot; when the last entry is
		// removed it becomes empty and stays in place, since an empty table does not replace it on
		// reload.
		Sensor my_ersatz[] = new Sensor[neuZaehler];
		int counter = 0;
		for (int j = 0; j < anz; j++)
		{
			if (ersatz[j] != null)
				my_ersatz[counter++] = ersatz[j];
		}

		_sensor_eintraege = my_ersatz;

		this.SensorenListeErneuern();
	}

	/**
	 * Returns true for an empty name, which makes CheckSensorTitle reject it. A missing array
	 * gives false. Otherwise the scan stops at the first null slot with false, or at an exact,
	 * case-sensitive name match with true.
	 */
	public boolean SensorExists()
	{
		boolean rueckgabe = true;

		if (_sensor_name != null && _sensor_name.getText() != null && _sensor_name.getText().toString() != null)
		{
			String zuPruefen = _sensor_name.getText().toString();

			if (zuPruefen.equals(""))
				return true;
			else
				if (_sensor_eintraege != null)
				{
					rueckgabe = false;
					for (int x = 0; x < _sensor_eintraege.length; x++)
					{
						if (_sensor_eintraege[x] == null)
						{
							rueckgabe = false;
							break;
						}
						if (zuPruefen.equals(_sensor_eintraege[x].getName()))
						{
							rueckgabe = true;
							break;
						}
					}
				}
				else
					rueckgabe = false;
		}

		return rueckgabe;
	}

	/**
	 * Inserts the draft _sensor using the statement from SensorEntrySQL. Success or failure is
	 * shown through errorMessage, and the method returns true only when the success branch is
	 * taken.
	 */
	private boolean SensorEintragen()
	{
		boolean antw = false;
		Cursor cursor = null;

		try
		{
			sensorlistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(this, null, _the_dbPack);

			if (sensorlistDBKonstruktor.getWritable() != null && sensorlistDBKonstruktor.getWritable().isOpen())
			{
				android.database.sqlite.SQLiteDatabase myDB = sensorlistDBKonstruktor.getWritable();
				cursor = myDB.rawQuery(SensorEntrySQL(_sensor), null);

				// Failure is reported only for a negative row count; any other count is reported
				// as a successful registration.
				if (cursor.getCount() < 0)
				{
					errorMessage.FehlerMeldung("sensor " + _sensor.getName() + " registered: " + Boolean.toString(false)
							+ " because --> " + sensorlistDBKonstruktor.getErrorMessage(), this);
				}
				else
				{
					errorMessage.FehlerMeldung("sensor " + _sensor.getName() + " registered: " + Boolean.toString(true), this);
					antw = true;
				}

				// On the open-database path the handles are closed here; the finally block covers the other paths.
				cursor.close();
				sensorlistDBKonstruktor.closeWritable();
				sensorlistDBKonstruktor.closeReadable();
				sensorlistDBKonstruktor.close();
			}
			else
			{
				errorMessage.FehlerMeldung("database is not open or null", this);
			}
		}
		catch (NullPointerException npe)
		{

		}
		catch (SQLiteException sqe)
		{
			errorMessage.FehlerMeldung(sqe.getMessage().toString(), this);
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (sensorlistDBKonstruktor != null)
				sensorlistDBKonstruktor.close();
		}

		return antw;
	}

	/**
	 * Deletes the row whose id matches the given sensor. Returns true only when the statement ran
	 * without an exception; null pointer and SQLite errors are swallowed and give false.
	 */
	public boolean SensorEntfernen(Sensor SensorName)
	{
		boolean rueck = false;
		try
		{
			sensorlistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(this, null, _the_dbPack);

			sensorlistDBKonstruktor.getWritable();
			android.database.sqlite.SQLiteDatabase myDB = sensorlistDBKonstruktor.getWritable();
			myDB.execSQL(SensorDeleteSQL(SensorName));

			sensorlistDBKonstruktor.closeWritable();
			sensorlistDBKonstruktor.closeReadable();
			sensorlistDBKonstruktor.close();
			rueck = true;
		}
		catch (NullPointerException npe)
		{
			// Con wurde nicht richtig initialisiert
		}
		catch (SQLiteException sql)
		{

		}
		finally
		{
			if (sensorlistDBKonstruktor != null)
				sensorlistDBKonstruktor.close();
		}
		return rueck;
	}

	/**
	 * Joins entries 1 to 6 of the column-name array, skipping entry 0, with ", " between them and
	 * none after the last, giving the six columns that match the six values from sensorEntryWerte.
	 */
	public String sensorEntrySpalten()
	{
		String spaltenSQL = "";

		String[] _spalten = Connections.SetColumnsSensornames();

		for (int n = 1; n < 7; n++)
		{
			if (n == 6)
				spaltenSQL += _spalten[n];
			else
				spaltenSQL += _spalten[n] + ", ";
		}

		return spaltenSQL;
	}

	// Verdoppelt einfache Anführungszeichen für SQL-Stringliterale
	private String sqlText(String wert)
	{
		if (wert == null)
			return null;
		// Example: the text it's becomes it''s, so the quote cannot end the literal early.
		return wert.replace("'", "''");
	}

	/**
	 * Builds six quoted values in the same order as sensorEntrySpalten. When getOK is false only
	 * the name is kept and the other five are empty strings. The graphics id is written as a
	 * quoted text literal.
	 */
	public String sensorEntryWerte(Sensor sensor)
	{
		String werteSQL = "";
		Boolean dumpfbacke = sensor.getOK();
		if (dumpfbacke)
		{
			werteSQL += "'" + sqlText(sensor.getName()) + "', ";
			werteSQL += "'" + sqlText(sensor.getServerName()) + "', ";
			werteSQL += "'" + sqlText(sensor.getDatabaseName()) + "', ";
			werteSQL += "'" + sqlText(sensor.getDatatableName()) + "', ";
			werteSQL += "'" + sqlText(sensor.getColumnName()) + "', ";
			werteSQL += "'" + Integer.toString(sensor.getGraphicsId()) + "'";
		}
		else
		{
			werteSQL += "'" + sqlText(sensor.getName()) + "', ";
			werteSQL += "'', ";
			werteSQL += "'', ";
			werteSQL += "'', ";
			werteSQL += "'', ";
			werteSQL += "''";
		}

		return werteSQL;
	}

	/**
	 * Example: name "ab" on an incomplete sensor gives INSERT INTO sensornames ( columns ) VALUES
	 * ( 'ab', '', '', '', '', '' ) ;
	 */
	public String SensorEntrySQL(Sensor sensor_ent)
	{
		String _spaltenSQL = sensorEntrySpalten();
		String werteSQL = sensorEntryWerte(sensor_ent);

		String sqlBefehl = "INSERT INTO sensornames ( " + _spaltenSQL + " )  VALUES ( " + werteSQL + " ) ;";

		return sqlBefehl;
	}

	/**
	 * The id is inserted unquoted as a number, e.g. id 7 gives DELETE FROM sensornames WHERE id=7;
	 */
	public String SensorDeleteSQL(Sensor sensor_ent)
	{
		String antw = "DELETE FROM sensornames WHERE id=" + Integer.toString(sensor_ent.getId()) + ";";

		return antw;
	}

	/*
	 * Ändert evtl. wenn ein Element ausgeschaltet wird
	 */
	public boolean sollAendern()
	{
		boolean antw = false;

		int laenge = _sensor_eintraege.length;
		for (int w = 0; w < laenge; w++)
		{
			if (_sensor_eintraege[w].getCanDelete())
			{
				antw = true;
				break;
			}
		}

		return antw;
	}

	/**
	 * Null slots are skipped, so the result can be shorter than the array.
	 */
	public ArrayList<Sensor> getArrayListFromArray(Sensor[] array)
	{
		ArrayList<Sensor> rueck = new ArrayList<Sensor>();
		int anzahl = array.length;

		for (int i = 0; i < anzahl; i++)
		{
			if (array[i] != null)
				rueck.add(array[i]);
		}

		return rueck;
	}

	/**
	 * Builds a fresh adapter on each call and fills it from _sensor_eintraege; an empty array
	 * clears the list. Both listeners below repeat the delete check, and UpdateEntries may already
	 * rebuild the list before the explicit UpdateListView call rebuilds it again.
	 */
	public void UpdateListView()
	{
		if (_sensor_eintraege != null)
			if (_sensor_eintraege.length > 0)
			{
				_zeilen = getArrayListFromArray(_sensor_eintraege);
				_sensoren_adapter = new SensorAdapter(this, R.layout.sensor_listview_element, new ArrayList<Sensor>());
				_sensoren_adapter.notifyDataSetInvalidated();
				_sensoren_adapter.addAll(_zeilen);
				_sensoren_adapter.notifyDataSetChanged();
				_sensor_list.setAdapter(_sensoren_adapter);
				_sensor_list.setOnFocusChangeListener(new View.OnFocusChangeListener()
				{
					public void onFocusChange(View arg0, boolean arg1)
					{
						if (sollAendern())
						{
							UpdateEntries();
							UpdateListView();
						}
					}
				});

				_sensor_list.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1)
					{
						if (sollAendern())
						{
							UpdateEntries();
							UpdateListView();
						}
						// Returning false leaves the touch to the list's normal handling, so
						// scrolling and row clicks still work.
						return false;
					}
				});
			}
			else
				// Liste leeren
				_sensor_list.setAdapter(null);
	}

	/**
	 * Each info icon opens a dialog whose OK button only dismisses it. Its title and message come
	 * from string resources, and longer messages are joined from several parts in order.
	 */
	private void SetInfoButtons()
	{
		_info_server = (ImageView) findViewById(R.id.imageViewSensorenVerwaltenSimpleServerAddress);
		_info_db = (ImageView) findViewById(R.id.imageViewSensorenVerwaltenSimpleDBname);
		_info_dt = (ImageView) findViewById(R.id.imageViewSensorenVerwaltenSimpleDTname);
		_info_col = (ImageView) findViewById(R.id.imageViewSensorenVerwaltenSimpleColumn);
		_info_graphics = (ImageView) findViewById(R.id.imageViewSensorenVerwaltenSimpleGraphics);
		_info_sensor = (ImageView) findViewById(R.id.imageViewSensorenVerwaltenSimpleSensorName);

		final Activity simple = this;

		_info_server.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				final AlertDialog.Builder aldia = new AlertDialog.Builder(simple)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						})
						.setTitle(
									getResources().getString(R.string.stringDialogInappsensorInformationAccessFileTitle))
						.setMessage(
										getResources().getString(
													R.string.stringDialogInappsensorInformationAccessFilePartOne)
												+ getResources().getString(
														R.string.stringDialogInappsensorInformationAccessFilePartTwo)
												+ getResources()
														.getString(
																R.string.stringDialogInappsensorInformationAccessFilePartThree)
												+ getResources()
														.getString(
																R.string.stringDialogInappsensorInformationAccessFilePartFour)
												+ getResources()
														.getString(
																R.string.stringDialogInappsensorInformationAccessFilePartFive)
												+ getResources()
														.getString(
																R.string.stringDialogInappsensorInformationAccessFilePartSix))
						.setIcon(android.R.drawable.ic_dialog_info);
				aldia.create().show();
			}
		});

		_info_db.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				final AlertDialog.Builder aldia = new AlertDialog.Builder(simple)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						})
						.setTitle(getResources().getString(R.string.stringDialogInappsensorInformationDatabaseTitle))
						.setMessage(
									getResources().getString(
											R.string.stringDialogInappsensorInformationDatabasePartOne)
											+ getResources()
													.getString(
															R.string.stringDialogInappsensorInformationDatabasePartTwo))
						.setIcon(android.R.drawable.ic_dialog_info);
				aldia.create().show();
			}
		});

		_info_dt.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				final AlertDialog.Builder aldia = new AlertDialog.Builder(simple)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						})
						.setTitle(
									getResources().getString(R.string.stringDialogInappsensorInformationDatatableTitle))
						.setMessage(
										getResources().getString(
												R.string.stringDialogInappsensorInformationDatatablePartOne)
												+ getResources()
														.getString(
																R.string.stringDialogInappsensorInformationDatatablePartTwo))
						.setIcon(android.R.drawable.ic_dialog_info);
				aldia.create().show();
			}
		});

		_info_col.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				final AlertDialog.Builder aldia = new AlertDialog.Builder(simple)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						})
						.setTitle(
									getResources().getString(R.string.stringDialogInappsensorInformationColumnTitle))
						.setMessage(
										getResources().getString(
												R.string.stringDialogInappsensorInformationColumnPartOne)
												+ getResources().getString(
														R.string.stringDialogInappsensorInformationColumnPartTwo))
						.setIcon(android.R.drawable.ic_dialog_info);
				aldia.create().show();
			}
		});

		_info_graphics.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				final AlertDialog.Builder aldia = new AlertDialog.Builder(simple)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						})
						.setTitle(
									getResources().getString(R.string.stringDialogInappsensorInformationIconTitle))
						.setMessage(
										getResources().getString(R.string.stringDialogInappsensorInformationIconMessage))
						.setIcon(android.R.drawable.ic_dialog_info);
				aldia.create().show();
			}
		});

		_info_sensor.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				final AlertDialog.Builder aldia = new AlertDialog.Builder(simple)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						})
						.setTitle(
									getResources().getString(
											R.string.stringDialogInappsensorInformationSensornameTitle))
						.setMessage(
										getResources()
												.getString(
														R.string.stringDialogInappsensorInformationSensornamePartOne)
												+ getResources()
														.getString(
																R.string.stringDialogInappsensorInformationSensornamePartTwo))
						.setIcon(android.R.drawable.ic_dialog_info);
				aldia.create().show();
			}
		});
	}

	/**
	 * Looks up every widget and attaches the listeners that keep _sensor and the five selection
	 * flags in step with the form; SetInfoButtons runs last.
	 */
	public void InitializeButtons()
	{

		_server_ = (EditText) findViewById(R.id.editTextSensorenVerwaltenSimpleServerAddress);
		_db_spinner = (Spinner) findViewById(R.id.spinnerSensorenVerwaltenSimpleDatabase);
		_dt_spinner = (Spinner) findViewById(R.id.spinnerSensorenVerwaltenSimpleDatatable);
		_column_spinner = (Spinner) findViewById(R.id.spinnerSensorenVerwaltenSimpleColumn);
		_graphics_spinner = (Spinner) findViewById(R.id.spinnerSensorenVerwaltenSimpleGraphics);
		_sensor_name = (EditText) findViewById(R.id.editTextSensorenVerwaltenSimpleSensorName);
		_add_sensor = (Button) findViewById(R.id.buttonSensorenVerwaltenSimpleAddSensor);
		_sensor_list = (ListView) findViewById(R.id.listViewSensorenVerwaltenSimpleSensorenliste);
		TextWatcher sensor_name_tw = new TextWatcher()
		{
			// Runs after every edit, so the draft name and the add button's state always follow
			// the text field.
			public void afterTextChanged(Editable s)
			{
				_sensor.setName(_sensor_name.getText().toString());
				UpdateAddEnabled();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		};

		_sensor_name.addTextChangedListener(sensor_name_tw);

		TextWatcher server_tw = new TextWatcher()
		{
			// Runs after every edit: once the text contains ".php" in any letter case, each
			// further keystroke stores the text as server and URL and reloads the database and
			// datatable spinners. This path does not call UpdateAddEnabled; the spinner callbacks
			// do that later.
			public void afterTextChanged(Editable s)
			{
				String toCheck = _server_.getText().toString();
				// Url muss ".php" enthalten, ansonsten wird er nicht akzeptiert
				if (toCheck.toLowerCase(Locale.getDefault()).contains(".php"))
				{
					_sensor.setServerName(toCheck);
					_server_selected = true;
					_url = toCheck;
					LeseDbNamenURL(toCheck);
					LeseDtEintraegeURL(toCheck);
				}
				else
				{
					_server_selected = false;
					UpdateAddEnabled();
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		};
		_server_.addTextChangedListener(server_tw);

		_server_.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View arg0, boolean arg1)
			{
				try
				{
					// Runs only when the field loses focus. Any non-empty text that differs from the
					// URL last loaded and contains ".php" is accepted here as the server.
					if (!arg1)
						if (!_server_.getText().toString().equals("") && !_server_.getText().toString().equals(_url)
								&& _server_.getText().toString().toLowerCase(Locale.getDefault()).contains(".php"))
						{
							String toCheck = _server_.getText().toString();

							_sensor.setServerName(toCheck);
							_server_selected = true;
							_url = toCheck;
							LeseDbNamenURL(toCheck);
							LeseDtEintraegeURL(toCheck);
						}
				}
				catch (NullPointerException npe)
				{

				}
				catch (Exception e)
				{
					if (e != null && e.getMessage() != null)
						Log.e("FocusChangeError", e.getMessage());
				}

			}
		});

		_db_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			// Picking a database stores its name and reloads the datatables for the last accepted
			// URL, which can in turn trigger the datatable listener.
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				_sensor.setDatabaseName(_db_spinner.getSelectedItem().toString());
				LeseDtEintraegeURL(_url);
				_db_selected = true;
				UpdateAddEnabled();
			}

			// With no database there can be no valid datatable or column, so those two flags are
			// cleared as well.
			public void onNothingSelected(AdapterView<?> arg0)
			{
				_db_selected = false;
				_dt_selected = false;
				_column_selected = false;
				_sensor.setDatabaseName("");
				UpdateAddEnabled();
			}
		});

		final Activity simple = this;

		_dt_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			// Picking a datatable loads its columns from the server text currently in the field
			// into the column spinner; the column flag is only set later by the column listener.
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				_sensor.setDatatableName(_dt_spinner.getSelectedItem().toString());
				// adapter spinner column
				_dt_selected = true;
				DatentabelleVerwaltenVirtuals dtv = new DatentabelleVerwaltenVirtuals((Activity) simple, _sensor
						.getDatabaseName());

				if (_column_spinner != null)
					dtv.LoadDtColumn(_sensor.getDatatableName(), _server_.getText().toString(), _column_spinner);
				else
				{
					_sensor.setColumnName("");
					_column_selected = false;
					UpdateAddEnabled();
				}
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
				_dt_selected = false;
				_sensor.setDatatableName("");
				_sensor.setColumnName("");
				UpdateAddEnabled();
			}
		});

		_column_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				_sensor.setColumnName(_column_spinner.getSelectedItem().toString());
				_column_selected = true;
				UpdateAddEnabled();
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
				_sensor.setColumnName("");
				_column_selected = false;
				UpdateAddEnabled();
			}
		});

		_graphics_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			// The spinner position is stored as the graphics value; setGraphicss is tried first
			// and setGraphics is the fallback when it throws. The position is also saved as the
			// list position before the flag is set.
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				try
				{
					_sensor.setGraphicss(_graphics_spinner.getSelectedItemPosition());
				}
				catch (Exception e)
				{
					Log.e("SetGraphicss", "Error: " + e.getMessage());
					e.printStackTrace();
					Log.e("SetGraphicss", "Error Ende ");

					try
					{
						_sensor.setGraphics(_graphics_spinner.getSelectedItemPosition());
					}
					catch (Exception ex)
					{
						Log.e("SetGraphics", "Error: " + ex.getMessage());
						ex.printStackTrace();
						Log.e("SetGraphics", "Error Ende ");
					}
				}

				_sensor.setPositionInList(_graphics_spinner.getSelectedItemPosition());

				_graphics_selected = true;
				UpdateAddEnabled();

				Log.e("_graphics_spinner", "item selected: " + arg0.getSelectedItem().toString());
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
				// Without a selection the draft falls back to the default connections_sensor
				// drawable.
				_sensor.setGraphics(R.drawable.connections_sensor);
				_graphics_selected = false;
				UpdateAddEnabled();
			}
		});

		_add_sensor.setOnClickListener(new View.OnClickListener()
		{
			// Order matters: the draft is inserted first, UpdateEntries then reloads the list so
			// the new row appears, and clearing the name fires the name watcher, which empties the
			// draft name and disables the add button until a new name is typed.
			public void onClick(View v)
			{
				SaveSensor();
				UpdateEntries();
				_sensor_name.setText("");
				UpdateAddEnabled();
			}
		});

		SetInfoButtons();
	}
}
