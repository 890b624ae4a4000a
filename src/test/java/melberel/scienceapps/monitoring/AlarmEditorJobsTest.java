/*
 * Exercises the two alarm editors as a user would, from block palette to saved file and back.
 * Tests reach AlarmDefinierenSimple through Uebersicht, opened with the extras a master login
 * gives, or start AlarmDefinieren directly. They add blocks from a horizontally scrolling palette,
 * fill each block's edit page dialog, and join ports with long-press-and-drag touch events. They
 * then save through the options menu and reopen the file in a fresh editor to check that blocks,
 * page values and connections return. Editor state the screen does not expose (the block list, the
 * options menu, the connection lines) is read by reflection, and every UI step is followed by idle
 * so main-looper work finishes before assertions.
 */
package melberel.scienceapps.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import android.view.Menu;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import melberel.scienceapps.tools.HorizontalListView;
import melberel.scienceapps.webconnection.Variable;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import melberel.scienceapps.AppHost;
import melberel.scienceapps.datenbank.Connections;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.fftandpcaanalysis.Uebersicht;
import melberel.scienceapps.securitysystem.Sicherheit;
import melberel.scienceapps.tools.Account;
import melberel.scienceapps.tools.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The simple (AlarmDefinierenSimple) and advanced (AlarmDefinieren) alarm editors through their screens. */
@RunWith(RobolectricTestRunner.class)
public class AlarmEditorJobsTest {
	static {
		// Spinners select as on a device (the listener fires after layout, never for position -1),
		// not Robolectric's direct listener call with a null view.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@Test
	public void simpleAlarmSystemDefinedSavedAndOpened() throws Exception {
		Uebersicht ueber = startUebersichtAsMaster();
		ueber.findViewById(R.id.imageButtonUebersichtAlarmSystemCreateSimple).performClick();
		// The button starts the simple editor for a result; this one Intent is reused for every
		// later editor instance in the test, so each sees the same extras.
		Intent started = shadowOf(ueber).getNextStartedActivityForResult().intent;
		assertEquals(AlarmDefinierenSimple.class.getName(), started.getComponent().getClassName());
		AlarmDefinierenSimple simple = Robolectric.buildActivity(AlarmDefinierenSimple.class, started).setup().visible().get();
		// Each new editor gets idle(300) rather than the usual 50 ms so its layout and start-up
		// work have run before blocks or palette rows are read.
		idle(300);
		ArrayList<RealDefinedBlock> blocks = blocks(simple);
		// A new simple editor already holds a sensor block and an alarm block; only the signal
		// block comes from the palette.
		assertEquals(2, blocks.size());
		assertEquals(DefinedBlock.KIND.SensorSimple, blocks.get(0).block.getKind());
		assertEquals(DefinedBlock.KIND.AlarmSimple, blocks.get(1).block.getKind());

		// the signal palette: tap "send SMS"
		tapPalette(simple, R.id.listViewAlarmDefinierenSimpleBlocksAnzeiger, DefinedBloecke.SIGNAL_BLOCK.send_sms);
		// The tapped signal block is appended, so it sits at index 2 after the two built-in
		// blocks.
		blocks = blocks(simple);
		assertEquals(3, blocks.size());
		RealDefinedBlock sensor = blocks.get(0), alarm = blocks.get(1), signal = blocks.get(2);
		assertEquals(DefinedBloecke.SIGNAL_BLOCK.send_sms, signal.block.getSubKind());

		// edit pages
		AlertDialog page = openPage(sensor);
		((EditText) page.findViewById(R.id.editTextAlarmDefinierenSensorBlockPhplinkLink)).setText(SENSOR_URL);
		((EditText) page.findViewById(R.id.editTextAlarmDefinierenSensorBlockPhplinkDuration)).setText("1500");
		// ok also confirms a cost notice if the editor shows one after the page.
		ok(page);
		page = openPage(alarm);
		((Spinner) page.findViewById(R.id.spinnerAlarmDefinierenAlarmBlockSystemBlockauswahl)).setSelection(Bloecke.LOGICOP_BLOCK.greater.ordinal());
		((EditText) page.findViewById(R.id.editTextAlarmDefinierenAlarmBlockSystemParameterAuswahl)).setText("25.5");
		ok(page);
		page = openPage(signal);
		((EditText) page.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendSmsPhoneNumber)).setText("+491701234567");
		((EditText) page.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendSmsMessage)).setText("Too warm");
		ok(page);

		// connections: drag from each input onto the output before it
		connect(simple, alarm.zeich.imgVEingang.get(0), sensor.zeich.imgVAusgang.get(0));
		// Connections go from an input back to the output of the block before it: sensor to alarm,
		// then alarm to signal.
		connect(simple, signal.zeich.imgVEingang.get(0), alarm.zeich.imgVAusgang.get(0));

		// inputConnections has one entry per connection made, so two drags give two entries.
		assertEquals(2, simple.inputConnections.size());
		// the checklist: everything but "saved" ticked
		assertEquals("[true, true, true, true, true, true, true, true, false]", checklist(simple).toString());

		// leaving unsaved asks
		leavingAsksToSave(simple);

		// menu Save: XMLcreator's save dialog writes AlarmsDf/sms.xml
		save(simple, "sms");
		// The simple editor saves under AlarmsDf in the app's files directory, while the advanced
		// editor uses AlarmsDefined.
		File file = new File(simple.getFilesDir(), "AlarmsDf/sms.xml");
		assertTrue(file.isFile());
		// A successful save ticks the last checklist entry as well.
		assertEquals("[true, true, true, true, true, true, true, true, true]", checklist(simple).toString());

