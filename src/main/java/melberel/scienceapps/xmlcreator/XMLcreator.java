package melberel.scienceapps.xmlcreator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import melberel.scienceapps.controlling.ControlSystemBlock;
import melberel.scienceapps.controlling.ControlSystemContent;
import melberel.scienceapps.controlling.RegelungSystemContent;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.monitoring.AlarmDefinierenContent;
import melberel.scienceapps.monitoring.AlarmSystemContent;
import melberel.scienceapps.monitoring.Bloecke;
import melberel.scienceapps.monitoring.DefinedBlock;
import melberel.scienceapps.monitoring.DefinedBlockZeichnung;
import melberel.scienceapps.monitoring.DefinedBloecke;
import melberel.scienceapps.monitoring.MonitoringSystemContent;
import melberel.scienceapps.monitoring.RealDefinedBlock;
import melberel.scienceapps.webconnection.Variable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saves and loads alarm systems and control systems as XML files.
 *
 * The editors give a folder to loadFileList ("//AlarmsDf//", "//AlarmsDefined//",
 * "//ControlledSystem//") and then call onCreateDialog with a code: 1001 new, 1002 open (a dialog
 * listing the files; choosing one reads it into xmlDatei), 1003 save and 1004 save as (a dialog
 * asking for the file name). The Load* methods turn the text of a file back into the content
 * objects of the editors and runners.
 *
 * File layout:
 * <pre>
 * &lt;system type="AlarmSystem|AlarmDefined|ControlSystem"&gt;
 *   &lt;block id="0" kind="SensorSimple" subkind="php_mysql" name="Php-mysql-link" x="0.0" y="0.0"&gt;
 *     &lt;input id="12000"/&gt; ... &lt;output id="12001"/&gt; ...
 *   &lt;/block&gt; ...
 *   &lt;connection input="12002" output="12001"/&gt; ...
 *   &lt;contents name="sensor"&gt;&lt;item type="String"&gt;...&lt;/item&gt; ...&lt;/contents&gt; ...
 * &lt;/system&gt;
 * </pre>
 * Item types: String, Integer, Double, Boolean, Long, Float, List (nested items), Variable
 * (attributes id, name, vartype) and null. A content list that was null is not written.
 */
public class XMLcreator
{
	/**
	 * Holder of the dialog that onCreateDialog builds and shows. Callers hook their dismiss
	 * listener on it right after onCreateDialog.
	 */
	public static class XmlDialog
	{
		public AlertDialog dialog;
	}

	/**
	 * Text of one file. loaded is true only when the file could be read.
	 */
	public static class XmlDatei
	{
		public String content;
		public boolean loaded;
	}

	public static final int DIALOG_NEW = 1001;
	public static final int DIALOG_OPEN = 1002;
	public static final int DIALOG_SAVE = 1003;
	public static final int DIALOG_SAVE_AS = 1004;

	/**
	 * Same base as the editors' port ids. LoadAlarmDefined renumbers the ports from here, in the
	 * order AlarmDefinieren hands out fresh ids after loading.
	 */
	private static final int START_ID_ZAEHLER = 12000;

	private static final String ENDUNG = ".xml";

	public static final String ART_ALARM_SYSTEM = "AlarmSystem";
	public static final String ART_ALARM_DEFINED = "AlarmDefined";
	public static final String ART_CONTROL_SYSTEM = "ControlSystem";

	private static final String TAG_SYSTEM = "system";
	private static final String TAG_BLOCK = "block";
	private static final String TAG_INPUT = "input";
	private static final String TAG_OUTPUT = "output";
	private static final String TAG_CONNECTION = "connection";
	private static final String TAG_CONTENTS = "contents";
	private static final String TAG_ITEM = "item";

	private static final String[] INHALTE_ALARM = { "sensor", "alarm", "signal" };
	private static final String INHALT_BLOCK = "block";
	private static final String[] INHALTE_REGELUNG = { "reference", "deviation", "regulator", "actuator", "measuring" };

	public XmlDialog xmldia;
	public XmlDatei xmlDatei;
	/**
	 * true: files live under getFilesDir(), false: under getExternalFilesDir(null). The radio
	 * buttons of the dialogs switch it.
	 */
	public boolean is_internal = true;

	private Context _mycontext;
	private String _ordner = "";
	private String[] _dateien = new String[0];
	private ArrayAdapter<String> _dateien_adapter;

	/**
	 * A block as it stands in the file.
	 */
	private static class BlockDaten
	{
		int id;
		String kind;
		String sub_kind;
		String name;
		float x;
		float y;
		ArrayList<Integer> eingaenge = new ArrayList<Integer>();
		ArrayList<Integer> ausgaenge = new ArrayList<Integer>();
	}

	/**
	 * A whole file as read.
	 */
	private static class Geladen
	{
		String art;
		ArrayList<BlockDaten> bloecke = new ArrayList<BlockDaten>();
		ArrayList<int[]> conns = new ArrayList<int[]>();
		HashMap<String, ArrayList<Object>> inhalte = new HashMap<String, ArrayList<Object>>();
	}

	public XMLcreator(Context context)
	{
		_mycontext = context;
		xmldia = new XmlDialog();
		xmlDatei = null;
		// Only an Activity can show a dialog; services use this class for loading only.
		if (context instanceof Activity)
			xmldia.dialog = new AlertDialog.Builder(context).create();
	}

