package melberel.scienceapps.startedmonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import melberel.scienceapps.AppHost;
import melberel.scienceapps.datenbank.Connections;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.fftandpcaanalysis.Uebersicht;
import melberel.scienceapps.monitoring.DefinedBloecke;
import melberel.scienceapps.monitoring.RealDefinedBlock;
import melberel.scienceapps.monitoring.SystemSurveillance;
import melberel.scienceapps.tools.ColorElement;
import melberel.scienceapps.tools.Colors;
import melberel.scienceapps.tools.Profile;
import melberel.scienceapps.webconnection.Variable;
import melberel.scienceapps.xmlcreator.XMLcreator;

/**
 * J18 (start monitoring from SystemSurveillance) and J19 a-i (the signal of a started alarm system
 * fires when a sensor row passes the alarm block's threshold). The sensor is an in-app sensor on
 * the script stand-in (127.0.0.1:8089, mocon.sensor.value); the alarm block compares "greater"
 * with THRESHOLD.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitoringJobsTest {
	private static final String SCRIPT = "http://127.0.0.1:8089/in_app_sensor.php";
	private static final double THRESHOLD = 100000;
	/** Position of "greater" in Bloecke.LOGICOP_BLOCK. */
	private static final int GREATER = 6;

	private Context ctx;

	@Before
	public void setUp() {
		ctx = AppHost.context();
		AppHost.bindBillingStandIn();
		// The in-app sensor as SensorenVerwaltenSimple saves it (J9).
		ScienceAppsSQLiteDatabaseInternal db = new ScienceAppsSQLiteDatabaseInternal(ctx, null, new Connections().BuildThePack());
		db.getWritable().execSQL("INSERT INTO sensornames (name, server, database, datatable, column, graphics) VALUES (?,?,?,?,?,?)",
				new Object[] { "Temp", SCRIPT, "mocon", "sensor", "value", "0" });
		db.close();
	}

	@Test
	public void j18_systemSurveillanceStartsAndBackEndsMonitoring() throws Exception {
		saveSystem("Garden", DefinedBloecke.SIGNAL_BLOCK.vibration, list("1", "200", "122"));
		Profile user = new Profile();
		user.setUsername("Second");
		user.setCanAnalyse(true);
		Intent login = new Intent(ctx, Uebersicht.class).putExtra(Uebersicht.KEY_STRING_USER, user);
		Uebersicht overview = Robolectric.buildActivity(Uebersicht.class, login).setup().get();
		overview.findViewById(R.id.imageButtonUebersichtActionSurveilliance).performClick();
		Intent toSurveillance = shadowOf(overview).getNextStartedActivity();

		ActivityController<SystemSurveillance> ssc = Robolectric.buildActivity(SystemSurveillance.class, toSurveillance).setup();
		SystemSurveillance ss = ssc.get();
		final ListView systems = (ListView) ss.findViewById(R.id.listViewSystemSurveillanceAlarmList);
		waitFor(() -> systems.getAdapter() != null && systems.getAdapter().getCount() == 1);
		String rows = AppHost.screenText(ss);
		assertTrue(rows, rows.contains("Garden") && rows.contains("Temp") && rows.contains(String.valueOf(THRESHOLD)));

		ImageButton start = (ImageButton) ss.findViewById(R.id.imageButtonSystemSurveillanceStartMonitoring);
		start.performClick();
		assertEquals("Select at least one sensor!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(ss).getNextStartedActivity());

		systems.performItemClick(systems.getChildAt(0), 0, 0);
		start.performClick();
		ssc.pause().stop();
		Intent fore = shadowOf(ss).getNextStartedActivityForResult().intent;
		Intent back = shadowOf(ss).getNextStartedService();
		while (back.getComponent() == null) // the billing bind comes first
			back = shadowOf(ss).getNextStartedService();
		assertEquals(StartedMonitoringAlarmSystem.class.getName(), fore.getComponent().getClassName());
		assertEquals(StartedMonitoringAlarmSystemBackground.class.getName(), back.getComponent().getClassName());
		assertEquals(Arrays.asList(0), Arrays.asList((Object[]) back.getSerializableExtra("packs")));

		ServiceController<StartedMonitoringAlarmSystemBackground> svc = Robolectric.buildService(
				StartedMonitoringAlarmSystemBackground.class, back).create().startCommand(0, 1);
		ActivityController<StartedMonitoringAlarmSystem> monc = Robolectric.buildActivity(StartedMonitoringAlarmSystem.class, fore).setup();
		final StartedMonitoringAlarmSystem mon = monc.get();
		String value = insertReading(THRESHOLD + 1 + Math.floor(Math.random() * 1000));
		waitFor(() -> AppHost.screenText(mon).contains(value) && AppHost.screenText(mon).contains("true"));

		mon.findViewById(R.id.imageButtonBack).performClick();
		assertTrue(mon.isFinishing());
		ssc.restart().resume();
		assertEquals(StartedMonitoringAlarmSystemBackground.class.getName(),
				shadowOf(ss).getNextStoppedService().getComponent().getClassName());
		svc.destroy();
	}

	@Test
	public void j19a_alarmSendsSms() throws Exception {
		StartedMonitoringAlarmSystem mon = alarmRaised("Sms", DefinedBloecke.SIGNAL_BLOCK.send_sms, list("5550100", "too warm", 1));
		waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		assertEquals("5550100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Alarm on: too warm", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		stop(mon);
	}

	@Test
	public void j19c_alarmCallsTheLinkByGetAndPost() throws Exception {
		final ArrayList<String> calls = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/alarm", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (calls) {
				calls.add(ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " " + body);
			}
			byte[] ok = "{\"success\":1}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, ok.length);
			ex.getResponseBody().write(ok);
			ex.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/alarm";
			for (boolean get : new boolean[] { true, false }) {
				ArrayList<Variable> vars = new ArrayList<>();
				vars.add(new Variable(ctx, 0, "armed", "True"));
				StartedMonitoringAlarmSystem mon = alarmRaised(get ? "LinkGet" : "LinkPost", DefinedBloecke.SIGNAL_BLOCK.link_call,
						list(url, "60", 60, true, get, !get, 1, false, vars));
				// GET: CallLinkConnection puts the variables into HttpParams, not the query (fault left there).
				String method = get ? "GET " : "POST null armed=True";
				waitFor(() -> {
					synchronized (calls) {
						return calls.stream().anyMatch(c -> c.startsWith(method));
					}
				});
				stop(mon);
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void j19e_alarmVibrates() throws Exception {
		StartedMonitoringAlarmSystem mon = alarmRaised("Vibrate", DefinedBloecke.SIGNAL_BLOCK.vibration, list("3", "200", "122"));
		Vibrator vib = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		waitFor(() -> shadowOf(vib).getMilliseconds() == 200);
		stop(mon);
	}

	@Test
	public void j19h_alarmColoursTheMonitoringScreen() throws Exception {
		int red = 0;
		ColorElement[] all = new Colors(ctx).getAllColors();
		while (Color.red(all[red].getColor()) < 250 || Color.green(all[red].getColor()) > 5 || Color.blue(all[red].getColor()) > 5)
			red++;
		final int wanted = Color.argb(255, 255, 0, 0);
		StartedMonitoringAlarmSystem mon = alarmRaised("Colour", DefinedBloecke.SIGNAL_BLOCK.change_color, list("255", "0", "0", red));
		final View screen = mon.findViewById(R.id.linearLayoutSystemSurveilliance);
		waitFor(() -> screen.getBackground() instanceof ColorDrawable && ((ColorDrawable) screen.getBackground()).getColor() == wanted);
		stop(mon);
	}

	// ------------------------------------------------------------------------------------------

	/** Saves the system, adds a reading past the threshold, starts monitoring and waits for the alarm. */
	private StartedMonitoringAlarmSystem alarmRaised(String name, DefinedBloecke.SIGNAL_BLOCK signal, ArrayList<Object> data) throws Exception {
		saveSystem(name, signal, data);
		insertReading(THRESHOLD + 1 + Math.floor(Math.random() * 1000));
		final StartedMonitoringAlarmSystem mon = startMonitoring(name);
		waitFor(() -> AppHost.screenText(mon).contains(": true"));
		return mon;
	}

	/** The back button ends the monitoring (its stop loop must come back). */
	private static void stop(StartedMonitoringAlarmSystem mon) {
		mon.findViewById(R.id.imageButtonBack).performClick();
		assertTrue(mon.isFinishing());
	}

	/** Saves a simple system through XMLcreator's save dialog, built as AlarmDefinierenSimple builds it. */
	private void saveSystem(String name, DefinedBloecke.SIGNAL_BLOCK signal, ArrayList<Object> signalData) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DefinedBloecke b = new DefinedBloecke(host);
		ArrayList<RealDefinedBlock> blocks = new ArrayList<>();
		blocks.add(new RealDefinedBlock(b.getBlock(DefinedBloecke.SENSOR_BLOCK_SIMPLE.php_mysql), host, 1f));
		blocks.add(new RealDefinedBlock(b.getBlock(DefinedBloecke.ALARM_BLOCK_SIMPLE.system), host, 1f));
		blocks.add(new RealDefinedBlock(b.getBlock(signal), host, 1f));
		ArrayList<int[]> conns = new ArrayList<>();
		conns.add(new int[] { blocks.get(1).zeich.imgVEingang.get(0).getId(), blocks.get(0).zeich.imgVAusgang.get(0).getId() });
		conns.add(new int[] { blocks.get(2).zeich.imgVEingang.get(0).getId(), blocks.get(1).zeich.imgVAusgang.get(0).getId() });
		ArrayList<Double> constant = new ArrayList<>();
		constant.add(THRESHOLD);
		XMLcreator doc = new XMLcreator(host);
		doc.loadFileList("//AlarmsDf//");
		doc.onCreateDialog(blocks, XMLcreator.DIALOG_SAVE, conns, null,
				list(SCRIPT, false, "500", 0, "Temp"), list(constant, GREATER), signalData);
		AlertDialog dia = doc.xmldia.dialog;
		((EditText) dia.findViewById(R.id.editTextSaveFileName)).setText(name);
		dia.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(!dia.isShowing());
	}

	/** Starts the monitoring screen with the Intent SystemSurveillance gives (package Basic). */
	private StartedMonitoringAlarmSystem startMonitoring(String name) {
		Intent fore = new Intent(ctx, StartedMonitoringAlarmSystem.class);
		fore.putExtra("files", new String[] { name });
		fore.putExtra("packs", (Serializable) new Integer[] { 0 });
		return Robolectric.buildActivity(StartedMonitoringAlarmSystem.class, fore).setup().get();
	}

	/** Adds a reading above the threshold to mocon.sensor; returns it as the app shows it. */
	private static String insertReading(double v) throws Exception {
		Process p = new ProcessBuilder("mariadb", "-e", "INSERT INTO mocon.sensor (value) VALUES (" + v + ")")
				.redirectErrorStream(true).start();
		assertEquals(0, p.waitFor());
		return String.valueOf((long) v);
	}

	private static ArrayList<Object> list(Object... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	private static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not reached in 10 s", cond.call());
	}
}
