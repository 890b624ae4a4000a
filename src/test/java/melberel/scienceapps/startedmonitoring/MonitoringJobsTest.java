/*
 * Exercises monitoring from its start to each signal under Robolectric. setUp registers the in-app
 * sensor "Temp" in the internal SQLite database. Each alarm test then saves a three-block system
 * through XMLcreator's save dialog: sensor, then alarm block with THRESHOLD and "greater", then
 * the signal under test. It inserts a reading above THRESHOLD into mocon.sensor with the mariadb
 * client, starts StartedMonitoringAlarmSystem with "files" and "packs" extras, and waits until the
 * screen shows ": true". The signal's effect is then polled on a Robolectric shadow or a local
 * HttpServer, and back ends the screen. Work runs on other threads and posts back, so waitFor
 * idles the main looper between checks.
 */
package melberel.scienceapps.startedmonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import melberel.scienceapps.AppHost;
import melberel.scienceapps.datenbank.Connections;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.fftandpcaanalysis.Uebersicht;
import melberel.scienceapps.monitoring.AlarmSystemContent;
import melberel.scienceapps.monitoring.DefinedBloecke;
import melberel.scienceapps.monitoring.RealDefinedBlock;
import melberel.scienceapps.monitoring.SystemSurveillance;
import melberel.scienceapps.sensorblockedit.AusfuehrenSensorBlockPhpLink;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockBlink;
import melberel.scienceapps.tools.ColorElement;
import melberel.scienceapps.tools.Colors;
import melberel.scienceapps.tools.PhoneCall;
import melberel.scienceapps.tools.Profile;
import melberel.scienceapps.webconnection.Variable;
import melberel.scienceapps.xmlcreator.XMLcreator;