	// ****************************************************************************************************************************************
	// Files
	// ****************************************************************************************************************************************

	/**
	 * The folder createDirName under internal or external app storage, created if missing. Names
	 * like "//AlarmsDf//" and "AlarmsDf" give the same folder.
	 */
	public File getMainStorageDir(Context context, String createDirName, boolean internal)
	{
		File basis = internal ? context.getFilesDir() : context.getExternalFilesDir(null);
		File file = new File(basis, createDirName);
		file.mkdirs();
		return file;
	}

	/**
	 * Remembers the folder for the dialogs and returns the names of its .xml files (with the
	 * ending), sorted. The open dialog's list follows.
	 */
	public String[] loadFileList(String subPath)
	{
		_ordner = subPath;
		String[] namen = getMainStorageDir(_mycontext, subPath, is_internal).list(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				return name.endsWith(ENDUNG) && new File(dir, name).isFile();
			}
		});
		if (namen == null)
			namen = new String[0];
		Arrays.sort(namen);
		_dateien = namen;

		if (_dateien_adapter != null)
		{
			_dateien_adapter.clear();
			_dateien_adapter.addAll(namen);
			_dateien_adapter.notifyDataSetChanged();
		}
		return namen;
	}

	/**
	 * Reads the whole file as UTF-8 text. Never null; loaded is false when it cannot be read.
	 */
	public XmlDatei LadeDatei(String absolutePath)
	{
		XmlDatei antw = new XmlDatei();
		InputStream in = null;
		try
		{
			in = new FileInputStream(absolutePath);
			ByteArrayOutputStream puffer = new ByteArrayOutputStream();
			byte[] stueck = new byte[4096];
			int gelesen;
			while ((gelesen = in.read(stueck)) != -1)
				puffer.write(stueck, 0, gelesen);
			antw.content = puffer.toString("UTF-8");
			antw.loaded = true;
		}
		catch (IOException e)
		{
			antw.content = null;
			antw.loaded = false;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return antw;
	}

	private void SchreibeDatei(File datei, String inhalt) throws IOException
	{
		Writer out = new OutputStreamWriter(new FileOutputStream(datei), "UTF-8");
		try
		{
			out.write(inhalt);
		}
		finally
		{
			out.close();
		}
	}

	// ****************************************************************************************************************************************
	// Dialogs
	// ****************************************************************************************************************************************

	/**
	 * AlarmDefinieren: blocks and connections.
	 */
	public void onCreateDialog(ArrayList<RealDefinedBlock> blocks, int id, ArrayList<int[]> conns, MenuItem saveItem)
	{
		onCreateDialog(blocks, id, conns, saveItem, null);
	}

	/**
	 * AlarmDefinieren: blocks, connections and each block's page data, stored as the contents
	 * "block0", "block1" ... in the order of the blocks.
	 */
	public void onCreateDialog(ArrayList<RealDefinedBlock> blocks, int id, ArrayList<int[]> conns, MenuItem saveItem,
			Map<RealDefinedBlock, ? extends ArrayList<?>> blockData)
	{
		int anzahl = blocks == null ? 0 : blocks.size();
		String[] namen = new String[anzahl];
		ArrayList<?>[] inhalte = new ArrayList<?>[anzahl];
		for (int i = 0; i < anzahl; i++)
		{
			namen[i] = INHALT_BLOCK + i;
			inhalte[i] = blockData == null ? null : blockData.get(blocks.get(i));
		}
		BearbeiteDialog(id, saveItem, ART_ALARM_DEFINED, BlockDatenVonRealBloecken(blocks), conns, namen, inhalte);
	}

	/**
	 * AlarmDefinierenSimple: blocks, connections and the data of the sensor, alarm and signal
	 * pages.
	 */
	public void onCreateDialog(ArrayList<RealDefinedBlock> blocks, int id, ArrayList<int[]> conns, MenuItem saveItem,
			ArrayList<?> sensorData, ArrayList<?> alarmData, ArrayList<?> signalData)
	{
		BearbeiteDialog(id, saveItem, ART_ALARM_SYSTEM, BlockDatenVonRealBloecken(blocks), conns,
				INHALTE_ALARM, new ArrayList<?>[] { sensorData, alarmData, signalData });
	}

	/**
	 * RegelstreckeErstellen: blocks and the data of the reference, deviation, regulator, actuator
	 * and measuring pages.
	 */
	public void onCreateDialog(ArrayList<ControlSystemBlock> blocks, int id, MenuItem saveItem, ArrayList<?> refData,
			ArrayList<?> devData, ArrayList<?> regulatorData, ArrayList<?> actuatorData, ArrayList<?> sensorData)
	{
		ArrayList<BlockDaten> bloecke = new ArrayList<BlockDaten>();
		if (blocks != null)
		{
			for (ControlSystemBlock bl : blocks)
			{
				if (bl != null && bl.block != null)
					bloecke.add(BlockDatenVon(bl.block, bl.zeich, bl.xposition, bl.yposition));
			}
		}
		BearbeiteDialog(id, saveItem, ART_CONTROL_SYSTEM, bloecke, null,
				INHALTE_REGELUNG, new ArrayList<?>[] { refData, devData, regulatorData, actuatorData, sensorData });
	}

	private void BearbeiteDialog(int id, MenuItem saveItem, String art, ArrayList<BlockDaten> bloecke,
			ArrayList<int[]> conns, String[] namen, ArrayList<?>[] inhalte)
	{
		switch (id)
		{
			case DIALOG_NEW:
				xmlDatei = null;
				break;
			case DIALOG_OPEN:
				ErstelleLadeDialog();
				break;
			case DIALOG_SAVE:
			case DIALOG_SAVE_AS:
				ErstelleSpeicherDialog(id, saveItem, art, bloecke, conns, namen, inhalte);
				break;
			default:
				break;
		}
	}

	/**
	 * Lists the files of the folder. A tap reads the file into xmlDatei and closes the dialog, a
	 * long press offers to delete it. Cancelling leaves xmlDatei null.
	 */
	private void ErstelleLadeDialog()
	{
		xmlDatei = null;
		View ansicht = LayoutInflater.from(_mycontext).inflate(R.layout.load_file_text_field_items, null);
		ListView liste = (ListView) ansicht.findViewById(R.id.listViewLoadFileDateiliste);
		RadioGroup speicherort = (RadioGroup) ansicht.findViewById(R.id.radioGroupLoadFileSdInternal);

		_dateien_adapter = new ArrayAdapter<String>(_mycontext, android.R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList(_dateien)));
		liste.setAdapter(_dateien_adapter);

		speicherort.check(is_internal ? R.id.radioLoadFileInternal : R.id.radioLoadFileExternal);
		speicherort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				is_internal = (checkedId == R.id.radioLoadFileInternal);
				loadFileList(_ordner);
			}
		});

		final AlertDialog dia = new AlertDialog.Builder(_mycontext)
				.setTitle(_mycontext.getString(R.string.stringDialogLoadFile))
				.setMessage(_mycontext.getString(R.string.stringDialogSelectFile))
				.setView(ansicht)
				.setNegativeButton(android.R.string.cancel, null)
				.create();

		liste.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String name = _dateien_adapter.getItem(position);
				XmlDatei datei = LadeDatei(getMainStorageDir(_mycontext, _ordner, is_internal).getAbsolutePath() + File.separator + name);
				if (datei.loaded)
				{
					xmlDatei = datei;
					Toast.makeText(_mycontext, _mycontext.getString(R.string.stringDialogSuccessfullyLoaded), Toast.LENGTH_SHORT).show();
					dia.dismiss();
				}
				else
				{
					xmlDatei = null;
					Toast.makeText(_mycontext, _mycontext.getString(R.string.stringDialogFailedLoading), Toast.LENGTH_SHORT).show();
				}
			}
		});

		liste.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				final String name = _dateien_adapter.getItem(position);
				new AlertDialog.Builder(_mycontext)
						.setTitle(_mycontext.getString(R.string.stringDialogDeleteFile))
						.setMessage(_mycontext.getString(R.string.stringDialogDoYouDeleteFile) + "\n" + name)
						.setPositiveButton(_mycontext.getString(R.string.stringDialogYes), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								if (new File(getMainStorageDir(_mycontext, _ordner, is_internal), name).delete())
									Toast.makeText(_mycontext, _mycontext.getString(R.string.stringDialogSuccessfullyDeleted), Toast.LENGTH_SHORT).show();
								loadFileList(_ordner);
							}
						})
						.setNegativeButton(_mycontext.getString(R.string.stringDialogNo), null)
						.create().show();
				return true;
			}
		});

		xmldia.dialog = dia;
		dia.show();
	}

	/**
	 * Asks for a file name and writes the file into the folder. After a successful save the save
	 * item is disabled, then the dialog closes. An empty name keeps the dialog open.
	 */
	private void ErstelleSpeicherDialog(int id, final MenuItem saveItem, final String art, final ArrayList<BlockDaten> bloecke,
			final ArrayList<int[]> conns, final String[] namen, final ArrayList<?>[] inhalte)
	{
		View ansicht = LayoutInflater.from(_mycontext).inflate(R.layout.save_file_text_field_item, null);
		final EditText name_feld = (EditText) ansicht.findViewById(R.id.editTextSaveFileName);
		EditText endung_feld = (EditText) ansicht.findViewById(R.id.editTextSaveFileErweiterung);
		TextView punkt = (TextView) ansicht.findViewById(R.id.textViewSaveFilePoint);
		ImageButton zuruecksetzen = (ImageButton) ansicht.findViewById(R.id.imageButtonSaveFileReset);
		RadioGroup speicherort = (RadioGroup) ansicht.findViewById(R.id.radioGroupSaveFileSdInternal);

		name_feld.setHint(_mycontext.getString(R.string.stringSaveFileHint));
		punkt.setText(".");
		// The file always gets the ending ".xml"; the field only shows it.
		endung_feld.setText(_mycontext.getString(R.string.stringFiletypeXML));
		endung_feld.setEnabled(false);

		zuruecksetzen.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				name_feld.setText("");
			}
		});

		speicherort.check(is_internal ? R.id.radioSaveFileInternal : R.id.radioSaveFileSD);
		speicherort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				is_internal = (checkedId == R.id.radioSaveFileInternal);
			}
		});

		final AlertDialog dia = new AlertDialog.Builder(_mycontext)
				.setTitle(_mycontext.getString(R.string.stringDialogSaveFile))
				.setMessage(_mycontext.getString(R.string.stringDialogEnterFilename))
				.setView(ansicht)
				.setPositiveButton(_mycontext.getString(id == DIALOG_SAVE_AS ? R.string.stringSaveAs : R.string.stringSave), null)
				.setNegativeButton(android.R.string.cancel, null)
				.create();

		xmldia.dialog = dia;
		dia.show();

		// Set after show so that the dialog stays open when nothing was saved.
		dia.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String name = name_feld.getText().toString().trim();
				if (name.endsWith(ENDUNG))
					name = name.substring(0, name.length() - ENDUNG.length());
				if (name.length() == 0)
				{
					Toast.makeText(_mycontext, _mycontext.getString(R.string.stringDialogEnterFilename), Toast.LENGTH_SHORT).show();
					return;
				}
				try
				{
					String xml = ErstelleXml(art, bloecke, conns, namen, inhalte);
					SchreibeDatei(new File(getMainStorageDir(_mycontext, _ordner, is_internal), name + ENDUNG), xml);
				}
				catch (IOException | IllegalArgumentException | IllegalStateException e)
				{
					Toast.makeText(_mycontext, e.toString(), Toast.LENGTH_LONG).show();
					return;
				}
				if (saveItem != null)
					saveItem.setEnabled(false);
				Toast.makeText(_mycontext, _mycontext.getString(R.string.stringDialogSuccessfullySaved), Toast.LENGTH_SHORT).show();
				dia.dismiss();
			}
		});
	}

	// ****************************************************************************************************************************************
	// Writing
	// ****************************************************************************************************************************************

	private ArrayList<BlockDaten> BlockDatenVonRealBloecken(ArrayList<RealDefinedBlock> blocks)
	{
		ArrayList<BlockDaten> antw = new ArrayList<BlockDaten>();
		if (blocks != null)
		{
			for (RealDefinedBlock bl : blocks)
			{
				if (bl != null && bl.block != null)
					antw.add(BlockDatenVon(bl.block, bl.zeich, bl.xposition, bl.yposition));
			}
		}
		return antw;
	}

	/**
	 * The port ids come from the connector views, because DefinedBlock's getters give back only
	 * the port index.
	 */
	private BlockDaten BlockDatenVon(DefinedBlock bl, DefinedBlockZeichnung zeich, float x, float y)
	{
		BlockDaten antw = new BlockDaten();
		antw.id = bl.getID();
		antw.kind = bl.getKind().toString();
		antw.sub_kind = bl.getSubKindStr();
		antw.name = bl.getName();
		antw.x = x;
		antw.y = y;
		for (int i = 0; i < bl.getInputCount(); i++)
		{
			if (zeich != null && i < zeich.imgVEingang.size())
				antw.eingaenge.add(zeich.imgVEingang.get(i).getId());
			else
				antw.eingaenge.add(bl.getInputId(i));
		}
		for (int i = 0; i < bl.getOutputCount(); i++)
		{
			if (zeich != null && i < zeich.imgVAusgang.size())
				antw.ausgaenge.add(zeich.imgVAusgang.get(i).getId());
			else
				antw.ausgaenge.add(bl.getOutputId(i));
		}
		return antw;
	}

	private String ErstelleXml(String art, ArrayList<BlockDaten> bloecke, ArrayList<int[]> conns, String[] namen,
			ArrayList<?>[] inhalte) throws IOException
	{
		XmlSerializer s = Xml.newSerializer();
		StringWriter w = new StringWriter();
		s.setOutput(w);
		s.startDocument("UTF-8", true);
		s.startTag(null, TAG_SYSTEM);
		s.attribute(null, "type", art);

		for (BlockDaten bd : bloecke)
		{
			s.startTag(null, TAG_BLOCK);
			s.attribute(null, "id", Integer.toString(bd.id));
			s.attribute(null, "kind", bd.kind);
			s.attribute(null, "subkind", bd.sub_kind);
			s.attribute(null, "name", bd.name);
			s.attribute(null, "x", Float.toString(bd.x));
			s.attribute(null, "y", Float.toString(bd.y));
			for (Integer ein : bd.eingaenge)
			{
				s.startTag(null, TAG_INPUT);
				s.attribute(null, "id", Integer.toString(ein));
				s.endTag(null, TAG_INPUT);
			}
			for (Integer aus : bd.ausgaenge)
			{
				s.startTag(null, TAG_OUTPUT);
				s.attribute(null, "id", Integer.toString(aus));
				s.endTag(null, TAG_OUTPUT);
			}
			s.endTag(null, TAG_BLOCK);
		}

		if (conns != null)
		{
			for (int[] verbindung : conns)
			{
				s.startTag(null, TAG_CONNECTION);
				s.attribute(null, "input", Integer.toString(verbindung[0]));
				s.attribute(null, "output", Integer.toString(verbindung[1]));
				s.endTag(null, TAG_CONNECTION);
			}
		}

		if (namen != null)
		{
			for (int i = 0; i < namen.length; i++)
			{
				if (inhalte[i] == null)
					continue;
				s.startTag(null, TAG_CONTENTS);
				s.attribute(null, "name", namen[i]);
				SchreibeEintraege(s, inhalte[i]);
				s.endTag(null, TAG_CONTENTS);
			}
		}

		s.endTag(null, TAG_SYSTEM);
		s.endDocument();
		return w.toString();
	}

	private void SchreibeEintraege(XmlSerializer s, List<?> liste) throws IOException
	{
		for (Object eintrag : liste)
			SchreibeEintrag(s, eintrag);
	}

	/**
	 * Each value keeps its Java type in the attribute "type". Any other object is stored as its
	 * text.
	 */
	private void SchreibeEintrag(XmlSerializer s, Object eintrag) throws IOException
	{
		s.startTag(null, TAG_ITEM);
		if (eintrag == null)
		{
			s.attribute(null, "type", "null");
		}
		else if (eintrag instanceof List)
		{
			s.attribute(null, "type", "List");
			SchreibeEintraege(s, (List<?>) eintrag);
		}
		else if (eintrag instanceof Variable)
		{
			Variable var = (Variable) eintrag;
			s.attribute(null, "type", "Variable");
			s.attribute(null, "id", Integer.toString(var.getId()));
			if (var.getName() != null)
				s.attribute(null, "name", var.getName());
			if (var.getType() != null)
				s.attribute(null, "vartype", var.getType());
		}
		else if (eintrag instanceof Boolean || eintrag instanceof Integer || eintrag instanceof Double
				|| eintrag instanceof Long || eintrag instanceof Float)
		{
			s.attribute(null, "type", eintrag.getClass().getSimpleName());
			s.text(eintrag.toString());
		}
		else
		{
			s.attribute(null, "type", "String");
			s.text(eintrag.toString());
		}
		s.endTag(null, TAG_ITEM);
	}

	// ****************************************************************************************************************************************
	// Reading
	// ****************************************************************************************************************************************

	private Geladen LeseXml(String xml) throws XmlPullParserException
	{
		Geladen antw = new Geladen();
		try
		{
			XmlPullParser p = Xml.newPullParser();
			p.setInput(new StringReader(xml));
			BlockDaten aktuell = null;
			int ereignis = p.getEventType();
			while (ereignis != XmlPullParser.END_DOCUMENT)
			{
				if (ereignis == XmlPullParser.START_TAG)
				{
					String tag = p.getName();
					if (TAG_SYSTEM.equals(tag))
					{
						antw.art = p.getAttributeValue(null, "type");
					}
					else if (TAG_BLOCK.equals(tag))
					{
						aktuell = new BlockDaten();
						aktuell.id = Integer.parseInt(p.getAttributeValue(null, "id"));
						aktuell.kind = p.getAttributeValue(null, "kind");
						aktuell.sub_kind = p.getAttributeValue(null, "subkind");
						aktuell.name = p.getAttributeValue(null, "name");
						aktuell.x = Float.parseFloat(p.getAttributeValue(null, "x"));
						aktuell.y = Float.parseFloat(p.getAttributeValue(null, "y"));
						antw.bloecke.add(aktuell);
					}
					else if (TAG_INPUT.equals(tag) && aktuell != null)
					{
						aktuell.eingaenge.add(Integer.valueOf(p.getAttributeValue(null, "id")));
					}
					else if (TAG_OUTPUT.equals(tag) && aktuell != null)
					{
						aktuell.ausgaenge.add(Integer.valueOf(p.getAttributeValue(null, "id")));
					}
					else if (TAG_CONNECTION.equals(tag))
					{
						antw.conns.add(new int[] { Integer.parseInt(p.getAttributeValue(null, "input")),
								Integer.parseInt(p.getAttributeValue(null, "output")) });
					}
					else if (TAG_CONTENTS.equals(tag))
					{
						String name = p.getAttributeValue(null, "name");
						antw.inhalte.put(name, LeseListe(p));
					}
				}
				ereignis = p.next();
			}
		}
		catch (IOException | NumberFormatException e)
		{
			throw new XmlPullParserException(e.toString());
		}
		return antw;
	}

	/**
	 * The parser stands on the start tag of a list; it is left on the matching end tag.
	 */
	private ArrayList<Object> LeseListe(XmlPullParser p) throws XmlPullParserException, IOException
	{
		ArrayList<Object> antw = new ArrayList<Object>();
		int tiefe = p.getDepth();
		int ereignis;
		while ((ereignis = p.next()) != XmlPullParser.END_DOCUMENT)
		{
			if (ereignis == XmlPullParser.END_TAG && p.getDepth() == tiefe)
				break;
			if (ereignis == XmlPullParser.START_TAG && TAG_ITEM.equals(p.getName()))
				antw.add(LeseEintrag(p));
		}
		return antw;
	}

	private Object LeseEintrag(XmlPullParser p) throws XmlPullParserException, IOException
	{
		String typ = p.getAttributeValue(null, "type");
		if ("List".equals(typ))
			return LeseListe(p);
		if ("null".equals(typ))
		{
			Ueberspringe(p);
			return null;
		}
		if ("Variable".equals(typ))
		{
			Variable var = new Variable(_mycontext, Integer.parseInt(p.getAttributeValue(null, "id")),
					p.getAttributeValue(null, "name"), p.getAttributeValue(null, "vartype"));
			Ueberspringe(p);
			return var;
		}
		String text = p.nextText();
		if ("Boolean".equals(typ))
			return Boolean.valueOf(text);
		if ("Integer".equals(typ))
			return Integer.valueOf(text);
		if ("Double".equals(typ))
			return Double.valueOf(text);
		if ("Long".equals(typ))
			return Long.valueOf(text);
		if ("Float".equals(typ))
			return Float.valueOf(text);
		return text;
	}

	private void Ueberspringe(XmlPullParser p) throws XmlPullParserException, IOException
	{
		int tiefe = p.getDepth();
		int ereignis;
		while ((ereignis = p.next()) != XmlPullParser.END_DOCUMENT)
		{
			if (ereignis == XmlPullParser.END_TAG && p.getDepth() == tiefe)
				break;
		}
	}

	/**
	 * Rebuilds the block through DefinedBloecke from its kind and sub kind, so it has its real
	 * ports, icon and executor code, then gives it back its id and name.
	 */
	private DefinedBlock BaueBlock(BlockDaten bd)
	{
		DefinedBloecke fabrik = new DefinedBloecke(_mycontext);
		DefinedBlock antw = null;
		switch (DefinedBlock.KIND.valueOf(bd.kind))
		{
			case Sensor:
				antw = fabrik.getBlock(DefinedBloecke.SENSOR_BLOCK.valueOf(bd.sub_kind));
				break;
			case Alarm:
				antw = fabrik.getBlock(DefinedBloecke.ALARM_BLOCK.valueOf(bd.sub_kind));
				break;
			case Signal:
				antw = fabrik.getBlock(DefinedBloecke.SIGNAL_BLOCK.valueOf(bd.sub_kind));
				break;
			case SensorSimple:
				antw = fabrik.getBlock(DefinedBloecke.SENSOR_BLOCK_SIMPLE.valueOf(bd.sub_kind));
				break;
			case AlarmSimple:
				antw = fabrik.getBlock(DefinedBloecke.ALARM_BLOCK_SIMPLE.valueOf(bd.sub_kind));
				break;
			case Actuator:
				antw = fabrik.getBlock(DefinedBloecke.ACTUATOR_BLOCK.valueOf(bd.sub_kind));
				break;
			case ActuatorSimple:
				antw = fabrik.getBlock(DefinedBloecke.ACTUATOR_BLOCK_SIMPLE.valueOf(bd.sub_kind));
				break;
			case Regulator:
				antw = fabrik.getBlock(DefinedBloecke.REGULATOR_BLOCK.valueOf(bd.sub_kind));
				break;
		}
		antw.setID(bd.id);
		if (bd.name != null)
			antw.setName(bd.name);
		for (int i = 0; i < bd.eingaenge.size() && i < antw.getInputCount(); i++)
			antw.setInputId(i, bd.eingaenge.get(i));
		for (int i = 0; i < bd.ausgaenge.size() && i < antw.getOutputCount(); i++)
			antw.setOutputId(i, bd.ausgaenge.get(i));
		return antw;
	}

	/**
	 * The block with its drawing at the saved position; its connector views carry the saved port
	 * ids.
	 */
	private RealDefinedBlock BaueRealBlock(BlockDaten bd)
	{
		RealDefinedBlock antw = new RealDefinedBlock(BaueBlock(bd), bd.x, bd.y, _mycontext,
				_mycontext.getResources().getDisplayMetrics().density);
		for (int i = 0; i < bd.eingaenge.size() && i < antw.zeich.imgVEingang.size(); i++)
			antw.zeich.imgVEingang.get(i).setId(bd.eingaenge.get(i));
		for (int i = 0; i < bd.ausgaenge.size() && i < antw.zeich.imgVAusgang.size(); i++)
			antw.zeich.imgVAusgang.get(i).setId(bd.ausgaenge.get(i));
		return antw;
	}

	private static Object Eintrag(List<?> liste, int index)
	{
		if (liste == null || index >= liste.size())
			return null;
		return liste.get(index);
	}

	// ****************************************************************************************************************************************
	// Alarm systems
	// ****************************************************************************************************************************************

	/**
	 * File of AlarmDefinieren. The ports are numbered anew from 12000, block by block, inputs then
	 * outputs, as AlarmDefinieren does when it adds the loaded blocks; conns follow that numbering.
	 * Each block's page data goes into _inhalte at the block's position (null when none was saved).
	 */
	public AlarmDefinierenContent LoadAlarmDefined(String content, AlarmDefinierenContent into) throws XmlPullParserException
	{
		Geladen geladen = LeseXml(content);
		HashMap<Integer, Integer> neue_ids = new HashMap<Integer, Integer>();
		int zaehler = 0;
		for (BlockDaten bd : geladen.bloecke)
		{
			RealDefinedBlock rb = BaueRealBlock(bd);
			for (int i = 0; i < rb.zeich.imgVEingang.size(); i++)
			{
				int neu = START_ID_ZAEHLER + zaehler++;
				if (i < bd.eingaenge.size())
					neue_ids.put(bd.eingaenge.get(i), neu);
				rb.zeich.imgVEingang.get(i).setId(neu);
			}
			for (int i = 0; i < rb.zeich.imgVAusgang.size(); i++)
			{
				int neu = START_ID_ZAEHLER + zaehler++;
				if (i < bd.ausgaenge.size())
					neue_ids.put(bd.ausgaenge.get(i), neu);
				rb.zeich.imgVAusgang.get(i).setId(neu);
			}
			into._bloecke.add(rb);
			into._inhalte.add(geladen.inhalte.get(INHALT_BLOCK + (into._bloecke.size() - 1)));
		}
		for (int[] verbindung : geladen.conns)
		{
			Integer ein = neue_ids.get(verbindung[0]);
			Integer aus = neue_ids.get(verbindung[1]);
			into.conns.add(new int[] { ein != null ? ein : verbindung[0], aus != null ? aus : verbindung[1] });
		}
		return into;
	}

	/**
	 * File of AlarmDefinierenSimple: the sensor, alarm and signal block (by kind) with their
	 * saved ids and port ids, the connections and the three data lists. A data list that was not
	 * saved comes back null.
	 */
	public AlarmSystemContent LoadAlarmSystem(String content, AlarmSystemContent into) throws XmlPullParserException
	{
		Geladen geladen = LeseXml(content);
		for (BlockDaten bd : geladen.bloecke)
		{
			RealDefinedBlock rb = BaueRealBlock(bd);
			switch (rb.block.getKind())
			{
				case Sensor:
				case SensorSimple:
					into._sensor_block = rb;
					break;
				case Alarm:
				case AlarmSimple:
					into._alarm_block = rb;
					break;
				case Signal:
					into._signal_block = rb;
					break;
				default:
					break;
			}
		}
		into.conns = geladen.conns;
		into._sensor_contents = geladen.inhalte.get(INHALTE_ALARM[0]);
		into._alarm_contents = geladen.inhalte.get(INHALTE_ALARM[1]);
		into._signal_contents = geladen.inhalte.get(INHALTE_ALARM[2]);
		return into;
	}

	/**
	 * The three summary lines of a simple alarm system for the lists. The name is left to the
	 * caller.
	 */
	public MonitoringSystemContent LoadMonitoringSystem(String content, MonitoringSystemContent into) throws XmlPullParserException
	{
		Geladen geladen = LeseXml(content);
		into._sensor_data = "";
		into._alarm_data = "";
		into._signal_data = "";
		for (BlockDaten bd : geladen.bloecke)
		{
			DefinedBlock.KIND art = DefinedBlock.KIND.valueOf(bd.kind);
			if (art == DefinedBlock.KIND.Sensor || art == DefinedBlock.KIND.SensorSimple)
				into._sensor_data = bd.name + VerbindungsText(geladen.inhalte.get(INHALTE_ALARM[0]));
			if (art == DefinedBlock.KIND.Alarm || art == DefinedBlock.KIND.AlarmSimple)
				into._alarm_data = bd.name + AlarmText(geladen.inhalte.get(INHALTE_ALARM[1]));
			if (art == DefinedBlock.KIND.Signal)
				into._signal_data = bd.name;
		}
		return into;
	}

	/**
	 * One entry per file name; _alarm_system_name is the name without ".xml". Uses the folder of
	 * the last loadFileList.
	 */
	public ArrayList<MonitoringSystemContent> loadAllAlarmSystemsForMonitoring(String[] fileNames) throws XmlPullParserException
	{
		ArrayList<MonitoringSystemContent> antw = new ArrayList<MonitoringSystemContent>();
		if (fileNames == null)
			return antw;
		File ordner = getMainStorageDir(_mycontext, _ordner, is_internal);
		for (String name : fileNames)
		{
			XmlDatei datei = LadeDatei(new File(ordner, name).getAbsolutePath());
			if (!datei.loaded || datei.content == null)
				continue;
			MonitoringSystemContent eintrag = new MonitoringSystemContent();
			LoadMonitoringSystem(datei.content, eintrag);
			eintrag._alarm_system_name = OhneEndung(name);
			antw.add(eintrag);
		}
		return antw;
	}

	/**
	 * " - " plus the chosen sensor's or actuator's name, or the link when it is custom.
	 */
	private static String VerbindungsText(List<Object> daten)
	{
		if (daten == null)
			return "";
		Object link = Eintrag(daten, 0);
		Object sensor_name = Eintrag(daten, 4);
		if (!Boolean.TRUE.equals(Eintrag(daten, 1)) && sensor_name != null)
			return " - " + sensor_name;
		return link != null ? " - " + link : "";
	}

	/**
	 * " - " plus the comparison and its constant, e.g. " - greater 5.0".
	 */
	private static String AlarmText(List<Object> daten)
	{
		if (daten == null)
			return "";
		String antw = "";
		Object op = Eintrag(daten, 1);
		if (op instanceof Integer && (Integer) op >= 0 && (Integer) op < Bloecke.LOGICOP_BLOCK.values().length)
			antw += " " + Bloecke.LOGICOP_BLOCK.values()[(Integer) op];
		Object parameter = Eintrag(daten, 0);
		if (parameter instanceof List && !((List<?>) parameter).isEmpty())
			antw += " " + ((List<?>) parameter).get(0);
		return antw.length() > 0 ? " -" + antw : "";
	}

	private static String OhneEndung(String name)
	{
		return name.endsWith(ENDUNG) ? name.substring(0, name.length() - ENDUNG.length()) : name;
	}

	// ****************************************************************************************************************************************
	// Control systems
	// ****************************************************************************************************************************************

	/**
	 * File of RegelstreckeErstellen. The first regulator, actuator and sensor block are taken. The
	 * reference value and deviation sign come from their page data; the regulator data
	 * [type, P, I, D] gets [4] = reference value and [5] = "true"/"false" (minus) as Strings,
	 * which AusfuehrenRegelBlockSystem reads. A data list that was not saved comes back null.
	 * A file that cannot be read leaves into as it is.
	 */
	public ControlSystemContent LoadControlSystem(String content, ControlSystemContent into)
	{
		Geladen geladen;
		try
		{
			geladen = LeseXml(content);
		}
		catch (XmlPullParserException e)
		{
			return into;
		}

		for (BlockDaten bd : geladen.bloecke)
		{
			ControlSystemBlock cb = new ControlSystemBlock();
			cb.block = BaueBlock(bd);
			cb.xposition = bd.x;
			cb.yposition = bd.y;
			switch (cb.block.getKind())
			{
				case Regulator:
					if (into._regulator_block.block == null)
						into._regulator_block = cb;
					break;
				case Actuator:
				case ActuatorSimple:
					if (into._actuator_block.block == null)
						into._actuator_block = cb;
					break;
				case Sensor:
				case SensorSimple:
					if (into._measuring_block.block == null)
						into._measuring_block = cb;
					break;
				default:
					break;
			}
		}

		ArrayList<Object> referenz = geladen.inhalte.get(INHALTE_REGELUNG[0]);
		ArrayList<Object> abweichung = geladen.inhalte.get(INHALTE_REGELUNG[1]);
		ArrayList<Object> regler = geladen.inhalte.get(INHALTE_REGELUNG[2]);

		Object wert = Eintrag(referenz, 0);
		if (wert != null)
		{
			try
			{
				into.reference_value = Double.valueOf(wert.toString());
			}
			catch (NumberFormatException e)
			{
			}
		}
		if (Eintrag(abweichung, 0) instanceof Boolean)
			into.is_minus_dev = (Boolean) Eintrag(abweichung, 0);

		if (regler != null)
		{
			while (regler.size() > 4)
				regler.remove(regler.size() - 1);
			regler.add(into.reference_value.toString());
			regler.add(Boolean.toString(into.is_minus_dev));
		}
		into._regulator_contents = regler;
		into._actuator_contents = geladen.inhalte.get(INHALTE_REGELUNG[3]);
		into._measuring_contents = geladen.inhalte.get(INHALTE_REGELUNG[4]);
		return into;
	}

	/**
	 * The summary lines of a control system for the lists. The name is left to the caller.
	 */
	public RegelungSystemContent LoadRegelungSystem(String content, RegelungSystemContent into) throws XmlPullParserException
	{
		Geladen geladen = LeseXml(content);
		Object referenz = Eintrag(geladen.inhalte.get(INHALTE_REGELUNG[0]), 0);
		into._reference_data = referenz != null ? referenz.toString() : "";
		into._regler_data = "";
		into._actuator_data = "";
		into._sensor_data = "";
		for (BlockDaten bd : geladen.bloecke)
		{
			DefinedBlock.KIND art = DefinedBlock.KIND.valueOf(bd.kind);
			if (art == DefinedBlock.KIND.Regulator && into._regler_data.length() == 0)
				into._regler_data = bd.name + ReglerText(geladen.inhalte.get(INHALTE_REGELUNG[2]));
			if ((art == DefinedBlock.KIND.Actuator || art == DefinedBlock.KIND.ActuatorSimple) && into._actuator_data.length() == 0)
				into._actuator_data = bd.name + VerbindungsText(geladen.inhalte.get(INHALTE_REGELUNG[3]));
			if ((art == DefinedBlock.KIND.Sensor || art == DefinedBlock.KIND.SensorSimple) && into._sensor_data.length() == 0)
				into._sensor_data = bd.name + VerbindungsText(geladen.inhalte.get(INHALTE_REGELUNG[4]));
		}
		return into;
	}

	/**
	 * " - P: .., I: .., D: .." from the regulator data [type, P, I, D].
	 */
	private static String ReglerText(List<Object> daten)
	{
		if (daten == null || daten.size() < 4)
			return "";
		return " - P: " + daten.get(1) + ", I: " + daten.get(2) + ", D: " + daten.get(3);
	}

	/**
	 * One entry per file name; _regelung_system_name is the name without ".xml". Uses the folder
	 * of the last loadFileList.
	 */
	public ArrayList<RegelungSystemContent> loadAllControlledSystemsForControlling(String[] fileNames) throws XmlPullParserException
	{
		ArrayList<RegelungSystemContent> antw = new ArrayList<RegelungSystemContent>();
		if (fileNames == null)
			return antw;
		File ordner = getMainStorageDir(_mycontext, _ordner, is_internal);
		for (String name : fileNames)
		{
			XmlDatei datei = LadeDatei(new File(ordner, name).getAbsolutePath());
			if (!datei.loaded || datei.content == null)
				continue;
			RegelungSystemContent eintrag = new RegelungSystemContent();
			LoadRegelungSystem(datei.content, eintrag);
			eintrag._regelung_system_name = OhneEndung(name);
			antw.add(eintrag);
		}
		return antw;
	}
}
