/*
 * Runs the screen where one sensor, one alarm and one signal block are placed on a scrollable
 * drawing layer, wired together by dragging from an input port to an output port, set up through
 * popup pages, and saved or opened through XMLcreator. Placed blocks live in _block_eintraege,
 * drawn lines in verbindungs_linien and their port-id pairs in inputConnections;
 * BereinigeVerbindungen removes duplicate lines and rebuilds inputConnections from the lines, so
 * the three lists change together through these methods. Placing a block disables its category
 * button, and a disabled category shows an empty palette until its block is deleted or the
 * document is reset. A nine-row checklist is recomputed from this state after each change. Setup
 * is split: onCreate finds the views, and a posted task measures the layer, wires listeners and
 * places the default sensor and alarm blocks.
 */
package melberel.scienceapps.monitoring;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import melberel.scienceapps.alarmblockedit.EditAlarmBlockSystem;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.sensorblockedit.EditSensorBlockPhpLink;
import melberel.scienceapps.sensorblockedit.EditSensorBlockWIFI;
import melberel.scienceapps.signalblockedit.EditSignalBlockBlink;
import melberel.scienceapps.signalblockedit.EditSignalBlockChangeColor;
import melberel.scienceapps.signalblockedit.EditSignalBlockLinkCall;
import melberel.scienceapps.signalblockedit.EditSignalBlockPhoneCall;
import melberel.scienceapps.signalblockedit.EditSignalBlockPlayAudioStream;
import melberel.scienceapps.signalblockedit.EditSignalBlockPlayVideoStream;
import melberel.scienceapps.signalblockedit.EditSignalBlockRingTone;
import melberel.scienceapps.signalblockedit.EditSignalBlockSendEmail;
import melberel.scienceapps.signalblockedit.EditSignalBlockSendMMS;
import melberel.scienceapps.signalblockedit.EditSignalBlockSendSMS;
import melberel.scienceapps.signalblockedit.EditSignalBlockStartAnotherApp;
import melberel.scienceapps.signalblockedit.EditSignalBlockVibrate;
import melberel.scienceapps.tools.ColorManagement;
import melberel.scienceapps.tools.HorizontalListView;
import melberel.scienceapps.tools.LockableHorizontalScrollView;
import melberel.scienceapps.tools.LockableScrollView;
import melberel.scienceapps.tools.ZoomableRelativeLayout;
import melberel.scienceapps.xmlcreator.XMLcreator;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class AlarmDefinierenSimple extends Activity{
	
	private Menu m;
	private MenuItem _new;
	private MenuItem _open;
	private MenuItem _save;
	private MenuItem _save_as;
	
	private static final int STANDARD_WIDTH = 360;
	/**
	 * Length in milliseconds passed to Vibrator.vibrate on each palette tap, drag start, line
	 * deletion and block deletion.
	 */
	private static final int VIBRATION_ENDURANCE = 50;
	/**
	 * Display density from DisplayMetrics; it is handed to each new RealDefinedBlock and copied
	 * into scale_win once the layer is measured.
	 */
	private float dpi;
	
	
	private ImageButton _back_button;

	// GENERELL
	private ArrayList<DefinedBlock> _zeilen;
	/**
	 * Every block on the layer, in insertion order. The four-argument add methods finish whatever
	 * entry is last, so a block must be appended here just before they run.
	 */
	private ArrayList<RealDefinedBlock> _block_eintraege = new ArrayList<RealDefinedBlock>();
	/**
	 * One PfadZeichnung per drawn connection; ZeichneVerbindung stores the input port id in ID1,
	 * the output port id in ID2 and the ImageView it adds to the layer in imgV.
	 */
	private ArrayList<PfadZeichnung> verbindungs_linien = new ArrayList<PfadZeichnung>();
	/**
	 * Pairs {input id, output id}, one per connection. It is handed to XMLcreator on save,
	 * replaced by the loaded list on open, and rebuilt from verbindungs_linien by each
	 * BereinigeVerbindungen call, so after most edits it is a new list object.
	 */
	public ArrayList<int[]> inputConnections = new ArrayList<int[]>();

	/**
	 * Base for port view ids: the n-th port assigned gets START_ID_ZAEHLER + n, with n taken from
	 * superAnz.
	 */
	private static final int START_ID_ZAEHLER = 12000;
	
	/**
	 * Base for connection-line view ids. OrdneZeichnungen brings forward only children whose id is
	 * below it, so no line is ever drawn over a block.
	 */
	private static final int LINES_ID_ZAEHLER = 1000000;
	
	/**
	 * Offset of the next port id. It only grows, through superAnz++ for new blocks and Math.max
	 * for loaded ones, and ResetteAlles sets it back to 0.
	 */
	private int superAnz = 0;
	/**
	 * Index given to the next block added from the palette; after Open it is set to the number of
	 * loaded blocks.
	 */
	private int superAnzBlock = 0;

	private DefinedBlockAdapter _blocks_adapter;

	/**
	 * Size of the free drawing area in pixels, set in InitializeButtonsZwei as screen size minus
	 * the layer's on-screen origin. RegulateScreen grows the layer only for children reaching past
	 * these bounds.
	 */
	private static int MIN_HEIGHT;
	private static int MIN_WIDTH;
	/**
	 * Filled with the display size by Display.getSize in onCreate; being static, it is shared by
	 * every instance of this activity.
	 */
	private static Point maasse = new Point();

	private DefinedAlarmSystemZeichnung alSys;
	

	// Bloecke - Behaelter
	private HorizontalListView _block_behaelter;

	// Buttons
	private Button _rb_sensor;
	private Button _rb_alarm;
	private Button _rb_signal;

	/**
	 * Name of the port being dragged, "Eingang" plus its index; PruefeObVerbindung searches for a
	 * target only when it contains "Eingang".
	 */
	private String current_io;

	private DefinedBloecke _basic_blocks;

	
	
	private ZoomableRelativeLayout _zeichnungs_ebene;

	private LockableScrollView _zeichnungs_scroll_v;

	private LockableHorizontalScrollView _zeichnungs_scroll_h;

	// Verbindungsvariablen

	private int ZuVerbindenInt = 0;
	private int ZuVerbindenExt = 0;

	// Animationsvariablen

	private int lineIDzaehler = 0;

	/**
	 * Transition on the drawing layer; ZeichnungAnimation replaces it with an instant one while
	 * dragging and an animated one afterwards.
	 */
	private LayoutTransition _laytr;

	// Zooming

	private int bereinigung_counter;
	/**
	 * Loop state of both BereinigeVerbindungen and BereinigeVerbindungenInputs is kept in these
	 * fields; each method resets bereinigung_starter to 1 at its start.
	 */
	private int bereinigung_starter;
	private int bereinigung_zaehler = 0;
	private int mode = NONE;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private double oldDist = 1f;
	/**
	 * Multiplies scale_win in the offsets that centre a dragged block header under the finger.
	 */
	private float scale_before = 1f;
	private float scale_now = 1f;
	/**
	 * Set to the display density in InitializeButtonsZwei. It scales the drag offsets and the snap
	 * radius in PruefeObVerbindung, which is 40 times this value, e.g. 80 pixels at density 2.
	 */
	private float scale_win = 1f;
	public static final int NONE = 0;
	public static final int DRAG = 1;
	public static final int ZOOM = 2;

	// Listeneinträge
	private ExpandableListView _check_liste;
	private ExpandListAdapter _check_list_adapter;
	private ArrayList<ExpandListChild> _check_item;
	private ArrayList<ExpandListGroup> _check_boxen;
	/**
	 * Nine flags from getCheckListeBooleans, in the same order as the rows from getCheckBoxes and
	 * the CheckBoxes constants.
	 */
	private ArrayList<Boolean> _check_liste_booleans;

	
	private Handler h = new Handler();
	
	/**
	 * Replaced by the result of each Open.
	 */
	private AlarmSystemContent alarmSystemLoading = new AlarmSystemContent();
	
	
	/**
	 * Settings of the placed sensor block, as returned by its editor's DatenUebernehmen or read
	 * from a file; null when no sensor was edited or after it is deleted. getInstance and
	 * TrageContentEin read its entries by position.
	 */
	private ArrayList<?> _sensor_data;
	/**
	 * Set from the editor's completeness check in getData; the checklist counts the sensor as
	 * edited only when this is true and _sensor_data is not null.
	 */
	private boolean _sensor_definiert = false;
	private ArrayList<?> _alarm_data;
	private boolean _alarm_definiert = false;
	private ArrayList<?> _signal_data;
	private boolean _signal_definiert = false;
	/**
	 * Recomputed from inputConnections by CheckAllConnections.
	 */
	private boolean _sensor_alarm_connected = false;
	private boolean _alarm_signal_connected = false;
	/**
	 * Whether the document counts as saved. getObGespeichert overwrites it with the save item's
	 * state, where a disabled item stands for saved.
	 */
	private boolean _has_saved = false;
	
	/**
	 * XMLcreator of the save dialog opened from the exit prompt.
	 */
	private XMLcreator _alarmDoc_;
	
	/**
	 * Palette that LoadCategory fills; for kinds other than Signal, SensorSimple and AlarmSimple,
	 * LoadCategory keeps _zeilen and only rebuilds the adapter.
	 */
	private DefinedBlock.KIND _selected_category;

	/**
	 * Editor object last built by getInstance, kept so onActivityResult, the page's buttons and
	 * onDestroy can reach it after the page is shown.
	 */
	private Object global_builder;
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		// Runs after onCreate, so _save and the other menu items stay null until here;
		// getObGespeichert checks for that and RegulateScreen catches it.
		this.getMenuInflater().inflate(R.menu.alarm, menu);
		m = menu;
		InitializeMenu();
		return true;
	}
	
	@Override
	public void onCreate(Bundle _bund) 
	{
		super.onCreate(_bund);

		setContentView(R.layout.alarm_definieren_simple);
		
		// Density is read before any block exists, because every RealDefinedBlock is built with
		// it.
		dpi = this.getResources().getDisplayMetrics().density;
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		display.getSize(maasse);
		
		
		// Supplies the palette entries for every category through getBlock.
		_basic_blocks = new DefinedBloecke(this);

		// Finds the views and fills the palette with signal blocks before the first layout pass.
		InitializeButtons();
		
		BackButtonInitialisieren();
		
		
		Runnable myrunnable = new Runnable()
		{
					
			@Override
			public void run() 
			{
				InitializeButtonsZwei();
				SetListeners();
				FuegeIoBlocksEin();
			}
		};
		
		// Positions read before the first layout pass are zero; posting the measuring, listener
		// wiring and default blocks 200 ms later gives that pass time to run, so
		// getLocationOnScreen in InitializeButtonsZwei sees the layer's real place.
		h.postDelayed(myrunnable, 200);
		
	}
	
	/**
	 * Places the default php_mysql sensor at the left edge and the system alarm block 362 pixels
	 * left of MIN_WIDTH, both at half the layer height: with MIN_WIDTH 1080 and MIN_HEIGHT 1600
	 * they land at (0, 800) and (718, 800). Their category buttons are then disabled and each
	 * category is loaded in turn, ending on Signal, so the palette offers signal blocks and
	 * _selected_category is Signal.
	 */
	public void FuegeIoBlocksEin()
	{
		DefinedBloecke blocks_ = new DefinedBloecke(this);
		DefinedBlock sensor_ = blocks_.getBlock(DefinedBloecke.SENSOR_BLOCK_SIMPLE.php_mysql);
		DefinedBlock alarm_ = blocks_.getBlock(DefinedBloecke.ALARM_BLOCK_SIMPLE.system);
		AddDefinedBlock(sensor_, 0, ((float) (MIN_HEIGHT / 2.0)));
		AddDefinedBlock(alarm_, MIN_WIDTH - 362.0f, ((float) (MIN_HEIGHT / 2.0)));
		UpdateEntries();
		UpdateListView();
		// Disabling the button before LoadCategory makes that category's palette empty, so no
		// second alarm block can be picked from it.
		enableAlarmCategoryButton(false);
		_selected_category = DefinedBlock.KIND.AlarmSimple;
		LoadCategory();
		enableSensorCategoryButton(false);
		_selected_category = DefinedBlock.KIND.SensorSimple;
		LoadCategory();
		_selected_category = DefinedBlock.KIND.Signal;
		LoadCategory();
		UpdateCheckliste();
		UpdateEntries();
		UpdateListView();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// global_builder holds whichever editor getInstance built last; EndAll is reached only
		// when that is an EditSensorBlockWIFI, and the exception from null or any other type is
		// dropped.
		try
		{
			((EditSensorBlockWIFI) global_builder).EndAll();
		}
		catch(Exception ex)
		{
		}
	}
	
	@Override
	public void onBackPressed(){
		
		// An unsaved document goes through the save prompt; a saved one closes at once.
		if (!_has_saved) 
		{
			final Activity ac = this;
			AskForSavingProcess(ac);
			
		}
		else 
		{
			finish();
		}
	}
	
	/**
	 * The on-screen back button follows the same rule as onBackPressed.
	 */
	private void BackButtonInitialisieren()
	{
		_back_button = (ImageButton) findViewById(R.id.imageButtonBack);
		
		final Activity simple = this;
		
		_back_button.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if (!_has_saved) 
				{
					AskForSavingProcess(simple);
					
				}
				else 
				{
					simple.finish();
				}
			}
		});
	}
	
	
	/**
	 * Yes opens the same save dialog as the Save menu item, request 1003; Exit closes the activity
	 * without saving; cancelling the prompt keeps the screen open.
	 */
	private void AskForSavingProcess(final Activity the_activity) 
	{
		if (!_has_saved) 
		{
			
			AlertDialog.Builder builder = new AlertDialog.Builder(the_activity);
			builder.setTitle(this.getResources().getString(android.R.string.dialog_alert_title))
			.setCancelable(true);
			AlertDialog alDia = builder
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(this.getResources().getString(R.string.stringDialogExitAskSave))
					.setPositiveButton(this.getResources().getString(R.string.stringDialogYes),
							new DialogInterface.OnClickListener() 
							{
								public void onClick(final DialogInterface dialog, int whichButton)
								{
									_alarmDoc_ = new XMLcreator(the_activity);
									_alarmDoc_.loadFileList(FILE_ROOT);
									// Removes duplicate lines and rebuilds inputConnections before
									// the list is handed to XMLcreator.
									BereinigeVerbindungen();
									_alarmDoc_.onCreateDialog(_block_eintraege, 1003, inputConnections, _save,
											_sensor_data, _alarm_data,
											_signal_data);
									_alarmDoc_.xmldia.dialog
											.setOnDismissListener(new DialogInterface.OnDismissListener() 
											{
												
												@Override
												public void onDismiss(DialogInterface dismissed) 
												{
													// Closing the save dialog marks the document unsaved
													// again and also closes the prompt behind it.
													_has_saved = false;
													UpdateCheckliste();
													dismissed.dismiss();
													dialog.dismiss();
												}
											});
									_has_saved = true;
									// UpdateCheckliste reads the flag through getObGespeichert,
									// which replaces it with the save item's state whenever the
									// menu exists.
									UpdateCheckliste();
								}

							}).setNegativeButton(this.getResources().getString(R.string.stringDialogExit),
							new DialogInterface.OnClickListener() 
							{

								public void onClick(DialogInterface dialog, int whichButton)
								{
									dialog.dismiss();
									the_activity.finish();
									try 
									{
										finalize();
									} 
									catch (Throwable e) 
									{
									}
								}
							}).setCancelable(true).create();

			alDia.show();
		} 
		else 
		{
			finish();
			try 
			{
				finalize();
			} 
			catch (Throwable e) 
			{
			}
		}
	}


	/**
	 * Each category button selects its palette and gives itself the "Super" colour while the other
	 * two get "Normal". The method also adds the checklist header and builds the checklist; it
	 * runs once, from SetListeners in the posted setup task, and each call would add another
	 * header view.
	 */
	public void SetButtonListeners() 
	{
		_rb_sensor.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				_selected_category = DefinedBlock.KIND.SensorSimple;
				LoadCategory();
				SetAllButtonsColors();
				((Button) v).setTextColor(ColorManagement.EuropeanColor("Super"));
				_rb_alarm.setTextColor(ColorManagement.EuropeanColor("Normal"));
				_rb_signal.setTextColor(ColorManagement.EuropeanColor("Normal"));
			}
		});
		
		_rb_alarm.setOnClickListener(new View.OnClickListener() 
		{		

			@Override
			public void onClick(View v) 
			{
				_selected_category = DefinedBlock.KIND.AlarmSimple;
				LoadCategory();
				SetAllButtonsColors();
				((Button) v).setTextColor(ColorManagement.EuropeanColor("Super"));
				_rb_sensor.setTextColor(ColorManagement.EuropeanColor("Normal"));
				_rb_signal.setTextColor(ColorManagement.EuropeanColor("Normal"));
			}
		});
		
		_rb_signal.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				_selected_category = DefinedBlock.KIND.Signal;
				LoadCategory();
				SetAllButtonsColors();
				((Button) v).setTextColor(ColorManagement.EuropeanColor("Super"));
				_rb_sensor.setTextColor(ColorManagement.EuropeanColor("Normal"));
				_rb_alarm.setTextColor(ColorManagement.EuropeanColor("Normal"));
			}
		});	
		
		TextView header = new TextView(this);
		header.setText(this.getResources().getString(R.string.stringDialogChecklist));
		_check_liste.addHeaderView(header);
		SetCheckListe();
	}

		
	
	/**
	 * True when any placed block has kind SensorSimple; a block of kind Sensor does not count
	 * here.
	 */
	private boolean getObSensorEingefuegt() 
	{
		boolean z = false;
		
		for (RealDefinedBlock to_chk_blk : _block_eintraege) {
			if (to_chk_blk.block.getKind().equals(DefinedBlock.KIND.SensorSimple)) { z = true; break; }
		}
		
		return z;
	}
	
	/**
	 * The sensor counts as edited only while its editor reported complete data and that data is
	 * still stored; deleting the block nulls the data and clears this row.
	 */
	private boolean getObSensorEdited() 
	{
		return _sensor_definiert && _sensor_data != null;
	}
	
	/**
	 * True when any placed block has kind AlarmSimple.
	 */
	private boolean getObAlarmEingefuegt() 
	{
		boolean z = false;
		
		for (RealDefinedBlock to_chk_blk : _block_eintraege) 
		{
			if (to_chk_blk.block.getKind().equals(DefinedBlock.KIND.AlarmSimple)) { z = true; break; }
		}
		
		return z;
	}

	private boolean getObAlarmEdited() 
	{
		return _alarm_definiert && _alarm_data != null;
	}
	
	/**
	 * True when any placed block has kind Signal.
	 */
	private boolean getObSignalEingefuegt() 
	{
		boolean z = false;
		
		for (RealDefinedBlock to_chk_blk : _block_eintraege) {
			if (to_chk_blk.block.getKind().equals(DefinedBlock.KIND.Signal)) { z = true; break; }
		}
		
		return z;
	}

	private boolean getObSignalEdited() 
	{
		return _signal_definiert && _signal_data != null;
	}

	private boolean getObSensorAlarmConnected() 
	{
		return _sensor_alarm_connected;
	}

	private boolean getObAlarmSignalConnected() 
	{
		return _alarm_signal_connected;
	}
	
	/**
	 * The save item is disabled after a load and enabled by edits, so its disabled state is read
	 * as saved; before the menu exists the stored flag is returned unchanged.
	 */
	private boolean getObGespeichert()
	{
		if (_save != null) _has_saved = !_save.isEnabled();
		return _has_saved;
	}

	/**
	 * Builds the nine flags in the row order of getCheckBoxes: three inserted, three edited, two
	 * connected, then saved. UpdateCheckliste pairs them with the rows by index, so both orders
	 * must stay the same.
	 */
	private ArrayList<Boolean> getCheckListeBooleans() 
	{
		ArrayList<Boolean> the_booleans = new ArrayList<Boolean>();
		the_booleans.add(getObSensorEingefuegt());
		the_booleans.add(getObAlarmEingefuegt());
		the_booleans.add(getObSignalEingefuegt());
		
		the_booleans.add(getObSensorEdited());
		the_booleans.add(getObAlarmEdited());
		the_booleans.add(getObSignalEdited());
		
		the_booleans.add(getObSensorAlarmConnected());
		the_booleans.add(getObAlarmSignalConnected());
		
		the_booleans.add(getObGespeichert());
		
		return the_booleans;
	}
	/**
	 * Refreshes the connection flags first so the two connected rows are current, then builds one
	 * group whose nine children carry the row texts, and a new adapter for it. Expanding the group
	 * refreshes the check marks; collapsing it rebuilds the whole list through this method.
	 */
	private void SetCheckListe()
	{
		CheckAllConnections();
		
		_check_boxen = new ArrayList<ExpandListGroup>();
		
		_check_liste_booleans = getCheckListeBooleans();
		_check_item = new ArrayList<ExpandListChild>();
		
		String[] vals = getCheckBoxes();
		
		int anzl = vals.length;
		for (int i = 0; i < anzl; i++){
			ExpandListChild to_add = new ExpandListChild();
			to_add.setName(vals[i]);
			to_add.setTag(vals[i]);
			_check_item.add(to_add);
		}
		ExpandListGroup group_to_add = new ExpandListGroup();
		group_to_add.setItems(_check_item);
		_check_boxen.add(group_to_add);
		
		_check_list_adapter = new ExpandListAdapter(this, _check_boxen);
		
		_check_liste.setAdapter(_check_list_adapter);
		
		
		_check_liste.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int arg0) {
				UpdateCheckliste();
				
			}
		});
		
		_check_liste.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int arg0) {
				SetCheckListe();
				
			}
		});

	}


	
	/**
	 * Row texts from string resources; their count and order fix the size and order of
	 * _check_item.
	 */
	private String[] getCheckBoxes() 
	{
		String[] antw = 
			{ 
						this.getResources().getString(R.string.stringDialogChecklistInsertSensor),
						this.getResources().getString(R.string.stringDialogChecklistInsertAlarm),
						this.getResources().getString(R.string.stringDialogChecklistInsertSignal),
						this.getResources().getString(R.string.stringDialogChecklistEditSensor),
						this.getResources().getString(R.string.stringDialogChecklistEditAlarm),
						this.getResources().getString(R.string.stringDialogChecklistEditSignal),
						this.getResources().getString(R.string.stringDialogChecklistConnectSensorAlarm),
						this.getResources().getString(R.string.stringDialogChecklistConnectAlarmSignal),
						this.getResources().getString(R.string.stringDialogChecklistSaveAlarmSystem) 
			};
		return antw;
	}


	/**
	 * Sets each row's check mark from the flag at the same index; _check_item and the flag list
	 * both hold nine entries, so the index stays within the flags.
	 */
	private void UpdateCheckliste()
	{
		_check_liste_booleans = getCheckListeBooleans();
		int index = 0;
		for (ExpandListChild to_ch : _check_item)
		{	
			if (_check_liste_booleans.get(index).equals(true)) 
			{	
				to_ch.setChecked(true);
			}
			else 
			{
				to_ch.setChecked(false);
			}
			index++;
			
		}
	}
	
	public void SetBlockListeners() 
	{
	}

	public void SetListeners() {	
		SetButtonListeners();
		SetBlockListeners();
	}

	public void ZeichneDefinedAlarmSystem()
	{
		alSys = new DefinedAlarmSystemZeichnung(this);
	}
	
	/**
	 * Clears the palette's child views and drawing cache; each Lade method calls it before
	 * building its list.
	 */
	public void LoescheImageViews()
	{
		_block_behaelter.destroyDrawingCache();
		_block_behaelter.removeAllViewsInLayout();
	}

	public void SetAllButtonsColors() 
	{
		_rb_sensor.setTextColor(ColorManagement.EuropeanColor("Normal"));
		_rb_alarm.setTextColor(ColorManagement.EuropeanColor("Normal"));
		_rb_signal.setTextColor(ColorManagement.EuropeanColor("Normal"));
	}

	/**
	 * Must run after setContentView, since every view is looked up here. It loads the Signal
	 * palette, so signal blocks show before the posted setup task runs.
	 */
	public void InitializeButtons() 
	{
		// Referenzen holen
		_zeichnungs_scroll_v = (LockableScrollView) findViewById(R.id.scrollViewAlarmDefinierenSimpleZeichnungsEbene);
		_zeichnungs_scroll_h = (LockableHorizontalScrollView) findViewById(R.id.horizontalScrollViewAlarmDefinierenSimpleZeichnungsEbene);
		
		_zeichnungs_ebene = (ZoomableRelativeLayout) findViewById(R.id.relativeLayoutAlarmDefinierenSimpleZeichnungsEbene);
		
		_rb_sensor = (Button) findViewById(R.id.buttonAlarmDefinierenSimpleSensor);
		_rb_alarm = (Button) findViewById(R.id.buttonAlarmDefinierenSimpleAlarm);
		_rb_signal = (Button) findViewById(R.id.buttonAlarmDefinierenSimpleNotifier);
		
		_block_behaelter = (HorizontalListView) findViewById(R.id.listViewAlarmDefinierenSimpleBlocksAnzeiger);
		_block_behaelter.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

		_check_liste = (ExpandableListView) findViewById(R.id.expandableListViewAlarmDefinierenSimple);
		_check_liste.bringToFront();

		_selected_category = DefinedBlock.KIND.Signal;
		LoadCategory();	
		
		// Buttons initialisieren
		SetAllButtonsColors();
		_rb_signal.setTextColor(ColorManagement.EuropeanColor("Super")); 

	}
	
	/**
	 * Needs the layer laid out: with the layer at (0, 200) on a 1080 x 1920 screen it gives
	 * MIN_WIDTH 1080 and MIN_HEIGHT 1720, and the layer is sized to exactly that.
	 */
	public void InitializeButtonsZwei()
	{
		int[] zeich_loc = new int[2];
		_zeichnungs_ebene.getLocationOnScreen(zeich_loc);
		
		MIN_WIDTH = maasse.x - zeich_loc[0];
		MIN_HEIGHT = maasse.y - zeich_loc[1];
		
		_laytr = new LayoutTransition();
		_zeichnungs_ebene.setLayoutTransition(_laytr);
		
		ZeichnungAnimation(true);
		
		ViewGroup.LayoutParams params = _zeichnungs_ebene.getLayoutParams();
		params.width = MIN_WIDTH;
		params.height = MIN_HEIGHT;
		_zeichnungs_ebene.setLayoutParams(params);
		
		// From here on the drag handlers and PruefeObVerbindung scale their offsets and radius by
		// the display density.
		scale_win = dpi;
		SetScrolling(true);
	}
	

	/**
	 * Adds at the layer's top-left corner; the palette's item click uses this.
	 */
	public void AddDefinedBlock(DefinedBlock hold) { AddDefinedBlock(hold, 0, 0); }
	
	/**
	 * Wraps the palette entry in a RealDefinedBlock, whose zeich part holds the block's views, and
	 * adds it at (pos_x, pos_y).
	 */
	public void AddDefinedBlock(DefinedBlock hold, float pos_x, float pos_y) 
	{
		int lol[] = new int[2];
		_zeichnungs_ebene.getLocationOnScreen(lol);
		
		RealDefinedBlock real_bbb = new RealDefinedBlock(hold, this, dpi);
		
		
		AddDefinedBlockReal(real_bbb, pos_x, pos_y);
	
	}
	
	/**
	 * For blocks from the palette: stores the position, appends the block and gives it the next
	 * block index; superAnzBlock++ passes the old value, so the first block gets index 0.
	 */
	public void AddDefinedBlockReal(RealDefinedBlock real_bb, float pos_x, float pos_y) 
	{
		real_bb.xposition = pos_x;
		real_bb.yposition = pos_y;
		_block_eintraege.add(real_bb);
		AddDefinedBlockReal(real_bb, pos_x, pos_y, superAnzBlock++);
	}
	
	/**
	 * For blocks read from a file: keeps the id stored in the block instead of drawing a new one
	 * from superAnzBlock.
	 */
	public void AddDefinedBlockRealLoaded(RealDefinedBlock real_bb, float pos_x, float pos_y)
	{
		real_bb.xposition = pos_x;
		real_bb.yposition = pos_y;
		_block_eintraege.add(real_bb);
		AddDefinedBlockRealLoaded(real_bb, pos_x, pos_y, real_bb.block.getID());
	}
	
	/**
	 * Finishes the last entry of _block_eintraege, so the caller must append real_b first. It
	 * keeps the port ids the file gave, raises superAnz past them, and installs the same edit,
	 * delete and drag handlers as AddDefinedBlockReal.
	 */
	public void AddDefinedBlockRealLoaded(RealDefinedBlock real_b, float pos_x, float pos_y, int index)
	{
		_has_saved = false;
		
		// Captured by the delete handler below, which removes exactly this entry when its button
		// is pressed.
		final RealDefinedBlock zuLoeschen = _block_eintraege.get(_block_eintraege.size() - 1);
		final DefinedBlockZeichnung bearbeiten = _block_eintraege.get(_block_eintraege.size() - 1).zeich;
		final RealDefinedBlock real_bl = real_b;
		
		_block_eintraege.get(_block_eintraege.size() - 1).block.setID(index);
		_block_eintraege.get(_block_eintraege.size() - 1).zeich.imgVBlock.setId(index);
		
		_block_eintraege.get(_block_eintraege.size() - 1).zeich.theAlarmBlockView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		
		// The port counts are fixed here and reused by the drag handler, so a block's ports are
		// taken as they are when it is added.
		final int alleEingaenges = bearbeiten.imgVEingang.size();
		final int alleAusgaenges = bearbeiten.imgVAusgang.size();
		
		int g = 0;
		int winLoc[] = new int[2];
		// winLoc[1], the layer's screen y at this moment, is passed to each input's long-click
		// listener and later used as the vertical offset of the provisional line.
		_zeichnungs_ebene.getLocationOnScreen(winLoc);
											
												
		// superAnz moves past every loaded port id, so a block added after Open gets new ones.
		for (g = 0; g < alleEingaenges; g++)
		{
			// For example a loaded input id of 12007 gives 12007 - 12000 + 1 = 8, so the next new
			// port gets 12008.
			superAnz = Math.max(superAnz, bearbeiten.imgVEingang.get(g).getId() - START_ID_ZAEHLER + 1);
			// Only inputs get the long-click listener, so a connection is started from an input
			// port.
			bearbeiten.imgVEingang.get(g).setOnLongClickListener(EingangKlickListener("Eingang" + Integer.toString(g), winLoc[1]));
		}
		
		for (g = 0; g < alleAusgaenges; g++)
		{	
			superAnz = Math.max(superAnz, bearbeiten.imgVAusgang.get(g).getId() - START_ID_ZAEHLER + 1);
		}
		
		// EditButtonOnClickListener can return null, which leaves the edit button with no click
		// action for kinds that have no page.
		_block_eintraege.get(_block_eintraege.size() - 1).zeich.editButton.setOnClickListener(EditButtonOnClickListener(real_bl));
		// Deleting a block removes every line attached to any of its ports, then nulls its
		// category's stored data and re-enables that category's button so the palette offers the
		// kind again.
		_block_eintraege.get(_block_eintraege.size() - 1).zeich.imgBDeleteBlock.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Vibrate();
				
				_has_saved = false;
				
				int zaehl = verbindungs_linien.size();
				int eingAnz = bearbeiten.imgVEingang.size();
				int ausgAnz = bearbeiten.imgVAusgang.size();
				int g;
				
				int ID;
				
				for (g = 0; g < eingAnz; g++)
				{	
					ID = bearbeiten.imgVEingang.get(g).getId();
					for (int i = 0; i < zaehl; i++)
					{
						// After a removal i is stepped back and zaehl re-read, so the line that
						// moved into slot i is checked too: with lines A, B, C where A and B touch
						// the port, removing A moves B to slot 0 and it is still found.
						if (verbindungs_linien.get(i).ID1 == ID || verbindungs_linien.get(i).ID2 == ID)
						{
							int id3 = verbindungs_linien.get(i).imgV.getId();
							verbindungs_linien.remove(i);
							i--;
							zaehl = verbindungs_linien.size();

							// The line's view is found on the layer by its id; only the first
							// child with that id is removed.
							int viewcnt = _zeichnungs_ebene.getChildCount();
							for (int j = 0; j < viewcnt; j++)
							{
								if (_zeichnungs_ebene.getChildAt(j).getId() == id3)
								{
									_zeichnungs_ebene.removeViewAt(j);
									break;
								}
							}	
						}
					}
				}
				
				// Output ports get the same removal; zaehl carries over from the input pass,
				// already reduced by its removals.
				for (g = 0; g < ausgAnz; g++)
				{	
					ID = bearbeiten.imgVAusgang.get(g).getId();
					for (int i = 0; i < zaehl; i++)
					{
						if (verbindungs_linien.get(i).ID1 == ID || verbindungs_linien.get(i).ID2 == ID)
						{
							int id3 = verbindungs_linien.get(i).imgV.getId();
							verbindungs_linien.remove(i);
							i--;
							zaehl = verbindungs_linien.size();

							int viewcnt = _zeichnungs_ebene.getChildCount();
							for (int j = 0; j < viewcnt; j++)
							{
								if (_zeichnungs_ebene.getChildAt(j).getId() == id3)
								{
									_zeichnungs_ebene.removeViewAt(j);
									break;
								}
							}	
						}
					}
				}

				// Nulling the data clears the category's edited row on the checklist; the
				// re-enabled button lets LoadCategory fill that palette again.
				switch (zuLoeschen.block.getKind())
				{
				case Sensor: 
					_sensor_data = null;
					enableSensorCategoryButton(true);
					break;
				case Alarm: 
					_alarm_data = null;
					enableAlarmCategoryButton(true);
					break;
				case Signal: 
					_signal_data = null;
					enableSignalCategoryButton(true);
					break;
				case SensorSimple: 
					_sensor_data = null;
					enableSensorCategoryButton(true);
					break;
				case AlarmSimple:
					_alarm_data = null;
					enableAlarmCategoryButton(true);
					break;
				default: break;
				}
				
				LoadCategory();
				
				_block_eintraege.remove(zuLoeschen);
				_zeichnungs_ebene.removeView(bearbeiten.theAlarmBlockView);
				OrdneZeichnungen();
				CheckAllConnections();
				UpdateCheckliste();
			}
		});

		// Long-pressing child 1 of the block's header starts a drag: scrolling and layout
		// animation are switched off and a touch listener is installed on that view for the rest
		// of the gesture.
		_block_eintraege.get(_block_eintraege.size() - 1).zeich.theAlarmHeaderPart.getChildAt(1).setOnLongClickListener(
				new View.OnLongClickListener() 
				{
					
					@Override
					public boolean onLongClick(final View titleView) 
					{
						
						SetScrolling(false);
						ZeichnungAnimation(false);
						
						Vibrate();
						
						final LinearLayout blockView = bearbeiten.theAlarmBlockView;
						final View titleHandle = titleView;
						
						titleView.setOnTouchListener(new View.OnTouchListener() 
						{
							
							@Override
							public boolean onTouch(final View v, final MotionEvent event) 
							{
								AlarmDefinierenSimple.this._has_saved = false;
								
								int[] winLocs = new int[2];
								_zeichnungs_ebene.getLocationInWindow(winLocs);
								
	
								// The block is placed so the finger sits half of 175 by 48 scaled
								// units into it: raw (600, 900), layer at (40, 200), scale_win 2
								// and scale_before 1 give x = 600 - 40 - 175 = 385 and y = 900 -
								// 200 - 48 = 652.
								float x = event.getRawX() - winLocs[0] - scale_win * scale_before * 175.0f / 2.0f;
								float y = event.getRawY() - winLocs[1] - scale_win * scale_before * 48 / 2.0f;
								
								switch (event.getAction()) 
								{
								
								case MotionEvent.ACTION_DOWN:
									
									break;
								case MotionEvent.ACTION_MOVE: 
									v.setBackgroundColor(Color.DKGRAY);
									
									// The stored position moves with the view, because
									// ZeichneVerbindung places lines from xposition and yposition
									// rather than from the view.
									real_bl.xposition = x;
									real_bl.yposition = y;
									
									blockView.setX(x);
									blockView.setY(y);

									// Duplicate lines are removed before ZeichneLinienNeu redraws
									// each port's lines from the new position.
									BereinigeVerbindungen();
									
									int g;
									
									for (g = 0; g < alleEingaenges; g++)
									{	
										int id = bearbeiten.imgVEingang.get(g).getId();
										ZeichneLinienNeu(id);
									}
									
									for (g = 0; g< alleAusgaenges; g++)
									{	
										int id = bearbeiten.imgVAusgang.get(g).getId();
										ZeichneLinienNeu(id);
									}

									// Grows the layer when the block is dragged past its edge.
									RegulateScreen();
									
									break;
								case MotionEvent.ACTION_UP: 
									SetScrolling(true);
									ZeichnungAnimation(true);
									v.setBackgroundColor(Color.TRANSPARENT);
									OrdneZeichnungen();
									// Removing the listener on release means a later touch on the
									// title does nothing until the next long press.
									titleHandle.setOnTouchListener(null);
									return true;
								}
								
								return false;
							}
						});
						return false;
					}
				});
		
		// The block view is added last and then positioned, so getChildAt(count - 1) is this
		// block's view.
		_zeichnungs_ebene.addView(_block_eintraege.get(_block_eintraege.size() - 1).zeich.theAlarmBlockView);
		_zeichnungs_ebene.getChildAt(_zeichnungs_ebene.getChildCount() - 1).setX(pos_x);
		_zeichnungs_ebene.getChildAt(_zeichnungs_ebene.getChildCount() - 1).setY(pos_y);
	
		// Re-sorts so the new block draws above every line.
		OrdneZeichnungen();
		
		SetScrolling(true);
		ZeichnungAnimation(true);
	}
	/**
	 * Finishes the last entry of _block_eintraege with block index index, and gives each input,
	 * then each output, the next port id. With superAnz at 3, a block with one input and one
	 * output gets 12003 and 12004, and superAnz ends at 5. Each id is written to both the port
	 * view and the block, so saved files and drawn lines use the same numbers.
	 */
	public void AddDefinedBlockReal(RealDefinedBlock real_b, float pos_x,  float pos_y, int index)
	{
		_has_saved = false;
		
		final RealDefinedBlock zuLoeschen = _block_eintraege.get(_block_eintraege.size() - 1);
		final DefinedBlockZeichnung bearbeiten = _block_eintraege.get(_block_eintraege.size() - 1).zeich;
		final RealDefinedBlock real_bl = real_b;
		
		_block_eintraege.get(_block_eintraege.size() - 1).block.setID(index);
		_block_eintraege.get(_block_eintraege.size() - 1).zeich.imgVBlock.setId(index);
		
		_block_eintraege.get(_block_eintraege.size() - 1).zeich.theAlarmBlockView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		
		final int alleEingaenges = bearbeiten.imgVEingang.size();
		final int alleAusgaenges = bearbeiten.imgVAusgang.size();
		
		int g = 0;
		int winLoc[] = new int[2];
		_zeichnungs_ebene.getLocationOnScreen(winLoc);
											
												
		for (g = 0; g < alleEingaenges; g++)
		{
			// The view id and the block's input id are the same value; superAnz++ advances only on
			// the second use.
			bearbeiten.imgVEingang.get(g).setId(superAnz + START_ID_ZAEHLER);
			_block_eintraege.get(_block_eintraege.size() - 1).block.setInputId(g, superAnz++ + START_ID_ZAEHLER);
			bearbeiten.imgVEingang.get(g).setOnLongClickListener(EingangKlickListener("Eingang" + Integer.toString(g), winLoc[1]));
		}
		
		for (g = 0; g < alleAusgaenges; g++)
		{	
			bearbeiten.imgVAusgang.get(g).setId(superAnz + START_ID_ZAEHLER);
			_block_eintraege.get(_block_eintraege.size() - 1).block.setOutputId(g, superAnz++ + START_ID_ZAEHLER);
		}
		
		_block_eintraege.get(_block_eintraege.size() - 1).zeich.editButton.setOnClickListener(EditButtonOnClickListener(real_bl));
		// The delete handler and the drag handler below work as in AddDefinedBlockRealLoaded.
		_block_eintraege.get(_block_eintraege.size() - 1).zeich.imgBDeleteBlock.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Vibrate();
				
				_has_saved = false;
				
				int zaehl = verbindungs_linien.size();
				int eingAnz = bearbeiten.imgVEingang.size();
				int ausgAnz = bearbeiten.imgVAusgang.size();
				int g;
				
				int ID;
				
				for (g = 0; g < eingAnz; g++)
				{	
					ID = bearbeiten.imgVEingang.get(g).getId();
					for (int i = 0; i < zaehl; i++)
					{
						if (verbindungs_linien.get(i).ID1 == ID || verbindungs_linien.get(i).ID2 == ID)
						{
							int id3 = verbindungs_linien.get(i).imgV.getId();
							verbindungs_linien.remove(i);
							i--;
							zaehl = verbindungs_linien.size();

							int viewcnt = _zeichnungs_ebene.getChildCount();
							for (int j = 0; j < viewcnt; j++)
							{
								if (_zeichnungs_ebene.getChildAt(j).getId() == id3)
								{
									_zeichnungs_ebene.removeViewAt(j);
									break;
								}
							}	
						}
					}
				}
				
				for (g = 0; g < ausgAnz; g++)
				{	
					ID = bearbeiten.imgVAusgang.get(g).getId();
					for (int i = 0; i < zaehl; i++)
					{
						if (verbindungs_linien.get(i).ID1 == ID || verbindungs_linien.get(i).ID2 == ID)
						{
							int id3 = verbindungs_linien.get(i).imgV.getId();
							verbindungs_linien.remove(i);
							i--;
							zaehl = verbindungs_linien.size();

							int viewcnt = _zeichnungs_ebene.getChildCount();
							for (int j = 0; j < viewcnt; j++)
							{
								if (_zeichnungs_ebene.getChildAt(j).getId() == id3)
								{
									_zeichnungs_ebene.removeViewAt(j);
									break;
								}
							}	
						}
					}
				}

				switch (zuLoeschen.block.getKind())
				{
				case Sensor: 
					_sensor_data = null;
					enableSensorCategoryButton(true);
					break;
				case Alarm: 
					_alarm_data = null;
					enableAlarmCategoryButton(true);
					break;
				case Signal: 
					_signal_data = null;
					enableSignalCategoryButton(true);
					break;
				case SensorSimple: 
					_sensor_data = null;
					enableSensorCategoryButton(true);
					break;
				case AlarmSimple:
					_alarm_data = null;
					enableAlarmCategoryButton(true);
					break;
				default: break;
				}
				
				LoadCategory();
				
				_block_eintraege.remove(zuLoeschen);
				_zeichnungs_ebene.removeView(bearbeiten.theAlarmBlockView);
				OrdneZeichnungen();
				CheckAllConnections();
				UpdateCheckliste();
			}
		});

		_block_eintraege.get(_block_eintraege.size() - 1).zeich.theAlarmHeaderPart.getChildAt(1).setOnLongClickListener(
				new View.OnLongClickListener() 
				{
					
					@Override
					public boolean onLongClick(final View titleView) 
					{
						
						SetScrolling(false);
						ZeichnungAnimation(false);
						
						Vibrate();
						
						final LinearLayout blockView = bearbeiten.theAlarmBlockView;
						final View titleHandle = titleView;
						
						titleView.setOnTouchListener(new View.OnTouchListener() 
						{
							
							@Override
							public boolean onTouch(final View v, final MotionEvent event) 
							{
								AlarmDefinierenSimple.this._has_saved = false;
								
								int[] winLocs = new int[2];
								_zeichnungs_ebene.getLocationInWindow(winLocs);
								
	
								float x = event.getRawX() - winLocs[0] - scale_win * scale_before * 175.0f / 2.0f;
								float y = event.getRawY() - winLocs[1] - scale_win * scale_before * 48 / 2.0f;
								
								switch (event.getAction()) 
								{
								
								case MotionEvent.ACTION_DOWN:
									
									break;
								case MotionEvent.ACTION_MOVE: 
									v.setBackgroundColor(Color.DKGRAY);
									
									real_bl.xposition = x;
									real_bl.yposition = y;
									
									blockView.setX(x);
									blockView.setY(y);

									BereinigeVerbindungen();
									
									int g;
									
									for (g = 0; g < alleEingaenges; g++)
									{	
										int id = bearbeiten.imgVEingang.get(g).getId();
										ZeichneLinienNeu(id);
									}
									
									for (g = 0; g< alleAusgaenges; g++)
									{	
										int id = bearbeiten.imgVAusgang.get(g).getId();
										ZeichneLinienNeu(id);
									}

									RegulateScreen();
									
									break;
								case MotionEvent.ACTION_UP: 
									SetScrolling(true);
									ZeichnungAnimation(true);
									v.setBackgroundColor(Color.TRANSPARENT);
									OrdneZeichnungen();
									titleHandle.setOnTouchListener(null);
									return true;
								}
								
								return false;
							}
						});
						return false;
					}
				});
		
		_zeichnungs_ebene.addView(_block_eintraege.get(_block_eintraege.size() - 1).zeich.theAlarmBlockView);
		_zeichnungs_ebene.getChildAt(_zeichnungs_ebene.getChildCount() - 1).setX(pos_x);
		_zeichnungs_ebene.getChildAt(_zeichnungs_ebene.getChildCount() - 1).setY(pos_y);
		
		OrdneZeichnungen();
		
		SetScrolling(true);
		ZeichnungAnimation(true);
	}
	
	
	/**
	 * Maps a block's kind and sub-kind to the layout of its edit page and returns a listener that
	 * shows it; kinds Sensor and Alarm and any sub-kind not listed give null.
	 */
	public View.OnClickListener EditButtonOnClickListener(RealDefinedBlock rdb)
	{
		View.OnClickListener antw = null;
		
		DefinedBlock.KIND rdb_kind = rdb.block.getKind();
		
		
		switch (rdb_kind)
		{
		
		case Sensor: break;
			
		case SensorSimple: 
			// getSubKind is cast to the enum that matches the block's kind, so each kind must
			// carry a sub-kind from the matching DefinedBloecke enum.
			DefinedBloecke.SENSOR_BLOCK_SIMPLE rdb_subkind_sensor =  (DefinedBloecke.SENSOR_BLOCK_SIMPLE) rdb.block.getSubKind();
			
			switch (rdb_subkind_sensor) 
			{
			case php_mysql: antw = GetShowPopupPageListener(R.layout.alarm_definieren_sensor_block_php_link, rdb); break;
			default: break;
			}
			
			break;
			
		case Alarm: break;
			
		case AlarmSimple: 
			DefinedBloecke.ALARM_BLOCK_SIMPLE rdb_subkind_alarm =  (DefinedBloecke.ALARM_BLOCK_SIMPLE) rdb.block.getSubKind();
			
			switch (rdb_subkind_alarm) 
			{
			case system: antw = GetShowPopupPageListener(R.layout.alarm_definieren_edit_alarm_block_system, rdb); break;
			default: break;
			}
			break;
			
		case Signal: 
			DefinedBloecke.SIGNAL_BLOCK rdb_subkind_signal =  (DefinedBloecke.SIGNAL_BLOCK) rdb.block.getSubKind();
				
			switch (rdb_subkind_signal) 
			{
			case blink: antw = GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_blink, rdb); break;
			case change_color: antw = GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_change_color, rdb); break;
			case link_call: antw = GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_link_call, rdb); break;
			case phone_call: antw = GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_phone_call, rdb); break;
			case ring_tone: antw = GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_ring_tone, rdb); break;
			case vibration: antw = GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_vibration, rdb); break;
			case send_mms: antw = GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_send_mms, rdb); break;
			case send_sms: antw = GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_send_sms, rdb); break;
			case call_and_show_audio_stream: antw = GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_audio_stream, rdb); break;
			case call_and_show_video_stream: antw = GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_vid_stream, rdb); break;
			case start_app: antw = GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_start_app, rdb); break;
			case send_email: antw = GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_send_email, rdb); break;
			default: break;
			}
			
			break;
			
		default: break;
		
		}
		return antw;
	}
	
	
	/**
	 * Called from a page's OK button with the editor getInstance built. It copies the editor's
	 * data into the category's field and marks the category edited when the editor reports
	 * complete data. Then at most one notice is shown, chosen by kann_internet_kosten and
	 * kann_andere_kosten: both true gives the AgreeOne text, only the first AgreeTwo, only the
	 * second AgreeThree. The flags are fixed per sub-kind, e.g. send_sms sets only the second and
	 * gets AgreeThree.
	 */
	public void getData(RealDefinedBlock rdb, Object instance)
	{
		boolean alert = false;
		
		boolean kann_internet_kosten = false;
		boolean kann_andere_kosten = false;
		
		DefinedBlock.KIND rdb_kind = rdb.block.getKind();
		
		switch (rdb_kind)
		{
		
		case Sensor: break;
			
		case SensorSimple: 
			DefinedBloecke.SENSOR_BLOCK_SIMPLE rdb_subkind_sensor =  (DefinedBloecke.SENSOR_BLOCK_SIMPLE) rdb.block.getSubKind();
			
			switch (rdb_subkind_sensor) 
			{
			case php_mysql:
				
				kann_internet_kosten = true;
				kann_andere_kosten = true;
				_sensor_data = ((EditSensorBlockPhpLink) instance).DatenUebernehmen();
				alert = ((EditSensorBlockPhpLink) instance).informationComplete();
				_sensor_definiert = alert;
				break;
			default: break;
			}
			
			break;
			
		case Alarm: break;
			
		case AlarmSimple: 
			DefinedBloecke.ALARM_BLOCK_SIMPLE rdb_subkind_alarm =  (DefinedBloecke.ALARM_BLOCK_SIMPLE) rdb.block.getSubKind();
			
			switch (rdb_subkind_alarm) 
			{
			case system:
				
				kann_internet_kosten = false;
				kann_andere_kosten = false;
				_alarm_data = ((EditAlarmBlockSystem) instance).DatenUebernehmen();
				alert = ((EditAlarmBlockSystem) instance).informationComplete();
				_alarm_definiert = alert;
				break;
				
			default: 
				
				break;
			}
			break;
			
		case Signal: 
			DefinedBloecke.SIGNAL_BLOCK rdb_subkind_signal =  (DefinedBloecke.SIGNAL_BLOCK) rdb.block.getSubKind();
				
			switch (rdb_subkind_signal) 
			{
			
			case send_sms: 
				
				kann_internet_kosten = false;
				kann_andere_kosten = true;
				_signal_data = ((EditSignalBlockSendSMS) instance).DatenUebernehmen();
				alert = ((EditSignalBlockSendSMS) instance).informationComplete();
				_signal_definiert = alert;
				break;
				
			case send_mms:
				
				kann_internet_kosten = false;
				kann_andere_kosten = true;
				_signal_data = ((EditSignalBlockSendMMS) instance).DatenUebernehmen();
				// The MMS page counts as complete when its first two entries are both non-empty,
				// rather than by informationComplete.
				alert = !"".equals(_signal_data.get(0)) && !"".equals(_signal_data.get(1));
				_signal_definiert = alert;
				break;
				
			case phone_call:
				
				kann_internet_kosten = false;
				kann_andere_kosten = true;
				_signal_data = ((EditSignalBlockPhoneCall) instance).DatenUebernehmen();
				alert = ((EditSignalBlockPhoneCall) instance).informationComplete();
				_signal_definiert = alert;
				break;
				
			case link_call: 
				
				kann_internet_kosten = true;
				kann_andere_kosten = true;
				_signal_data = ((EditSignalBlockLinkCall) instance).DatenUebernehmen();
				alert = ((EditSignalBlockLinkCall) instance).informationComplete();
				_signal_definiert = alert;
				break;
				
			case ring_tone:
				
				kann_internet_kosten = false;
				kann_andere_kosten = false;
				_signal_data = ((EditSignalBlockRingTone) instance).DatenUebernehmen();
				alert = ((EditSignalBlockRingTone) instance).informationComplete();
				_signal_definiert = alert;
				break;
				
			case vibration:
				
				kann_internet_kosten = false;
				kann_andere_kosten = false;
				_signal_data = ((EditSignalBlockVibrate) instance).DatenUebernehmen();
				alert = ((EditSignalBlockVibrate) instance).informationComplete();
				_signal_definiert = alert;
				break;
				
			case call_and_show_video_stream:
				
				kann_internet_kosten = true;
				kann_andere_kosten = true;
				_signal_data = ((EditSignalBlockPlayVideoStream) instance).DatenUebernehmen();
				alert = ((EditSignalBlockPlayVideoStream) instance).informationComplete();
				_signal_definiert = alert;
				break;
				
			case call_and_show_audio_stream:
				
				kann_internet_kosten = true;
				kann_andere_kosten = true;
				_signal_data = ((EditSignalBlockPlayAudioStream) instance).DatenUebernehmen();
				alert = ((EditSignalBlockPlayAudioStream) instance).informationComplete();
				_signal_definiert = alert;
				break;
				
			case change_color:
				
				kann_internet_kosten = false;
				kann_andere_kosten = false;
				_signal_data = ((EditSignalBlockChangeColor) instance).DatenUebernehmen();
				alert = ((EditSignalBlockChangeColor) instance).informationComplete();
				_signal_definiert = alert;
				break;
			
			case blink:
				
				kann_internet_kosten = false;
				kann_andere_kosten = false;
				_signal_data = ((EditSignalBlockBlink) instance).DatenUebernehmen();
				alert = ((EditSignalBlockBlink) instance).informationComplete();
				_signal_definiert = alert;
				break;
				
			case start_app: 
				
				kann_internet_kosten = false;
				kann_andere_kosten = true;
				_signal_data = ((EditSignalBlockStartAnotherApp) instance).DatenUebernehmen();
				// The start_app page counts as complete when entry 1 is not null.
				alert = _signal_data.get(1) != null;
				_signal_definiert = alert;
				break;
				
			case send_email:
				
				kann_internet_kosten = true;
				kann_andere_kosten = true;
				_signal_data = ((EditSignalBlockSendEmail) instance).DatenUebernehmen();
				alert = ((EditSignalBlockSendEmail) instance).informationComplete();
				_signal_definiert = alert;
				break;
				
			default: 
				break;
			}

			break;
			
		default: break;
		
		}
		
		// alert stays false for kinds and sub-kinds with no case, so those also get the
		// incomplete-data toast.
		if (!alert) Toast.makeText(this, this.getResources().getString(R.string.stringDialogIncompleteData), Toast.LENGTH_LONG).show();
		
		if (kann_internet_kosten && kann_andere_kosten)
		{
			AlertDialog.Builder alme = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(this.getResources().getString(android.R.string.dialog_alert_title)).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
	    	{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					
				}
			}).setMessage(this.getResources().getString(R.string.stringDialogGeneratedSignalAgreeOne));
			alme.create().show();
		}
		else if (kann_internet_kosten)
		{
			AlertDialog.Builder alme = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(this.getResources().getString(android.R.string.dialog_alert_title)).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
	    	{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					
				}
			}).setMessage(this.getResources().getString(R.string.stringDialogGeneratedSignalAgreeTwo));
			alme.create().show();
		}
		else if (kann_andere_kosten)
		{
			AlertDialog.Builder alme = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(this.getResources().getString(android.R.string.dialog_alert_title)).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
	    	{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					
				}
			}).setMessage(this.getResources().getString(R.string.stringDialogGeneratedSignalAgreeThree));
			alme.create().show();
		}
		
	}

	
	/**
	 * Builds the editor object for a page's inflated views and keeps it in global_builder. For
	 * php_mysql and link_call it also restores state from stored data; the other editors start
	 * from the views, whose fields TrageContentEin fills after this returns. A kind with no case
	 * gives a plain Object, which getData never casts since it has no case for that kind either.
	 */
	public Object getInstance(RealDefinedBlock rd_bl, View pageViews)
	{	
		Object o = new Object();
	
		DefinedBlock.KIND rdb_kind = rd_bl.block.getKind();
		
		
		switch (rdb_kind)
		{
		
		case Sensor: break;
			
		case SensorSimple: 
			DefinedBloecke.SENSOR_BLOCK_SIMPLE rdb_subkind_sensor =  (DefinedBloecke.SENSOR_BLOCK_SIMPLE) rd_bl.block.getSubKind();
			
			switch (rdb_subkind_sensor) 
			{
			
			case php_mysql: 
				// Stored sensor entries by position: 0 passed to setLink, 1 the custom flag, 2 the
				// duration text, 3 a list index, 4 a selection name. With the flag false the list
				// is rebuilt and the selection restored by name, or by the index in entry 3 when
				// the name is empty and entry 2 is present.
				o = new EditSensorBlockPhpLink(this, pageViews);
				if (_sensor_data != null)
				{
					((EditSensorBlockPhpLink) o).setCustom((Boolean) _sensor_data.get(1));
					((EditSensorBlockPhpLink) o).setDuration(Integer.valueOf((String) _sensor_data.get(2)));
					if (((Boolean) _sensor_data.get(1)).equals(false))
					{
						((EditSensorBlockPhpLink) o).UpdateListView();
						if (!((String) _sensor_data.get(4)).equalsIgnoreCase(""))
						{
							((EditSensorBlockPhpLink) o).setSelection((String) _sensor_data.get(4));
						}
						else if (_sensor_data.get(2) != null)
						{
							((EditSensorBlockPhpLink) o).setSelection(((Integer) _sensor_data.get(3)).intValue());
						}
						((EditSensorBlockPhpLink) o).UpdateEntries();
					}
					else
					{
						((EditSensorBlockPhpLink) o).setLink((String) _sensor_data.get(0));
					}
				}
				break;
			default: break;
			}
			
			break;
			
		case Alarm: break;
			
		case AlarmSimple: 
			DefinedBloecke.ALARM_BLOCK_SIMPLE rdb_subkind_alarm =  (DefinedBloecke.ALARM_BLOCK_SIMPLE) rd_bl.block.getSubKind();
			
			switch (rdb_subkind_alarm) 
			{
			case system: o = new EditAlarmBlockSystem(this, pageViews); break;
			default: break;
			}

		break;
			
		case Signal: 
			DefinedBloecke.SIGNAL_BLOCK rdb_subkind_signal =  (DefinedBloecke.SIGNAL_BLOCK) rd_bl.block.getSubKind();
				
			switch (rdb_subkind_signal) 
			{
			case send_sms: o = new EditSignalBlockSendSMS(this, pageViews); break;
			case send_mms: o = new EditSignalBlockSendMMS(this, pageViews); break;
			case phone_call: o = new EditSignalBlockPhoneCall(this, pageViews); break;
			case link_call: 
				o = new EditSignalBlockLinkCall(this, pageViews); 
				// The stored list in entry 8 is handed over only when entry 3 is true and entry 6
				// is above zero.
				if (_signal_data != null)
				{
					if (((Boolean) _signal_data.get(3)).equals(true) && ((Integer) _signal_data.get(6)).intValue() > 0)
					{
						((EditSignalBlockLinkCall) o).setVarsArray((ArrayList) _signal_data.get(8));
					}
				}
				break;
			case ring_tone: o = new EditSignalBlockRingTone(this, pageViews); break;
			case vibration: o = new EditSignalBlockVibrate(this, pageViews); break;
			case call_and_show_video_stream: o = new EditSignalBlockPlayVideoStream(this, pageViews); break;
			case call_and_show_audio_stream: o = new EditSignalBlockPlayAudioStream(this, pageViews); break;
			case change_color: o = new EditSignalBlockChangeColor(this, pageViews); break;
			case blink: o = new EditSignalBlockBlink(this, pageViews); break;
			case start_app: o = new EditSignalBlockStartAnotherApp(this, pageViews); break;
			case send_email: o = new EditSignalBlockSendEmail(this, pageViews); break;
			default: break;
			}
			
			break;
			
		default: break;
		
		}
		global_builder = o;
		return o;
	}
	
	/**
	 * Request code 1 makes the php link editor held in global_builder rebuild its sensor list;
	 * other codes only reach the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    	super.onActivityResult(requestCode, resultCode, data);
			
	    	switch (requestCode) {
	            case 1:
	            	Log.w("AlarmDefinierenSimple", "onActivityResult >>> Requestcode Sensor ");
	                ((EditSensorBlockPhpLink) global_builder).SensorenListeErstellen();
	                break;
	            default: break;
	    	}
	    	
	    }

	/**
	 * Prefills the inflated page from its category's stored data. Does nothing when that data is
	 * null, such as before the first edit or after the block was deleted. AlarmDefinieren fills its
	 * pages with it too, from each block's own data.
	 */
	private void TrageContentEin(View tViews, int pid)
	{
		TrageContentEin(tViews, pid, _sensor_data, _alarm_data, _signal_data);
	}

	/**
	 * Picks the fields by page layout id and fills them from that page's category list, reading
	 * entries by position and casting each to the type the page stored; the change_color page, for
	 * instance, reads entries 0 to 2 as strings for both its seek bars and its text boxes and
	 * entry 3 as the spinner position.
	 */
	static void TrageContentEin(View tViews, int pid, ArrayList<?> _sensor_data, ArrayList<?> _alarm_data, ArrayList<?> _signal_data)
    	{
	    	    
	    	switch (pid)
	    	{
	    	case R.layout.alarm_definieren_edit_alarm_block_system:
	    		
				// Entry 0 is itself a list whose first Double becomes the parameter text; entry 1
				// is the spinner position.
				if (_alarm_data != null)
				{	
					((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenAlarmBlockSystemParameterAuswahl)).setText(Double.toString(((Double) ((ArrayList<Double>) _alarm_data.get(0)).get(0)).doubleValue()));
					((Spinner) tViews.findViewById(R.id.spinnerAlarmDefinierenAlarmBlockSystemBlockauswahl)).setSelection(((Integer) _alarm_data.get(1)).intValue());
				}
				
	    		break;
	    	case R.layout.alarm_definieren_sensor_block_php_link:	
	    		// The list selection is entry 3 taken relative to the first visible row: entry 5
	    		// with row 2 first visible selects 3.
	    		if (_sensor_data != null)
	    		{	
	    	 		((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSensorBlockPhplinkLink)).setText((String) _sensor_data.get(0));
	    	 		((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSensorBlockPhplinkDuration)).setText((String) _sensor_data.get(2));
	    	 		((CheckBox) tViews.findViewById(R.id.checkBoxAlarmDefinierenSensorBlockPhplinkCustomSensor)).setChecked((Boolean) _sensor_data.get(1));
	    	 		((ListView) tViews.findViewById(R.id.listViewAlarmDefinierenSensorBlockPhplinkCustomSensors)).setSelection(((Integer) _sensor_data.get(3)).intValue() - ((ListView) tViews.findViewById(R.id.listViewAlarmDefinierenSensorBlockPhplinkCustomSensors)).getFirstVisiblePosition());
	    	 		
	    		}
	    	
	    		break;
	    	case R.layout.alarm_definieren_signal_block_audio_stream:	
	    		if (_signal_data != null)
	    		{	
    	 		
    	 		((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockPlayAudioStreamTheWeblink)).setText((String) _signal_data.get(0));
    	 		((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockPlayAudioStreamTimeout)).setText((String) _signal_data.get(1));
	    		}
    	
	    		break;
	    	case R.layout.alarm_definieren_signal_block_blink:	
	    		if (_signal_data != null)
	    		{	
    	 		
    	 		((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockBlinkDisabledMilliseconds)).setText((String) _signal_data.get(0));
    	 		((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockBlinkEnabledMilliseconds)).setText((String) _signal_data.get(1));
    	 		((Spinner) tViews.findViewById(R.id.spinnerAlarmDefinierenSignalBlockBlinkColor)).setSelection(((Integer) _signal_data.get(2)).intValue());
    	 		((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockBlinkDurationMinutes)).setText((String) _signal_data.get(3));
	    		}
	    		
	    		break;
	    	case R.layout.alarm_definieren_signal_block_change_color:	
	    		if (_signal_data != null)
	    		{	
    	 		
	    			((SeekBar) tViews.findViewById(R.id.seekBarAlarmDefinierenSignalBlockChangeColorRedColor)).setProgress(Integer.valueOf((String) _signal_data.get(0)).intValue());
	    			((SeekBar) tViews.findViewById(R.id.seekBarAlarmDefinierenSignalBlockChangeColorGreenColor)).setProgress(Integer.valueOf((String) _signal_data.get(1)).intValue());
	    			((SeekBar) tViews.findViewById(R.id.seekBarAlarmDefinierenSignalBlockChangeColorBlueColor)).setProgress(Integer.valueOf((String) _signal_data.get(2)).intValue());
	    			((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockChangeColorRedColor)).setText((String) _signal_data.get(0));
	    			((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockChangeColorGreenColor)).setText((String) _signal_data.get(1));
	    			((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockChangeColorBlueColor)).setText((String) _signal_data.get(2));
    	 		((Spinner) tViews.findViewById(R.id.spinnerAlarmDefinierenSignalBlockChangeColorFarbe)).setSelection(((Integer) _signal_data.get(3)).intValue());
    	 	
	    		}
	    		
	    		break;
	    	case R.layout.alarm_definieren_signal_block_link_call:	
	    		if (_signal_data != null)
	    		{	
    	 		
	    			((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockLinkCallTheWeblink)).setText((String) _signal_data.get(0));
	    			((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockLinkCallTimeout)).setText((String) _signal_data.get(1));
	    			((CheckBox) tViews.findViewById(R.id.checkBoxAlarmDefinierenSignalBlockLinkCallSendVariables)).setChecked((Boolean) _signal_data.get(3));
	    			// The two radio buttons are set from entries 4 and 5 only when entry 3 is
	    			// true.
	    			if (((Boolean) _signal_data.get(3)).booleanValue()) 
	    			{
	    				
	    				((RadioButton) tViews.findViewById(R.id.radioAlarmDefinierenSignalBlockLinkCallSendModeGet)).setChecked((Boolean) _signal_data.get(4));
	    				((RadioButton) tViews.findViewById(R.id.radioAlarmDefinierenSignalBlockLinkCallSendModePost)).setChecked((Boolean) _signal_data.get(5));
	    				
	    			}
	    			
	    		}
	    		
	    		break;
	    	case R.layout.alarm_definieren_signal_block_phone_call:	
	    		if (_signal_data != null)
	    		{	
    	 		
	    			((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockPhoneCallPhoneNumber)).setText((String) _signal_data.get(0));
	    			((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockPhoneCallBellRingFor)).setText((String) _signal_data.get(1));
	    			((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockPhoneCallRepeatAfter)).setText((String) _signal_data.get(2));
	    			
	    		}
	    		
	    		break;
	    	case R.layout.alarm_definieren_signal_block_ring_tone:	
	    		if (_signal_data != null)
	    		{	
    	 		
	    			((Spinner) tViews.findViewById(R.id.spinnerAlarmDefinierenSignalBlockRingtoneMusicFile)).setSelection(((Integer) _signal_data.get(1)).intValue());
	    			((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockRingtoneDurationSeconds)).setText((String) _signal_data.get(0));
	    			
	    		}
	    		
	    		break;
	    	case R.layout.alarm_definieren_signal_block_vibration:	
	    		if (_signal_data != null)
	    		{	
    	 		
    	 		((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockVibrationCount)).setText((String) _signal_data.get(0));
    	 		((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockVibrationEnabledMilliseconds)).setText((String) _signal_data.get(1));
    	 		((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockVibrationDisabledMilliseconds)).setText((String) _signal_data.get(2));
	    		}
	    		
	    		break;
	    	case R.layout.alarm_definieren_signal_block_vid_stream:	
	    		if (_signal_data != null)
	    		{	
    	 		
		    		((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockPlayVideoStreamTheWeblink)).setText((String) _signal_data.get(0));
		    		((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockPlayVideoStreamTimeout)).setText((String) _signal_data.get(1));
			    	
				}
		     	
		     	break;
		    	
	    	case R.layout.alarm_definieren_signal_block_send_email:	
	    		if (_signal_data != null)
	    		{	
	    	 		
		    		 ((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendEmailAddresse)).setText((String) _signal_data.get(0));
		    		((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendEmailMessage)).setText((String) _signal_data.get(1));
		    		((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendEmailSubject)).setText((String) _signal_data.get(2));
		    		((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendEmailSenderEmailBox)).setText((String) _signal_data.get(3));
		    		((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendEmailSenderUserNameBox)).setText((String) _signal_data.get(4));
		    		((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendEmailSenderPasswordBox)).setText((String) _signal_data.get(5));
		    		
		    		
	    		}
	    		
	    		break;
	    	case R.layout.alarm_definieren_signal_block_send_sms:	
	    		if (_signal_data != null)
	    		{	
	    	 		
	    	 			((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendSmsPhoneNumber)).setText((String) _signal_data.get(0));
	    	 			((EditText) tViews.findViewById(R.id.editTextAlarmDefinierenSignalBlockSendSmsMessage)).setText((String) _signal_data.get(1));
	    		}
	    		
	    		break;
	    		
			default: break;
			    	
	    	}
	    	    	
	}
	
	
	/**
	 * Opening any page enables Save and marks the document unsaved; _save is used directly, so the
	 * menu must exist by then. The editor is built on the inflated views before TrageContentEin
	 * fills the fields, and the dialog is shown last. OK passes the editor to getData, Cancel
	 * drops the edits; both buttons first try EndAll on a WIFI sensor editor and drop the
	 * exception for any other editor.
	 */
	public View.OnClickListener GetShowPopupPageListener(final int page_id, final RealDefinedBlock rd_b)
	{
		final Activity simple = this;
		
		return new View.OnClickListener()
        	{
            
            	@Override
            	public void onClick(View v) {
            		_save.setEnabled(true);
            		_has_saved = false;
            		AlertDialog.Builder builder = new AlertDialog.Builder(simple);
                    		builder.setCancelable(true);
                    		LayoutInflater factorys = LayoutInflater.from(simple);
                    		final View textEntryViews = factorys.inflate(page_id, null);
                    		builder.setIcon(android.R.drawable.ic_menu_save);
                    		builder.setView(textEntryViews);
                    		builder.setCancelable(true);
                    		builder.setIcon(android.R.drawable.ic_menu_view);
                            builder.create();
                            
                            // Held final so the OK handler reads the same editor the page was
                            // built with, even after global_builder is replaced.
                            final Object _the_instance = getInstance(rd_b, textEntryViews);

                            
                             builder.setPositiveButton(android.R.string.ok,
                	     new DialogInterface.OnClickListener() 
                             {

                		 	public void onClick(DialogInterface dialog, int whichButton)
                		 	{
                		 		
                		 		try
                		 		{
                		 			((EditSensorBlockWIFI) global_builder).EndAll();
                		 		}
                		 		catch(Exception ex)
                		 		{
                		 		}
                		 		
                		 		getData(rd_b, _the_instance);
                		 		
                		 		dialog.dismiss();
                		 	}
                            	   });
                             
                            builder.setNegativeButton(android.R.string.cancel,
                	     new DialogInterface.OnClickListener() 
                             {

                		 	public void onClick(DialogInterface dialog, int whichButton)
                		 	{
                		 		
                		 		try
                		 		{
                		 			((EditSensorBlockWIFI) global_builder).EndAll();
                		 		}
                		 		catch(Exception ex)
                		 		{
                		 		}
                		 		
                		 		dialog.dismiss();
                		 	}
                            	   });
                             
                    		TrageContentEin(textEntryViews, page_id);
                           
                            builder.show();
                            
                    		
            	}
            };
	}
	
	/**
	 * Long-pressing an input port starts a connection drag. While the finger moves, a provisional
	 * line follows it; on release PruefeObVerbindung looks for an output port near the release
	 * point and, if one is found, SetVerbindung connects the two. winPos is the layer's screen y
	 * taken when the listener was made.
	 */
	public View.OnLongClickListener EingangKlickListener(final String ConnName, float winPos)
	{
		final String cName = ConnName;
		final float WinPos = winPos;
		View.OnLongClickListener rueck = new View.OnLongClickListener() 
		{

			@Override
			public boolean onLongClick(final View v) 
			{
				
				SetScrolling(false);
				ZeichnungAnimation(false);
				
				Vibrate();
				
				
				current_io = cName;
				
				BestimmeMoeglicheVerbindungen(v.getId());
				
				final View nullam = v;
				final int[] location = new int[2];
				final int[] pos_s = new int[2];
				
				
				
				v.setOnTouchListener(new View.OnTouchListener() 
				{
					
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						switch (event.getAction())
						{
						
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(Color.DKGRAY);
							
							
							break;
						case MotionEvent.ACTION_MOVE:
							SetScrolling(false);
							
							// The port's window position is turned into layer coordinates: minus
							// the layer's window x, plus the vertical scroll.
							v.getLocationInWindow(location);
							int[] z_pos = new int[2];
							_zeichnungs_ebene.getLocationInWindow(z_pos);
							location[0] += -z_pos[0];
							location[1] += _zeichnungs_scroll_v.getScrollY();
							
							// The line starts 20 pixels below the port's top and ends at the touch
							// point, which is relative to the port view, raised by 20.
							ZeichnePfad(location[0], location[1] + 20, event.getX(), event.getY() - 20, WinPos);
							// pos_s keeps the port's screen position from the last move;
							// PruefeObVerbindung measures the release point against it, and
							// without any move it stays {0, 0}.
							v.getLocationOnScreen(pos_s);
							
							break;
						case MotionEvent.ACTION_UP:
							SetScrolling(true);
							ZeichnungAnimation(true);
							
							// ZuVerbindenInt takes this input's id; PruefeObVerbindung writes the
							// chosen output's id into ZuVerbindenExt.
							ZuVerbindenInt = v.getId();
							
							if (PruefeObVerbindung(current_io, ZuVerbindenInt, pos_s, event, WinPos))
							{
								SetVerbindung(ZuVerbindenInt, ZuVerbindenExt);
							}
							
							// The provisional line is removed whether or not a connection was
							// made.
							LoescheProvisLine(5000001);
							v.setBackgroundColor(Color.TRANSPARENT);
							// After the first drag the port keeps only the highlight listener; its
							// long-click listener stays, so the next long press installs the drag
							// listener again.
							nullam.setOnTouchListener(IO_Touch_Listener());
							
							OrdneZeichnungen();
							RegulateScreen();
							CheckAllConnections();
							
							SetScrolling(true);
							ZeichnungAnimation(true);
							return true;
			
						}
						
						return false;
					}
				});
				
				return false;
			}
		};
		return rueck;
	}
	
	private void BestimmeMoeglicheVerbindungen(int ID) 
	{
		
	}
	
	/**
	 * Highlights the port while touched and clears it on release; returning false leaves the event
	 * to the port's long-click handling.
	 */
	private View.OnTouchListener IO_Touch_Listener()
	{
		View.OnTouchListener rueck = new View.OnTouchListener() {
	
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				
				
			switch (event.getAction())
				{
				
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.DKGRAY);
					
					break;
				case MotionEvent.ACTION_MOVE:
					v.setBackgroundColor(Color.DKGRAY);
					
					break;
				case MotionEvent.ACTION_UP:
					
					v.setBackgroundColor(Color.TRANSPARENT);
						
				}
				
				return false;
			}
		};
		return rueck;
	}
	
	/**
	 * Redraws every line touching port ID from current positions: each matching line is removed
	 * from the list and the layer, its id pair remembered, and the pairs are drawn again through
	 * SetVerbindung. A pair is remembered only when its view is found on the layer.
	 */
	private void ZeichneLinienNeu(int ID)
	{
		int id3;
		int zaehl = verbindungs_linien.size();
		ArrayList<int[]> merke = new ArrayList<int[]>();
		
		for (int i = 0; i < zaehl; i++)
		{
			if (verbindungs_linien.get(i).ID1 == ID || verbindungs_linien.get(i).ID2 == ID)
			{
				int id1 = verbindungs_linien.get(i).ID1;
				int id2 = verbindungs_linien.get(i).ID2;
				
				 id3 = verbindungs_linien.get(i).imgV.getId();
				verbindungs_linien.remove(i);
				i--;
				zaehl = verbindungs_linien.size();

				int viewcnt = _zeichnungs_ebene.getChildCount();
				for (int j = 0; j < viewcnt; j++)
				{
					if (_zeichnungs_ebene.getChildAt(j).getId() == id3)
					{
						int[] zusatz = {id1, id2};
						merke.add(zusatz);
						_zeichnungs_ebene.removeViewAt(j);
						break;
					}
				}	
			}
		}
		
		SetVerbindung(merke);
		OrdneZeichnungen();
	}
	
	/**
	 * Cuts toward zero to nachkomma decimals: 3.14159 with 2 gives 314.159, cast to 314, then
	 * 3.14; -1.239 gives -1.23.
	 */
	public String DoubleString(double val, int nachkomma)
	{
		double val_neu = (int) (val * Math.pow(10, nachkomma)) / Math.pow(10, nachkomma);
			
		return Double.toString(val_neu);
	}
	
	/**
	 * Locks or unlocks both scroll views together; drags lock them and their release handlers
	 * unlock them.
	 */
	public void SetScrolling(boolean doScroll)
	{
		_zeichnungs_scroll_v.setScrollingEnabled(doScroll);
		_zeichnungs_scroll_h.setScrollingEnabled(doScroll);
	}
	
	@SuppressWarnings("unused")
	private void SetZooming()
	{
		_zeichnungs_ebene.setOnTouchListener(new View.OnTouchListener() 
		{

			@Override
			public boolean onTouch(View view, MotionEvent event) 
			{
				switch (event.getAction() & MotionEvent.ACTION_MASK) 
				{
				case MotionEvent.ACTION_DOWN:

					mode = DRAG;

					break;

				case MotionEvent.ACTION_UP:

					mode = NONE;
					
					SetScrolling(true);
					
					RegulateScreen();
					scale_before = scale_now;
					break;

				case MotionEvent.ACTION_POINTER_UP:

					mode = NONE;

					break;
				case MotionEvent.ACTION_POINTER_DOWN:

					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					
					oldDist = spacing(event);
					
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
					
						SetScrolling(false);
					}

					break;

				case MotionEvent.ACTION_MOVE:

					if (mode != DRAG && mode == ZOOM) {
						scale_now = _zeichnungs_ebene.Skalieren(event);
					}

					break;
				}

				return true; // indicate event was handled
			}

		});
	}
	
	/**
	 * Widens or heightens the layer to hold any child reaching past the minimum area and scrolls
	 * to the new end; the layer is never made smaller here. A child at x 900 with width 300 and
	 * MIN_WIDTH 1080 sets the width to 1200. Any exception, such as a null _save before the menu
	 * exists, ends the call silently.
	 */
	public void RegulateScreen() 
	{
		try
		{
			float highest_width = (float) MIN_WIDTH;
			float highest_height = (float) MIN_HEIGHT;
			
			int anz = _zeichnungs_ebene.getChildCount();
			float[] position = new float[2];
			
			ViewGroup.LayoutParams params = _zeichnungs_ebene.getLayoutParams();
			
			for (int i = 0; i < anz; i++) 
			{
				position[0] = _zeichnungs_ebene.getChildAt(i).getX();
				position[1] = _zeichnungs_ebene.getChildAt(i).getY();
				
				float xwidth = _zeichnungs_ebene.getChildAt(i).getWidth();
				float xheight = _zeichnungs_ebene.getChildAt(i).getHeight();
				
				
				// highest_width and highest_height restart at the minimum area on each call, so a
				// child only changes the params when it reaches past the largest edge seen so far.
				if (position[0] + xwidth > MIN_WIDTH || position[1] + xheight > MIN_HEIGHT)
				{
					
					if ((position[0] + xwidth > highest_width))
					{	
						highest_width = position[0] + xwidth;
						params.width = (int) (highest_width);
						_zeichnungs_ebene.setLayoutParams(params);
						
						// Scrolling is unlocked around scrollTo and locked again afterwards, so
						// after any growth it stays locked until SetScrolling(true) is called.
						SetScrolling(true);
						
						_zeichnungs_scroll_h.scrollTo(_zeichnungs_scroll_h.getMaxScrollAmount(), 0);
						
						SetScrolling(false);
					}
					
					if ((position[1] + xheight > highest_height))
					{
						highest_height = position[1] + xheight;
						params.height = (int) (highest_height);
						_zeichnungs_ebene.setLayoutParams(params);
						
						SetScrolling(true);
						
						_zeichnungs_scroll_v.scrollTo(0, _zeichnungs_scroll_v.getMaxScrollAmount());
						
						SetScrolling(false);
					}
				}
			}
			
			_zeichnungs_ebene.invalidate();
			
			// Any layout change counts as an edit, so the save item is enabled.
			_save.setEnabled(true);
			
		}
		catch (NullPointerException nullex)
		{
			
		}
		catch (Exception ex) 
		{
			
		}
	}

	
	private double spacing(MotionEvent event) 
	{
		double x = event.getX(0) - event.getX(1);
		double y = event.getY(0) - event.getY(1);
		return Math.sqrt(x * x + y * y);
	}

	/**
	* Calculate the mid point of the first two fingers
	*/
	private void midPoint(PointF point, MotionEvent event) 
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/**
	 * A new LayoutTransition is built on each call; with animate false its duration is zero, so
	 * views added or moved during a drag show at once. Clearing the transition first makes the
	 * layer take the new object.
	 */
	public void ZeichnungAnimation(boolean animate) 
	{
		if (animate)
		{
			_laytr = new LayoutTransition();
			
			_laytr.setAnimateParentHierarchy(true);
		}
		else
		{
			_laytr = new LayoutTransition();
			
			_laytr.setDuration(0);
			_laytr.setAnimateParentHierarchy(false);
		}
		
		_zeichnungs_ebene.setLayoutTransition(null);
		_zeichnungs_ebene.setLayoutTransition(_laytr);
	}
	
	/**
	 * Enabled and activated change together; a disabled category makes its Lade method produce an
	 * empty palette.
	 */
	private void enableSensorCategoryButton(boolean val)
	{
		_rb_sensor.setEnabled(val);
		_rb_sensor.setActivated(val);
	}
	
	private void enableAlarmCategoryButton(boolean val)
	{
		_rb_alarm.setEnabled(val);
		_rb_alarm.setActivated(val);
	}
	private void enableSignalCategoryButton(boolean val)
	{
		_rb_signal.setEnabled(val);
		_rb_signal.setActivated(val);
	}
	/**
	 * Fills _zeilen for _selected_category and rebuilds the palette adapter; any other kind leaves
	 * _zeilen as it was and only rebuilds the adapter.
	 */
	public void LoadCategory()
	{
		switch (_selected_category)
		{
		 case Signal: LadeSignalBloecke(); break;
		 case SensorSimple: LadeSensorBloecke(); break;
		 case AlarmSimple: LadeAlarmBloecke(); break;
		 default: 
		 break;
		}			
		UpdateListView();
	}
	
	
	/**
	 * One palette entry per SENSOR_BLOCK_SIMPLE value, or none while the sensor button is
	 * disabled.
	 */
	public void LadeSensorBloecke() {
		
		LoescheImageViews();	
		
		ArrayList<DefinedBlock> my_blocks = new ArrayList<DefinedBlock>();

		if (_rb_sensor.isEnabled()) 
		{
			for (DefinedBloecke.SENSOR_BLOCK_SIMPLE blocks : DefinedBloecke.SENSOR_BLOCK_SIMPLE
					.values()) 
			{
				DefinedBlock my_bl = _basic_blocks.getBlock(blocks);
				my_blocks.add(my_bl);
			}
		}
		_zeilen = my_blocks;
		
		
	}
	
	
	/**
	 * One palette entry per ALARM_BLOCK_SIMPLE value, or none while the alarm button is disabled.
	 */
	public void LadeAlarmBloecke() {
		
		LoescheImageViews();
		
		ArrayList<DefinedBlock> my_blocks = new ArrayList<DefinedBlock>();

		if (_rb_alarm.isEnabled()) 
		{	
			for (DefinedBloecke.ALARM_BLOCK_SIMPLE blocks : DefinedBloecke.ALARM_BLOCK_SIMPLE
					.values()) 
			{
				DefinedBlock my_bl = _basic_blocks.getBlock(blocks);
				my_blocks.add(my_bl);
			}
			
		}
		_zeilen = my_blocks;
		
		
	}
	
	
	public void LadeSignalBloecke() {
		
		LoescheImageViews();
		
		ArrayList<DefinedBlock> my_blocks = new ArrayList<DefinedBlock>();

		if (_rb_signal.isEnabled()) 
		{	
			for (DefinedBloecke.SIGNAL_BLOCK blocks : DefinedBloecke.SIGNAL_BLOCK
					.values()) 
			{
				// send_mms and start_app are left out of the signal palette.
				if (!blocks.equals(DefinedBloecke.SIGNAL_BLOCK.send_mms) && !blocks.equals(DefinedBloecke.SIGNAL_BLOCK.start_app)){
					
					DefinedBlock my_bl = _basic_blocks.getBlock(blocks);
					my_blocks.add(my_bl);

				}
			}
		}
		
		_zeilen = my_blocks;
		
	}
	
	/**
	 * The pair added here does not last: BereinigeVerbindungen rebuilds inputConnections from
	 * verbindungs_linien, which does not hold the new line yet. The pair comes back when
	 * ZeichneVerbindung adds the line and rebuilds the list again.
	 */
	public void SetVerbindung(final int zvi, final int zve)
	{
		_has_saved = false;
		int eingabe[] = {zvi, zve};
		
		inputConnections.add(eingabe);
			
		BereinigeVerbindungen();
		ZeichneVerbindung(zvi, zve);
	}
	
	/**
	 * Connects each pair in list order; each call draws one line.
	 */
	private void SetVerbindung(ArrayList<int[]> list)
	{
		_has_saved = false;
		
		int anz = list.size();
		for (int f = 0; f < anz; f++)
		{
			SetVerbindung(list.get(f)[0],list.get(f)[1]);
		}
	}
	
	/**
	 * Each line is compared with the lines after it, and a later line with the same id pair in
	 * either order is removed from the layer and the list. Lines (12001, 12004), (12004, 12001),
	 * (12002, 12005) keep the first and third, and inputConnections becomes [[12001, 12004],
	 * [12002, 12005]]. Any exception ends the pass silently, and what was removed by then stays
	 * removed.
	 */
	private void BereinigeVerbindungen() 
	{
		try
		{
			bereinigung_starter = 1;

			for (PfadZeichnung zu_pruef : verbindungs_linien)
			{
				bereinigung_zaehler = verbindungs_linien.size();
				bereinigung_counter = bereinigung_starter;

				for (int f = bereinigung_starter; f < bereinigung_zaehler; f++)
				{
					if (zu_pruef == null) continue;
					
					if (zu_pruef.ID1 == verbindungs_linien.get(bereinigung_counter).ID1 && zu_pruef.ID2 == verbindungs_linien.get(bereinigung_counter).ID2)
					{
						_zeichnungs_ebene.removeView(verbindungs_linien.get(bereinigung_counter).imgV);
						verbindungs_linien.remove(bereinigung_counter);

						bereinigung_zaehler = verbindungs_linien.size();

						if (bereinigung_counter < verbindungs_linien.size()) continue;
						
					}
					else if (zu_pruef.ID1 == verbindungs_linien.get(bereinigung_counter).ID2 && zu_pruef.ID2 == verbindungs_linien.get(bereinigung_counter).ID1)
					{
						_zeichnungs_ebene.removeView(verbindungs_linien.get(bereinigung_counter).imgV);
						verbindungs_linien.remove(bereinigung_counter);

						bereinigung_zaehler = verbindungs_linien.size();
						
						if (bereinigung_counter < verbindungs_linien.size()) continue;
					}
					else
					{
						bereinigung_counter++;
						
						if (bereinigung_counter < verbindungs_linien.size()) continue;
					}
					
					break;
				}
			
				bereinigung_starter++;

				// The outer pass stops once bereinigung_starter reaches the size inputConnections
				// had before this call.
				if (bereinigung_starter >= inputConnections.size()) break;
			}
			
			// The rebuilt list is a new object with one {ID1, ID2} pair per remaining line, in
			// line order.
			inputConnections = new ArrayList<int[]>();
			
			for (int zal = 0; zal < verbindungs_linien.size(); zal++) 
			{
				int[] to_add = {verbindungs_linien.get(zal).ID1, verbindungs_linien.get(zal).ID2};
				inputConnections.add(to_add);
			}
		}
		catch (NullPointerException nullex)
		{
			
		}
		catch (Exception ex)
		{
			
		}
	}

	
	/**
	 * Removes later pairs in inputConnections that repeat an earlier pair in the same or reversed
	 * order, without touching any line; Open runs it on the loaded list before drawing. For
	 * example [[1, 2], [3, 4], [2, 1]] becomes [[1, 2], [3, 4]].
	 */
	private void BereinigeVerbindungenInputs() 
	{
		try
		{
			bereinigung_starter = 1;

			while (bereinigung_starter < inputConnections.size())
			{
				bereinigung_zaehler = inputConnections.size();
				bereinigung_counter = bereinigung_starter;

				int[] zu_pruef = inputConnections.get(bereinigung_starter - 1);

				while (bereinigung_counter < bereinigung_zaehler)
				{
					if (zu_pruef == null || zu_pruef.length <= 1) continue;


					if (
							(zu_pruef[0] == inputConnections.get(bereinigung_counter)[1] && 
							 zu_pruef[1] == inputConnections.get(bereinigung_counter)[0]
							)
							|| 
							(zu_pruef[0] == inputConnections.get(bereinigung_counter)[0] && 
							 zu_pruef[1] == inputConnections.get(bereinigung_counter)[1]
							)
							)
							{
						
						inputConnections.remove(bereinigung_counter);

						bereinigung_zaehler = inputConnections.size();
						
						// After a removal the counter stays put, since the next pair has moved
						// into its slot.
						if (bereinigung_counter < bereinigung_zaehler) continue;
						
					}

					bereinigung_counter++;		
				}
			
				bereinigung_starter++;

			}
		}
		catch (NullPointerException nullex)
		{
			
		}
		catch (Exception ex)
		{
			
		}
	}

	
	private void VerbindeAlarmSensor() 
	{
		DefinedBlock.KIND KIND_FIRST = DefinedBlock.KIND.AlarmSimple;
 		DefinedBlock.KIND KIND_SECOND = DefinedBlock.KIND.SensorSimple;
		
		int id_sensor = 0;
		int id_alarm = 0;
		
		int i_cnt;
		int o_cnt;
		
		int cnt = _block_eintraege.size();
		
		for (int z = 0; z < cnt; z++)
		{
			i_cnt = _block_eintraege.get(z).zeich.imgVEingang.size();
			o_cnt = _block_eintraege.get(z).zeich.imgVAusgang.size();
			
			for (int v = 0; v < i_cnt; v++)
			{
				if (KIND_FIRST == _block_eintraege.get(z).block.getKind())
				{
					id_sensor = _block_eintraege.get(z).zeich.imgVEingang.get(v).getId();
					break;
				}
			}
			
			for (int w = 0; w < o_cnt; w++)
			{				
				if (KIND_SECOND == _block_eintraege.get(z).block.getKind())
				{
					id_alarm = _block_eintraege.get(z).zeich.imgVAusgang.get(w).getId();
					break;
				}
			}
		}
		
		if (id_alarm != 0 && id_sensor != 0)
		{
			SetVerbindung(id_alarm, id_sensor);
		}
	}
	
	/**
	 * Clears both connection flags and sets them again from every pair in inputConnections, so a
	 * connection counts only while its pair is in that list.
	 */
	private void CheckAllConnections() 
	{
		
		_sensor_alarm_connected = false;
		_alarm_signal_connected = false;
		
		for (int[] verb : inputConnections)
		{
			FindConnections(verb[0], verb[1]);
		}
	}

	/**
	 * KIND_FIRST becomes the kind of a block with an input whose id is zvi or zve, KIND_SECOND the
	 * kind of a block with an output matching either. Both start as Sensor, which passes neither
	 * test below, so a pair whose ports are not found sets no flag. Input 12000 on the alarm block
	 * and output 12003 on the sensor block give AlarmSimple and SensorSimple and set
	 * _sensor_alarm_connected.
	 */
	private void FindConnections(int zvi, int zve)
	{
		DefinedBlock.KIND KIND_FIRST = DefinedBlock.KIND.Sensor;
 		DefinedBlock.KIND KIND_SECOND = DefinedBlock.KIND.Sensor;
		
		int cnt = _block_eintraege.size();
		int i_cnt;
		int o_cnt;
		
		for (int z = 0; z < cnt; z++)
		{
			i_cnt = _block_eintraege.get(z).zeich.imgVEingang.size();
			o_cnt = _block_eintraege.get(z).zeich.imgVAusgang.size();
			
			for (int v = 0; v < i_cnt; v++)
			{
				if (_block_eintraege.get(z).zeich.imgVEingang.get(v).getId() == zvi)
				{
					KIND_FIRST = _block_eintraege.get(z).block.getKind();
					break;
				}
				else if (_block_eintraege.get(z).zeich.imgVEingang.get(v).getId() == zve)
				{
					KIND_FIRST = _block_eintraege.get(z).block.getKind();
					break;
				}
			}
			
			for (int w = 0; w < o_cnt; w++)
			{				
				if (_block_eintraege.get(z).zeich.imgVAusgang.get(w).getId() == zvi)
				{
					KIND_SECOND = _block_eintraege.get(z).block.getKind();
					break;
				}
				else if (_block_eintraege.get(z).zeich.imgVAusgang.get(w).getId() == zve)
				{
					KIND_SECOND = _block_eintraege.get(z).block.getKind();
					break;
				}
			}	
		}
		
		if ((KIND_FIRST.equals(DefinedBlock.KIND.SensorSimple) && KIND_SECOND.equals(DefinedBlock.KIND.AlarmSimple)) ||
				(KIND_FIRST.equals(DefinedBlock.KIND.AlarmSimple) && KIND_SECOND.equals(DefinedBlock.KIND.SensorSimple)))
		{
			_sensor_alarm_connected = true;
		}
		
		if ((KIND_FIRST.equals(DefinedBlock.KIND.Signal) && KIND_SECOND.equals(DefinedBlock.KIND.AlarmSimple)) ||
				(KIND_FIRST.equals(DefinedBlock.KIND.AlarmSimple) && KIND_SECOND.equals(DefinedBlock.KIND.Signal)))
		{
			_alarm_signal_connected = true;
		}
	}

	/**
	 * Draws the line from input port zvi to output port zve. Each end is the port's offset inside
	 * its block view plus the block's stored position plus the layer's screen origin; the
	 * PfadZeichnung gets the signed difference, end minus start. Its view is placed at the left
	 * and top of the two ends through GetRealX and GetRealY, shifted by the ioHeight,
	 * connectionRadius and titleHeight dimensions and the horizontal scroll, and deletes itself
	 * when clicked.
	 */
	public void ZeichneVerbindung(int zvi, int zve)	
	{
		
		int anf_block_index = 0;
		int end_block_index = 0;
		
		int cnt = _block_eintraege.size();
		
		LinearLayout anf_block = new LinearLayout(this);
		LinearLayout end_block = new LinearLayout(this);
		
		ImageView Anfang = new ImageView(this);
		ImageView Ende = new ImageView(this);
		
		int[] anfLoc = new int[2];
		int[] endLoc = new int[2];
		int[] anfBlockLoc = new int[2];
		int[] endBlockLoc = new int[2];
		
		int i_cnt;
		int o_cnt;
		
		for (int z = 0; z < cnt; z++)
		{
			i_cnt = _block_eintraege.get(z).zeich.imgVEingang.size();
			o_cnt = _block_eintraege.get(z).zeich.imgVAusgang.size();
			
			for (int v = 0; v < i_cnt; v++)
			{
				if (_block_eintraege.get(z).zeich.imgVEingang.get(v).getId() == zvi)
				{
					Anfang = _block_eintraege.get(z).zeich.imgVEingang.get(v);
					anf_block = _block_eintraege.get(z).zeich.theAlarmBlockView;
					anf_block_index = z;
					break;
				}
			}
			
			for (int w = 0; w < o_cnt; w++)
			{				
				if (_block_eintraege.get(z).zeich.imgVAusgang.get(w).getId() == zve)
				{
					Ende = _block_eintraege.get(z).zeich.imgVAusgang.get(w);
					end_block = _block_eintraege.get(z).zeich.theAlarmBlockView;
					end_block_index = z;
					break;
				}
			}	
		}
		int[] wPos = new int[2];
		_zeichnungs_ebene.getLocationOnScreen(wPos);
		
		anfBlockLoc[0] = (int) _block_eintraege.get(anf_block_index).xposition;
		anfBlockLoc[1] = (int) _block_eintraege.get(anf_block_index).yposition;

		endBlockLoc[0] = (int) _block_eintraege.get(end_block_index).xposition;
		endBlockLoc[1] = (int) _block_eintraege.get(end_block_index).yposition;
		
		// A port at (10, 60) inside a block stored at (300, 400), with the layer at (0, 200) on
		// screen, gives (310, 660).
		anfLoc[0] = (int) Anfang.getX() + anfBlockLoc[0] + wPos[0];
		anfLoc[1] = (int) Anfang.getY() + anfBlockLoc[1] + wPos[1];
		
		endLoc[0] = (int) Ende.getX() + endBlockLoc[0] + wPos[0];
		endLoc[1] = (int) Ende.getY() + endBlockLoc[1] + wPos[1];
		
		
		// With the input at (310, 660) and the output at (150, 700) the path gets (-160, 40), and
		// GetRealX puts its left edge at 150.
		PfadZeichnung _path = new PfadZeichnung(0, 0, endLoc[0] - anfLoc[0], endLoc[1] - anfLoc[1]);
		
		_path.imgV = new ImageView(this);
		_path.imgV.setImageBitmap(_path.bmp);
		// Each line gets a new id above LINES_ID_ZAEHLER, so OrdneZeichnungen never brings a line
		// forward.
		_path.imgV.setId(LINES_ID_ZAEHLER + lineIDzaehler++);
		_path.ID1 = zvi;
		_path.ID2 = zve;
		_path.imgV.setX(GetRealX(anfLoc[0], endLoc[0] - anfLoc[0]) - (this.getResources().getDimension(R.dimen.ioHeight)) + this.getResources().getDimension(R.dimen.connectionRadius) + _zeichnungs_scroll_h.getScrollX());
		_path.imgV.setY(GetRealY(anfLoc[1], endLoc[1] - anfLoc[1], wPos[1]) + this.getResources().getDimension(R.dimen.titleHeight) +  (this.getResources().getDimension(R.dimen.ioHeight)) / 2.0f );
		
		_path.imgV.setOnClickListener(LoeschKlick());
		
		verbindungs_linien.add(_path);
		
		_zeichnungs_ebene.addView(_path.imgV);
		
		// Adding may repeat an existing pair; this pass removes the duplicate and rebuilds
		// inputConnections with the new pair included.
		BereinigeVerbindungen();
		OrdneZeichnungen();
	}
	
	/**
	 * x and y are relative to the line's ImageView. Only a touch on a pixel of its bitmap that is
	 * not fully transparent deletes the line, so touches on the empty part of its box do nothing.
	 */
	private void LoeschLinieVorgang(View v, float x, float y) 
	{
		_has_saved = false;
		
		ImageView vs = (ImageView) v;
		
		Bitmap b = ((BitmapDrawable)vs.getDrawable()).getBitmap();
	   
		// A touch outside the bitmap misses.
		if (x >= 0 && y >= 0 && x < b.getWidth() && y < b.getHeight() && Color.alpha(b.getPixel((int)x, (int)y)) > 0 )
		{
			Vibrate();
			LoescheLinie(v.getId());
			OrdneZeichnungen();
		}
	}
	
	/**
	 * Children with an id below LINES_ID_ZAEHLER are brought to the front one by one, which leaves
	 * connection lines and the provisional line behind the blocks.
	 */
	public void OrdneZeichnungen()
	{
		int alle = _zeichnungs_ebene.getChildCount();
		
		for (int z = 0; z < alle; z++)
		{
			if (_zeichnungs_ebene.getChildAt(z).getId() < LINES_ID_ZAEHLER)
			{	
				_zeichnungs_ebene.getChildAt(z).bringToFront();
			}
		}
	}
	
	public void Vibrate() 
	{
		Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(VIBRATION_ENDURANCE);
	}

	
	/**
	 * The first click on a line only arms it: a touch listener is installed, and from then on each
	 * touch event on it is checked by LoeschLinieVorgang.
	 */
	private View.OnClickListener LoeschKlick()
	{
		View.OnClickListener rueck = new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View view) 
			{
				view.setOnTouchListener(new View.OnTouchListener() 
				{
					
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						int[] points = new int[2];
				        _zeichnungs_ebene.getLocationOnScreen(points);
						LoeschLinieVorgang(v, event.getX(), event.getY());
						return false;
					}
				});
			}
		};
		
		return rueck;
	}
	
	/**
	 * Removes the line whose view id is ID from verbindungs_linien, its view from the layer, and
	 * the first inputConnections entry with the same pair in the same order; a reversed pair is
	 * not matched.
	 */
	public void LoescheLinie(int ID) 
	{
		int count = verbindungs_linien.size();
		int[] merk = new int[2];
		
		for (int i = 0; i < count; i++) 
		{
			if (verbindungs_linien.get(i).imgV.getId() == ID) 
			{
				merk[0] = verbindungs_linien.get(i).ID1;
				merk[1] = verbindungs_linien.get(i).ID2;
				
				verbindungs_linien.remove(i);
				
				int anzi = _zeichnungs_ebene.getChildCount();
				
				for (int w = 0; w < anzi; w++)
				{
					if (_zeichnungs_ebene.getChildAt(w).getId() == ID)
					{
						_zeichnungs_ebene.removeViewAt(w);
						break;
					}
				}
				
				// Linie aus InputConnections
				
				anzi = inputConnections.size();
				
				for (int v = 0; v < anzi; v++)
				{
					if (inputConnections.get(v)[0] == merk[0] && inputConnections.get(v)[1] == merk[1])
					{
						inputConnections.remove(v);
						break;
					}
				}
				count = verbindungs_linien.size();
				
				
			}
		}
	}
	
	/**
	 * Inclusive: 100 and 140 with radius 40 are in range, 100 and 141 are not.
	 */
	public boolean ImBereich(float val1, float val2, float radius) 
	{
		
		if (Math.abs(val2-val1) <= radius ) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}
	

	/**
	 * Only an input drag can connect. Every output port's screen position, plus both scroll
	 * offsets, is compared with the release point, which is relative to the input port; the
	 * release point is shifted by the same offsets and the output by the input's screen position
	 * from pos_s. The first output within 40 times scale_win on both axes is stored in
	 * ZuVerbindenExt and true is returned.
	 */
	public boolean PruefeObVerbindung(String _conn_art, int _id ,int[] io_pos, MotionEvent ev, float zpos)
	{
		int block_count = _block_eintraege.size();
		int[] loc = new int[2];
		
		if (_conn_art.contains("Eingang"))
		{	
			for (int i = 0; i < block_count; i++)
			{
				int io_count = _block_eintraege.get(i).zeich.imgVAusgang.size();

				for (int h = 0; h < io_count; h++)
				{	
					
					_block_eintraege.get(i).zeich.imgVAusgang.get(h).getLocationOnScreen(loc);
					float a1 = _zeichnungs_scroll_h.getScrollX();
					float a2 = _zeichnungs_scroll_v.getScrollY();
					
					loc[0] += a1;
					loc[1] += a2;
					// With scale_win 2 the radius is 80: a release at x 200 against an output 250
					// pixels right of the input is 50 away and in range.
					if (ImBereich(ev.getX() + a1, loc[0] - io_pos[0], (float) (40.0f * scale_win))) 
					{
						if (ImBereich(ev.getY() + a2, loc[1] - io_pos[1], (float) (40.0f * scale_win))) 
						{
							ZuVerbindenExt = _block_eintraege.get(i).zeich.imgVAusgang.get(h).getId();
							return true;
						}
							
					}					
				}	
			}	
		}
		
		return false;
	}
	
	private PfadZeichnung provis_line;
	
	/**
	 * Replaces the provisional line, view id 5000001, with one built from the origin to (x2, y2)
	 * and placed from (x1, y1) by GetRealX and GetRealY; the id lies above LINES_ID_ZAEHLER, so
	 * OrdneZeichnungen keeps it behind the blocks.
	 */
	public void ZeichnePfad(float x1, float y1, float x2, float y2, float EbenenPos)
	{
		LoescheProvisLine(5000001);
		
		 provis_line = new PfadZeichnung(0, 0, x2, y2);
		
		provis_line.imgV = new ImageView(this);
		provis_line.imgV.setImageBitmap(provis_line.bmp);
		provis_line.imgV.setId(5000001);
		provis_line.imgV.setX(GetRealX(x1, x2));
		provis_line.imgV.setY(GetRealY(y1, y2, EbenenPos));
		
		_zeichnungs_ebene.addView(provis_line.imgV);

	}

	
	/**
	 * Left edge of a span that starts at X1 with signed width X2: (300, 120) gives 300, (300,
	 * -120) gives 180.
	 */
	private float GetRealX(float X1, float X2)
	{
		float antw = X1;
		
		if (!(X2 > 0)) antw += X2;

		return antw;
	}
	
	/**
	 * Top edge of a span that starts at Y1 with signed height Y2, moved up by Y3: (500, -100, 200)
	 * gives 200, (500, 100, 200) gives 300.
	 */
	private float GetRealY(float Y1, float Y2, float Y3)
	{
		float antw = Y1;
		
		if (!(Y2 > 0)) 
		{
			antw += Y2 - Y3;
		}
		else 
		{
			antw -= Y3;
		}
		
		return antw;
	}
	
	/**
	 * Removes only the first child with that id; ZeichnePfad clears the old provisional line
	 * before adding a new one, so there is one at most.
	 */
	private void LoescheProvisLine(int ID)
	{
		int anz = _zeichnungs_ebene.getChildCount();
		
		for (int f = 0; f < anz; f++)
		{
			if (_zeichnungs_ebene.getChildAt(f).getId() == ID)
			{
				_zeichnungs_ebene.removeView(_zeichnungs_ebene.getChildAt(f));
				break;
			}
		}
		
	}
	
	public void UpdateEntries() 
	{
		ZeichneDefinedAlarmSystem();
	}
	  
	/**
	 * Rebuilds the palette adapter from _zeilen and its item click; nothing happens while _zeilen
	 * is null. A tap clears the highlight of every palette entry, adds the tapped block to the
	 * layer and updates the checklist.
	 */
	private void UpdateListView() 
	{
		if (_zeilen != null) 
		{
			_blocks_adapter = new DefinedBlockAdapter(this, R.layout.block_horizontal_listview_element, new ArrayList<DefinedBlock>());
			_blocks_adapter.addAll(_zeilen);
			_block_behaelter.setAdapter(_blocks_adapter);
			
			_block_behaelter.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{	
					Vibrate();
					
					int anzahl = _block_behaelter.getChildCount();

					for (int xy = 0; xy < anzahl; xy++)
					{
						((DefinedBlockAdapter.DefinedBlocksHalter) _block_behaelter.getChildAt(xy).getTag()).Picture.setBackgroundColor(Color.TRANSPARENT);
						((DefinedBlockAdapter.DefinedBlocksHalter) _block_behaelter.getChildAt(xy).getTag()).Picture.setColorFilter(Color.WHITE);
					}

					// The tapped view's tag holds the palette entry; its category button is
					// disabled before LoadCategory, so the palette rebuilt below is empty for that
					// kind.
					DefinedBlock block_to_add = ((DefinedBlockAdapter.DefinedBlocksHalter) view.getTag()).Eintrag;

					switch (block_to_add.getKind()) 
					{
					
					case Sensor: enableSensorCategoryButton(false); break;
					case Alarm: enableAlarmCategoryButton(false); break;
					case Signal: enableSignalCategoryButton(false); break;
					
					case SensorSimple: enableSensorCategoryButton(false); break;
					case AlarmSimple: enableAlarmCategoryButton(false); break;
					
					default: break;
					
					}
					// The new block is placed at the layer's top-left corner.
					AddDefinedBlock(block_to_add);
					UpdateEntries();
					LoadCategory();
					
					UpdateCheckliste();
				}
			});
		}
	}
	
	/**
	 * Empties the layer and all block, line and connection state, restarts every id counter at 0
	 * and re-enables all three category buttons. The _definiert flags are left, but with the data
	 * nulled the checklist's edited rows read false.
	 */
	private void ResetteAlles()
	{
		_block_eintraege = new ArrayList<RealDefinedBlock>();
		verbindungs_linien = new ArrayList<PfadZeichnung>();
		_zeichnungs_ebene.removeAllViews();
		lineIDzaehler = 0;
		superAnz = 0;
		superAnzBlock = 0;
		inputConnections = new ArrayList<int[]>();
		_sensor_data = null;
		_alarm_data = null;
		_signal_data = null;
		
		enableAlarmCategoryButton(true);
		enableSensorCategoryButton(true);
		enableSignalCategoryButton(true);
	}
	
	/**
	 * Names the nine checklist rows in the order getCheckBoxes and getCheckListeBooleans produce
	 * them.
	 */
	public enum CheckBoxes
	{
		insert_sensor, 
		insert_alarm, 
		insert_signal,
		edit_sensor, 
		edit_alarm, 
		edit_signal, 
		connect_sensor_to_alarm,
		connect_alarm_to_signal, 
		save_alarmsystem
	}
	
	/**
	 * Folder passed to XMLcreator.loadFileList for open and save.
	 */
	public static final String FILE_ROOT = "//AlarmsDf//";
	
	
	/**
	 * Takes the four items of R.menu.alarm by position 0 to 3, so the menu resource must list new,
	 * open, save and save as in that order. New, open and save as are kept out of the action bar.
	 */
	private void InitializeMenu()
	{
		_new = m.getItem(0);
		_open = m.getItem(1);
		_save = m.getItem(2);
		_save_as = m.getItem(3);
		
		
		_new.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		_open.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		_save.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		_save_as.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		
		_new.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() 
		{
			@Override
			public boolean onMenuItemClick(MenuItem item) 
			{
				ResetteAlles();
				UpdateCheckliste();
				return false;
			}
		});
		
		final Activity simple = this;
		
		_open.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() 
		{
			@Override
			public boolean onMenuItemClick(MenuItem item) 
			{	
				// Open records the saved state, then shows XMLcreator's dialog with request 1002;
				// all loading happens when that dialog is dismissed.
				_has_saved = !_save.isEnabled();
				
				final XMLcreator alarmDoc = new XMLcreator(simple);
				
				alarmDoc.loadFileList(FILE_ROOT);
				
				BereinigeVerbindungen();

				alarmDoc.onCreateDialog(_block_eintraege, 1002, inputConnections, _save, _sensor_data, _alarm_data, _signal_data);
				
				alarmDoc.loadFileList(FILE_ROOT);
				
				alarmDoc.xmldia
				.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
				{
					
					@Override
					public void onDismiss(DialogInterface dismissed) 
					{
						String result = null;
						try 
						{
							// A dismissal without file content leaves the current document
							// untouched.
							if (alarmDoc.xmlDatei != null) 
							{
								if (alarmDoc.xmlDatei.content != null) 
								{
									result = alarmDoc.xmlDatei.content;
								} 
								else 
								{
									return;
								}
							}
							else 
							{
								return;
							}
							
							// The document is reset first, then the alarm, sensor and signal
							// blocks are added in that order, each with its stored position and
							// id, and each category's data is replaced by the loaded contents.
							ResetteAlles();
							
							
							AlarmSystemContent geladenes = new AlarmSystemContent();
							alarmSystemLoading = alarmDoc.LoadAlarmSystem(result, geladenes);
							
							RealDefinedBlock get_block = alarmSystemLoading._alarm_block;
							_alarm_data = alarmSystemLoading._alarm_contents;
							AddDefinedBlockRealLoaded(get_block, get_block.xposition, get_block.yposition);
							
							get_block = alarmSystemLoading._sensor_block;
							_sensor_data = alarmSystemLoading._sensor_contents;
							AddDefinedBlockRealLoaded(get_block, get_block.xposition, get_block.yposition);
							
							get_block = alarmSystemLoading._signal_block;
							_signal_data = alarmSystemLoading._signal_contents;
							AddDefinedBlockRealLoaded(get_block, get_block.xposition, get_block.yposition);

							// Palette blocks continue after the loaded ones: with three loaded
							// blocks the next one gets index 3.
							superAnzBlock = _block_eintraege.size();
							// A page whose data was saved counts as edited again.
							_sensor_definiert = _sensor_data != null;
							_alarm_definiert = _alarm_data != null;
							_signal_definiert = _signal_data != null;
							
							inputConnections = alarmSystemLoading.conns;
							
							// Duplicates are removed from the loaded pairs before SetVerbindung
							// draws a line for each one.
							BereinigeVerbindungenInputs();
							
							SetVerbindung(inputConnections);
							
							// Each loaded block's category button is disabled and its palette
							// loaded; the category shown before Open is restored afterwards.
							DefinedBlock.KIND spaeter = _selected_category;
							
							for (RealDefinedBlock to_check : _block_eintraege)
							{
								switch (to_check.block.getKind())
								{
								case Sensor: 
									enableSensorCategoryButton(false);
									_selected_category = DefinedBlock.KIND.Sensor;
									break;
								case Alarm: 
									enableAlarmCategoryButton(false);
									_selected_category = DefinedBlock.KIND.Alarm;
									break;
								case Signal: 
									enableSignalCategoryButton(false);
									_selected_category = DefinedBlock.KIND.Signal;
									break;
								case SensorSimple: 
									enableSensorCategoryButton(false);
									_selected_category = DefinedBlock.KIND.SensorSimple;
									break;
								case AlarmSimple:
									enableAlarmCategoryButton(false);
									_selected_category = DefinedBlock.KIND.AlarmSimple;
									break;
								default: break;
								}
								
								LoadCategory();
							}
							_selected_category = spaeter;
							
							LoadCategory();
							
							
							UpdateEntries();
							UpdateListView();
							
							
							OrdneZeichnungen();
							RegulateScreen();
							
							UpdateCheckliste();
							// A freshly loaded document counts as saved: the save item is
							// disabled, which getObGespeichert reads as saved.
							_save.setEnabled(false);
							
						} 
						catch (NullPointerException | XmlPullParserException e) {}
					}
				});
				
				return false;
			}			
		});
		
		_save.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() 
		{
			@Override
			public boolean onMenuItemClick(MenuItem item) 
			{
				// Save runs XMLcreator's dialog with request 1003 after removing duplicate lines.
				// The document counts as saved at once, and on dismissal the flag is taken again
				// from whether the save item is enabled.
				XMLcreator alarmDoc = new XMLcreator(simple);
				
				alarmDoc.loadFileList(FILE_ROOT);
				
				BereinigeVerbindungen();
				
				alarmDoc.onCreateDialog(_block_eintraege, 1003, inputConnections, _save, _sensor_data, _alarm_data, _signal_data);
				
				alarmDoc.xmldia.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
				{
					
					@Override
					public void onDismiss(DialogInterface dismissed) 
					{
						_has_saved = !_save.isEnabled();
						UpdateCheckliste();
					}
				});
				_has_saved = true;
				UpdateCheckliste();
				return false;
			}
		});
		
		
		_save_as.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() 
		{
			@Override
			public boolean onMenuItemClick(MenuItem item) 
			{
				XMLcreator alarmDoc = new XMLcreator(simple);
				
				alarmDoc.loadFileList(FILE_ROOT);
				
				BereinigeVerbindungen();
				// Save As uses request 1004 and shows the dialog itself.
				alarmDoc.onCreateDialog(_block_eintraege, 1004, inputConnections, _save, _sensor_data, _alarm_data, _signal_data);

				alarmDoc.xmldia.dialog.show();
				alarmDoc.xmldia.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
				{
					
					@Override
					public void onDismiss(DialogInterface dismissed) 
					{
						_has_saved = !_save.isEnabled();
						UpdateCheckliste();
					}
				});
				_has_saved = !_save.isEnabled();
				return false;
			}
		});
	}
}