		// a new editor from Uebersicht; Open lists the file and restores it
		AlarmDefinierenSimple second = Robolectric.buildActivity(AlarmDefinierenSimple.class, started).setup().visible().get();
		// The second editor starts empty apart from its built-in blocks; Open must replace them
		// with the file's three.
		idle(300);
		open(second, "sms.xml");
		blocks = blocks(second);
		assertEquals(3, blocks.size());
		// Both connections are rebuilt from the file, not just the blocks.
		assertEquals(2, second.inputConnections.size());
		// blocks, edited pages, both connections and "saved" ticked
		assertEquals("[true, true, true, true, true, true, true, true, true]", checklist(second).toString());
		// Blocks are looked up by kind so these checks do not depend on the order Open restores
		// them in.
		page = openPage(blockOf(second, DefinedBlock.KIND.SensorSimple));
		assertEquals(SENSOR_URL, text(page, R.id.editTextAlarmDefinierenSensorBlockPhplinkLink));
		assertEquals("1500", text(page, R.id.editTextAlarmDefinierenSensorBlockPhplinkDuration));
		// Each page is dismissed before the next opens, so getLatestAlertDialog returns the new
		// page.
		page.dismiss();
		page = openPage(blockOf(second, DefinedBlock.KIND.AlarmSimple));
		assertEquals("25.5", text(page, R.id.editTextAlarmDefinierenAlarmBlockSystemParameterAuswahl));
		// The operator spinner is addressed by the LOGICOP_BLOCK ordinal both when set and when
		// read back.
		assertEquals(Bloecke.LOGICOP_BLOCK.greater.ordinal(),
				((Spinner) page.findViewById(R.id.spinnerAlarmDefinierenAlarmBlockSystemBlockauswahl)).getSelectedItemPosition());
		page.dismiss();
		page = openPage(blockOf(second, DefinedBlock.KIND.Signal));
		assertEquals("+491701234567", text(page, R.id.editTextAlarmDefinierenSignalBlockSendSmsPhoneNumber));
		assertEquals("Too warm", text(page, R.id.editTextAlarmDefinierenSignalBlockSendSmsMessage));
		page.dismiss();
	}

	@Test
	public void linkCallPageWithVariablesSurvivesSaveAndOpen() throws Exception {
		// simpleEditorIntent logs in as master and presses the simple-system button, giving the
		// same Intent as the first test.
		Intent started = simpleEditorIntent();
		AlarmDefinierenSimple simple = Robolectric.buildActivity(AlarmDefinierenSimple.class, started).setup().visible().get();
		idle(300);
		tapPalette(simple, R.id.listViewAlarmDefinierenSimpleBlocksAnzeiger, DefinedBloecke.SIGNAL_BLOCK.link_call);
		AlertDialog page = openPage(blockOf(simple, DefinedBlock.KIND.Signal));
		((EditText) page.findViewById(R.id.editTextAlarmDefinierenSignalBlockLinkCallTheWeblink)).setText(ACTUATOR_URL);
		((EditText) page.findViewById(R.id.editTextAlarmDefinierenSignalBlockLinkCallTimeout)).setText("30");
		((CheckBox) page.findViewById(R.id.checkBoxAlarmDefinierenSignalBlockLinkCallSendVariables)).performClick();
		((RadioButton) page.findViewById(R.id.radioAlarmDefinierenSignalBlockLinkCallSendModeGet)).performClick();
		// Two presses add two empty variable rows to the page's list.
		page.findViewById(R.id.imageButtonAlarmDefinierenSignalBlockLinkCallAddVariable).performClick();
		page.findViewById(R.id.imageButtonAlarmDefinierenSignalBlockLinkCallAddVariable).performClick();
		// idle lets the list lay out its rows so getChildAt can return them.
		idle(50);
		ListView vars = (ListView) page.findViewById(R.id.listViewAlarmDefinierenSignalBlockLinkCallAddedVariables);
		// Child count is used here because the rows are filled through their views; after Open the
		// adapter count is checked instead.
		assertEquals(2, vars.getChildCount());
		fillVariable(vars.getChildAt(0), "state", Variable.VarTypeConstants.True);
		fillVariable(vars.getChildAt(1), "when", Variable.VarTypeConstants.Current_time);
		ok(page);

		save(simple, "linkcall");
		AlarmDefinierenSimple second = Robolectric.buildActivity(AlarmDefinierenSimple.class, started).setup().visible().get();
		idle(300);
		open(second, "linkcall.xml");
		page = openPage(blockOf(second, DefinedBlock.KIND.Signal));
		assertEquals(ACTUATOR_URL, text(page, R.id.editTextAlarmDefinierenSignalBlockLinkCallTheWeblink));
		assertEquals("30", text(page, R.id.editTextAlarmDefinierenSignalBlockLinkCallTimeout));
		assertTrue(((CheckBox) page.findViewById(R.id.checkBoxAlarmDefinierenSignalBlockLinkCallSendVariables)).isChecked());
		assertTrue(((RadioButton) page.findViewById(R.id.radioAlarmDefinierenSignalBlockLinkCallSendModeGet)).isChecked());
		idle(50);
		vars = (ListView) page.findViewById(R.id.listViewAlarmDefinierenSignalBlockLinkCallAddedVariables);
		assertEquals(2, vars.getAdapter().getCount());
		assertEquals("state", ((EditText) vars.getChildAt(0).findViewById(R.id.editTextLinkCallVariableItemName)).getText().toString());
		assertEquals("when", ((EditText) vars.getChildAt(1).findViewById(R.id.editTextLinkCallVariableItemName)).getText().toString());
		// The variable's type is stored as text and compared with the enum constant's toString.
		assertEquals(Variable.VarTypeConstants.Current_time.toString(),
				((Variable) vars.getAdapter().getItem(1)).getType());
	}

	@Test
	public void everySignalPageKeepsWhatWasTypedThroughSaveAndOpen() throws Exception {
		// the device's alarm sounds, which the ring-tone page lists
		Robolectric.setupContentProvider(AlarmSounds.class, "media");
		// The ring-tone page lists sounds from the media provider registered just above; spinner
		// position 1 needs its two rows.
		Intent started = simpleEditorIntent();
		// per page kind: its fields and what the user puts there (a spinner's position, a text)
		Object[][] pages = {
				{ DefinedBloecke.SIGNAL_BLOCK.phone_call, new int[] { R.id.editTextAlarmDefinierenSignalBlockPhoneCallPhoneNumber,
						R.id.editTextAlarmDefinierenSignalBlockPhoneCallBellRingFor, R.id.editTextAlarmDefinierenSignalBlockPhoneCallRepeatAfter },
						new String[] { "+4930123456", "15", "20" } },
				{ DefinedBloecke.SIGNAL_BLOCK.ring_tone, new int[] { R.id.editTextAlarmDefinierenSignalBlockRingtoneDurationSeconds,
						R.id.spinnerAlarmDefinierenSignalBlockRingtoneMusicFile }, new String[] { "45", "1" } },
				{ DefinedBloecke.SIGNAL_BLOCK.vibration, new int[] { R.id.editTextAlarmDefinierenSignalBlockVibrationCount,
						R.id.editTextAlarmDefinierenSignalBlockVibrationEnabledMilliseconds,
						R.id.editTextAlarmDefinierenSignalBlockVibrationDisabledMilliseconds }, new String[] { "3", "250", "150" } },
				{ DefinedBloecke.SIGNAL_BLOCK.call_and_show_audio_stream, new int[] { R.id.editTextAlarmDefinierenSignalBlockPlayAudioStreamTheWeblink,
						R.id.editTextAlarmDefinierenSignalBlockPlayAudioStreamTimeout }, new String[] { "http://127.0.0.1:8089/a.mp3", "12" } },
				{ DefinedBloecke.SIGNAL_BLOCK.call_and_show_video_stream, new int[] { R.id.editTextAlarmDefinierenSignalBlockPlayVideoStreamTheWeblink,
						R.id.editTextAlarmDefinierenSignalBlockPlayVideoStreamTimeout }, new String[] { "http://127.0.0.1:8089/v.mp4", "13" } },
				{ DefinedBloecke.SIGNAL_BLOCK.change_color, new int[] { R.id.editTextAlarmDefinierenSignalBlockChangeColorRedColor,
						R.id.editTextAlarmDefinierenSignalBlockChangeColorGreenColor, R.id.editTextAlarmDefinierenSignalBlockChangeColorBlueColor,
						R.id.spinnerAlarmDefinierenSignalBlockChangeColorFarbe }, new String[] { "10", "20", "30", "2" } },
				{ DefinedBloecke.SIGNAL_BLOCK.blink, new int[] { R.id.editTextAlarmDefinierenSignalBlockBlinkDisabledMilliseconds,
						R.id.editTextAlarmDefinierenSignalBlockBlinkEnabledMilliseconds, R.id.spinnerAlarmDefinierenSignalBlockBlinkColor,
						R.id.editTextAlarmDefinierenSignalBlockBlinkDurationMinutes }, new String[] { "300", "400", "2", "5" } },
				{ DefinedBloecke.SIGNAL_BLOCK.send_email, new int[] { R.id.editTextAlarmDefinierenSignalBlockSendEmailAddresse,
						R.id.editTextAlarmDefinierenSignalBlockSendEmailMessage, R.id.editTextAlarmDefinierenSignalBlockSendEmailSubject,
						R.id.editTextAlarmDefinierenSignalBlockSendEmailSenderEmailBox, R.id.editTextAlarmDefinierenSignalBlockSendEmailSenderUserNameBox,
						R.id.editTextAlarmDefinierenSignalBlockSendEmailSenderPasswordBox },
						new String[] { "to@example.org", "Too warm", "Alarm", "alarms", "alarmuser", "secret" } } };
		// Each kind runs in its own editor and file named after the enum constant, so no page sees
		// values left by another kind.
		for (Object[] kind : pages) {
			int[] ids = (int[]) kind[1];
			String[] values = (String[]) kind[2];
			AlarmDefinierenSimple simple = Robolectric.buildActivity(AlarmDefinierenSimple.class, started).setup().visible().get();
			idle(300);
			// kind[0] is passed as an Object; paletteRow compares sub kinds with ==, which holds
			// for enum constants.
			tapPalette(simple, R.id.listViewAlarmDefinierenSimpleBlocksAnzeiger, kind[0]);
			AlertDialog page = openPage(blockOf(simple, DefinedBlock.KIND.Signal));
			for (int i = 0; i < ids.length; i++)
				fill(page.findViewById(ids[i]), values[i]);
			ok(page);
			// Checklist entry 5 is the tick these tests treat as the signal page being edited; it
			// is set only when OK accepts the page.
			assertTrue(kind[0] + " edited", checklist(simple).get(5));
			save(simple, kind[0].toString());

			AlarmDefinierenSimple second = Robolectric.buildActivity(AlarmDefinierenSimple.class, started).setup().visible().get();
			idle(300);
			open(second, kind[0] + ".xml");
			assertTrue(kind[0] + " edited after Open", checklist(second).get(5));
			page = openPage(blockOf(second, DefinedBlock.KIND.Signal));
			// Spinner values were given as positions in text form, and valueOf turns a spinner
			// back into its position text, so every field compares as a string.
			for (int i = 0; i < ids.length; i++)
				assertEquals(kind[0] + " field " + i, values[i], valueOf(page.findViewById(ids[i])));
			page.dismiss();
		}
	}

	@Test
	public void sensorPageChoosesADefinedSensorAndABlockAddedAfterOpenGetsFreshPorts() throws Exception {
		// simpleWith gives an editor holding sensor, alarm and phone-call signal blocks.
		AlarmDefinierenSimple simple = simpleWith(DefinedBloecke.SIGNAL_BLOCK.phone_call);
		AlertDialog page = openPage(blockOf(simple, DefinedBlock.KIND.SensorSimple));
		((CheckBox) page.findViewById(R.id.checkBoxAlarmDefinierenSensorBlockPhplinkCustomSensor)).performClick();
		// With the custom box unticked, the add button starts SensorenVerwaltenSimple for a
		// result.
		page.findViewById(R.id.imageButtonAlarmDefinierenSensorBlockPhplinkAddInappSensor).performClick();
		Intent manage = shadowOf(simple).getNextStartedActivityForResult().intent;
		assertEquals(melberel.scienceapps.connection.SensorenVerwaltenSimple.class.getName(), manage.getComponent().getClassName());
		// what SensorenVerwaltenSimple stores for an in-app sensor, then back
		SQLiteDatabase db = new ScienceAppsSQLiteDatabaseInternal(AppHost.context(), null, new Connections().BuildThePack()).getWritable();
		// The row has the columns the page reads when it lists defined sensors; the database is
		// closed before the result is delivered.
		db.execSQL("INSERT INTO sensornames (name, server, database, datatable, column, graphics) VALUES (?, ?, ?, ?, ?, ?)",
				new Object[] { "Tank", SENSOR_URL, "mocon", "sensor", "value", "0" });
		db.close();
		// RESULT_OK with no data makes the sensor page reload its list, which now holds the one
		// inserted row.
		shadowOf(simple).receiveResult(manage, Activity.RESULT_OK, null);
		idle(50);
		ListView sensors = (ListView) page.findViewById(R.id.listViewAlarmDefinierenSensorBlockPhplinkCustomSensors);
		assertEquals(1, sensors.getAdapter().getCount());
		// Picking row 0 chooses that defined sensor, which lets OK accept the page and tick
		// checklist entry 3.
		shadowOf(sensors).performItemClick(0);
		ok(page);
		assertTrue(checklist(simple).get(3));

		save(simple, "tank");
		AlarmDefinierenSimple second = Robolectric.buildActivity(AlarmDefinierenSimple.class, simpleEditorIntent()).setup().visible().get();
		idle(300);
		open(second, "tank.xml");
		page = openPage(blockOf(second, DefinedBlock.KIND.SensorSimple));
		// After Open, the custom box is unticked again and the stored sensor row is ticked.
		assertFalse(((CheckBox) page.findViewById(R.id.checkBoxAlarmDefinierenSensorBlockPhplinkCustomSensor)).isChecked());
		sensors = (ListView) page.findViewById(R.id.listViewAlarmDefinierenSensorBlockPhplinkCustomSensors);
		idle(50);
		assertTrue(((CheckBox) sensors.getChildAt(0).findViewById(R.id.checkBoxSensorDefinedElementPhpLinkSelect)).isChecked());
		page.dismiss();

		// the signal block replaced after Open: its input is a port no loaded block has
		RealDefinedBlock signal = blockOf(second, DefinedBlock.KIND.Signal);
		// In the simple editor a plain click on the delete button removes the block.
		signal.zeich.imgBDeleteBlock.performClick();
		idle(50);
		tapPalette(second, R.id.listViewAlarmDefinierenSimpleBlocksAnzeiger, DefinedBloecke.SIGNAL_BLOCK.vibration);
		// The id of the replacement block's input port, compared below with every output port of
		// the loaded blocks.
		int fresh = blockOf(second, DefinedBlock.KIND.Signal).zeich.imgVEingang.get(0).getId();
		// No loaded output shares that id, so ports created after Open do not clash with ids
		// restored from the file.
		for (RealDefinedBlock b : blocks(second))
			if (b.block.getKind() != DefinedBlock.KIND.Signal)
				for (View port : b.zeich.imgVAusgang)
					assertTrue(fresh != port.getId());
		connect(second, blockOf(second, DefinedBlock.KIND.Signal).zeich.imgVEingang.get(0), blockOf(second, DefinedBlock.KIND.AlarmSimple).zeich.imgVAusgang.get(0));
		// Checklist entry 7 is ticked once the new signal block is connected to the alarm block.
		assertTrue(checklist(second).get(7));
	}

	/** R, G and B typed on the colour page choose the palette colour they make. */
	@Test
	public void colourPageChoosesThePaletteColourOfTheTypedRgb() throws Exception {
		AlarmDefinierenSimple simple = simpleWith(DefinedBloecke.SIGNAL_BLOCK.change_color);
		AlertDialog page = openPage(blockOf(simple, DefinedBlock.KIND.Signal));
		int[] fields = { R.id.editTextAlarmDefinierenSignalBlockChangeColorRedColor,
				R.id.editTextAlarmDefinierenSignalBlockChangeColorGreenColor, R.id.editTextAlarmDefinierenSignalBlockChangeColorBlueColor };
		// Red is set to 255 and green and blue to 0; each field is touched, typed into and then
		// left, as its focus listener expects.
		for (int i = 0; i < 3; i++) {
			EditText field = page.findViewById(fields[i]);
			long t = SystemClock.uptimeMillis();
			field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0)); // the user taps it
			field.setText(i == 0 ? "255" : "0");
			field.getOnFocusChangeListener().onFocusChange(field, false); // the user leaves the field
		}
		// a field left empty changes nothing
		EditText red = page.findViewById(fields[0]);
		red.setText("");
		// Leaving red empty must not move the spinner off the colour chosen from 255, 0, 0.
		red.getOnFocusChangeListener().onFocusChange(red, false);
		idle(50);
		Spinner colour = page.findViewById(R.id.spinnerAlarmDefinierenSignalBlockChangeColorFarbe);
		// The OR sets the alpha byte to FF, so a colour stored with any alpha still compares equal
		// to opaque red.
		assertEquals(0xFFFF0000, ((melberel.scienceapps.tools.ColorElement) colour.getSelectedItem()).getColor() | 0xFF000000);
		page.dismiss();
	}

	@Test
	public void incompletePagesAreRefusedWithTheirMessage() throws Exception {
		AlarmDefinierenSimple simple = Robolectric.buildActivity(AlarmDefinierenSimple.class, simpleEditorIntent()).setup().visible().get();
		idle(300);
		// A refused page shows this text as a toast, not as a dialog.
		String incomplete = simple.getString(R.string.stringDialogIncompleteData);
		tapPalette(simple, R.id.listViewAlarmDefinierenSimpleBlocksAnzeiger, DefinedBloecke.SIGNAL_BLOCK.send_sms);

		// the custom link left empty
		ok(openPage(blockOf(simple, DefinedBlock.KIND.SensorSimple)));
		// The sensor page starts with the custom box ticked, so an empty custom link is refused.
		assertEquals(incomplete, ShadowToast.getTextOfLatestToast());
		// The toast shadow is reset so the next check sees only a toast shown after it.
		ShadowToast.reset();
		// the custom box unticked and no defined sensor chosen
		AlertDialog sensorPage = openPage(blockOf(simple, DefinedBlock.KIND.SensorSimple));
		((CheckBox) sensorPage.findViewById(R.id.checkBoxAlarmDefinierenSensorBlockPhplinkCustomSensor)).performClick();
		ok(sensorPage);
		assertEquals(incomplete, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// a number but no message
		AlertDialog page = openPage(blockOf(simple, DefinedBlock.KIND.Signal));
		((EditText) page.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendSmsPhoneNumber)).setText("+491701234567");
		// A phone number without a message is refused too.
		ok(page);
		assertEquals(incomplete, ShadowToast.getTextOfLatestToast());
		// neither page counts as edited
		ArrayList<Boolean> ticks = checklist(simple);
		// Refused pages leave their checklist entries unticked: 3 for the sensor page and 5 for
		// the signal page.
		assertFalse(ticks.get(3));
		assertFalse(ticks.get(5));
	}

	/** Save As or Open cancelled leaves the system unsaved, so leaving still asks. */
	@Test
	public void cancelledSaveAsOrOpenStillAsksOnLeaving() throws Exception {
		AlarmDefinierenSimple simple = simpleWith(DefinedBloecke.SIGNAL_BLOCK.send_sms);
		// Save As and Open are each cancelled with the negative button; after either, leaving must
		// still ask to save.
		for (int item : new int[] { R.id.itemSaveAs, R.id.itemOpen }) {
			menu(simple, item);
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle(50);
			leavingAsksToSave(simple);
		}
	}

	@Test
	public void advancedEditorBlocksConnectionsSaveAndOpen() throws Exception {
		// the Intent Uebersicht's ZeigeAlarmDefinieren gives (request 19, no extras)
		Intent started = new Intent(AppHost.context(), AlarmDefinieren.class);
		AlarmDefinieren adv = advancedWithSensorAndAlarm(started);
		// The notifier button switches the palette to the signal blocks before the long press.
		adv.findViewById(R.id.buttonAlarmDefinierenNotifier).performClick();
		longPressPalette(adv, DefinedBloecke.SIGNAL_BLOCK.send_sms);
		ArrayList<RealDefinedBlock> blocks = blocks(adv);
		assertEquals(3, blocks.size());
		RealDefinedBlock sensor = blocks.get(0), alarm = blocks.get(1), signal = blocks.get(2);
		// all three drop at (0,0); set apart here (a user drags them) so each output is hit alone
		alarm.zeich.theAlarmBlockView.setX(500);
		signal.zeich.theAlarmBlockView.setX(1000);
		// idle applies the new positions before connect reads the ports' locations on screen.
		idle(50);
		connect(adv, alarm.zeich.imgVEingang.get(0), sensor.zeich.imgVAusgang.get(0));
		connect(adv, signal.zeich.imgVEingang.get(0), alarm.zeich.imgVAusgang.get(0));
		// The advanced editor keeps connections in the same inputConnections list the simple one
		// uses.
		assertEquals(2, adv.inputConnections.size());

		AlertDialog page = openPage(signal);
		((EditText) page.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendSmsPhoneNumber)).setText("+491701234567");
		((EditText) page.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendSmsMessage)).setText("Too warm");
		// Resetting here makes the count below include only toasts raised by this page's OK.
		ShadowToast.reset();
		ok(page);
		assertEquals("a complete page is taken without complaint", 0, ShadowToast.shownToastCount());
		page = openPage(sensor);
		((EditText) page.findViewById(R.id.editTextAlarmDefinierenSensorBlockPhplinkLink)).setText(SENSOR_URL);
		ok(page);

		save(adv, "advanced");
		// The advanced editor saves under AlarmsDefined, not under the simple editor's AlarmsDf.
		assertTrue(new File(adv.getFilesDir(), "AlarmsDefined/advanced.xml").isFile());
		AlarmDefinieren second = Robolectric.buildActivity(AlarmDefinieren.class, started).setup().visible().get();
		idle(300);
		open(second, "advanced.xml");
		blocks = blocks(second);
		assertEquals(3, blocks.size());
		// After Open the signal block is again at index 2 with its sub kind restored.
		assertEquals(DefinedBloecke.SIGNAL_BLOCK.send_sms, blocks.get(2).block.getSubKind());
		assertEquals(2, second.inputConnections.size());
		// each block's page as it was typed
		page = openPage(blocks.get(2));
		assertEquals("+491701234567", text(page, R.id.editTextAlarmDefinierenSignalBlockSendSmsPhoneNumber));
		assertEquals("Too warm", text(page, R.id.editTextAlarmDefinierenSignalBlockSendSmsMessage));
		page.dismiss();
		page = openPage(blocks.get(0));
		assertEquals(SENSOR_URL, text(page, R.id.editTextAlarmDefinierenSensorBlockPhplinkLink));
		page.dismiss();

		// deleting a connected block takes its connection along, into the saved file too
		blocks.get(2).zeich.imgBDeleteBlock.performLongClick();
		// In the advanced editor a long click, not a click, on the delete button removes the
		// block.
		idle(50);
		// The deleted block's connection goes with it, leaving only sensor to alarm.
		assertEquals(1, second.inputConnections.size());
		menu(second, R.id.itemSaveAs);
		AlertDialog saveAs = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) saveAs.findViewById(R.id.editTextSaveFileName)).setText("without_signal");
		// Save As writes under the new name; the third editor then opens that file.
		saveAs.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		AlarmDefinieren third = Robolectric.buildActivity(AlarmDefinieren.class, started).setup().visible().get();
		idle(300);
		open(third, "without_signal.xml");
		assertEquals(2, blocks(third).size());
		// The file written after the delete holds two blocks and one connection.
		assertEquals(1, third.inputConnections.size());
	}

	/** Lines on the surface: a finger beyond a line, a block added after it, then New. */
	@Test
	public void advancedEditorLinesLaterBlocksAndNew() throws Exception {
		AlarmDefinieren adv = advancedWithSensorAndAlarm(new Intent(AppHost.context(), AlarmDefinieren.class));
		RealDefinedBlock sensor = blocks(adv).get(0), alarm = blocks(adv).get(1);
		alarm.zeich.theAlarmBlockView.setX(500);
		alarm.zeich.theAlarmBlockView.setY(300);
		idle(50);
		connect(adv, alarm.zeich.imgVEingang.get(0), sensor.zeich.imgVAusgang.get(0));
		// One connection also draws one line on the surface, read below through reflection.
		assertEquals(1, adv.inputConnections.size());

		// the first click arms deleting; a finger sliding on past the line's bitmap misses it
		Field f = AlarmDefinieren.class.getDeclaredField("verbindungs_linien");
		// The editor's private list of drawn lines; each PfadZeichnung holds the view imgV that
		// shows its bitmap.
		f.setAccessible(true);
		View line = ((ArrayList<PfadZeichnung>) f.get(adv)).get(0).imgV;
		line.performClick();
		long t = SystemClock.uptimeMillis();
		// The move lands 40 pixels beyond the line view's width and height, outside its bitmap, so
		// the armed delete does not take the connection.
		line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, line.getWidth() + 40, line.getHeight() + 40, 0));
		assertEquals(1, adv.inputConnections.size());

		// a block added while the line is on the surface moves no other view
		float lineX = line.getX();
		adv.findViewById(R.id.buttonAlarmDefinierenNotifier).performClick();
		longPressPalette(adv, DefinedBloecke.SIGNAL_BLOCK.send_sms);
		// Dropping a new block must leave the alarm block and the line where they were.
		assertEquals(500f, alarm.zeich.theAlarmBlockView.getX(), 0f);
		assertEquals(300f, alarm.zeich.theAlarmBlockView.getY(), 0f);
		assertEquals(lineX, line.getX(), 0f);

		// New clears every block, including those placed from the palette.
		menu(adv, R.id.itemNew);
		assertEquals(0, blocks(adv).size());
		assertEquals("New starts without the old connections", 0, adv.inputConnections.size());
	}

	// ---- helpers ----

	/** MediaStore's audio table as a device has it: two alarm sounds. */
	public static class AlarmSounds extends android.content.ContentProvider {
		/**
		 * Returns true so Robolectric treats the provider as ready for queries.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has exactly the columns the caller asked for, in the caller's order.
			android.database.MatrixCursor rows = new android.database.MatrixCursor(projection);
			// Always two rows, with ids 1 and 2.
			for (int id = 1; id <= 2; id++) {
				// A column starting with a quote is a literal and yields its text without quotes,
				// _id yields the row id, and any other column yields Alarm 1 or Alarm 2.
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++)
					row[c] = projection[c].startsWith("\"") ? projection[c].replace("\"", "") : projection[c].equals("_id") ? id : "Alarm " + id;
				rows.addRow(row);
			}
			return rows;
		}
		/**
		 * Only queries are served; the other calls change nothing and return null or 0.
		 */
		@Override public String getType(android.net.Uri uri) { return null; }
		@Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
		@Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Types the text, picks the spinner position or moves the bar. */
	private static void fill(View field, String value) {
		// An EditText gets the text; a Spinner gets the position parsed from it; any other view is
		// left as it is.
		if (field instanceof EditText)
			((EditText) field).setText(value);
		else if (field instanceof Spinner)
			((Spinner) field).setSelection(Integer.parseInt(value));
		idle(50);
	}

	/**
	 * A view that is not an EditText is cast to Spinner and read as its position in text form.
	 */
	private static String valueOf(View field) {
		if (field instanceof EditText)
			return ((EditText) field).getText().toString();
		return Integer.toString(((Spinner) field).getSelectedItemPosition());
	}

	/** The advanced editor with a sensor and an alarm block dropped from its palette. */
	private static AlarmDefinieren advancedWithSensorAndAlarm(Intent started) {
		AlarmDefinieren adv = Robolectric.buildActivity(AlarmDefinieren.class, started).setup().visible().get();
		idle(300);
		// The sensor and alarm buttons each switch the palette to that block family before its
		// long press.
		adv.findViewById(R.id.buttonAlarmDefinierenSensor).performClick();
		longPressPalette(adv, DefinedBloecke.SENSOR_BLOCK.php_mysql);
		adv.findViewById(R.id.buttonAlarmDefinierenAlarm).performClick();
		longPressPalette(adv, DefinedBloecke.ALARM_BLOCK.system);
		return adv;
	}

	/** A long press on the palette entry of the given sub kind drops its block on the surface. */
	private static void longPressPalette(Activity editor, Object subKind) {
		// The advanced editor's palette id is fixed here, unlike tapPalette, which takes the id as
		// a parameter.
		HorizontalListView palette = (HorizontalListView) editor.findViewById(R.id.listViewAlarmDefinierenBlocksAnzeiger);
		View row = paletteRow(palette, subKind);
		// The listener is called directly with the found row; position and id are both passed as
		// 0.
		palette.getOnItemLongClickListener().onItemLongClick(palette, row, 0, 0);
		idle(50);
	}

	/** The palette row of the sub kind, the palette swiped left by a finger until it shows. */
	private static View paletteRow(HorizontalListView palette, Object subKind) {
		// At most 12 rounds; each round idles, looks through the visible rows by the sub kind
		// stored in their holder tag, then swipes left if none matched.
		for (int swipe = 0; swipe < 12; swipe++) {
			idle(50);
			for (int i = 0; i < palette.getChildCount(); i++)
				if (((DefinedBlockAdapter.DefinedBlocksHalter) palette.getChildAt(i).getTag()).Eintrag.getSubKind() == subKind)
					return palette.getChildAt(i);
			long t = SystemClock.uptimeMillis();
			// For a palette 1000 pixels wide: down at x 800, moves to 650, 500, 350 and 200 at 100
			// ms steps, up at 200 after 1000 ms, all at mid height.
			float y = palette.getHeight() / 2f, x = palette.getWidth() * 0.8f;
			palette.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int step = 1; step <= 4; step++)
				palette.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * step, MotionEvent.ACTION_MOVE, x - step * palette.getWidth() * 0.15f, y, 0));
			palette.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x - palette.getWidth() * 0.6f, y, 0));
		}
		// Reached only when 12 swipes never brought the sub kind into view.
		throw new AssertionError("not in the palette: " + subKind);
	}

	/**
	 * Reached only through the link-call page test.
	 */
	private static final String ACTUATOR_URL = "http://127.0.0.1:8089/in_app_actuator.php";

	/** The simple editor with the given signal block tapped on its palette. */
	private static AlarmDefinierenSimple simpleWith(DefinedBloecke.SIGNAL_BLOCK signal) {
		// Each call logs in afresh through simpleEditorIntent and builds a new editor from that
		// Intent.
		AlarmDefinierenSimple simple = Robolectric.buildActivity(AlarmDefinierenSimple.class, simpleEditorIntent()).setup().visible().get();
		idle(300);
		tapPalette(simple, R.id.listViewAlarmDefinierenSimpleBlocksAnzeiger, signal);
		return simple;
	}

	/** Uebersicht as the master, the simple alarm system button: the Intent it starts. */
	private static Intent simpleEditorIntent() {
		Uebersicht ueber = startUebersichtAsMaster();
		ueber.findViewById(R.id.imageButtonUebersichtAlarmSystemCreateSimple).performClick();
		// The Intent recorded by the button press, reused by tests to build any number of simple
		// editors.
		return shadowOf(ueber).getNextStartedActivityForResult().intent;
	}

	/** Types the name into a variable row and picks its type in the row's spinner. */
	private static void fillVariable(View row, String name, Variable.VarTypeConstants type) {
		((EditText) row.findViewById(R.id.editTextLinkCallVariableItemName)).setText(name);
		Spinner types = (Spinner) row.findViewById(R.id.spinnerLinkCallVariableItemDataType);
		// Selects the entry whose text equals the enum constant's name; with no match the spinner
		// keeps its selection, and with several the last one wins.
		for (int i = 0; i < types.getAdapter().getCount(); i++)
			if (type.toString().equals(String.valueOf(types.getAdapter().getItem(i))))
				types.setSelection(i);
		// idle lets the spinner's listener record the type before the page's OK.
		idle(50);
	}

	/**
	 * Used both as typed input and as the expected value after Open.
	 */
	private static final String SENSOR_URL = "http://127.0.0.1:8089/in_app_sensor.php";

	@SuppressWarnings("unchecked")
	private static ArrayList<RealDefinedBlock> blocks(Activity editor) throws Exception {
		// getDeclaredField looks only at the editor's own class; the list returned is the editor's
		// own, so later additions and deletions show in it.
		Field f = editor.getClass().getDeclaredField("_block_eintraege");
		f.setAccessible(true);
		return (ArrayList<RealDefinedBlock>) f.get(editor);
	}

	/** Taps the palette entry of the given sub kind, as a finger would. */
	private static void tapPalette(Activity editor, int paletteId, Object subKind) {
		HorizontalListView palette = (HorizontalListView) editor.findViewById(paletteId);
		// The click goes through the palette's item-click listener with position and id both 0.
		palette.performItemClick(paletteRow(palette, subKind), 0, 0);
		idle(50);
	}

	private static AlertDialog openPage(RealDefinedBlock block) {
		block.zeich.editButton.performClick();
		idle(50);
		// The page is the latest dialog, as long as the edit click opened one.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Back on the editor doesn't leave; it asks to save first. */
	private static void leavingAsksToSave(Activity editor) {
		// Back is pressed directly on the activity; an editor with unsaved work shows the question
		// instead of finishing.
		editor.onBackPressed();
		idle(50);
		assertFalse(editor.isFinishing());
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(editor.getString(R.string.stringDialogExitAskSave), shadowOf(ask).getMessage().toString());
		// Dismissed so the next dialog lookup does not find this question.
		ask.dismiss();
	}

	/** OK on an edit page, then OK on the cost notice that may follow. */
	private static void ok(AlertDialog page) {
		page.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		// Still the page when OK was refused; another dialog means a notice followed the accepted
		// page.
		AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// isShowing skips an older dialog that is still the latest but already closed.
		if (notice != page && notice.isShowing()) {
			notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(50);
		}
	}

	/**
	 * Returns the first block of that kind in list order.
	 */
	private static RealDefinedBlock blockOf(Activity editor, DefinedBlock.KIND kind) throws Exception {
		for (RealDefinedBlock b : blocks(editor))
			if (b.block.getKind() == kind)
				return b;
		throw new AssertionError("no block " + kind);
	}

	private static String text(AlertDialog page, int id) {
		return ((EditText) page.findViewById(id)).getText().toString();
	}

	/** Opens the checklist and reads its ticks. */
	private static ArrayList<Boolean> checklist(Activity editor) {
		// Group 0 is collapsed and expanded again before the adapter's child entries are read.
		ExpandableListView list = (ExpandableListView) editor.findViewById(R.id.expandableListViewAlarmDefinierenSimple);
		list.collapseGroup(0);
		list.expandGroup(0);
		idle(50);
		ArrayList<Boolean> ticks = new ArrayList<Boolean>();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int i = 0; i < adapter.getChildrenCount(0); i++)
			ticks.add(((ExpandListChild) adapter.getChild(0, i)).isChecked());
		return ticks;
	}

	/** The options menu the editor made (items in the overflow), an item chosen in it. */
	private static void menu(Activity editor, int itemId) throws Exception {
		// The editor keeps the menu it created in the field m; null means the options menu was
		// never made.
		Field f = editor.getClass().getDeclaredField("m");
		f.setAccessible(true);
		Menu menu = (Menu) f.get(editor);
		assertNotNull("the options menu", menu);
		// performIdentifierAction runs the item as if the user chose it from the overflow.
		menu.performIdentifierAction(itemId, 0);
		idle(50);
	}

	/** Menu Save, a file name in XMLcreator's save dialog, Save. */
	private static void save(Activity editor, String name) throws Exception {
		menu(editor, R.id.itemSave);
		AlertDialog dia = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dia.findViewById(R.id.editTextSaveFileName)).setText(name);
		dia.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		// A save dialog that closed means the name was accepted and the file written.
		assertFalse(dia.isShowing());
	}

	/** Menu Open, tap the file in the list. */
	private static void open(Activity editor, String fileName) throws Exception {
		menu(editor, R.id.itemOpen);
		AlertDialog dia = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView files = (ListView) dia.findViewById(R.id.listViewLoadFileDateiliste);
		int pos = -1;
		// Scans the whole list; if a name appears more than once, the last position wins.
		for (int i = 0; i < files.getAdapter().getCount(); i++)
			if (fileName.equals(files.getAdapter().getItem(i)))
				pos = i;
		assertTrue("listed: " + fileName, pos >= 0);
		// The item click loads the file and closes the dialog, checked below.
		shadowOf(files).performItemClick(pos);
		idle(50);
		assertFalse(dia.isShowing());
	}

	/** Long press on the input, drag to the output and release there. */
	private static void connect(Activity editor, View input, View output) {
		// The leading idle settles layout so getLocationOnScreen gives current positions.
		idle(50);
		// The long press on the input arms the drag that the touch events then carry out.
		input.performLongClick();
		int[] in = new int[2], out = new int[2];
		input.getLocationOnScreen(in);
		output.getLocationOnScreen(out);
		// Event coordinates are relative to the input view; for input at screen 100,400 and output
		// at 600,380 the move is at 250,-10 and the release at 500,-20, on the output's top-left
		// corner.
		float dx = out[0] - in[0], dy = out[1] - in[1];
		long t = SystemClock.uptimeMillis();
		input.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		input.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, dx / 2, dy / 2, 0));
		input.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, dx, dy, 0));
		idle(50);
	}

	/** Uebersicht with the extras HauptWindow gives after the master's login. */
	private static Uebersicht startUebersichtAsMaster() {
		AppHost.bindBillingStandIn();
		Account acc = new Account();
		// The master profile comes from Account.MasterProfileCreate; the Intent then carries the
		// account, a Sicherheit, the selection index and that profile.
		Profile master = acc.MasterProfileCreate("master", "hash", AppHost.context());
		Intent in = new Intent(AppHost.context(), Uebersicht.class);
		in.putExtra("Account", acc);
		in.putExtra("Security", new Sicherheit());
		in.putExtra("Selection", 0);
		in.putExtra("TheUser", master);
		return Robolectric.buildActivity(Uebersicht.class, in).setup().visible().get();
	}

	private static void idle(long ms) {
		// Advances the paused main looper by ms milliseconds, running every task due in that
		// window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
