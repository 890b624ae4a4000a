/*
 * Round-trips an alarm system and a control system through XMLcreator, using its save dialog and
 * its loading methods. Each test builds its blocks, ids, connections and per-block content lists
 * the way the app's editors do. It saves them under a name through dialog 1003, then uses a second
 * XMLcreator to list the folder, read the file and parse it into a fresh content object. The test
 * then compares kinds, subkinds, ids, positions, port ids, connections and content lists element
 * by element with their types. A third test writes two files by hand, opens dialog 1002, picks
 * one, and checks that cancelling leaves no loaded file. All files live in the folder given by
 * getMainStorageDir for the creator's is_internal flag.
 */
package melberel.scienceapps.xmlcreator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melberel.scienceapps.controlling.ControlSystemBlock;
import melberel.scienceapps.controlling.ControlSystemContent;
import melberel.scienceapps.controlling.RegelungSystemContent;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.monitoring.AlarmSystemContent;
import melberel.scienceapps.monitoring.DefinedBlock;
import melberel.scienceapps.monitoring.DefinedBloecke;
import melberel.scienceapps.monitoring.MonitoringSystemContent;
import melberel.scienceapps.monitoring.RealDefinedBlock;
import melberel.scienceapps.webconnection.Variable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * XMLcreator: an alarm system (as AlarmDefinierenSimple builds it) and a control system (as
 * RegelstreckeErstellen builds it) saved through its own save dialog and loaded back; the open
 * dialog reading the chosen file.
 */
