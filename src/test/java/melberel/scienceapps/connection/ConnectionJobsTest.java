/*
 * Robolectric tests that drive the connection screens opened from an Uebersicht overview, which
 * the @Before method builds for a master profile. Each test opens a screen by clicking an overview
 * button or by calling a Zeige... method. It then builds the activity from the intent the overview
 * started, fills its fields and spinners, and checks the stored rows by reading Connection.db
 * directly through row. Spinner contents arrive asynchronously from the script at port 8089, so
 * choose and waitFor alternate looper time and real sleeps until an item appears and no dialog is
 * showing. Each test ends by deleting what it added and checking that the table or list is empty
 * again.
 */
package melberel.scienceapps.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import melberel.scienceapps.AppHost;
import melberel.scienceapps.datenbank.Connections;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.fftandpcaanalysis.Uebersicht;
import melberel.scienceapps.securitysystem.Sicherheit;
import melberel.scienceapps.tools.Account;
import melberel.scienceapps.tools.Profile;
import melberel.scienceapps.tools.SerializableArray;

/** The connection screens, against the in-app script stand-in on 127.0.0.1:8089. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {
	/**
	 * The in-app tests type these addresses and expect them back unchanged in the server column.
	 */
	private static final String SENSOR_URL = "http://127.0.0.1:8089/in_app_sensor.php";
	private static final String ACTUATOR_URL = "http://127.0.0.1:8089/in_app_actuator.php";

	/**
	 * Rebuilt before every test; open and started take the overview's next started intent, so they
	 * must be called once per click or Zeige... call, in the same order.
	 */
	private Uebersicht uebersicht;

	@Before
	public void overviewAsMaster() {
		AppHost.bindBillingStandIn();
		// The extras HauptWindow.ZeigeUebersicht gives after logging in the master profile.
		Account account = new Account();
		// The same master profile goes into both TheUser and the single-entry TheUsers array.
		Profile master = account.MasterProfileCreate("master", "hash", AppHost.context());
		Bundle extras = new Bundle();
		extras.putSerializable("Account", account);
		extras.putSerializable("Security", new Sicherheit());
		extras.putInt("Selection", 0);
		extras.putSerializable("TheUser", master);
		Intent intent = new Intent(AppHost.context(), Uebersicht.class).putExtras(extras);
		intent.putExtra("TheUsers", new SerializableArray(new Profile[] { master }));
		// setup().visible() runs the lifecycle to resumed and attaches the window, so
		// findViewById, clicks and layout work on the overview.
		uebersicht = Robolectric.buildActivity(Uebersicht.class, intent).setup().visible().get();
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(int button, Class<T> cls) {
		uebersicht.findViewById(button).performClick();
		Intent started = shadowOf(uebersicht).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().visible().get();
	}

	/**
	 * Polls at most 200 rounds, each 100 ms of main-looper time plus 50 ms of real sleep, about 10
	 * s of wall clock. The sleep lets background loaders run, and settle delivers what they
	 * posted; the last settle and assert fail the test if the condition never held.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			settle();
			Thread.sleep(50);
		}
		settle();
		assertTrue(done.getAsBoolean());
	}

	/** Waits until the loaders are done ("loading" dialogs gone) and the spinner holds the item, then selects it. */
	private static void choose(Spinner spinner, String item) throws InterruptedException {
		// The item must be present and every dialog closed, so a selection is never made while a
		// loader is still filling the spinner.
		waitFor(() -> indexOf(spinner, item) >= 0 && !loading());
		spinner.setSelection(indexOf(spinner, item));
		// A selection can start the next loader, so the wait repeats before the caller chooses the
		// dependent spinner.
		waitFor(() -> !loading());
	}

	/** Runs posted work and the next frames (layout fires the spinners' selection callbacks). */
	private static void settle() {
		// The main looper is paused under Robolectric; advancing its clock by 100 ms runs posted
		// and delayed work that is due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * True while any dialog that was ever shown is still open; dismissed dialogs stay in the shown
	 * list but no longer count.
	 */
	private static boolean loading() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				return true;
		return false;
	}

	/**
	 * Compares each adapter item's String.valueOf text; returns -1 when no adapter is set yet or
	 * nothing matches, and the first match when there are duplicates.
	 */
	private static int indexOf(Spinner spinner, String item) {
		if (spinner.getAdapter() == null)
			return -1;
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			if (item.equals(String.valueOf(spinner.getAdapter().getItem(i))))
				return i;
		return -1;
	}

	/**
	 * Opens Connection.db read-only on each call and returns the first result row with every
	 * column as a string, or null when there is no row. SQL NULL comes back as null, which
	 * String.join prints as "null". The cursor and the database are both closed.
	 */
	private static String[] row(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.context().getDatabasePath("Connection.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery(sql, null)) {
			if (!c.moveToFirst())
				return null;
			String[] r = new String[c.getColumnCount()];
			for (int i = 0; i < r.length; i++)
				r[i] = c.getString(i);
			return r;
		} finally {
			db.close();
		}
	}

	/** A list row's delete button marks its entry; touching the list then removes it. */
	private static void deleteFirstRow(ListView list, int rowDelete) {
		// A ListView has no child views until it is measured and laid out: 1080 wide exactly, at
		// most 1000 high, so getChildAt(0) is the first row.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 1080, list.getMeasuredHeight());
		list.getChildAt(0).findViewById(rowDelete).performClick();
		touch(list);
	}

	private static void touch(View v) {
		// An ACTION_DOWN at (1,1) at the current uptime; the event is recycled after dispatch, and
		// settle runs the removal the touch posts.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		settle();
	}

	/** Types the URL, picks database/table/column from the script, an icon and a name, saves, lists, deletes. */
	private void defineInApp(Activity screen, String url, int urlField, int dbSpin, int dtSpin, int colSpin, int nameField,
			int addButton, int list, int rowDelete, String table, String dbTable) throws InterruptedException {
		EditText urlText = screen.findViewById(urlField);
		EditText name = screen.findViewById(nameField);
		Button add = screen.findViewById(addButton);
		// The URL field has focus while it is typed into; moving focus to the name field
		// afterwards keeps the choices.
		urlText.requestFocus();
		// Typing the URL loads the spinners from the script.
		urlText.setText(url);
		// Chosen in this order, each after its loader has finished, because the later spinners are
		// filled only once the earlier choice is made.
		choose(screen.findViewById(dbSpin), "mocon");
		choose(screen.findViewById(dtSpin), table);
		choose(screen.findViewById(colSpin), "value");
		name.requestFocus(); // leaving the URL field keeps the chosen table and column
		settle();

		// A one-letter name keeps Add disabled; the full name "Tank sensor" or "Tank actuator"
		// enables it.
		name.setText("T");
		settle();
		assertFalse("a one-letter name is refused", add.isEnabled());
		name.setText("Tank " + table);
		settle();
		assertTrue(add.isEnabled());
		// an address that loses ".php" can't be added
		urlText.setText(url.replace(".php", ""));
		settle();
		assertFalse("an address without .php is refused", add.isEnabled());
		// Typing the URL again reloads the spinners, so all three choices are made again before
		// Add is enabled.
		urlText.setText(url);
		choose(screen.findViewById(dbSpin), "mocon");
		choose(screen.findViewById(dtSpin), table);
		choose(screen.findViewById(colSpin), "value");
		settle();
		assertTrue(add.isEnabled());
		add.performClick();
		settle();

		String[] saved = row("SELECT name, server, database, datatable, column FROM " + dbTable + ";");
		assertEquals("Tank " + table + "|" + url + "|mocon|" + table + "|value", String.join("|", saved));
		ListView listView = screen.findViewById(list);
		assertEquals(1, listView.getAdapter().getCount());
		assertTrue(AppHost.screenText(screen).contains("Tank " + table));

		deleteFirstRow(listView, rowDelete);
		// row returns null only when the table has no row left, so the list deletion also removed
		// the stored entry.
		assertEquals(null, row("SELECT name FROM " + dbTable + ";"));
	}

	/** Sensors stored by the version before keep their rows when the upgrade adds a column. */
	@Test
	public void sensorsOfTheVersionBeforeSurviveTheUpgrade() throws Exception {
		// Builds the database from scratch with the previous schema, which has no graphics column,
		// and stamps it with CONNECTION_VERSION - 1 so that opening the screen runs the upgrade.
		AppHost.context().deleteDatabase(Connections.CONNECTION_DATABASE);
		java.io.File file = AppHost.context().getDatabasePath(Connections.CONNECTION_DATABASE);
		// The databases directory may not exist before the first database is created, and
		// openOrCreateDatabase needs it.
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE sensornames ( id INTEGER PRIMARY KEY NOT NULL , name TEXT, server TEXT, database TEXT, datatable TEXT, column TEXT )");
		old.execSQL("INSERT INTO sensornames (name, server, database, datatable, column) VALUES (?, ?, ?, ?, ?)",
				new Object[] { "Tank", SENSOR_URL, "mocon", "sensor", "value" });
		old.setVersion(Connections.CONNECTION_VERSION - 1);
		old.close();

		SensorenVerwaltenSimple screen = open(R.id.imageButtonUebersichtSensorCreateSimple, SensorenVerwaltenSimple.class);
		assertTrue(AppHost.screenText(screen).contains("Tank"));
		// IFNULL turns the added, empty graphics column into the text null; the five old columns
		// must keep their values.
		assertEquals("Tank|" + SENSOR_URL + "|mocon|sensor|value|null",
				String.join("|", row("SELECT name, server, database, datatable, column, IFNULL(graphics, 'null') FROM sensornames;")));
	}

	@Test
	public void inAppSensor() throws Exception {
		SensorenVerwaltenSimple screen = open(R.id.imageButtonUebersichtSensorCreateSimple, SensorenVerwaltenSimple.class);
		defineInApp(screen, SENSOR_URL, R.id.editTextSensorenVerwaltenSimpleServerAddress, R.id.spinnerSensorenVerwaltenSimpleDatabase,
				R.id.spinnerSensorenVerwaltenSimpleDatatable, R.id.spinnerSensorenVerwaltenSimpleColumn,
				R.id.editTextSensorenVerwaltenSimpleSensorName, R.id.buttonSensorenVerwaltenSimpleAddSensor,
				R.id.listViewSensorenVerwaltenSimpleSensorenliste, R.id.imageButtonSensorListviewDelete, "sensor", "sensornames");
	}

	@Test
	public void inAppActuator() throws Exception {
		ActuatorenVerwaltenSimple screen = open(R.id.imageButtonUebersichtActuatorCreateSimple, ActuatorenVerwaltenSimple.class);
		defineInApp(screen, ACTUATOR_URL, R.id.editTextActuatorenVerwaltenSimpleServerAddress,
				R.id.spinnerActuatorenVerwaltenSimpleDatabase, R.id.spinnerActuatorenVerwaltenSimpleDatatable,
				R.id.spinnerActuatorenVerwaltenSimpleColumn, R.id.editTextActuatorenVerwaltenSimpleActuatorName,
				R.id.buttonActuatorenVerwaltenSimpleAddActuator, R.id.listViewActuatorenVerwaltenSimpleActuatorenliste,
				R.id.imageButtonActuatorListviewDelete, "actuator", "actuatornames");
	}

	/** Starts the screen Uebersicht's Zeige... method starts (the Advanced/Professional buttons are hidden). */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T started(Class<T> cls) {
		Intent started = shadowOf(uebersicht).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().visible().get();
	}

	@Test
	public void serverVerwaltung() throws Exception {
		uebersicht.ZeigeServerVerwaltung(true);
		ServerVerwaltung screen = started(ServerVerwaltung.class);
		Button add = screen.findViewById(R.id.buttonServerVerwaltenAddServer);
		((EditText) screen.findViewById(R.id.editTextServerVerwaltenServerAvatar)).setText("Home");
		((EditText) screen.findViewById(R.id.editTextServerVerwaltenServerAddress)).setText("http://127.0.0.1:8089");
		// Name and address alone leave Add disabled; the access file name is needed as well.
		assertFalse(add.isEnabled());
		((EditText) screen.findViewById(R.id.editTextServerVerwaltenEnteringPHPcontent)).setText("in_app_sensor.php");
		add.performClick();
		settle();
		assertEquals("Home|http://127.0.0.1:8089|in_app_sensor.php", String.join("|", row("SELECT name, http, accessfile FROM servernames;")));
		Spinner list = screen.findViewById(R.id.spinnerServerVerwaltenSpinner);
		// The entry is selected in the spinner before Delete, which removes both the stored row
		// and the spinner item.
		choose(list, "Home");
		screen.findViewById(R.id.buttonServerVerwaltenDelete).performClick();
		settle();
		assertEquals(null, row("SELECT name FROM servernames;"));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void datenbankVerwalten() throws Exception {
		uebersicht.ZeigeDatenbankVerwalten(true);
		DatenbankVerwalten screen = started(DatenbankVerwalten.class);
		Button add = screen.findViewById(R.id.buttonDatenbankenVerwaltenAdd);
		((EditText) screen.findViewById(R.id.editTextDatenbankenVerwaltenName)).setText("mocon");
		// With only a name, Add stays disabled until one of the kind radio buttons is clicked;
		// External is stored as the text External.
		assertFalse("a kind must be chosen", add.isEnabled());
		screen.findViewById(R.id.radioButtonDatenbankenVerwaltenExternal).performClick();
		add.performClick();
		settle();
		assertEquals("mocon|External", String.join("|", row("SELECT name, kind FROM dbnames;")));
		Spinner list = screen.findViewById(R.id.spinnerDatenbankenVerwaltenSpinner);
		choose(list, "mocon");
		screen.findViewById(R.id.buttonDatenbankenVerwaltenDelete).performClick();
		settle();
		assertEquals(null, row("SELECT name FROM dbnames;"));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void datentabelleVerwalten() throws Exception {
		uebersicht.ZeigeDatentabelleVerwalten(true);
		DatentabelleVerwalten screen = started(DatentabelleVerwalten.class);
		((EditText) screen.findViewById(R.id.editTextDatentabellenVerwaltenName)).setText("sensor");
		screen.findViewById(R.id.buttonDatentabellenVerwaltenAdd).performClick();
		settle();
		// "sensor||" shows that a new table is stored with empty strings for columns and types,
		// since NULL would print as "null".
		assertEquals("sensor||", String.join("|", row("SELECT name, columns, types FROM dtnames;")));
		choose(screen.findViewById(R.id.spinnerDatentabellenVerwaltenSpinner), "sensor");

		// Each added column appends its name and type to the two fields with ':' between them, in
		// the same order: time/TEXT then value/REAL gives time:value and TEXT:REAL.
		EditText column = screen.findViewById(R.id.editTextDatentabellenVerwaltenSpalteEnter);
		Spinner types = screen.findViewById(R.id.spinnerDatentabellenVerwaltenTypen);
		column.setText("time");
		choose(types, "TEXT");
		screen.findViewById(R.id.buttonDatentabellenVerwaltenColumnAdd).performClick();
		settle();
		column.setText("value");
		choose(types, "REAL");
		screen.findViewById(R.id.buttonDatentabellenVerwaltenColumnAdd).performClick();
		settle();
		assertEquals("sensor|time:value|TEXT:REAL", String.join("|", row("SELECT name, columns, types FROM dtnames;")));

		// a second table, typed while the first is chosen; the first keeps its name and columns
		((EditText) screen.findViewById(R.id.editTextDatentabellenVerwaltenName)).setText("actuator");
		screen.findViewById(R.id.buttonDatentabellenVerwaltenAdd).performClick();
		settle();
		// Ordering by name puts actuator first; its empty columns field leaves nothing after its
		// '|'.
		assertEquals("actuator|;sensor|time:value", row("SELECT group_concat(name || '|' || columns, ';') FROM (SELECT * FROM dtnames ORDER BY name);")[0]);
		// sensor is chosen again so that the column list and Delete act on it rather than on the
		// newly added table.
		choose(screen.findViewById(R.id.spinnerDatentabellenVerwaltenSpinner), "sensor");

		// The first row of the column list is time, so deleting it leaves only value with its type
		// REAL.
		deleteFirstRow(screen.findViewById(R.id.listViewDatentabellenVerwaltenSpalten), R.id.imageButtonDeleteLinear);
		assertEquals("sensor|value|REAL", String.join("|", row("SELECT name, columns, types FROM dtnames WHERE name = 'sensor';")));

		screen.findViewById(R.id.buttonDatentabellenVerwaltenDelete).performClick();
		settle();
		// Delete removes the chosen table, sensor, and leaves only actuator.
		assertEquals("actuator", row("SELECT group_concat(name) FROM dtnames;")[0]);
	}

	@Test
	public void sensorenVerwalten() throws Exception {
		// The local lists, as ServerVerwaltung, DatenbankVerwalten and DatentabelleVerwalten store them.
		SQLiteDatabase db = new ScienceAppsSQLiteDatabaseInternal(AppHost.context(), null, new Connections().BuildThePack()).getWritable();
		db.execSQL("INSERT INTO servernames (name, http, accessfile) VALUES (?, ?, ?)", new Object[] { "Home", SENSOR_URL, "get_access.php" });
		db.execSQL("INSERT INTO dbnames (name, kind) VALUES (?, ?)", new Object[] { "mocon", "External" });
		db.execSQL("INSERT INTO dtnames (name, columns, types) VALUES (?, ?, ?)", new Object[] { "sensor", "ID:time:value", "INTEGER:TEXT:REAL" });
		db.close();

		uebersicht.ZeigeSensorenVerwalten();
		SensorenVerwalten screen = started(SensorenVerwalten.class);
		// Server, database, table and column are chosen in that order, each waiting for its
		// loader.
		choose(screen.findViewById(R.id.spinnerSensorenVerwaltenServer), "Home");
		choose(screen.findViewById(R.id.spinnerSensorenVerwaltenDatabase), "mocon");
		choose(screen.findViewById(R.id.spinnerSensorenVerwaltenDatatable), "sensor");
		choose(screen.findViewById(R.id.spinnerSensorenVerwaltenColumn), "value");
		EditText name = screen.findViewById(R.id.editTextSensorenVerwaltenSensor);
		Button add = screen.findViewById(R.id.buttonSensorenVerwaltenAdd);
		name.setText("T");
		settle();
		assertFalse("a one-letter name is refused", add.isEnabled());
		name.setText("Tank");
		settle();
		add.performClick();
		settle();
		// Stored with the server's URL, as every reader of sensornames.server uses it.
		assertEquals("Tank|" + SENSOR_URL + "|mocon|sensor|value",
				String.join("|", row("SELECT name, server, database, datatable, column FROM sensornames;")));
		ListView list = screen.findViewById(R.id.listViewSensorenVerwaltenSensorenliste);
		assertEquals(1, list.getAdapter().getCount());
		// Deleting the only list row must empty sensornames.
		deleteFirstRow(list, R.id.imageButtonSensorListviewDelete);
		assertEquals(null, row("SELECT name FROM sensornames;"));
	}
}
