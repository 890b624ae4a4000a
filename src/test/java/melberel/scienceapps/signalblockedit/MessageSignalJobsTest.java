/*
 * Runs three signal blocks end to end under Robolectric. The e-mail executor is tested against an
 * in-process GreenMail SMTP server, which Mail's system properties point it at. The MMS page is
 * tested against a Python gateway process that writes each request it receives to a numbered JSON
 * file. The start-app page is tested through the AppTask activity it launches. Pages are reached
 * as a user reaches them: an AlarmDefinieren screen starts, a block is added, its Edit button is
 * found by its label and pressed, and the AlertDialog that opens is filled in. Executors work off
 * the main thread, so waitFor polls each result and idles the main looper between checks.
 */
package melberel.scienceapps.signalblockedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import melberel.scienceapps.AppHost;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.monitoring.AlarmDefinieren;
import melberel.scienceapps.monitoring.AlarmSystemContent;
import melberel.scienceapps.monitoring.DefinedBloecke;
import melberel.scienceapps.tools.AppTask;
import melberel.scienceapps.tools.Mail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The e-mail signal through tools.Mail to GreenMail, the SMTP stand-in; the MMS page through
 * tools.SendMMS to the gateway stand-in stubs/mmsgateway/gateway.py; the start-app page through
 * tools.AppTask.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSignalJobsTest {

	/** The alarm rises, the e-mail executor sends the prefixed message to the SMTP server. */
	@Test
	public void alarmRaisedSendsEmailThroughMail() throws Exception {
		// Port 0 lets GreenMail choose a free port, which is read back for Mail's port property.
		// The login and password set here must match the sender box and password that emailSystem
		// types into the page.
		GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.setUser("alarm.sender@gmail.com", "alarm.sender", "secret");
		smtp.start();
		try {
			// Mail reads these properties to reach the local server without SSL. The finally block
			// clears them so later tests in the same JVM do not inherit them.
			System.setProperty(Mail.PROPERTY_HOST, "127.0.0.1");
			System.setProperty(Mail.PROPERTY_PORT, Integer.toString(smtp.getSmtp().getPort()));
			System.setProperty(Mail.PROPERTY_SSL, "false");
			Activity monitoring = Robolectric.buildActivity(Activity.class).setup().get();
			AusfuehrenSignalBlockSendEmail signal = new AusfuehrenSignalBlockSendEmail(monitoring, emailSystem(monitoring));
			// The block is activated first; the rising edge of the trigger then makes it send.
			signal.Activate(true);
			signal.setEnabledTrigger(true);

			// Waits up to 10 s for one message to arrive.
			assertTrue("no mail within 10 s", smtp.waitForIncomingEmail(10000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("Cellar", mail.getSubject());
			assertEquals("alarm.sender@gmail.com", mail.getFrom()[0].toString());
			assertEquals("owner@example.org", mail.getAllRecipients()[0].toString());
			// The body carries the typed message after the "Alarm on: " prefix, as the SMS and MMS
			// signals also do.
			assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getBody(mail).contains("Alarm on: Water on the floor"));
			// Stops the executor so its thread does not outlive the test.
			signal.EndAll();
		} finally {
			System.clearProperty(Mail.PROPERTY_HOST);
			System.clearProperty(Mail.PROPERTY_PORT);
			System.clearProperty(Mail.PROPERTY_SSL);
			smtp.stop();
		}
	}

	/** Offline, the executor says so in a Toast instead of dying on its Timer thread. */
	@Test
	public void alarmRaisedOfflineToastsAndStops() throws Exception {
		Activity monitoring = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) monitoring.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clears the active network and, in the loop, the NetworkInfo of every listed type, so the
		// executor finds no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI,
				ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_MOBILE_HIPRI, ConnectivityManager.TYPE_WIMAX}) {
			shadowOf(cm).setNetworkInfo(type, null);
		}
		AusfuehrenSignalBlockSendEmail signal = new AusfuehrenSignalBlockSendEmail(monitoring, emailSystem(monitoring));
		signal.Activate(true);
		signal.setEnabledTrigger(true);
		// The executor posts the Toast back to the main thread, so waitFor must idle the looper
		// for it to appear.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());

		// The Timer thread lives on: the falling edge clears the flag the stop loop waits on.
		signal.setEnabledTrigger(false);
		waitFor(() -> !signal.flash_gestartet, 5000);
		// Deactivates only after the stop loop has seen the flag cleared.
		signal.Activate(false);
	}

	/** OK on the MMS page posts number, prefixed text and the picture to the gateway. */
	@Test
	public void mmsPageSendsThroughGateway() throws Exception {
		// The gateway writes into this fresh folder, so its first request is 0001.json.
		File received = Files.createTempDirectory("mms").toFile();
		Process gateway = startGateway(received);
		try {
			AlarmDefinieren host = startAlarmDefinieren();
			// The picture is four bytes long, which is the size the stored JSON must report for
			// it.
			File pic = new File(host.getFilesDir(), "DCIM/Camera/thePic.jpg");
			pic.getParentFile().mkdirs();
			try (FileOutputStream os = new FileOutputStream(pic)) {
				os.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
			}
			AlertDialog page = openSignalPage(host, DefinedBloecke.SIGNAL_BLOCK.send_mms);
			((EditText) page.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendMmsPhoneNumber)).setText("+4917012345");
			((EditText) page.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendMmsMessage)).setText("Door open");
			// The positive button starts the send; idle runs the work it posted.
			page.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();

			File json = new File(received, "0001.json");
			waitFor(json::exists, 10000);
			String stored = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8);
			// Contains-checks depend on the exact "key": value spacing the gateway writes.
			assertTrue(stored, stored.contains("\"user\": \"test\""));
			assertTrue(stored, stored.contains("\"PhoneNumber\": \"+4917012345\""));
			assertTrue(stored, stored.contains("\"MMSSubject\": \"MOCON alarm\""));
			assertTrue(stored, stored.contains("\"MMSText\": \"Alarm on: Door open\""));
			assertTrue(stored, stored.contains("\"filename\": \"thePic.jpg\", \"size\": 4"));
		} finally {
			gateway.destroy();
			gateway.waitFor();
		}
	}

	/** OK on the start-app page starts AppTask, which launches the app and stops it after its duration. */
	@Test
	public void startAppPageStartsAndStopsAnotherApp() throws Exception {
		Context ctx = AppHost.context();
		// Registers a package with a MAIN/LAUNCHER activity, so it is listed in the page's app
		// spinner under its label.
		installLauncherApp(ctx, "org.example.clock", "org.example.clock.ClockActivity", "Clock");
		AlarmDefinieren host = startAlarmDefinieren();
		AlertDialog page = openSignalPage(host, DefinedBloecke.SIGNAL_BLOCK.start_app);
		Spinner apps = (Spinner) page.findViewById(R.id.spinnerAlarmDefinierenSignalBlockStartAppTheApps);
		// Scans the spinner for the label; if several entries match, the last position wins.
		int clock = -1;
		for (int i = 0; i < apps.getCount(); i++) {
			if ("Clock".equals(apps.getItemAtPosition(i))) {
				clock = i;
			}
		}
		apps.setSelection(clock);
		idle();
		((EditText) page.findViewById(R.id.editTextAlarmDefinierenSignalBlockStartAppDurationMinutes)).setText("5");
		page.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// The page's host starts AppTask for a result; Robolectric only records that start, so the
		// activity is built by hand below.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertNotNull("AppTask not started", started);
		assertEquals(AppTask.class.getName(), started.intent.getComponent().getClassName());
		AppTask task = Robolectric.buildActivity(AppTask.class, started.intent).setup().get();
		Intent launched = shadowOf(task).getNextStartedActivity();
		assertEquals(new ComponentName("org.example.clock", "org.example.clock.ClockActivity"), launched.getComponent());

		// After its duration (5 s) AppTask asks the system to stop that app and finishes.
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// killBackgroundProcesses is recorded by the shadow ActivityManager as its background
		// package.
		waitFor(task::isFinishing, 10000);
		assertEquals("org.example.clock", shadowOf(am).getBackgroundPackage());

		// Its result goes back to the page's host, which must not take it for the PHP sensor page's.
		shadowOf(host).receiveResult(started.intent, shadowOf(task).getResultCode(), shadowOf(task).getResultIntent());
		// Nothing is asserted here; the test fails if the host throws while handling the result.
		idle();
	}

	// --- helpers -------------------------------------------------------------------------------

	private static AlarmSystemContent emailSystem(Activity activity) {
		// The layout is inflated without a parent and never shown; the editor reads the fields
		// straight from it.
		View page = LayoutInflater.from(activity).inflate(R.layout.alarm_definieren_signal_block_send_email, null);
		EditSignalBlockSendEmail editor = new EditSignalBlockSendEmail(activity, page);
		((EditText) page.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendEmailAddresse)).setText("owner@example.org");
		((EditText) page.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendEmailMessage)).setText("Water on the floor");
		((EditText) page.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendEmailSubject)).setText("Cellar");
		((EditText) page.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendEmailSenderEmailBox)).setText("alarm.sender");
		((EditText) page.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendEmailSenderPasswordBox)).setText("secret");
		// DatenUebernehmen is only taken after the page reports that its information is complete.
		assertTrue(editor.informationComplete());
		AlarmSystemContent content = new AlarmSystemContent();
		// Only the signal contents are filled in; the e-mail executor needs nothing else from the
		// system.
		content._signal_contents = editor.DatenUebernehmen();
		return content;
	}

	/** The screen Uebersicht.ZeigeAlarmDefinieren starts, after its delayed set-up has run. */
	private static AlarmDefinieren startAlarmDefinieren() {
		AlarmDefinieren host = Robolectric.buildActivity(AlarmDefinieren.class,
				new Intent(AppHost.context(), AlarmDefinieren.class)).setup().visible().get();
		// Running 300 ms of looper time executes the screen's delayed set-up before any block is
		// added.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return host;
	}

	/** Adds the block as a long press on its palette entry does, then presses the block's Edit button. */
	private static AlertDialog openSignalPage(AlarmDefinieren host, DefinedBloecke.SIGNAL_BLOCK kind) {
		host.AddDefinedBlock(new DefinedBloecke(host).getBlock(kind));
		idle();
		// The block's Edit button is found by its string resource; the first match in depth-first
		// order is used.
		Button edit = findButton(host.getWindow().getDecorView(), host.getString(R.string.stringDialogEdit));
		assertNotNull("no Edit button on the block", edit);
		edit.performClick();
		idle();
		// Returns the dialog that the Edit click opened, which is the latest one shown.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Searches depth-first, visiting each view before its children, and returns null when no
	 * button has the given text.
	 */
	private static Button findButton(View v, String text) {
		if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static void installLauncherApp(Context ctx, String pkg, String activity, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(ctx.getPackageManager()).installPackage(info);
		shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, activity));
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity), launcher);
	}

	/** Starts stubs/mmsgateway/gateway.py on 127.0.0.1:8800 and waits (at most 10 s) until it listens. */
	private static Process startGateway(File folder) throws Exception {
		// The script path is resolved against the working directory. Its arguments are the output
		// folder and the port, and stdout and stderr both go to gateway.log in that folder.
		Process p = new ProcessBuilder("python3", new File("stubs/mmsgateway/gateway.py").getAbsolutePath(),
				folder.getAbsolutePath(), "8800").redirectErrorStream(true)
				.redirectOutput(new File(folder, "gateway.log")).start();
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// A successful connection means the gateway listens; the socket is closed again at
			// once.
			try (Socket s = new Socket("127.0.0.1", 8800)) {
				return p;
			} catch (java.io.IOException notYet) {
				// If the process has died, the test fails with its log instead of waiting out the
				// 10 s.
				assertTrue("gateway stand-in stopped: " + new String(Files.readAllBytes(new File(folder, "gateway.log").toPath())), p.isAlive());
				Thread.sleep(50);
			}
		}
		// On timeout the process is killed before failing, so it does not keep the port.
		p.destroy();
		throw new AssertionError("gateway stand-in did not listen on 127.0.0.1:8800");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private interface Check {
		boolean ok() throws Exception;
	}

	/** Idles the main looper every 50 ms until the check holds, at most the given milliseconds. */
	private static void waitFor(Check check, long millis) throws Exception {
		// The check runs before any idling. The test fails once the deadline passes with the check
		// still false, after at least one more 50 ms pause.
		long end = System.currentTimeMillis() + millis;
		while (!check.ok()) {
			assertTrue("not within " + millis + " ms", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(50);
		}
	}
}