@RunWith(RobolectricTestRunner.class)
public class XMLcreatorTest {
	/**
	 * A plain Activity per test, used as the Context for blocks, dialogs and file storage.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void alarmSystemSavedAndLoadedKeepsBlocksIdsConnectionsAndContentTypes() throws Exception {
		// The blocks as AlarmDefinierenSimple makes them: block ids 0, 1, 2 and port ids from 12000,
		// inputs then outputs, block by block.
		float dpi = activity.getResources().getDisplayMetrics().density;
		DefinedBloecke fabrik = new DefinedBloecke(activity);
		ArrayList<RealDefinedBlock> blocks = new ArrayList<>();
		// The sensor is a SensorSimple block with php_mysql subkind; its coordinates are checked
		// exactly after loading.
		blocks.add(new RealDefinedBlock(fabrik.getBlock(DefinedBloecke.SENSOR_BLOCK_SIMPLE.php_mysql), 0f, 640f, activity, dpi));
		blocks.add(new RealDefinedBlock(fabrik.getBlock(DefinedBloecke.ALARM_BLOCK_SIMPLE.system), 718f, 640f, activity, dpi));
		// The fractional x of 300.5 checks that positions are stored as floats and not rounded.
		blocks.add(new RealDefinedBlock(fabrik.getBlock("Call weblink", DefinedBlock.KIND.Signal), 300.5f, 120f, activity, dpi));
		// Trace of the port numbering: the sensor has no input and one output (12000), the alarm
		// has input 12001 and output 12002, and the signal block has input 12003 and no output, as
		// assertBlock confirms below.
		int port = 12000;
		for (int b = 0; b < blocks.size(); b++) {
			RealDefinedBlock rb = blocks.get(b);
			rb.block.setID(b);
			for (int i = 0; i < rb.zeich.imgVEingang.size(); i++)
				rb.zeich.imgVEingang.get(i).setId(port++);
			for (int i = 0; i < rb.zeich.imgVAusgang.size(); i++)
				rb.zeich.imgVAusgang.get(i).setId(port++);
		}
		ArrayList<int[]> conns = new ArrayList<>();
		// Each pair is {input port, output port}: the alarm's input 12001 is fed by the sensor's
		// output 12000, and the signal's input 12003 by the alarm's output 12002.
		conns.add(new int[] { 12001, 12000 });
		conns.add(new int[] { 12003, 12002 });

		// Page data in the shapes of EditSensorBlockPhpLink, EditAlarmBlockSystem and
		// EditSignalBlockLinkCall, with texts that need escaping or keep their spaces and lines.
		ArrayList<Object> sensor = new ArrayList<>(Arrays.asList("http://127.0.0.1:8089/in_app_sensor.php?a=1&b=<2>",
				false, "1000", 2, "  Küche \"Ofen\"\nzwei Zeilen 🔥 "));
		// A nested list holding the Double 5.5, followed by the Integer 3, so the loader must
		// rebuild inner lists and keep both number types.
		ArrayList<Object> alarm = new ArrayList<>(Arrays.asList(new ArrayList<>(Arrays.asList(5.5)), 3));
		ArrayList<Variable> vars = new ArrayList<>();
		vars.add(new Variable(activity, 1, "temp", "DECIMAL"));
		// Nine entries: strings, Integers and Booleans, with the Variable list last at index 8.
		ArrayList<Object> signal = new ArrayList<>(Arrays.asList("http://127.0.0.1:8089/in_app_actuator.php", "",
				10, true, false, true, 1, false, vars));

		// Menu item that saving is expected to disable.
		RoboMenuItem save = new RoboMenuItem();
		XMLcreator doc = new XMLcreator(activity);
		// All three tests list the folder before opening a dialog.
		doc.loadFileList("//AlarmsDf//");
		// 1003 opens the save dialog; the open dialog in the third test uses 1002.
		doc.onCreateDialog(blocks, 1003, conns, save, sensor, alarm, signal);
		saveAs(doc, "Kitchen");
		assertFalse("save item disabled after saving", save.isEnabled());

		// A second creator rereads the folder, so everything checked below comes from the saved
		// file rather than from doc's memory.
		XMLcreator loader = new XMLcreator(activity);
		String[] files = loader.loadFileList("//AlarmsDf//");
		// Only the saved file is there, named with the typed name plus ".xml".
		assertArrayEquals(new String[] { "Kitchen.xml" }, files);
		File file = new File(loader.getMainStorageDir(activity, "AlarmsDf", loader.is_internal), files[0]);
		XMLcreator.XmlDatei datei = loader.LadeDatei(file.getAbsolutePath());
		assertTrue(datei.loaded);
		// Parsed into a fresh AlarmSystemContent, so every field checked below was filled by the
		// loader.
		AlarmSystemContent geladen = loader.LoadAlarmSystem(datei.content, new AlarmSystemContent());

		assertBlock(geladen._sensor_block, DefinedBlock.KIND.SensorSimple, DefinedBloecke.SENSOR_BLOCK_SIMPLE.php_mysql, 0, 0f, 640f, new int[0], new int[] { 12000 });
		assertBlock(geladen._alarm_block, DefinedBlock.KIND.AlarmSimple, DefinedBloecke.ALARM_BLOCK_SIMPLE.system, 1, 718f, 640f, new int[] { 12001 }, new int[] { 12002 });
		// The signal block is looked up by name at 254, yet it loads with the link_call subkind.
		assertBlock(geladen._signal_block, DefinedBlock.KIND.Signal, DefinedBloecke.SIGNAL_BLOCK.link_call, 2, 300.5f, 120f, new int[] { 12003 }, new int[0]);
		assertEquals("Call weblink", geladen._signal_block.block.getName());
		assertEquals(2, geladen.conns.size());
		assertArrayEquals(conns.get(0), geladen.conns.get(0));
		assertArrayEquals(conns.get(1), geladen.conns.get(1));

		// equals of the lists compares each element with its type (Integer 3 is not Long 3).
		assertEquals(sensor, geladen._sensor_contents);
		// The nested Double 5.5 and the Integer 3 must come back with the same types.
		assertEquals(alarm, geladen._alarm_contents);
		// Indexes 0 to 7 are compared directly; the Variable list at index 8 is checked field by
		// field below.
		assertEquals(signal.subList(0, 8), geladen._signal_contents.subList(0, 8));
		List<?> geladeneVars = (List<?>) geladen._signal_contents.get(8);
		assertEquals(1, geladeneVars.size());
		Variable var = (Variable) geladeneVars.get(0);
		assertEquals(1, var.getId());
		assertEquals("temp", var.getName());
		assertEquals("DECIMAL", var.getType());

		// Takes the bare file names from the folder listing; the system name it reports drops the
		// ".xml" extension.
		ArrayList<MonitoringSystemContent> liste = loader.loadAllAlarmSystemsForMonitoring(files);
		assertEquals(1, liste.size());
		assertEquals("Kitchen", liste.get(0)._alarm_system_name);
	}

	@Test
	public void controlSystemSavedAndLoadedKeepsBlocksIdsAndContents() throws Exception {
		// The blocks as RegelstreckeErstellen makes them: no ports, ids 0 to 2, no drawing.
		ArrayList<ControlSystemBlock> blocks = new ArrayList<>();
		// Ids 0 to 2 are set through controlBlock; these blocks get no positions or ports.
		blocks.add(controlBlock(new DefinedBlock(activity, DefinedBlock.KIND.Regulator, DefinedBloecke.REGULATOR_BLOCK.PID), 0));
		blocks.add(controlBlock(new DefinedBlock(activity, DefinedBlock.KIND.ActuatorSimple, DefinedBloecke.ACTUATOR_BLOCK_SIMPLE.php_mysql), 1));
		blocks.add(controlBlock(new DefinedBlock(activity, DefinedBlock.KIND.SensorSimple, DefinedBloecke.SENSOR_BLOCK_SIMPLE.php_mysql), 2));
		// The reference value is a String here but comes back as a Double (348).
		ArrayList<Object> ref = new ArrayList<>(Arrays.asList("21.5"));
		ArrayList<Object> dev = new ArrayList<>(Arrays.asList(false, true));
		ArrayList<Object> regulator = new ArrayList<>(Arrays.asList("PID", "1.0", "0.5", "0.1"));
		ArrayList<Object> actuator = new ArrayList<>(Arrays.asList("http://127.0.0.1:8089/in_app_actuator.php", true, "500", 0));
		ArrayList<Object> measuring = new ArrayList<>(Arrays.asList("http://127.0.0.1:8089/in_app_sensor.php", false, "1000", 1, "Probe"));

		RoboMenuItem save = new RoboMenuItem();
		XMLcreator doc = new XMLcreator(activity);
		doc.loadFileList("//ControlledSystem//");
		// This overload takes no connection list.
		doc.onCreateDialog(blocks, 1003, save, ref, dev, regulator, actuator, measuring);
		saveAs(doc, "Heating");
		assertFalse(save.isEnabled());

		XMLcreator loader = new XMLcreator(activity);
		String[] files = loader.loadFileList("//ControlledSystem//");
		assertArrayEquals(new String[] { "Heating.xml" }, files);
		File file = new File(loader.getMainStorageDir(activity, "ControlledSystem", loader.is_internal), "Heating.xml");
		// LadeDatei's loaded flag is not checked here; its content goes straight into
		// LoadControlSystem.
		ControlSystemContent geladen = loader.LoadControlSystem(loader.LadeDatei(file.getAbsolutePath()).content, new ControlSystemContent());

		assertControlBlock(geladen._regulator_block, DefinedBlock.KIND.Regulator, DefinedBloecke.REGULATOR_BLOCK.PID, 0);
		assertControlBlock(geladen._actuator_block, DefinedBlock.KIND.ActuatorSimple, DefinedBloecke.ACTUATOR_BLOCK_SIMPLE.php_mysql, 1);
		assertControlBlock(geladen._measuring_block, DefinedBlock.KIND.SensorSimple, DefinedBloecke.SENSOR_BLOCK_SIMPLE.php_mysql, 2);
		// The runners read the regulator's input 0 and output 0.
		assertTrue(geladen._regulator_block.block.getInputCount() >= 1 && geladen._regulator_block.block.getOutputCount() >= 1);
		// "21.5" from the reference list is parsed into the Double 21.5.
		assertEquals(Double.valueOf(21.5), geladen.reference_value);
		assertFalse(geladen.is_minus_dev);
		// AusfuehrenRegelBlockSystem reads [4] reference value and [5] minus flag as Strings.
		assertEquals(Arrays.asList("PID", "1.0", "0.5", "0.1", "21.5", "false"), geladen._regulator_contents);
		// Actuator and measuring lists come back unchanged, including Boolean and Integer types.
		assertEquals(actuator, geladen._actuator_contents);
		assertEquals(measuring, geladen._measuring_contents);

		// Like the alarm version: takes file names and reports the name without ".xml".
		ArrayList<RegelungSystemContent> liste = loader.loadAllControlledSystemsForControlling(files);
		assertEquals(1, liste.size());
		assertEquals("Heating", liste.get(0)._regelung_system_name);
	}

	@Test
	public void openDialogReadsTheChosenFileAndCancelLeavesNone() throws Exception {
		XMLcreator doc = new XMLcreator(activity);
		// Both files are written straight into the alarm folder so the open dialog has exactly two
		// entries to list.
		File ordner = doc.getMainStorageDir(activity, "AlarmsDf", doc.is_internal);
		Files.write(new File(ordner, "a.xml").toPath(), "<system type=\"AlarmSystem\"/>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(ordner, "b.xml").toPath(), "<system type=\"B\"/>".getBytes(StandardCharsets.UTF_8));
		doc.loadFileList("//AlarmsDf//");

		// The content lists may be null for the open dialog, which only reads files.
		doc.onCreateDialog(new ArrayList<RealDefinedBlock>(), 1002, new ArrayList<int[]>(), new RoboMenuItem(), null, null, null);
		AlertDialog dialog = (AlertDialog) doc.xmldia.dialog;
		assertTrue(dialog.isShowing());
		ListView liste = (ListView) dialog.findViewById(R.id.listViewLoadFileDateiliste);
		assertEquals(2, liste.getAdapter().getCount());
		// Position 1 is the second entry; the expected content at 377 shows it is b.xml, so this
		// relies on a being listed before b.
		liste.performItemClick(liste.getAdapter().getView(1, null, liste), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Picking a file closes the dialog and loads that file into xmlDatei.
		assertFalse(dialog.isShowing());
		assertTrue(doc.xmlDatei.loaded);
		assertEquals("<system type=\"B\"/>", doc.xmlDatei.content);

		// Opens the dialog a second time and cancels it.
		doc.onCreateDialog(new ArrayList<RealDefinedBlock>(), 1002, new ArrayList<int[]>(), new RoboMenuItem(), null, null, null);
		((AlertDialog) doc.xmldia.dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling replaces the file loaded before with null.
		assertNull(doc.xmlDatei);
	}

	/** Types the name into the save dialog and presses its positive button. */
	private static void saveAs(XMLcreator doc, String name) {
		// xmldia.dialog holds the dialog that onCreateDialog just showed.
		AlertDialog dialog = (AlertDialog) doc.xmldia.dialog;
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.editTextSaveFileName)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the click before the dialog's state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("dialog closed after saving", dialog.isShowing());
	}

	/**
	 * Builds a ControlSystemBlock that holds only its DefinedBlock and id, with nothing drawn.
	 */
	private static ControlSystemBlock controlBlock(DefinedBlock block, int id) {
		ControlSystemBlock cb = new ControlSystemBlock();
		cb.block = block;
		cb.block.setID(id);
		return cb;
	}

	/**
	 * Kinds and subkinds are compared by identity; positions are compared exactly (delta 0); ports
	 * are compared by count and then id by id, in order.
	 */
	private static void assertBlock(RealDefinedBlock rb, DefinedBlock.KIND kind, Object subKind, int id, float x, float y,
			int[] inputs, int[] outputs) {
		assertSame(kind, rb.block.getKind());
		assertSame(subKind, rb.block.getSubKind());
		assertEquals(id, rb.block.getID());
		assertEquals(x, rb.xposition, 0f);
		assertEquals(y, rb.yposition, 0f);
		assertEquals(inputs.length, rb.zeich.imgVEingang.size());
		for (int i = 0; i < inputs.length; i++)
			assertEquals(inputs[i], rb.zeich.imgVEingang.get(i).getId());
		assertEquals(outputs.length, rb.zeich.imgVAusgang.size());
		for (int i = 0; i < outputs.length; i++)
			assertEquals(outputs[i], rb.zeich.imgVAusgang.get(i).getId());
	}

	/**
	 * Same checks as assertBlock, without positions or ports, since control blocks have none.
	 */
	private static void assertControlBlock(ControlSystemBlock cb, DefinedBlock.KIND kind, Object subKind, int id) {
		assertSame(kind, cb.block.getKind());
		assertSame(subKind, cb.block.getSubKind());
		assertEquals(id, cb.block.getID());
	}
}
