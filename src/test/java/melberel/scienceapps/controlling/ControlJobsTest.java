package melberel.scienceapps.controlling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import melberel.scienceapps.AppHost;
import melberel.scienceapps.datenbank.Connections;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.fftandpcaanalysis.Uebersicht;
import melberel.scienceapps.regelstreckeedit.AusfuehrenRegelBlockSystem;
import melberel.scienceapps.tools.Account;
import melberel.scienceapps.xmlcreator.XMLcreator;
import melberel.scienceapps.tools.Profile;
import melberel.scienceapps.securitysystem.Sicherheit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Control systems: define and save, run, script templates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlJobsTest {
	/**
	 * Stored as the server of the sensor and actuator rows that defineSensorAndActuator writes.
	 */
	private static final String SENSOR_URL = "http://127.0.0.1:8089/in_app_sensor.php";
	private static final String ACTUATOR_URL = "http://127.0.0.1:8089/in_app_actuator.php";

	@Before
	public void frames() {
		// the editor's block pulses repeat for ever: frames only as the test clock advances
		ShadowChoreographer.setPaused(true);
		AppHost.bindBillingStandIn();
	}

	/** The master taps each block, fills its page, saves; Open restores every page; leaving unsaved asks. */
	@Test
	public void defineSaveOpenControlSystem() throws Exception {
		// The actuator and sensor pages pick the first entry of their lists, so one sensor and one
		// actuator must be defined first.
		defineSensorAndActuator();
		Uebersicht over = overview(masterProfile());
		over.findViewById(R.id.imageButtonUebersichtActionsCreateControlSystem).performClick();
		Intent started = shadowOf(over).getNextStartedActivityForResult().intent;
		RegelstreckeErstellen re = Robolectric.buildActivity(RegelstreckeErstellen.class, started).setup().visible().get();
		// Gives the editor 300 ms of looper time to draw its layers before the mask is rendered
		// for tapping.
		idle(300);

		// The five blocks by mask colour: Red reference, Yellow deviation, lime regulator, Blue
		// actuator, Magenta sensor; here the actuator uses a typed link and the sensor comes from
		// the list.
		fillReference(re, "21.5");
		fillDeviation(re, false);
		fillRegulator(re, "2.0", "0.5", "0.1");
		fillActuator(re, true, "http://127.0.0.1:8089/custom_actuator.php", "1000");
		fillSensor(re, null, "500");

		menu(re, 2); // save
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) save.findViewById(R.id.editTextSaveFileName)).setText("loop1");
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		// Saving writes the file to ControlledSystem/<name>.xml under the app's files directory.
		assertTrue(new File(re.getFilesDir(), "ControlledSystem/loop1.xml").isFile());

		// Menu item 0 clears every page; Open then shows the saved files, and item 0 is loop1, the
		// only file saved so far.
		menu(re, 0); // new: every page empty again
		menu(re, 1); // open
		AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
		ListView files = open.findViewById(R.id.listViewLoadFileDateiliste);
		shadowOf(files).performItemClick(0);
		idle(50);

		// Save As after Open writes the same three blocks and contents
		menu(re, 3);
		save = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) save.findViewById(R.id.editTextSaveFileName)).setText("loop1copy");
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		String opened = new String(java.nio.file.Files.readAllBytes(new File(re.getFilesDir(), "ControlledSystem/loop1.xml").toPath()));
		String copy = new String(java.nio.file.Files.readAllBytes(new File(re.getFilesDir(), "ControlledSystem/loop1copy.xml").toPath()));
		// The <block> attribute strings must match in number and order.
		assertEquals(blocks(opened), blocks(copy));
		// Both files are parsed back and every stored field is compared, not just the XML text.
		XMLcreator doc = new XMLcreator(re);
		ControlSystemContent was = doc.LoadControlSystem(opened, new ControlSystemContent());
		ControlSystemContent is = doc.LoadControlSystem(copy, new ControlSystemContent());
		assertEquals(was._regulator_contents, is._regulator_contents);
		assertEquals(was._actuator_contents, is._actuator_contents);
		assertEquals(was._measuring_contents, is._measuring_contents);
		assertEquals(was.reference_value, is.reference_value);
		assertEquals(was.is_minus_dev, is.is_minus_dev);

		// Reopening each page must show what was loaded; each page is closed again through its
		// negative button.
		View page = tapBlock(re, R.color.Red);
		assertEquals("21.5", text(page, R.id.editTextRegelstreckeErstellenReferenceValueWertDouble));
		cancel();
		page = tapBlock(re, R.color.Yellow);
		assertTrue(((RadioButton) page.findViewById(R.id.radioRegelstreckeErstellenDeviationVorzeichenWertPlus)).isChecked());
		cancel();
		page = tapBlock(re, R.color.lime);
		assertEquals("2.0", text(page, R.id.editTextRegelstreckeErstellenReglerDefinierenProportion));
		assertEquals("0.5", text(page, R.id.editTextRegelstreckeErstellenReglerDefinierenIntegration));
		assertEquals("0.1", text(page, R.id.editTextRegelstreckeErstellenReglerDefinierenDifferentiation));
		cancel();
		page = tapBlock(re, R.color.Blue);
		assertEquals("http://127.0.0.1:8089/custom_actuator.php", text(page, R.id.editTextRegelstreckeErstellenActuatorLink));
		assertEquals("1000", text(page, R.id.editTextRegelstreckeErstellenActuatorDuration));
		assertTrue(((CheckBox) page.findViewById(R.id.checkBoxRegelstreckeErstellenActuatorCustomSensor)).isChecked());
		cancel();
		page = tapBlock(re, R.color.Magenta);
		assertFalse(((CheckBox) page.findViewById(R.id.checkBoxRegelstreckeErstellenMeasuringElementSensorCustomSensor)).isChecked());
		assertEquals("500", text(page, R.id.editTextRegelstreckeErstellenMeasuringElementSensorDuration));
		cancel();

		// leaving after a change asks; "Yes" shows the save dialog
		re.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Leaving after changes must show the exit question instead of finishing.
		assertEquals(re.getString(R.string.stringDialogExitAskSave), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		AlertDialog saveOnExit = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shown after "Yes" is the save dialog, recognised by its file-name field, and
		// it must still be open.
		assertNotNull(saveOnExit.findViewById(R.id.editTextSaveFileName));
		assertTrue(saveOnExit.isShowing());
	}

	/** A reference or regulator value that is no number is refused; Save As or Open cancelled still asks on leaving. */
	@Test
	public void unreadableNumbersRefusedAndCancelledDialogsStillAsk() throws Exception {
		// No sensor or actuator is defined here, because only the reference and regulator pages
		// are filled.
		Uebersicht over = overview(masterProfile());
		over.findViewById(R.id.imageButtonUebersichtActionsCreateControlSystem).performClick();
		RegelstreckeErstellen re = Robolectric.buildActivity(RegelstreckeErstellen.class,
				shadowOf(over).getNextStartedActivityForResult().intent).setup().visible().get();
		idle(300);
		String incomplete = re.getString(R.string.stringDialogIncompleteData);
		// "-" and "." cannot be read as numbers, so confirming the page shows the incomplete-data
		// toast.
		fillReference(re, "-");
		assertEquals(incomplete, ShadowToast.getTextOfLatestToast());
		// Reset so the next assertion sees the regulator page's toast and not the one left by the
		// reference page.
		ShadowToast.reset();
		fillRegulator(re, ".", "0.5", "0.1");
		assertEquals(incomplete, ShadowToast.getTextOfLatestToast());
		// Items 3 and 1 are save as and open; cancelling either dialog must leave the editor
		// unsaved, so back still asks and does not finish.
		for (int item : new int[] { 3, 1 }) { // save as, open
			menu(re, item);
			cancel();
			re.onBackPressed();
			assertFalse(re.isFinishing());
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(re.getString(R.string.stringDialogExitAskSave), shadowOf(ask).getMessage().toString());
			// Closes the question so the next round starts without it open.
			ask.dismiss();
		}
	}

	/** Back before the purchases are loaded ends the screen, and no control starts afterwards. */
	@Test
	public void backBeforeLoadingEndsTheScreen() throws Exception {
		// Empty files and packs arrays; create() alone leaves the screen before start and resume,
		// so its loading has not finished when back is pressed.
		Intent in = new Intent(AppHost.context(), StartedControllingSystem.class)
				.putExtra("files", new String[0]).putExtra("packs", new Integer[0]);
		StartedControllingSystem s = Robolectric.buildActivity(StartedControllingSystem.class, in).create().get();
		s.onBackPressed();
		assertTrue(s.isFinishing());
		NotificationManager nm = (NotificationManager) AppHost.context().getSystemService(Context.NOTIFICATION_SERVICE);
		// About 3 s of both real time and looper time, 60 rounds of 50 ms each, for any control to
		// start and post its notification.
		for (int i = 0; i < 60; i++) {
			Thread.sleep(50);
			idle(50);
		}
		// No notification under NOTIFICATION_ID means no control was started.
		assertEquals(null, shadowOf(nm).getNotification(StartedControllingSystem.NOTIFICATION_ID));
	}

	/**
	 * A user the master gave Control starts a saved system; sensor values come in through the
	 * script stand-in, the regulator output of the newest one lands in mocon.ctrl_actuator; back stops it.
	 */
	@Test
	public void controlSystemRuns() throws Exception {
		// A null link makes the sensor page use the defined sensor from its list.
		runControlSystem(null);
	}

	/** A run with a custom sensor link that names database, table and column in its query. */
	@Test
	public void customSensorLinkControlsLikeTheInAppSensor() throws Exception {
		// The query names the same database, table and column as the defined sensor, so readings
		// come from the same rows.
		runControlSystem(SENSOR_URL + "?Database=mocon&Datatable=ctrl_sensor&Column=value");
	}

	private void runControlSystem(String customSensorLink) throws Exception {
		defineSensorAndActuator();
		Uebersicht master = overview(masterProfile());
		master.findViewById(R.id.imageButtonUebersichtActionsCreateControlSystem).performClick();
		RegelstreckeErstellen re = Robolectric.buildActivity(RegelstreckeErstellen.class,
				shadowOf(master).getNextStartedActivityForResult().intent).setup().visible().get();
		idle(300);
		fillReference(re, "21.5");
		fillDeviation(re, true);
		fillRegulator(re, "2.0", "0.0", "0.0");
		fillActuator(re, false, null, "500");
		fillSensor(re, customSensorLink, "500");
		menu(re, 2);
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) save.findViewById(R.id.editTextSaveFileName)).setText("loop2");
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);

		Profile user = new Account().UserProfileCreate("operator", "hash", AppHost.context());
		user.setCanControl(true); // the master's grant in ProfilEinstellen
		Uebersicht over = overview(user);
		// The operator's Control button opens SystemControl, whose list shows the saved systems.
		over.findViewById(R.id.imageButtonUebersichtActionsControl).performClick();
		SystemControl sc = Robolectric.buildActivity(SystemControl.class,
				shadowOf(over).getNextStartedActivityForResult().intent).setup().visible().get();
		ListView list = sc.findViewById(R.id.listViewSystemRegelungControlList);
		// The adapter is set only after the saved files are loaded asynchronously: up to 100
		// rounds of 50 ms looper time plus 50 ms sleep.
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			idle(50);
			Thread.sleep(50);
		}
		// loop2 is the only saved system, so it is the only list entry.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("loop2", ((RegelungElement) list.getAdapter().getItem(0)).getName());
		shadowOf(list).performItemClick(0);
		sc.findViewById(R.id.imageButtonSystemRegelungStartMonitoring).performClick();
		// Start launches the run screen for result and the background service; both intents are
		// captured because Robolectric does not launch them itself.
		Intent run = shadowOf(sc).getNextStartedActivityForResult().intent;
		Intent bg = shadowOf(sc).getNextStartedService();
		while (bg != null && bg.getComponent() == null) {
			bg = shadowOf(sc).getNextStartedService(); // the billing bind
		}
		assertEquals(StartedControllingSystemBackground.class.getName(), bg.getComponent().getClassName());

		// tables of their own, so other runs' readings don't interleave
		sql("CREATE TABLE IF NOT EXISTS mocon.ctrl_sensor LIKE mocon.sensor; CREATE TABLE IF NOT EXISTS mocon.ctrl_actuator LIKE mocon.actuator");
		// The highest ID before the run; IFNULL gives 0 for an empty table. Only newer rows count
		// as output of this run.
		long start = Long.parseLong(sql("SELECT IFNULL(MAX(ID),0) FROM mocon.ctrl_actuator").trim());
		sql("INSERT INTO mocon.ctrl_sensor (value) VALUES (20.0)");
		org.robolectric.android.controller.ActivityController<StartedControllingSystem> ctl =
				Robolectric.buildActivity(StartedControllingSystem.class, run).setup().visible();
		org.robolectric.android.controller.ServiceController<StartedControllingSystemBackground> svc =
				Robolectric.buildService(StartedControllingSystemBackground.class, bg).create().startCommand(0, 1);
		assertTrue("3.0 in mocon.ctrl_actuator", waitForActuator(start, 3.0));
		long second = Long.parseLong(sql("SELECT IFNULL(MAX(ID),0) FROM mocon.ctrl_actuator").trim());
		// The new reading gives error 21.5 - 25.0 = -3.5, times 2.0, which is -7.0; only rows
		// after the last one are searched.
		sql("INSERT INTO mocon.ctrl_sensor (value) VALUES (25.0)");
		assertTrue("-7.0 in mocon.ctrl_actuator", waitForActuator(second, -7.0));

		// After back and destroy, the highest ID is sampled twice at least 1.5 s apart; equal
		// values mean no actuator row was written after stopping.
		ctl.get().onBackPressed();
		svc.destroy();
		idle(1000);
		Thread.sleep(1500);
		long stopped = Long.parseLong(sql("SELECT IFNULL(MAX(ID),0) FROM mocon.ctrl_actuator").trim());
		Thread.sleep(1500);
		idle(1500);
		assertEquals(stopped, Long.parseLong(sql("SELECT IFNULL(MAX(ID),0) FROM mocon.ctrl_actuator").trim()));
		assertTrue(ctl.get().isFinishing());
	}

	/** The regulator as RegelungIntent builds and feeds it: P, I and D act on the error, its sum and its slope. */
	@Test
	public void regulatorAddsTheErrorsSumAndSlope() throws Exception {
		ControlSystemContent content = new ControlSystemContent();
		// Holds P 2.0, I 0.5, D 0.1 and reference 21.5, so the expected outputs below are P·error
		// + I·sum + D·slope.
		content._regulator_contents.addAll(java.util.Arrays.asList("PID", "2.0", "0.5", "0.1", "21.5", "true"));
		AusfuehrenRegelBlockSystem pid = new AusfuehrenRegelBlockSystem(AppHost.context(), content);
		// The block computes only when activated and triggered; a delta time of 1.0 makes the sum
		// and slope plain additions and differences.
		pid.Activate(true);
		pid.setEnabledTrigger(true);
		pid.setDeltaTime(1.0);
		pid.SetIncomingValue(new ArrayList<>(java.util.Arrays.asList("20.0")));
		// error 1.5, sum 1.5, no slope before a second reading
		assertEquals("3.75", waitForOutput(pid, "3.75"));
		pid.SetIncomingValue(new ArrayList<>(java.util.Arrays.asList("25.0")));
		// error -3.5, sum -2.0, slope -5.0
		assertEquals("-8.5", waitForOutput(pid, "-8.5"));
		pid.setEnabledTrigger(false);
		pid.EndAll();
	}

	/**
	 * The output appears asynchronously: polls at most 100 times every 20 ms, about 2 s. It
	 * returns the current value either way, so a failed assertion shows what was there.
	 */
	private static String waitForOutput(AusfuehrenRegelBlockSystem pid, String value) throws Exception {
		for (int i = 0; i < 100 && !value.equals(pid.GetOutGoingValue()); i++)
			Thread.sleep(20);
		return pid.GetOutGoingValue();
	}

	/**
	 * The sensor and actuator pages' download dialogs fetch the script templates, save them
	 * into MoCon and tell of success once the page's last file is saved, at each download.
	 */
	@Test
	public void downloadDialogsSaveTheScriptTemplates() throws Exception {
		// The templates' hosts resolve to this machine (src/test/resources/hosts); serve them on port 80.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		// the custom actuator template waits until the other four of the actuator page are saved
		java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
		// Incremented only after a response is closed, so the held custom_actuator request is not
		// counted while it waits.
		java.util.concurrent.atomic.AtomicInteger served = new java.util.concurrent.atomic.AtomicInteger();
		// A thread pool lets other requests be answered while the held one blocks.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.createContext("/Apps/Android/scripts/", ex -> {
			// The last path segment is the requested template's file name.
			String name = ex.getRequestURI().getPath().replaceAll(".*/", "");
			if (name.startsWith("custom_actuator")) {
				try {
					// Waits at most 10 s and then answers anyway, so a failing test still ends.
					held.await(10, java.util.concurrent.TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new java.io.IOException(e);
				}
			}
			// The body names the requested file and the Host header, so each saved file shows
			// which template and host it came from.
			byte[] body = ("<?php // " + name + " from " + ex.getRequestHeaders().getFirst("Host") + " ?>").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
			served.incrementAndGet();
		});
		server.start();
		// Downloads are saved in the MoCon directory on external storage, which must report as
		// mounted.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		try {
			Uebersicht over = overview(masterProfile());
			over.findViewById(R.id.imageButtonUebersichtActionsCreateControlSystem).performClick();
			RegelstreckeErstellen re = Robolectric.buildActivity(RegelstreckeErstellen.class,
					shadowOf(over).getNextStartedActivityForResult().intent).setup().visible().get();
			idle(300);
			File moCon = new File(android.os.Environment.getExternalStorageDirectory(), "MoCon");
			// Downloads the sensor page's templates and waits for the success message;
			// downloadAgain then repeats the download on the same page.
			View sensorPage = download(re, R.color.Magenta, R.id.imageButtonRegelstreckeErstellenMeasuringElementDownloadControlling);
			assertSaved(new File(moCon, "custom_sensor.php"), "<?php // custom_sensor.txt from files.example ?>");
			downloadAgain(sensorPage, R.id.imageButtonRegelstreckeErstellenMeasuringElementDownloadControlling,
					new File(moCon, "custom_sensor.php"), "<?php // custom_sensor.txt from files.example ?>");
			View actuatorPage = download(re, R.color.Blue, R.id.imageButtonRegelstreckeErstellenActuatorDownloadControlling);
			// Waits for seven served responses, the held template not among them, at most 200
			// rounds of 50 ms looper time and 50 ms sleep.
			for (int i = 0; i < 200 && served.get() < 7; i++) {
				idle(50);
				Thread.sleep(50);
			}
			Thread.sleep(300);
			idle(50);
			// With the actuator page's last file still held, the success dialog must not have
			// appeared yet.
			assertFalse("no success before the fifth file", "Download package".equals(latestTitle()));
			// Releases the held request; the latch stays at zero, so the second actuator download
			// is not held.
			held.countDown();
			assertSaved(new File(moCon, "custom_actuator.php"), "<?php // custom_actuator.txt from scripts-host.example ?>");
			downloadAgain(actuatorPage, R.id.imageButtonRegelstreckeErstellenActuatorDownloadControlling,
					new File(moCon, "custom_actuator.php"), "<?php // custom_actuator.txt from scripts-host.example ?>");
		} finally {
			// Stopped in finally so port 80 is released even when an assertion fails.
			server.stop(0);
		}
	}

	/**
	 * Opens the block's page, presses its download button and confirms with the positive button of
	 * the dialog that appears; the page is returned for a second download.
	 */
	private static View download(Activity re, int block, int button) {
		View page = tapBlock(re, block);
		page.findViewById(button).performClick();
		idle(10);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return page;
	}

	/** A second download on the same page ends in the message again, after its last file. */
	private static void downloadAgain(View page, int button, File last, String content) throws Exception {
		// The last file is deleted first, so finding it again proves this download wrote it.
		last.delete();
		page.findViewById(button).performClick();
		ok();
		assertSaved(last, content);
	}

	/**
	 * Polls at most 200 rounds for both the file and a latest dialog titled "Download package",
	 * then checks the content and title, dismisses the message and presses the negative button of
	 * the latest dialog.
	 */
	private static void assertSaved(File saved, String content) throws Exception {
		for (int i = 0; i < 200 && !(saved.exists() && "Download package".equals(latestTitle())); i++) {
			idle(50);
			Thread.sleep(50);
		}
		assertEquals(content, new String(java.nio.file.Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
		assertEquals("Download package", latestTitle());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		cancel();
	}

	/**
	 * String.valueOf turns a missing title into "null", so comparisons never throw.
	 */
	private static String latestTitle() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** The &lt;block&gt; elements' attributes (id, kind, sub kind, name, place), in file order. */
	private static java.util.List<String> blocks(String xml) {
		java.util.List<String> found = new ArrayList<>();
		// Matches from "<block " up to the first '/' or '>'; for <block id="1" kind="x"/> the
		// match is <block id="1" kind="x".
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<block [^/>]*").matcher(xml);
		while (m.find())
			found.add(m.group().trim());
		return found;
	}

	/**
	 * Looks for a row newer than afterId whose value is within 1e-9 of the expected one, at most
	 * 200 rounds, each 50 ms of looper time and 50 ms of sleep, so older rows with the same value
	 * are ignored.
	 */
	private static boolean waitForActuator(long afterId, double value) throws Exception {
		for (int i = 0; i < 200; i++) {
			idle(50);
			Thread.sleep(50);
			String got = sql("SELECT COUNT(*) FROM mocon.ctrl_actuator WHERE ID > " + afterId + " AND ABS(value - (" + value + ")) < 1e-9");
			if (Integer.parseInt(got.trim()) > 0) {
				return true;
			}
		}
		return false;
	}

	private static String sql(String q) throws Exception {
		// -N prints no column names and -e runs the statements; stderr is merged into the output.
		// Everything is read before waitFor so the client cannot block on a full pipe, and callers
		// trim and parse the text.
		Process p = new ProcessBuilder("mariadb", "-N", "-e", q).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	// ---------------------------------------------------------------- helpers

	private static Profile masterProfile() {
		return new Account().MasterProfileCreate("master", "hash", AppHost.context());
	}

	/**
	 * Builds a visible overview for the given user with a fresh Account, Sicherheit and selection
	 * 0; no TheUsers extra is given here.
	 */
	private static Uebersicht overview(Profile user) {
		Intent in = new Intent(AppHost.context(), Uebersicht.class);
		Bundle b = new Bundle();
		b.putSerializable("Account", new Account());
		b.putSerializable("Security", new Sicherheit());
		b.putInt("Selection", 0);
		b.putSerializable("TheUser", user);
		in.putExtras(b);
		return Robolectric.buildActivity(Uebersicht.class, in).setup().visible().get();
	}

	/** One defined sensor and one defined actuator on the in-app script stand-in (as the Simple pages store them). */
	private static void defineSensorAndActuator() {
		// The table names match the ctrl_sensor and ctrl_actuator tables the run test creates in
		// mocon, and graphics is set to 0.
		ScienceAppsSQLiteDatabaseInternal db = new ScienceAppsSQLiteDatabaseInternal(AppHost.context(), null, new Connections().BuildThePack());
		db.getWritable().execSQL("INSERT INTO sensornames (name, server, database, datatable, column, graphics) VALUES (?,?,?,?,?,?)",
				new Object[] { "temp", SENSOR_URL, "mocon", "ctrl_sensor", "value", 0 });
		db.getWritable().execSQL("INSERT INTO actuatornames (name, server, database, datatable, column, graphics) VALUES (?,?,?,?,?,?)",
				new Object[] { "heater", ACTUATOR_URL, "mocon", "ctrl_actuator", "value", 0 });
		db.close();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(View page, int id) {
		return ((EditText) page.findViewById(id)).getText().toString();
	}

	/** Picks the item at pos of the action bar's menu (new, open, save, save as). */
	private static void menu(Activity a, int pos) throws Exception {
		// Reads the activity's private Menu field m by reflection, then triggers the item at pos
		// by its id as if it had been chosen.
		java.lang.reflect.Field f = a.getClass().getDeclaredField("m");
		f.setAccessible(true);
		android.view.Menu m = (android.view.Menu) f.get(a);
		m.performIdentifierAction(m.getItem(pos).getItemId(), 0);
		idle(10);
	}

	private static void cancel() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(10);
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
	}

	/** Taps the drawing where the mask shows the block's colour; returns the page that opened. */
	private static View tapBlock(Activity a, int colorRes) {
		ViewGroup layer = a.findViewById(R.id.relativeLayoutRegelstreckeErstellenZeichnungsEbene);
		View root = a.getWindow().getDecorView();
		// Lays the whole window out at 1080×1920 so the mask layer has a size and can be drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		// The child at index REGELSTRECKE_SEPARATE_PARTS is the colour mask; its drawing cache is
		// copied into a bitmap before the cache is turned off.
		View mask = layer.getChildAt(RegelstreckeErstellen.REGELSTRECKE_SEPARATE_PARTS);
		mask.setDrawingCacheEnabled(true);
		Bitmap bm = Bitmap.createBitmap(mask.getDrawingCache());
		mask.setDrawingCacheEnabled(false);
		int want = a.getResources().getColor(colorRes);
		// Scans every third pixel, row by row, comparing only red, green and blue. The first match
		// receives an ACTION_DOWN at that point, and the page returned is the root view of the
		// newest dialog's custom content.
		for (int y = 0; y < bm.getHeight(); y += 3) {
			for (int x = 0; x < bm.getWidth(); x += 3) {
				int c = bm.getPixel(x, y);
				if (Color.red(c) == Color.red(want) && Color.green(c) == Color.green(want) && Color.blue(c) == Color.blue(want)) {
					long t = SystemClock.uptimeMillis();
					MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
					mask.dispatchTouchEvent(down);
					idle(10);
					return ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom).getRootView();
				}
			}
		}
		// Fails when no scanned pixel has the block's colour.
		throw new AssertionError("no mask pixel of colour " + Integer.toHexString(want));
	}

	private static void fillReference(Activity a, String value) {
		View p = tapBlock(a, R.color.Red);
		((EditText) p.findViewById(R.id.editTextRegelstreckeErstellenReferenceValueWertDouble)).setText(value);
		// Confirms the reference page with its positive button.
		ok();
	}

	private static void fillDeviation(Activity a, boolean minus) {
		View p = tapBlock(a, R.color.Yellow);
		((RadioButton) p.findViewById(minus ? R.id.radioRegelstreckeErstellenDeviationVorzeichenWertMinus
				: R.id.radioRegelstreckeErstellenDeviationVorzeichenWertPlus)).performClick();
		ok();
	}

	private static void fillRegulator(Activity a, String p, String i, String d) {
		View v = tapBlock(a, R.color.lime);
		((EditText) v.findViewById(R.id.editTextRegelstreckeErstellenReglerDefinierenProportion)).setText(p);
		((EditText) v.findViewById(R.id.editTextRegelstreckeErstellenReglerDefinierenIntegration)).setText(i);
		((EditText) v.findViewById(R.id.editTextRegelstreckeErstellenReglerDefinierenDifferentiation)).setText(d);
		ok();
	}

	private static void fillActuator(Activity a, boolean custom, String link, String ms) {
		View v = tapBlock(a, R.color.Blue);
		CheckBox box = v.findViewById(R.id.checkBoxRegelstreckeErstellenActuatorCustomSensor);
		if (custom) {
			((EditText) v.findViewById(R.id.editTextRegelstreckeErstellenActuatorLink)).setText(link);
		} else {
			// With the custom box cleared, the list is populated and its first entry, the defined
			// actuator, is clicked.
			box.setChecked(false);
			ListView list = v.findViewById(R.id.listViewRegelstreckeErstellenActuatorCustomSensors);
			shadowOf(list).populateItems();
			shadowOf(list).performItemClick(0);
		}
		((EditText) v.findViewById(R.id.editTextRegelstreckeErstellenActuatorDuration)).setText(ms);
		ok();
		ok(); // cost notice
	}

	private static void fillSensor(Activity a, String customLink, String ms) {
		View v = tapBlock(a, R.color.Magenta);
		CheckBox box = v.findViewById(R.id.checkBoxRegelstreckeErstellenMeasuringElementSensorCustomSensor);
		// The box is checked only when a link is given; otherwise the first defined sensor in the
		// list is picked.
		box.setChecked(customLink != null);
		if (customLink != null) {
			((EditText) v.findViewById(R.id.editTextRegelstreckeErstellenMeasuringElementSensorLink)).setText(customLink);
		} else {
			ListView list = v.findViewById(R.id.listViewRegelstreckeErstellenMeasuringElementSensorCustomSensors);
			shadowOf(list).populateItems();
			shadowOf(list).performItemClick(0);
		}
		((EditText) v.findViewById(R.id.editTextRegelstreckeErstellenMeasuringElementSensorDuration)).setText(ms);
		// The first positive click confirms the page and the second one the cost notice that
		// follows.
		ok();
		ok(); // cost notice
	}
}