/**
 * Monitoring started from SystemSurveillance, and the signals of a started alarm system: each
 * fires when a sensor row passes the alarm block's threshold). The sensor is an in-app sensor on
 * the script stand-in (127.0.0.1:8089, mocon.sensor.value); the alarm block compares "greater"
 * with THRESHOLD.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitoringJobsTest {
	/**
	 * The same URL is stored in the sensornames row in setUp and in the sensor page data, so the
	 * saved system and the database agree.
	 */
	private static final String SCRIPT = "http://127.0.0.1:8089/in_app_sensor.php";
	/**
	 * Inserted readings are THRESHOLD + 1 + floor(random × 1000). For example, random 0.5 gives
	 * 100000 + 1 + 500 = 100501, which is always strictly greater than THRESHOLD.
	 */
	private static final double THRESHOLD = 100000;
	/** Position of "greater" in Bloecke.LOGICOP_BLOCK. */
	private static final int GREATER = 6;

	/**
	 * Set fresh in setUp from AppHost for every test.
	 */
	private Context ctx;
	/** The sensor page's data: the in-app sensor "Temp" as defined on SensorenVerwaltenSimple. */
	private ArrayList<Object> sensor = list(SCRIPT, false, "500", 0, "Temp");

	@Before
	public void setUp() {
		ctx = AppHost.context();
		// Billing is bound before any activity starts; its bind later shows up among the started
		// services as an intent without a component.
		AppHost.bindBillingStandIn();
		// The in-app sensor as SensorenVerwaltenSimple saves it.
		ScienceAppsSQLiteDatabaseInternal db = new ScienceAppsSQLiteDatabaseInternal(ctx, null, new Connections().BuildThePack());
		// Ties the name "Temp" to server SCRIPT, database mocon, table sensor and column value,
		// matching where insertReading writes.
		db.getWritable().execSQL("INSERT INTO sensornames (name, server, database, datatable, column, graphics) VALUES (?,?,?,?,?,?)",
				new Object[] { "Temp", SCRIPT, "mocon", "sensor", "value", "0" });
		db.close();
	}

	@Test
	public void systemSurveillanceStartsAndBackEndsMonitoring() throws Exception {
		// Saves "Garden", the only system in this test, so the surveillance list is expected to
		// hold exactly one row.
		saveSystem("Garden", DefinedBloecke.SIGNAL_BLOCK.vibration, list("1", "200", "122"));
		Profile user = new Profile();
		user.setUsername("Second");
		user.setCanAnalyse(true);
		Intent login = new Intent(ctx, Uebersicht.class).putExtra(Uebersicht.KEY_STRING_USER, user);
		Uebersicht overview = Robolectric.buildActivity(Uebersicht.class, login).setup().get();
		// The surveillance button only records its Intent; SystemSurveillance is built from that
		// Intent below.
		overview.findViewById(R.id.imageButtonUebersichtActionSurveilliance).performClick();
		Intent toSurveillance = shadowOf(overview).getNextStartedActivity();

		ActivityController<SystemSurveillance> ssc = Robolectric.buildActivity(SystemSurveillance.class, toSurveillance).setup();
		SystemSurveillance ss = ssc.get();
		final ListView systems = (ListView) ss.findViewById(R.id.listViewSystemSurveillanceAlarmList);
		// The list fills asynchronously, so the test waits for an adapter holding exactly one row.
		waitFor(() -> systems.getAdapter() != null && systems.getAdapter().getCount() == 1);
		String rows = AppHost.screenText(ss);
		assertTrue(rows, rows.contains("Garden") && rows.contains("Temp") && rows.contains(String.valueOf(THRESHOLD)));

		ImageButton start = (ImageButton) ss.findViewById(R.id.imageButtonSystemSurveillanceStartMonitoring);
		start.performClick();
		// Starting with nothing selected shows a Toast and starts no activity.
		assertEquals("Select at least one sensor!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(ss).getNextStartedActivity());

		// Selects the single row; the next start then launches both the screen and the background
		// service.
		systems.performItemClick(systems.getChildAt(0), 0, 0);
		start.performClick();
		ssc.pause().stop();
		Intent fore = shadowOf(ss).getNextStartedActivityForResult().intent;
		Intent back = shadowOf(ss).getNextStartedService();
		// Skips the started services without a component, which is the billing bind, until the
		// monitoring service's Intent appears.
		while (back.getComponent() == null) // the billing bind comes first
			back = shadowOf(ss).getNextStartedService();
		assertEquals(StartedMonitoringAlarmSystem.class.getName(), fore.getComponent().getClassName());
		assertEquals(StartedMonitoringAlarmSystemBackground.class.getName(), back.getComponent().getClassName());
		// "packs" carries one entry, 0, for the selected system.
		assertEquals(Arrays.asList(0), Arrays.asList((Object[]) back.getSerializableExtra("packs")));

		ServiceController<StartedMonitoringAlarmSystemBackground> svc = Robolectric.buildService(
				StartedMonitoringAlarmSystemBackground.class, back);
		// A device queues the start with the create; create() here idles the looper at once. A
		// restart gets the intent again.
		assertEquals(Service.START_REDELIVER_INTENT, svc.get().onStartCommand(back, 0, 1));
		svc.create();
		ActivityController<StartedMonitoringAlarmSystem> monc = Robolectric.buildActivity(StartedMonitoringAlarmSystem.class, fore).setup();
		final StartedMonitoringAlarmSystem mon = monc.get();
		// The random part makes the displayed value unique to this run, so the screen can only
		// match a reading this test inserted.
		String value = insertReading(THRESHOLD + 1 + Math.floor(Math.random() * 1000));
		waitFor(() -> AppHost.screenText(mon).contains(value) && AppHost.screenText(mon).contains("true"));

		mon.findViewById(R.id.imageButtonBack).performClick();
		assertTrue(mon.isFinishing());
		// Coming back to SystemSurveillance stops the background service, which the shadow records
		// as a stopped service.
		ssc.restart().resume();
		assertEquals(StartedMonitoringAlarmSystemBackground.class.getName(),
				shadowOf(ss).getNextStoppedService().getComponent().getClassName());
		svc.destroy();
	}

	/** A custom link that names database, table and column in its query is monitored like the in-app sensor. */
	@Test
	public void customSensorLinkIsMonitored() throws Exception {
		// Marks the sensor as a custom link with an empty name; the query names the same database,
		// table and column as the in-app sensor.
		sensor = list(SCRIPT + "?Database=mocon&Datatable=sensor&Column=value", true, "500", 0, "");
		stop(alarmRaised("Custom", DefinedBloecke.SIGNAL_BLOCK.vibration, list("1", "200", "122")));
	}

	@Test
	public void alarmSendsSms() throws Exception {
		StartedMonitoringAlarmSystem mon = alarmRaised("Sms", DefinedBloecke.SIGNAL_BLOCK.send_sms, list("5550100", "too warm", 1));
		waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		assertEquals("5550100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// The SMS text is the typed message after the "Alarm on: " prefix.
		assertEquals("Alarm on: too warm", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		stop(mon);
	}

	@Test
	public void alarmDialsAndHangsUp() throws Exception {
		StartedMonitoringAlarmSystem mon = alarmRaised("Call", DefinedBloecke.SIGNAL_BLOCK.phone_call, list("5550100", "1", "10"));
		final Intent[] started = new Intent[1];
		// getNextStartedActivity consumes what it returns, so the first non-null Intent is kept in
		// the array, which the lambda can write to.
		waitFor(() -> (started[0] = shadowOf(mon).getNextStartedActivity()) != null);
		assertEquals(PhoneCall.class.getName(), started[0].getComponent().getClassName());
		stop(mon);

		// Robolectric only records started activities, so PhoneCall is built from the recorded
		// Intent to drive the call itself.
		final PhoneCall call = Robolectric.buildActivity(PhoneCall.class, started[0]).setup().get();
		Intent dial = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());
		waitFor(call::isFinishing); // hung up after the ring second
		assertEquals(Activity.RESULT_OK, shadowOf(call).getResultCode());
		Intent result = shadowOf(call).getResultIntent();
		assertTrue(result.hasExtra("result") && result.getStringExtra("CallSuccess") != null);
		// NextCallAllowed is parsed as a double and truncated to a long, which must give 0.
		assertEquals(0, Double.valueOf(result.getStringExtra("NextCallAllowed")).longValue());
	}

	@Test
	public void alarmCallsTheLinkByGetAndPost() throws Exception {
		final ArrayList<String> calls = new ArrayList<>();
		// Port 0 binds a free port; the URL is built from the port actually bound.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/alarm", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (calls) {
				// Records "METHOD query body". A GET carries the variable in the query with an
				// empty body, giving "GET armed=True ". A POST has a null query and the variable
				// in the body, giving "POST null armed=True".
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
			// The same link system is saved twice under different names, with the get and post
			// flags swapped.
			for (boolean get : new boolean[] { true, false }) {
				ArrayList<Variable> vars = new ArrayList<>();
				vars.add(new Variable(ctx, 0, "armed", "True"));
				StartedMonitoringAlarmSystem mon = alarmRaised(get ? "LinkGet" : "LinkPost", DefinedBloecke.SIGNAL_BLOCK.link_call,
						list(url, "60", 60, true, get, !get, 1, false, vars));
				String method = get ? "GET armed=True " : "POST null armed=True";
				waitFor(() -> {
					synchronized (calls) {
						// Matching the record's prefix is enough, because the method, query and
						// body are all encoded in it.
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
	public void alarmPlaysTheRingTone() throws Exception {
		// Registers AlarmTones under the authority "media", so the app's query of internal audio
		// returns tone id 7.
		Robolectric.setupContentProvider(AlarmTones.class, "media");
		((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		final List<ShadowMediaPlayer> players = players();
		// Built from the same content URI the provider row yields, so it equals the DataSource of
		// the player started for the tone.
		final DataSource tone = DataSource.toDataSource(ctx, Uri.parse("content://media/internal/audio/media/7"));
		StartedMonitoringAlarmSystem mon = alarmRaised("Tone", DefinedBloecke.SIGNAL_BLOCK.ring_tone, list("30", 0));
		waitFor(() -> players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED && tone.equals(p.getDataSource())));
		stop(mon);
	}

	@Test
	public void alarmVibrates() throws Exception {
		StartedMonitoringAlarmSystem mon = alarmRaised("Vibrate", DefinedBloecke.SIGNAL_BLOCK.vibration, list("3", "200", "122"));
		Vibrator vib = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		// The shadow Vibrator records the duration of the last vibration, 200 ms here.
		waitFor(() -> shadowOf(vib).getMilliseconds() == 200);
		stop(mon);
	}

	@Test
	public void alarmPlaysTheAudioStream() throws Exception {
		HttpServer server = serve("/stream.mp3");
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream.mp3";
			final List<ShadowMediaPlayer> players = players();
			final DataSource stream = DataSource.toDataSource(ctx, Uri.parse(url));
			StartedMonitoringAlarmSystem mon = alarmRaised("Audio", DefinedBloecke.SIGNAL_BLOCK.call_and_show_audio_stream, list(url, "30"));
			// prepared, it starts and its progress dialog is dismissed
			waitFor(() -> players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED && stream.equals(p.getDataSource())));
			// The progress dialog shown while preparing must already be dismissed once the player
			// has started.
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof ProgressDialog && shadowOf(progress).hasBeenDismissed());
			stop(mon);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void alarmShowsTheVideoStream() throws Exception {
		HttpServer server = serve("/clip.mp4");
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";
			// Installs the media info provider so the MediaPlayer below can prepare; the returned
			// list is not needed.
			players();
			StartedMonitoringAlarmSystem mon = alarmRaised("Video", DefinedBloecke.SIGNAL_BLOCK.call_and_show_video_stream, list(url, "30"));
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			// Finds, among all shown dialogs, the one whose layout holds the video frame; its
			// first child is the VideoView.
			ViewGroup frame = ShadowDialog.getShownDialogs().stream().map(d -> (ViewGroup) d.findViewById(
					R.id.videoFrameLayoutAlarmDefinierenSignalBlockPlayVideoStreamLayout)).filter(f -> f != null).findFirst().get();
			VideoView video = (VideoView) frame.getChildAt(0);
			assertEquals(url, shadowOf(video).getVideoURIString());
			MediaPlayer mp = new MediaPlayer();
			mp.setDataSource(url);
			mp.prepare();
			// The shadow VideoView does not prepare on its own, so its stored listener is called
			// by hand with a prepared player.
			shadowOf(video).getOnPreparedListener().onPrepared(mp); // the video's MEDIA_PREPARED event
			assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
			// After preparation the latest dialog, the progress dialog, must be hidden.
			assertTrue(!ShadowDialog.getLatestDialog().isShowing());
			stop(mon);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void alarmColoursTheMonitoringScreen() throws Exception {
		int red = 0;
		ColorElement[] all = new Colors(ctx).getAllColors();
		// Finds the first palette entry that is nearly pure red (red at least 250, green and blue
		// at most 5). Its index is passed in the signal data.
		while (Color.red(all[red].getColor()) < 250 || Color.green(all[red].getColor()) > 5 || Color.blue(all[red].getColor()) > 5)
			red++;
		// The screen must end up opaque red, matching the "255", "0", "0" in the signal data.
		final int wanted = Color.argb(255, 255, 0, 0);
		StartedMonitoringAlarmSystem mon = alarmRaised("Colour", DefinedBloecke.SIGNAL_BLOCK.change_color, list("255", "0", "0", red));
		final View screen = mon.findViewById(R.id.linearLayoutSystemSurveilliance);
		waitFor(() -> screen.getBackground() instanceof ColorDrawable && ((ColorDrawable) screen.getBackground()).getColor() == wanted);
		stop(mon);
	}

	@Test
	public void alarmBlinksTheLed() throws Exception {
		StartedMonitoringAlarmSystem mon = alarmRaised("Blink", DefinedBloecke.SIGNAL_BLOCK.blink, list("122", "200", 0, "1"));
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(AusfuehrenSignalBlockBlink.LED_NOTIFICATION_ID) != null);
		Notification led = shadowOf(nm).getNotification(AusfuehrenSignalBlockBlink.LED_NOTIFICATION_ID);
		// The asserts fix how the data maps to the LED: the on time is 200, the off time is 122,
		// and colour index 0 selects Colors' first entry.
		assertTrue((led.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
		assertEquals(R.drawable.ic_launcher, led.icon);
		assertEquals(200, led.ledOnMS);
		assertEquals(122, led.ledOffMS);
		assertEquals(new Colors(ctx).getAllColors()[0].getColor(), led.ledARGB);
		stop(mon);
	}

	/** A blink saved with 0 minutes lasts the default duration; back ends it and turns the LED off. */
	@Test
	public void backEndsABlinkOfZeroMinutesAndTurnsItsLedOff() throws Exception {
		StartedMonitoringAlarmSystem mon = alarmRaised("Dead", DefinedBloecke.SIGNAL_BLOCK.blink, list("122", "200", 0, "0"));
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(AusfuehrenSignalBlockBlink.LED_NOTIFICATION_ID) != null);
		stop(mon);
		// After back, the LED notification must be cancelled.
		waitFor(() -> shadowOf(nm).getNotification(AusfuehrenSignalBlockBlink.LED_NOTIFICATION_ID) == null);
	}

	/** The system ending the screen without back ends the monitoring too, also with the billing service gone. */
	@Test
	public void destroyWithoutBackEndsMonitoring() throws Exception {
		saveSystem("Gone", DefinedBloecke.SIGNAL_BLOCK.blink, list("122", "200", 0, "1"));
		insertReading(THRESHOLD + 1 + Math.floor(Math.random() * 1000));
		// The Intent is built directly, with the same extras that startMonitoring gives.
		Intent fore = new Intent(ctx, StartedMonitoringAlarmSystem.class).putExtra("files", new String[] { "Gone" })
				.putExtra("packs", (Serializable) new Integer[] { 0 });
		ActivityController<StartedMonitoringAlarmSystem> monc = Robolectric.buildActivity(StartedMonitoringAlarmSystem.class, fore).setup();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(AusfuehrenSignalBlockBlink.LED_NOTIFICATION_ID) != null);
		// mService is cleared before destruction, so the teardown has to cope without the billing
		// service.
		monc.get().mService = null;
		// Destroy without back must still cancel the LED notification.
		monc.pause().stop().destroy();
		waitFor(() -> shadowOf(nm).getNotification(AusfuehrenSignalBlockBlink.LED_NOTIFICATION_ID) == null);
	}

	/** Back before the purchases are loaded ends the screen, and no monitoring starts afterwards. */
	@Test
	public void backBeforeLoadingEndsTheScreen() throws Exception {
		// Empty "files" and "packs" arrays.
		Intent fore = new Intent(ctx, StartedMonitoringAlarmSystem.class).putExtra("files", new String[0])
				.putExtra("packs", (Serializable) new Integer[0]);
		// Only create runs, so the purchases are not yet loaded when back is pressed.
		StartedMonitoringAlarmSystem mon = Robolectric.buildActivity(StartedMonitoringAlarmSystem.class, fore).create().get();
		mon.onBackPressed();
		assertTrue(mon.isFinishing());
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// About 3 s of idling gives any late start a chance to post the monitoring notification.
		for (int i = 0; i < 60; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(null, shadowOf(nm).getNotification(StartedMonitoringAlarmSystem.NOTIFICATION_ID));
	}

	/** A reading waits for the monitoring to take it, also when the sensor's next polls find no newer row. */
	@Test
	public void readingWaitsForTheMonitoringToTakeIt() throws Exception {
		String value = insertReading(THRESHOLD + 1 + Math.floor(Math.random() * 1000));
		AlarmSystemContent system = new AlarmSystemContent();
		system._sensor_contents = sensor;
		// The reader is driven directly, without a screen, from a system that has only sensor
		// contents.
		AusfuehrenSensorBlockPhpLink reader = new AusfuehrenSensorBlockPhpLink(ctx, system);
		reader.Activate(true);
		reader.setEnabledTrigger(true);
		waitFor(reader::hasNewData);
		// Polls every 500 ms, which find nothing newer.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Polls that find no newer row must not clear data that the monitoring has not yet taken.
		assertTrue(reader.hasNewData());
		String[] values = reader.getNewestData()[1];
		reader.EndAll("test");
		// insertReading returns the truncated integer, for example "100501" for 100501.0, so the
		// stored value only has to start with it.
		assertTrue(values[values.length - 1].startsWith(value));
	}

	// ------------------------------------------------------------------------------------------

	/** The device's alarm tones as the media provider lists them: one internal tone with id 7. */
	public static class AlarmTones extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			// The cursor has the columns that were asked for. Only URIs containing "internal" get
			// a row, with _id 7 and "Beep" in every other column; any other URI gets an empty
			// cursor.
			MatrixCursor c = new MatrixCursor(cols);
			if (uri.toString().contains("internal"))
				c.addRow(Arrays.stream(cols).map(col -> col.equals("_id") ? (Object) 7L : "Beep").toArray());
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String sel, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String sel, String[] args) {
			return 0;
		}
	}

	/** Collects the MediaPlayers made from now on; every data source is playable. */
	private static List<ShadowMediaPlayer> players() {
		// Media players may be created off the test thread while the test streams over the list,
		// so a copy-on-write list is used.
		final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
		// Every data source reports a duration of 60000 ms and no preparation delay, so prepare
		// always succeeds at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The create listener is static; each call replaces the previous test's list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}

	/** A stream on this machine: a few bytes at path. */
	private static HttpServer serve(String path) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, ex -> {
			// Any request to the path gets 64 zero bytes with status 200.
			byte[] bytes = new byte[64];
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
		return server;
	}

	/** Saves the system, adds a reading past the threshold, starts monitoring and waits for the alarm. */
	private StartedMonitoringAlarmSystem alarmRaised(String name, DefinedBloecke.SIGNAL_BLOCK signal, ArrayList<Object> data) throws Exception {
		saveSystem(name, signal, data);
		// Inserted after saving and before starting, so the first poll already finds a reading
		// above THRESHOLD.
		insertReading(THRESHOLD + 1 + Math.floor(Math.random() * 1000));
		final StartedMonitoringAlarmSystem mon = startMonitoring(name);
		// ": true" on the screen marks the alarm state as raised.
		waitFor(() -> AppHost.screenText(mon).contains(": true"));
		return mon;
	}

	/** The back button ends the monitoring (its stop loop must come back). */
	private static void stop(StartedMonitoringAlarmSystem mon) {
		mon.findViewById(R.id.imageButtonBack).performClick();
		// If back did not finish the screen, the monitoring's stop loop did not return.
		assertTrue(mon.isFinishing());
	}

	/** Saves a simple system through XMLcreator's save dialog, built as AlarmDefinierenSimple builds it. */
	private void saveSystem(String name, DefinedBloecke.SIGNAL_BLOCK signal, ArrayList<Object> signalData) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DefinedBloecke b = new DefinedBloecke(host);
		ArrayList<RealDefinedBlock> blocks = new ArrayList<>();
		// Blocks sit at indexes 0 (sensor), 1 (alarm) and 2 (signal); the connections below depend
		// on this order.
		blocks.add(new RealDefinedBlock(b.getBlock(DefinedBloecke.SENSOR_BLOCK_SIMPLE.php_mysql), host, 1f));
		blocks.add(new RealDefinedBlock(b.getBlock(DefinedBloecke.ALARM_BLOCK_SIMPLE.system), host, 1f));
		blocks.add(new RealDefinedBlock(b.getBlock(signal), host, 1f));
		ArrayList<int[]> conns = new ArrayList<>();
		// Each pair holds the id of the target's first input and the id of the source's first
		// output: first sensor to alarm, then alarm to signal.
		conns.add(new int[] { blocks.get(1).zeich.imgVEingang.get(0).getId(), blocks.get(0).zeich.imgVAusgang.get(0).getId() });
		conns.add(new int[] { blocks.get(2).zeich.imgVEingang.get(0).getId(), blocks.get(1).zeich.imgVAusgang.get(0).getId() });
		ArrayList<Double> constant = new ArrayList<>();
		constant.add(THRESHOLD);
		XMLcreator doc = new XMLcreator(host);
		// Loads the file list of the alarm folder before the save dialog is created.
		doc.loadFileList("//AlarmsDf//");
		// The alarm data is the list of constants followed by the comparison position; signalData
		// is stored unchanged for the signal block.
		doc.onCreateDialog(blocks, XMLcreator.DIALOG_SAVE, conns, null,
				sensor, list(constant, GREATER), signalData);
		AlertDialog dia = doc.xmldia.dialog;
		((EditText) dia.findViewById(R.id.editTextSaveFileName)).setText(name);
		dia.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A closed dialog shows the save went through.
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
		// Needs a mariadb client on the PATH that can write to mocon.sensor. The double is put
		// into the SQL as Java prints it, for example 100501.0.
		Process p = new ProcessBuilder("mariadb", "-e", "INSERT INTO mocon.sensor (value) VALUES (" + v + ")")
				.redirectErrorStream(true).start();
		// A non-zero exit code means the insert failed.
		assertEquals(0, p.waitFor());
		// The cast truncates, for example 100501.0 becomes "100501".
		return String.valueOf((long) v);
	}

	private static ArrayList<Object> list(Object... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	private static void waitFor(Callable<Boolean> cond) throws Exception {
		// Up to 200 checks 50 ms apart, about 10 s. The looper is idled before each check, so
		// posted work is seen first.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
			Thread.sleep(50);
		}
		// One last idle and check after the loop, so a result posted during the final pause still
		// counts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not reached in 10 s", cond.call());
	}
}
