/*
 * Runs an Android editor screen where the user builds an alarm system from sensor, alarm and
 * signal blocks on a zoomable, scrollable surface, wires block inputs to outputs with drawn lines,
 * fills in each block's settings in dialog pages, and saves or loads the result through
 * XMLcreator. Long presses drive the editing: a long press on a palette entry adds a block, on a
 * block's handle it starts a move, on an input it starts a connection drag, and on the delete icon
 * it removes the block with its lines. Each connection is held twice: inputConnections keeps the
 * {input, output} ID pairs that are saved, and verbindungs_linien keeps the drawn line views,
 * which are torn down and drawn again whenever a block moves. View IDs split the surface into
 * ranges: connectors count up from 12000, lines from 1000000, and the provisional line is 5000001,
 * which lets OrdneZeichnungen keep blocks above lines. Setup runs in two steps, the second one 200
 * ms after onCreate, once the surface has a screen position.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.sensorblockedit.EditSensorBlockBlueTooth;
import melberel.scienceapps.sensorblockedit.EditSensorBlockPhpLink;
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
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParserException;

public class AlarmDefinieren extends Activity
{
	/**
	 * Values of mode, which the surface's touch listener in SetZooming switches between; only ZOOM
	 * makes a finger move rescale the surface.
	 */
	public static final int NONE = 0;
	public static final int DRAG = 1;
	public static final int ZOOM = 2;
	private static final int STANDARD_WIDTH = 360;
	/**
	 * First connector ID. superAnz counts up from here across all blocks, so connector IDs run
	 * 12000, 12001, ... in the order blocks and their connectors were added.
	 */
	private static final int START_ID_ZAEHLER = 12000;
	/**
	 * Line views get IDs from here upward. OrdneZeichnungen raises children whose ID is below this
	 * value, so line views, and the provisional line with ID 5000001, stay beneath the blocks.
	 */
	private static final int LINES_ID_ZAEHLER = 1000000;
	/**
	 * Vibration length in milliseconds for Vibrator.vibrate, used as feedback on long presses and
	 * deletions.
	 */
	private static final int VIBRATION_ENDURANCE = 50;
	/**
	 * Folder name passed to XMLcreator.loadFileList by all four menu actions.
	 */
	private static String FILE_ROOT = "//AlarmsDefined//";
	
	/*###### ####### ####### ####### ####### ####### ####### ####### ####### ####### ####### ####### */
	/*### 					 ---->       MEMBERS                        <----        			 ###  */
	/*###### ####### ####### ####### ####### ####### ####### ####### ####### ####### ####### ####### */
	private Menu m;
	/**
	 * Taken from the menu by position 0 to 3 in InitializeMenu. The enabled state of _save marks
	 * unsaved changes: RegulateScreen enables it and a completed load disables it.
	 */
	private MenuItem _new;
	private MenuItem _save_as;
	private MenuItem _save;
	private MenuItem _open;

	/**
	 * Current touch mode of the drawing surface: NONE, DRAG or ZOOM.
	 */
	private int mode = NONE;
	private DefinedBloecke _basic_blocks;
	/**
	 * Palette entries for the selected category, one DefinedBlock per enum constant, rebuilt by
	 * the Lade... methods.
	 */
	private ArrayList<DefinedBlock> _zeilen;
	/**
	 * Blocks placed on the surface. The four-argument AddDefinedBlockReal looks a block up here by
	 * index, so a block must be appended before that overload runs for it.
	 */
	private ArrayList<RealDefinedBlock> _block_eintraege = new ArrayList<RealDefinedBlock>();
	/**
	 * Drawn connection lines, each with its endpoint connector IDs ID1 and ID2 and its ImageView.
	 * Redrawing replaces entries, so the order here can differ from inputConnections.
	 */
	private ArrayList<PfadZeichnung> verbindungs_linien = new ArrayList<PfadZeichnung>();
	/**
	 * Pairs {input connector ID, output connector ID} handed to XMLcreator for saving.
	 * SetVerbindung(int, int) adds to it and LoescheLinie removes from it; redrawing a line leaves
	 * it unchanged.
	 */
	public ArrayList<int[]> inputConnections = new ArrayList<int[]>();
	private DefinedBlock.KIND _selected_category;
	/**
	 * Display size in pixels, filled in onCreate and later used to derive MIN_WIDTH and
	 * MIN_HEIGHT.
	 */
	private static Point maasse = new Point();
	/**
	 * Smallest surface size: the display size minus the surface's screen offset. RegulateScreen
	 * only ever sets the surface larger than this.
	 */
	private static int MIN_WIDTH;
	private static int MIN_HEIGHT;
	
	private LayoutTransition _laytr;
	/**
	 * Replaced by a new DefinedAlarmSystemZeichnung on each UpdateEntries call.
	 */
	private DefinedAlarmSystemZeichnung alSys;
	private DefinedBlockAdapter _blocks_adapter;
	
	private ZoomableRelativeLayout _zeichnungs_ebene;
	private Button _rb_sensor;
	private Button _rb_alarm;
	private Button _rb_signal;
	private HorizontalListView _block_behaelter;
	/**
	 * Both scroll views are locked while a block or a connection is dragged, so a finger move goes
	 * to the drag and not to scrolling.
	 */
	private LockableScrollView _zeichnungs_scroll_v;
	private LockableHorizontalScrollView _zeichnungs_scroll_h;
	/**
	 * Next connector ID offset above START_ID_ZAEHLER; only ResetteAlles sets it back to 0.
	 */
	private int superAnz = 0;
	/**
	 * Input connector ID of the connection being made, set when the finger lifts off the input.
	 */
	private int ZuVerbindenInt = 0;
	/**
	 * Output connector ID found by PruefeObVerbindung when a release lands close enough to an
	 * output.
	 */
	private int ZuVerbindenExt = 0;
	/**
	 * Name of the input being dragged, "Eingang" followed by its index; PruefeObVerbindung only
	 * searches for a target when this contains "Eingang".
	 */
	private String current_io;
	/**
	 * Next line ID offset above LINES_ID_ZAEHLER. It only grows until ResetteAlles, so a redrawn
	 * line always receives a new ID.
	 */
	private int lineIDzaehler = 0;
	
	//----------------------------------------------------------//
	private Matrix matrix = new Matrix();
    /**
     * The matrices, start and mid are recorded when a second finger goes down; the scaling itself
     * is done by ZoomableRelativeLayout.Skalieren.
     */
    private Matrix savedMatrix = new Matrix();

    // Remember some things for zooming
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Distance between the first two pointers at ACTION_POINTER_DOWN; zoom mode starts only when
     * it exceeds 10 pixels.
     */
    private double oldDist = 1f;
    /**
     * scale_before is the zoom factor after the last finished gesture, scale_now the factor of the
     * gesture in progress, and scale_win the screen density; the block drag offset multiplies
     * scale_win by scale_before.
     */
    private float scale_before = 1f;
    private float scale_now = 1f;
    private float scale_win = 1f;
    
    //----------------------------------------------------------//
    private ImageButton _back_button;
	/**
	 * Line that follows the finger during a connection drag. ZeichnePfad always gives its view ID
	 * 5000001, which is how LoescheProvisLine finds it again.
	 */
	private PfadZeichnung provis_line;
	/**
	 * Posts the delayed second initialisation step from onCreate on the main thread.
	 */
	private Handler h = new Handler();
	/**
	 * Screen density factor; blocks are built with it and it becomes scale_win.
	 */
	private float dpi;
	
	//--------------------------------------------------------//
	
	private AlarmDefinierenContent alarmDefinedLoading = new AlarmDefinierenContent();
	
	private ArrayList<?> _sensor_data;
	private ArrayList<?> _signal_data;
	private ArrayList<?> _alarm_data;
	/** What each block's edit page took over on OK, as AlarmDefinierenSimple keeps it per category. */
	private HashMap<RealDefinedBlock, ArrayList<?>> _block_data = new HashMap<RealDefinedBlock, ArrayList<?>>();
	
	//--------------------------------------------------------//
	
	private Object global_builder;
	
	/*###### ####### ####### ####### ####### ####### ####### ####### ####### ####### ####### ####### */
	/*#########                       ---->       EVENTS                        <----      #########  */
	/*###### ####### ####### ####### ####### ####### ####### ####### ####### ####### ####### ####### */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.alarm, menu);
	    this.m = menu;
	    
	    // Items are fetched by position, so the item order in R.menu.alarm decides which handler
	    // each one receives.
	    InitializeMenu();
	    
	    return true;
	}
	
	@Override
	public void onCreate(Bundle _bund) 
	{
		super.onCreate(_bund);
		setContentView(R.layout.alarm_definieren);
		this.dpi = getResources().getDisplayMetrics().density;
		
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		// Stored in the static maasse; together with the surface offset it later gives MIN_WIDTH
		// and MIN_HEIGHT.
		d.getSize(AlarmDefinieren.maasse);
		
		// Block catalogue the palette loads from; it must exist before InitializeButtons calls
		// LoadCategory.
		this._basic_blocks = new DefinedBloecke(this);
		
		InitializeButtons();
		BackButtonInitialisieren();
		
		// InitializeButtonsZwei reads the surface's position on screen, which is only set after
		// layout, so it and the listeners run 200 ms later. Until then the category buttons have
		// no click listeners.
		Runnable myrunnable = new Runnable()
		{
		    @Override
		    public void run()
		    {
		    	InitializeButtonsZwei();
				SetListeners();
		    }
		};
		
		this.h.postDelayed(myrunnable, 200); //wird nach 200ms gestartet
	}
	
	private void BackButtonInitialisieren()
	{
		this._back_button = (ImageButton) findViewById(R.id.imageButtonBack);
		final AlarmDefinieren definieren = this;
		this._back_button.setOnClickListener( new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				((Activity) definieren).finish();
			}
		});
	}
		
	public void SetButtonListeners()
	{
		// Each category button sets the category, reloads the palette and shows itself in the
		// "Super" colour while the other two return to "Normal".
		this._rb_alarm.setOnClickListener(new View.OnClickListener() 
		{
		  // Anmerkung: v ist ein Button => onClick(Button x)
		  public void onClick(View v) 
		  {
			  _selected_category = DefinedBlock.KIND.Alarm;
			  LoadCategory();
			  SetAllButtonsColors();
			  ((Button)v).setTextColor(ColorManagement.EuropeanColor("Super"));
			  _rb_sensor.setTextColor(ColorManagement.EuropeanColor("Normal"));
			  _rb_signal.setTextColor(ColorManagement.EuropeanColor("Normal"));
		  }
		});
		
		this._rb_sensor.setOnClickListener(new View.OnClickListener() 
		{
		  public void onClick(View v) 
		  {				  
			  _selected_category = DefinedBlock.KIND.Sensor;
			  LoadCategory();
			  SetAllButtonsColors();
			  ((Button)v).setTextColor(ColorManagement.EuropeanColor("Super"));
			  _rb_alarm.setTextColor(ColorManagement.EuropeanColor("Normal"));
			  _rb_signal.setTextColor(ColorManagement.EuropeanColor("Normal"));
		  }
		});
		
		this._rb_signal.setOnClickListener(new View.OnClickListener() 
		{
		  public void onClick(View v) 
		  {
			  _selected_category = DefinedBlock.KIND.Signal;
			  LoadCategory();
			  SetAllButtonsColors();
			  ((Button)v).setTextColor(ColorManagement.EuropeanColor("Super"));
			  _rb_sensor.setTextColor(ColorManagement.EuropeanColor("Normal"));
			  _rb_alarm.setTextColor(ColorManagement.EuropeanColor("Normal"));
		  }
		});
	}
	
	public void SetBlockListeners()
	{
	}
	
	/*###### ####### ####### ####### ####### ####### ####### ####### ####### ####### ####### ####### */
	/*############                 ---->     INITIALISIERUNG                   <----     ############ */
	/*###### ####### ####### ####### ####### ####### ####### ####### ####### ####### ####### ####### */
	public void SetListeners()
	{
		SetButtonListeners();
		SetBlockListeners();
	}
	
	public void ZeichneDefinedAlarmSystem()
	{
		this.alSys = new DefinedAlarmSystemZeichnung(this);
	}
	
	public void LoescheImageViews()
	{
		// Drops the palette's cached drawing and child views without requesting a layout;
		// LoadCategory then sets a new adapter.
		this._block_behaelter.destroyDrawingCache();
		this._block_behaelter.removeAllViewsInLayout();
	}
	
	public void SetAllButtonsColors()
	{
		this._rb_sensor.setTextColor(ColorManagement.EuropeanColor("Normal"));
		this._rb_alarm.setTextColor(ColorManagement.EuropeanColor("Normal"));
		this._rb_signal.setTextColor(ColorManagement.EuropeanColor("Normal"));
	}
	

	public void InitializeButtons()
	{
		this._zeichnungs_scroll_v = (LockableScrollView) findViewById(R.id.scrollViewAlarmDefinierenZeichnungsEbene);
		this._zeichnungs_scroll_h = (LockableHorizontalScrollView) findViewById(R.id.horizontalScrollViewAlarmDefinierenZeichnungsEbene);
		this._zeichnungs_ebene = (ZoomableRelativeLayout) findViewById(R.id.relativeLayoutAlarmDefinierenZeichnungsEbene);
		this._rb_sensor = (Button) findViewById(R.id.buttonAlarmDefinierenSensor);
		this._rb_alarm = (Button) findViewById(R.id.buttonAlarmDefinierenAlarm);
		this._rb_signal = (Button) findViewById(R.id.buttonAlarmDefinierenNotifier);
		this._block_behaelter = (HorizontalListView) findViewById(R.id.listViewAlarmDefinierenBlocksAnzeiger);
		this._block_behaelter.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
		
		// Sensor is the starting category, so its palette is loaded and its button highlighted
		// here.
		_selected_category = DefinedBlock.KIND.Sensor;
		LoadCategory();
		SetAllButtonsColors();
		_rb_sensor.setTextColor(ColorManagement.EuropeanColor("Super"));
	}
	
	public void InitializeButtonsZwei()
	{
		// Example: a 1080 x 1920 display with the surface at screen position (0, 300) gives
		// MIN_WIDTH 1080 and MIN_HEIGHT 1620.
		int[] zeich_loc = new int[2];
		this._zeichnungs_ebene.getLocationOnScreen(zeich_loc);
		AlarmDefinieren.MIN_WIDTH = AlarmDefinieren.maasse.x - zeich_loc[0];
		AlarmDefinieren.MIN_HEIGHT = AlarmDefinieren.maasse.y - zeich_loc[1];
		
		this._laytr = new LayoutTransition();
		this._zeichnungs_ebene.setLayoutTransition(this._laytr);
		this.ZeichnungAnimation(true);
		
		// Sizes the surface to fill the rest of the screen from its current position.
		ViewGroup.LayoutParams params = this._zeichnungs_ebene.getLayoutParams();
		params.width = AlarmDefinieren.MIN_WIDTH;
		params.height = AlarmDefinieren.MIN_HEIGHT;
		this._zeichnungs_ebene.setLayoutParams(params);
		
		// Drag offsets and the connection hit radius scale with density through scale_win.
		this.scale_win = this.dpi;
		this.SetScrolling(true);
		this.SetZooming();
	}
	
	public void AddDefinedBlock(DefinedBlock hold)
	{
		// Blocks added from the palette land at the surface origin.
		this.AddDefinedBlock(hold, 0, 0);
	}
	
	public void AddDefinedBlock(DefinedBlock hold, final float pos_x, final float pos_y)
	{
		int[] lol = new int[2];
		this._zeichnungs_ebene.getLocationOnScreen(lol);
		Log.i("PositionsAngabe", "Zeichnungsebenenposition ==> x: " + Integer.toString(lol[0]) +
				" *** y: " + Integer.toString(lol[1]));
		// Wraps the palette template in a RealDefinedBlock, which builds its own views from the
		// density.
		RealDefinedBlock real_bbb = new RealDefinedBlock(hold, this, this.dpi);
		this.AddDefinedBlockReal(real_bbb, pos_x, pos_y);
	}
	
	public void AddDefinedBlockReal(RealDefinedBlock real_bb, final float pos_x, final float pos_y)
	{
		// The stored positions are what a save writes and what a load passes back in.
		real_bb.xposition = pos_x;
		real_bb.yposition = pos_y;
		// Appending first lets the next call find the block at the last index.
		this._block_eintraege.add(real_bb);
		this.AddDefinedBlockReal(real_bb, pos_x, pos_y, this._block_eintraege.size() - 1);
	}
	
	public void AddDefinedBlockReal(RealDefinedBlock real_b, final float pos_x, final float pos_y, final int index)
	{
		final AlarmDefinieren definieren = this;
		final RealDefinedBlock real_b_fin = real_b;
		// These captured values outlive this call and are used later by the delete and move
		// listeners; the entry at index must be real_b itself for the listeners to act on the
		// right block.
		final RealDefinedBlock zuLoeschen = this._block_eintraege.get(index);
		final DefinedBlockZeichnung bearbeiten = this._block_eintraege.get(index).zeich;
		this._block_eintraege.get(index).zeich.imgVBlock.setId(index);
		this._block_eintraege.get(index).zeich.theAlarmBlockView.
							setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		
		final int alleEingaenges = bearbeiten.imgVEingang.size();
		final int alleAusgaenges = bearbeiten.imgVAusgang.size();
		// Surface y position on screen when the block is added; every input's long-click listener
		// receives it as the vertical offset for the provisional line.
		final int[] winLoc = new int[2];
		this._zeichnungs_ebene.getLocationOnScreen(winLoc);
		
		int g;
		// Inputs get IDs first, then outputs, from the one shared counter. Example: right after a
		// reset, a block with two inputs and one output gets 12000 and 12001 for its inputs and
		// 12002 for its output.
		for(g=0; g<alleEingaenges; g++)
		{
			bearbeiten.imgVEingang.get(g).setId(this.superAnz++ + START_ID_ZAEHLER);
			// The touch listener only darkens the connector; the long-click listener starts a
			// connection drag from it.
			bearbeiten.imgVEingang.get(g).setOnTouchListener(this.IO_Touch_Listener());
			bearbeiten.imgVEingang.get(g).setOnLongClickListener(
					this.EingangLongKlickListener("Eingang" + Integer.toString(g), winLoc[1]));
		}
		
		// Outputs receive IDs but no listeners, so a connection is always dragged from an input
		// and dropped onto an output.
		for(g=0; g<alleAusgaenges; g++)
		{
			bearbeiten.imgVAusgang.get(g).setId(this.superAnz++ + START_ID_ZAEHLER);
		}
		
		// Opens this block's editor page; kinds with no page get a null listener from
		// EditButtonOnClickListener.
		this._block_eintraege.get(index).zeich.editButton.setOnClickListener(this.EditButtonOnClickListener(real_b));
		// Deleting a block removes every line that touches any of its inputs or outputs, from
		// verbindungs_linien, inputConnections and the surface. After that the block view itself goes.
		this._block_eintraege.get(index).zeich.imgBDeleteBlock.setOnLongClickListener( new View.OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View v)
			{
				AlarmDefinieren.this.Vibrate();
				// Whenever a line is removed the index steps back and zaehl is refreshed, because
				// LoescheLinie shrinks verbindungs_linien and the next line moves into the freed
				// slot.
				int zaehl = definieren.verbindungs_linien.size();
				int eingAnz = bearbeiten.imgVEingang.size();
				int ausgAnz = bearbeiten.imgVAusgang.size();
				int g, i, i1, ID, id3;
				for(g=0; g<eingAnz; g++)
				{
					ID = bearbeiten.imgVEingang.get(g).getId();
					for(i = 0; i < zaehl; i++)
					{
						if(definieren.verbindungs_linien.get(i).ID1 == ID ||
								definieren.verbindungs_linien.get(i).ID2 == ID)
						{
							id3 = definieren.verbindungs_linien.get(i).imgV.getId();
							// LoescheLinie removes the line, its view and its saved pair, so saving
							// keeps no connection to the deleted block.
							definieren.LoescheLinie(id3);
							i--;
							zaehl = definieren.verbindungs_linien.size();
						}
					}
				}
				
				// Same search for the outputs; zaehl carries over the size left by the input pass.
				for(g=0; g<ausgAnz; g++)
				{
					ID = bearbeiten.imgVAusgang.get(g).getId();
					for(i1 = 0; i1 < zaehl; i1++)
					{
						if(definieren.verbindungs_linien.get(i1).ID1 == ID ||
								definieren.verbindungs_linien.get(i1).ID2 == ID)
						{
							id3 = definieren.verbindungs_linien.get(i1).imgV.getId();
							definieren.LoescheLinie(id3);
							i1--;
							zaehl = definieren.verbindungs_linien.size();
						}
					}
				}
				// Removed by reference, so the list position of other blocks shifts down by one.
				definieren._block_eintraege.remove(zuLoeschen);
				definieren._zeichnungs_ebene.removeView(bearbeiten.theAlarmBlockView);
				definieren.OrdneZeichnungen();
				
				return false;
			}
		});
		
		/* ########################################## MOOOOVE ########################################## */
		this._block_eintraege.get(index).zeich.theAlarmBlockView.getChildAt(1).setOnLongClickListener(new View.OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View view) 
			{
				// Scrolling and layout animation are switched off for the drag, so the block
				// follows the finger without the surface scrolling or animating under it.
				AlarmDefinieren.this.SetScrolling(false);
				AlarmDefinieren.this.ZeichnungAnimation(false);
				AlarmDefinieren.this.Vibrate();
				
				final LinearLayout blockView = bearbeiten.theAlarmBlockView;
				final View pressed = view;
				
				// The touch listener is installed only after the long press and removed again on
				// ACTION_UP, so a short touch on the block never moves it.
				view.setOnTouchListener(new View.OnTouchListener() 
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						float x;
						float y;
						
						// The block's centre is placed under the finger: half of 175 by 48 units,
						// scaled by density and zoom. Example: rawX 500, surface at x 20,
						// scale_win 2 and scale_before 1 give 500 - 20 - 175 = 305.
						final int[] winLocs = new int[2];
						AlarmDefinieren.this._zeichnungs_ebene.getLocationInWindow(winLocs);
						
						// Block wird an seiner Mitte gegriffen
						x = event.getRawX() - winLocs[0] - AlarmDefinieren.this.scale_win * AlarmDefinieren.this.scale_before * 
							175.0f / 2.0f;
						y = event.getRawY() - winLocs[1] - AlarmDefinieren.this.scale_win * AlarmDefinieren.this.scale_before * 
								48.0f / 2.0f;
						
						switch (event.getAction()) 
				        {
				        	case MotionEvent.ACTION_UP:
				    	        AlarmDefinieren.this.SetScrolling(true);
				        		AlarmDefinieren.this.ZeichnungAnimation(true);
				        		v.setBackgroundColor(Color.TRANSPARENT);
				        		AlarmDefinieren.this.OrdneZeichnungen();
				        		// Dropping the listener ends the drag; another long press is
				        		// needed to move the block again.
				        		pressed.setOnTouchListener(null);
				        		return true;
				        		
				            case MotionEvent.ACTION_MOVE:
				            	v.setBackgroundColor(Color.DKGRAY);
				            	// Kept on the block so a later save stores where it was dropped.
				            	real_b_fin.xposition = x;
								real_b_fin.yposition = y;
								
								blockView.setX(x);
								blockView.setY(y);
								
								int g;
								// Lines at each connector are removed and drawn again from the
								// block's new position.
								for(g=0; g<alleEingaenges; g++)
								{
									final int id =  bearbeiten.imgVEingang.get(g).getId();
									AlarmDefinieren.this.ZeichneLinienNeu(id);
								}
								
								for(g=0; g<alleAusgaenges; g++)
								{
									final int id =  bearbeiten.imgVAusgang.get(g).getId();
									AlarmDefinieren.this.ZeichneLinienNeu(id);
								}
								// Grows the surface when the block is dragged past its edge.
								AlarmDefinieren.this.RegulateScreen();
					        	break;
				        }
						return false;
					}
				});
				return false;
			}
		});    
		/* ############################################################################################# */
		
		this._zeichnungs_ebene.addView(this._block_eintraege.get(index).zeich.theAlarmBlockView);
		// The block view goes onto the surface at its stored position.
		this._block_eintraege.get(index).zeich.theAlarmBlockView.setX(pos_x);
		this._block_eintraege.get(index).zeich.theAlarmBlockView.setY(pos_y);
		this.OrdneZeichnungen();
		// Scrolling and animation end up enabled whatever state an earlier drag left them in.
		this.SetScrolling(true);
		this.ZeichnungAnimation(true);
	}
	
	public View.OnClickListener EditButtonOnClickListener(RealDefinedBlock rdb)
	{
		View.OnClickListener antw = null;
		
		// Picks the editor page layout by block kind and subkind. Alarm blocks, and sensor
		// subkinds not listed, keep antw null, so their edit button gets no click action.
		switch(rdb.block.getKind())
		{
			case Sensor:
				switch((DefinedBloecke.SENSOR_BLOCK)rdb.block.getSubKind())
				{
					case php_mysql:
						antw = this.GetShowPopupPageListener(R.layout.alarm_definieren_sensor_block_php_link, rdb);
						
						break;
					case bluetooth:
						antw = this.GetShowPopupPageListener(R.layout.alarm_definieren_sensor_block_bluetooth, rdb);
						break;
				}
				break;
			case Alarm:
				switch((DefinedBloecke.ALARM_BLOCK)rdb.block.getSubKind())
				{
					
				}
				break;
			case Signal:
				switch((DefinedBloecke.SIGNAL_BLOCK)rdb.block.getSubKind())
				{
					case send_sms:
						antw = this.GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_send_sms, rdb);
						break;
					case send_mms:
						antw = this.GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_send_mms, rdb);
						break;
					case phone_call:
						antw = this.GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_phone_call, rdb);
						break;
					case link_call:
						antw = this.GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_link_call, rdb);
						break;
					case ring_tone:
						antw = this.GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_ring_tone, rdb);
						break;
					case vibration:
						antw = this.GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_vibration, rdb);
						break;
					case call_and_show_video_stream:
						antw = this.GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_vid_stream, rdb);
						break;
					case call_and_show_audio_stream:
						antw = this.GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_audio_stream, rdb);
						break;
					case change_color:
						antw = this.GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_change_color, rdb);
						break;
					case blink:
						antw = this.GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_blink, rdb);
						break;
					case start_app:
						antw = this.GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_start_app, rdb);
						break;
					case send_email:
						antw = this.GetShowPopupPageListener(R.layout.alarm_definieren_signal_block_send_email, rdb);
						break;
				}
				break;
		}
		
		
		return antw;
	}
	
	public void getData(RealDefinedBlock rdb, Object instance)
	{
		// Each page's data are kept for its block. Editors without a completeness check (Bluetooth,
		// MMS, start app) leave alert false, and the toast appears after the data are taken over.
		boolean alert = false;
		
		switch(rdb.block.getKind())
		{
			case Sensor:
				switch((DefinedBloecke.SENSOR_BLOCK)rdb.block.getSubKind())
				{
					case php_mysql:
						// put replaces any earlier list for the same block, so the last confirmed
						// dialog wins.
						this._block_data.put(rdb, ((EditSensorBlockPhpLink)instance).DatenUebernehmen());
						alert = ((EditSensorBlockPhpLink)instance).informationComplete();
						break;
					case bluetooth:
						this._block_data.put(rdb, ((EditSensorBlockBlueTooth)instance).DatenUebernehmen());
						break;
				}
				break;
			case Alarm:
				switch((DefinedBloecke.ALARM_BLOCK)rdb.block.getSubKind())
				{
					
				}
				break;
			case Signal:
				switch((DefinedBloecke.SIGNAL_BLOCK)rdb.block.getSubKind())
				{
					case send_sms:
						this._block_data.put(rdb, ((EditSignalBlockSendSMS)instance).DatenUebernehmen());
						alert = ((EditSignalBlockSendSMS)instance).informationComplete();
						break;
					case send_mms:
						this._block_data.put(rdb, ((EditSignalBlockSendMMS)instance).DatenUebernehmen());
						break;
					case phone_call:
						this._block_data.put(rdb, ((EditSignalBlockPhoneCall)instance).DatenUebernehmen());
						alert = ((EditSignalBlockPhoneCall)instance).informationComplete();
						break;
					case link_call:
						this._block_data.put(rdb, ((EditSignalBlockLinkCall)instance).DatenUebernehmen());
						alert = ((EditSignalBlockLinkCall)instance).informationComplete();
						break;
					case ring_tone:
						this._block_data.put(rdb, ((EditSignalBlockRingTone)instance).DatenUebernehmen());
						alert = ((EditSignalBlockRingTone)instance).informationComplete();
						break;
					case vibration:
						this._block_data.put(rdb, ((EditSignalBlockVibrate)instance).DatenUebernehmen());
						alert = ((EditSignalBlockVibrate)instance).informationComplete();
						break;
					case call_and_show_video_stream:
						this._block_data.put(rdb, ((EditSignalBlockPlayVideoStream)instance).DatenUebernehmen());
						alert = ((EditSignalBlockPlayVideoStream)instance).informationComplete();
						break;
					case call_and_show_audio_stream:
						this._block_data.put(rdb, ((EditSignalBlockPlayAudioStream)instance).DatenUebernehmen());
						alert = ((EditSignalBlockPlayAudioStream)instance).informationComplete();
						break;
					case change_color:
						this._block_data.put(rdb, ((EditSignalBlockChangeColor)instance).DatenUebernehmen());
						alert = ((EditSignalBlockChangeColor)instance).informationComplete();
						break;
					case blink:
						this._block_data.put(rdb, ((EditSignalBlockBlink)instance).DatenUebernehmen());
						alert = ((EditSignalBlockBlink)instance).informationComplete();
						break;
					case start_app:
						this._block_data.put(rdb, ((EditSignalBlockStartAnotherApp)instance).DatenUebernehmen());
						break;
					case send_email:
						this._block_data.put(rdb, ((EditSignalBlockSendEmail)instance).DatenUebernehmen());
						alert = ((EditSignalBlockSendEmail)instance).informationComplete();
						break;
				}
				break;
		}
		
		if(alert == false)
		{
			Toast.makeText(this, "Incomplete data", Toast.LENGTH_LONG).show();
		}
	}
	
	public Object getInstance(RealDefinedBlock rd_bl, View pageViews)
	{
		// Kinds without an editor leave o as a plain Object.
		Object o = new Object();
		
		switch(rd_bl.block.getKind())
		{
			case Alarm:
				switch((DefinedBloecke.ALARM_BLOCK)rd_bl.block.getSubKind())
				{
					
				}
				break;
			case Sensor:
				switch((DefinedBloecke.SENSOR_BLOCK)rd_bl.block.getSubKind())
				{
					case php_mysql:
						o = new EditSensorBlockPhpLink(this, pageViews);
						// a chosen defined sensor (1 custom flag, 3 its position) is chosen again
						if (this._block_data.get(rd_bl) != null && !((Boolean) this._block_data.get(rd_bl).get(1)))
							((EditSensorBlockPhpLink) o).setSelection(((Integer) this._block_data.get(rd_bl).get(3)).intValue());
						break;
					case bluetooth:
						o = new EditSensorBlockBlueTooth(this, pageViews);
						break;
				}
				break;
			case Signal:
				switch((DefinedBloecke.SIGNAL_BLOCK)rd_bl.block.getSubKind())
				{
					case send_sms:
						o = new EditSignalBlockSendSMS(this, pageViews);
						break;
					case send_mms:
						o = new EditSignalBlockSendMMS(this, pageViews);
						break;
					case phone_call:
						o = new EditSignalBlockPhoneCall(this, pageViews);
						break;
					case link_call:
						o = new EditSignalBlockLinkCall(this, pageViews);
						// the variables as AlarmDefinierenSimple restores them (6 count, 8 list)
						if (this._block_data.get(rd_bl) != null && ((Integer) this._block_data.get(rd_bl).get(6)).intValue() > 0)
							((EditSignalBlockLinkCall) o).setVarsArray((ArrayList) this._block_data.get(rd_bl).get(8));
						break;
					case ring_tone:
						o = new EditSignalBlockRingTone(this, pageViews);
						break;
					case vibration:
						o = new EditSignalBlockVibrate(this, pageViews);
						break;
					case call_and_show_video_stream:
						o = new EditSignalBlockPlayVideoStream(this, pageViews);
						break;
					case call_and_show_audio_stream:
						o = new EditSignalBlockPlayAudioStream(this, pageViews);
						break;
					case change_color:
						o = new EditSignalBlockChangeColor(this, pageViews);
						break;
					case blink:
						o = new EditSignalBlockBlink(this, pageViews);
						break;
					case start_app:
						o = new EditSignalBlockStartAnotherApp(this, pageViews);
						break;
					case send_email:
						o = new EditSignalBlockSendEmail(this, pageViews);
						break;
				}
				break;
		}
		// Remembered so onActivityResult can reach the editor that started another activity.
		this.global_builder = o;
		
		return o;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 rebuilds the sensor list in the last editor created, which must then be
		// an EditSensorBlockPhpLink for the cast to succeed.
		if (requestCode == 1)
		{
			Log.w("AlarmDefinieren", "onActivityResult >>> Requestcode Sensor ");
			((EditSensorBlockPhpLink)this.global_builder).SensorenListeErstellen();			
		}
	}
	
	public View.OnClickListener GetShowPopupPageListener(final int page_id, final RealDefinedBlock rd_b)
	{
		final AlarmDefinieren definieren = this;
		
		return new View.OnClickListener() 
		{
			// Anmerkung: v ist ein Button => onClick(Button x)
			public void onClick(View view) 
			{
				// A new dialog and page are built on every click, so input in a cancelled dialog
				// is not kept; only OK stores data through getData.
				AlertDialog.Builder builder = new AlertDialog.Builder((Activity)definieren);
				
				builder.setCancelable(true);
				
				LayoutInflater factorys = LayoutInflater.from((Activity)definieren);
				
				View textEntryViews = factorys.inflate(page_id, null);
				
				builder.setIcon(android.R.drawable.ic_menu_save);
		    	builder.setView(textEntryViews);
		    	builder.setCancelable(true);
		    	builder.setIcon(android.R.drawable.ic_menu_view);
		    	builder.create();
		    	
		    	// The editor is built on the page first, then the block's saved list is written
		    	// into the same page; the list is null for a block whose dialog was never
		    	// confirmed, and it is passed in all three category slots.
		    	final Object _the_instance = definieren.getInstance(rd_b, textEntryViews);
		    	ArrayList<?> data = definieren._block_data.get(rd_b);
		    	AlarmDefinierenSimple.TrageContentEin(textEntryViews, page_id, data, data, data);
		    			 
		    	builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		    	{
        			public void onClick(DialogInterface dialog, int whichButton) 
        			{
        				// Reads the editor's fields into _block_data for this block and warns when
        				// the editor reports them incomplete.
        				definieren.getData(rd_b, _the_instance);
        			}
        		});
		    	
		    	builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		    	{
        			public void onClick(DialogInterface dialog, int whichButton) 
        			{
        				// Cancel leaves _block_data unchanged.
        				dialog.dismiss();
        			}
        		});
				
				builder.show();
			}
		};
	}
	
	public View.OnLongClickListener EingangLongKlickListener(final String ConnName, final float winPos)
	{
		final String cName = ConnName;
		final float WinPos = winPos;
		View.OnLongClickListener rueck = new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				AlarmDefinieren.this.SetScrolling(false);
				AlarmDefinieren.this.ZeichnungAnimation(false);
				AlarmDefinieren.this.Vibrate();
				// Remembered so the release handler can tell an input drag from any other.
				AlarmDefinieren.this.current_io = cName;
				AlarmDefinieren.this.BestimmeMoeglicheVerbindungen(v.getId());

				final View nullam = v;
				final int[] location = new int[2];
				final int[] pos_s = new int[2];
				// Replaces the highlight-only listener for the length of this drag; ACTION_UP
				// restores it.
				v.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch(event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
									AlarmDefinieren.this.SetScrolling(false);
									v.setBackgroundColor(Color.DKGRAY);
									break;
							case MotionEvent.ACTION_MOVE:
									AlarmDefinieren.this.SetScrolling(false);
									// Turns the input's window position into surface content
									// coordinates by adding the scroll offsets; x also subtracts
									// the surface's window x, while y is offset later by WinPos
									// inside GetRealY.
									v.getLocationInWindow(location);
									
									final int[] z_pos = new int[2];
									AlarmDefinieren.this._zeichnungs_ebene.getLocationInWindow(z_pos);
			                    
									location[0] = (int)(float)(location[0]);
									location[0] += (int)(float)AlarmDefinieren.this._zeichnungs_scroll_h.getScrollX();
									location[0] += (int)(float)-z_pos[0];
									
									location[1] = (int)(float)location[1];
									location[1] += (int)(float)AlarmDefinieren.this._zeichnungs_scroll_v.getScrollY();
									
									// event.getX and getY are relative to the input view, so they
									// are the finger's offset from the input and set the
									// provisional line's extent; the start moves down 20 and the
									// extent shrinks by 20, keeping the far end under the finger.
									AlarmDefinieren.this.ZeichnePfad(location[0], location[1] + 20.0f, event.getX(), event.getY() - 20.0f, WinPos);
									// Last screen position of the input, used for the hit test on
									// release; it stays (0, 0) if the finger never moved.
									v.getLocationOnScreen(pos_s);
									break;
							case MotionEvent.ACTION_UP:
									AlarmDefinieren.this.SetScrolling(true);
									AlarmDefinieren.this.ZeichnungAnimation(true);
									// The input's own ID becomes the first entry of the pair.
									AlarmDefinieren.this.ZuVerbindenInt = v.getId();
									// On a hit ZuVerbindenExt holds the output's ID, and the pair
									// is recorded and drawn.
									if(AlarmDefinieren.this.PruefeObVerbindung(AlarmDefinieren.this.current_io, AlarmDefinieren.this.ZuVerbindenInt, pos_s, event, WinPos))
									{
										AlarmDefinieren.this.SetVerbindung(AlarmDefinieren.this.ZuVerbindenInt, AlarmDefinieren.this.ZuVerbindenExt);
									}
									// The provisional line is removed on every release, hit or
									// miss.
									AlarmDefinieren.this.LoescheProvisLine(5000001);
									v.setBackgroundColor(Color.TRANSPARENT);
									nullam.setOnTouchListener(AlarmDefinieren.this.IO_Touch_Listener());
									AlarmDefinieren.this.OrdneZeichnungen();
									AlarmDefinieren.this.RegulateScreen();
									return true;
						}
						// Returning false for down and move leaves the events to the view's own
						// handling.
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
	
	public View.OnTouchListener IO_Touch_Listener()
	{
		View.OnTouchListener rueck = new View.OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Only colours the connector; returning false lets the view's long-click detection
				// still receive the events.
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(Color.DKGRAY);
							break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
							v.setBackgroundColor(Color.TRANSPARENT);
							break;
					case MotionEvent.ACTION_MOVE:
							v.setBackgroundColor(Color.DKGRAY);
							break;
				}
				
				return false;
			}
			
		};
			
		return rueck;
	}
	
	public void ZeichneLinienNeu(int ID)
	{
		// Lines touching ID are removed with their views and their endpoint pairs collected, then
		// drawn again at the current positions through the list overload, so inputConnections
		// keeps its entries and the redrawn lines get new IDs.
		int zaehl = this.verbindungs_linien.size();
		int id1, id2, id3, i1, j, viewcnt;
		ArrayList<int[]> merke = new ArrayList<int[]>(); 
		for(i1 = 0; i1<zaehl; i1++)
		{
			if(this.verbindungs_linien.get(i1).ID1 == ID ||
					this.verbindungs_linien.get(i1).ID2 == ID)
			{
				id1 = this.verbindungs_linien.get(i1).ID1;
				id2 = this.verbindungs_linien.get(i1).ID2;
				id3 = this.verbindungs_linien.get(i1).imgV.getId();
				this.verbindungs_linien.remove(i1);
				i1--;
				zaehl = this.verbindungs_linien.size();
				viewcnt = this._zeichnungs_ebene.getChildCount();
				for(j=0; j<viewcnt; j++)
				{
					if(this._zeichnungs_ebene.getChildAt(j).getId() == id3)
					{
						// A pair is only kept for redrawing when its line view was found on the
						// surface.
						int[] zusatz = {id1, id2};
						merke.add(zusatz);
						this._zeichnungs_ebene.removeViewAt(j);
						break;
					}
				}
			}
		}
		this.SetVerbindung(merke);
		this.OrdneZeichnungen();
	}
	
	public String DoubleString(double value, int digits)
	{
		// Truncates toward zero instead of rounding: 3.14159 with 2 digits gives 314, then 3.14;
		// -1.239 gives -1.23.
		double rueck = (int)(Math.pow(10, digits) * value);
    	rueck /= (double)(Math.pow(10, digits));
		
		return Double.toString(rueck);
	}	
	
	public void SetScrolling(boolean doScroll)
	{
		this._zeichnungs_scroll_v.setScrollingEnabled(doScroll);
		this._zeichnungs_scroll_h.setScrollingEnabled(doScroll);
	}
	
	public void SetZooming()
	{
		this._zeichnungs_ebene.setOnTouchListener( new View.OnTouchListener() {

		    public boolean onTouch(View view, MotionEvent event) {
		       // Masking with ACTION_MASK lets the pointer up and down cases match whatever
		       // pointer index the event carries.
		       switch (event.getAction() & MotionEvent.ACTION_MASK) {
		       case MotionEvent.ACTION_DOWN:
		           AlarmDefinieren.this.mode = AlarmDefinieren.DRAG;
		           break;
		       case MotionEvent.ACTION_UP:
		            AlarmDefinieren.this.mode = AlarmDefinieren.NONE;
		            AlarmDefinieren.this.SetScrolling(true);
		            AlarmDefinieren.this.RegulateScreen();
		            // The finished gesture's scale becomes the base for the block drag offset.
		            AlarmDefinieren.this.scale_before = AlarmDefinieren.this.scale_now;
		            break;
		       case MotionEvent.ACTION_POINTER_UP:
		            AlarmDefinieren.this.mode = AlarmDefinieren.NONE;
		            break;
		       case MotionEvent.ACTION_POINTER_DOWN:
		            AlarmDefinieren.this.savedMatrix.set(AlarmDefinieren.this.matrix);
		            AlarmDefinieren.this.start.set(event.getX(), event.getY());
		            AlarmDefinieren.this.oldDist = AlarmDefinieren.this.spacing(event);
		            // Fingers 10 pixels apart or closer do not start a zoom.
		            if (AlarmDefinieren.this.oldDist > 10f) {
		                AlarmDefinieren.this.savedMatrix.set(AlarmDefinieren.this.matrix);
		                AlarmDefinieren.this.midPoint(AlarmDefinieren.this.mid, event);
		                AlarmDefinieren.this.mode = AlarmDefinieren.ZOOM;
		                AlarmDefinieren.this.SetScrolling(false);
		            }
		            break;
		       case MotionEvent.ACTION_MOVE:
		       		if (AlarmDefinieren.this.mode == AlarmDefinieren.DRAG) 
		       		{
					} 
					else if (AlarmDefinieren.this.mode == AlarmDefinieren.ZOOM) 
		            {
						// The surface scales itself and returns the new factor.
						AlarmDefinieren.this.scale_now = AlarmDefinieren.this._zeichnungs_ebene.Skalieren(event);
		            }
		       }
		       // Consumes every event, so the surface keeps receiving the whole gesture.
		       return true;
		    }
		    
		});
	}
	
	public void RegulateScreen()
	{
		// Starts from the minimum size; each child reaching further out raises the target.
		float highest_width = AlarmDefinieren.MIN_WIDTH;
		float highest_height = AlarmDefinieren.MIN_HEIGHT;
		
		int anz = this._zeichnungs_ebene.getChildCount();
		int i;
		
		float xwidth, xheight;
		float[] position = new float[2];
		
		ViewGroup.LayoutParams params = this._zeichnungs_ebene.getLayoutParams();
		
		for(i=0; i<anz; i++)
		{
			position[0] = this._zeichnungs_ebene.getChildAt(i).getX();
			position[1] = this._zeichnungs_ebene.getChildAt(i).getY();
			
			xwidth = this._zeichnungs_ebene.getChildAt(i).getWidth();
			xheight = this._zeichnungs_ebene.getChildAt(i).getHeight();
			
			// Example: MIN_WIDTH 1080 and a block at x 1000 with width 350 give 1350, so the
			// surface becomes 1350 pixels wide.
			if((position[0] + xwidth) > AlarmDefinieren.MIN_WIDTH ||
					(position[1] + xheight) > AlarmDefinieren.MIN_HEIGHT)
			{
				if((position[0] + xwidth) > highest_width)
				{
					highest_width = position[0] + xwidth;
					
					params.width = (int)highest_width;
					this._zeichnungs_ebene.setLayoutParams(params);
					
					// Scrolling is switched on around scrollTo and off afterwards, so the method
					// leaves scrolling disabled whenever it grew the surface.
					this.SetScrolling(true);
					this._zeichnungs_scroll_h.scrollTo(
							this._zeichnungs_scroll_h.getMaxScrollAmount(), 0);
					this.SetScrolling(false);
				}
				
				if((position[1] + xheight) > highest_height)
				{
					highest_height = position[1] + xheight;
					
					params.height = (int)highest_height;
					this._zeichnungs_ebene.setLayoutParams(params);
					
					this.SetScrolling(true);
					this._zeichnungs_scroll_v.scrollTo(0, 
							this._zeichnungs_scroll_v.getMaxScrollAmount());
					this.SetScrolling(false);
				}
			}
		}
		this._zeichnungs_ebene.invalidate();
		// Every call counts as a change and enables Save; a completed load disables it again.
		this._save.setEnabled(true);
	}
	
	 private double spacing(MotionEvent event) 
	 {
	        // Distance between the first two pointers: points (0, 0) and (30, 40) give 50.
	        double x = event.getX(0) - event.getX(1);
	        double y = event.getY(0) - event.getY(1);
	        return Math.sqrt(x * x + y * y);
	 }
	 
	 private void midPoint(PointF point, MotionEvent event) 
	 {
	        // Midpoint of the first two pointers, the average of their coordinates.
	        float x = event.getX(0) + event.getX(1);
	        float y = event.getY(0) + event.getY(1);
	        point.set(x / 2, y / 2);
	 }

	
	public void ZeichnungAnimation(boolean animate)
	{
		if(animate)
		{
			this._laytr = new LayoutTransition();
			this._laytr.setAnimateParentHierarchy(true);
		}
		else
		{
			this._laytr = new LayoutTransition();
			// Duration 0 makes views that are added, removed or moved during a drag change at
			// once.
			this._laytr.setDuration(0);
			this._laytr.setAnimateParentHierarchy(false);
		}
		// Setting null first detaches the old transition before the new one is attached.
		this._zeichnungs_ebene.setLayoutTransition(null);
		this._zeichnungs_ebene.setLayoutTransition(this._laytr);
	}
	
	/*###### ####### ####### ####### ####### ####### ####### ####### ####### ####### ####### ####### */
	/*############                  ---->     TASKS + FUNKTIONEN                   <----      ###### */
	/*###### ####### ####### ####### ####### ####### ####### ####### ####### ####### ####### ####### */
	public void LoadCategory()
	{
		// The list view is refreshed whichever category was loaded.
		switch(this._selected_category)
		{
			case Sensor:
				this.LadeSensorBloecke();
				break;
			case Alarm:
				this.LadeAlarmBloecke();
				break;
			case Signal:
				this.LadeSignalBloecke();
				break;
		}
		this.UpdateListView();
	}
	
	public void LadeAlarmBloecke()
	{
		this.LoescheImageViews();
		// One entry per enum constant, in declaration order.
		ArrayList<DefinedBlock> my_blocks = new ArrayList<DefinedBlock>();
		DefinedBlock my_bl;
		for(DefinedBloecke.ALARM_BLOCK blocks : DefinedBloecke.ALARM_BLOCK.values())
		{
			my_bl = this._basic_blocks.getBlock(blocks);
			my_blocks.add(my_bl);
		}
		this._zeilen = my_blocks;
	}
	
	public void LadeSensorBloecke()
	{
		this.LoescheImageViews();
		ArrayList<DefinedBlock> my_blocks = new ArrayList<DefinedBlock>();
		DefinedBlock my_bl;
		for(DefinedBloecke.SENSOR_BLOCK blocks : DefinedBloecke.SENSOR_BLOCK.values())
		{
			my_bl = this._basic_blocks.getBlock(blocks);
			my_blocks.add(my_bl);
		}
		this._zeilen = my_blocks;
	}
	
	public void LadeSignalBloecke()
	{
		this.LoescheImageViews();
		ArrayList<DefinedBlock> my_blocks = new ArrayList<DefinedBlock>();
		DefinedBlock my_bl;
		for(DefinedBloecke.SIGNAL_BLOCK blocks : DefinedBloecke.SIGNAL_BLOCK.values())
		{
			my_bl = this._basic_blocks.getBlock(blocks);
			my_blocks.add(my_bl);
		}
		this._zeilen = my_blocks;
	}
	 	
	public void SetVerbindung(int zvi, int zve)
	{
		// The first entry is the input, the second the output, as EingangLongKlickListener passes
		// them.
		int[] eingabe = {zvi, zve};
		this.inputConnections.add(eingabe);
		this.ZeichneVerbindung(zvi, zve);
	}
	
	/**
	 * Draws the lines of pairs that are already recorded (a loaded file, or lines being redrawn),
	 * so they are not appended to inputConnections again.
	 */
	public void SetVerbindung(ArrayList<int[]> list)
	{
		int anz = list.size();
		int f;
		for(f=0; f<anz; f++)
		{
			this.ZeichneVerbindung(list.get(f)[0], list.get(f)[1]);
		}
	}	
	
	public void ZeichneVerbindung(final int zvi, final int zve)
	{
		int z, v, cnt = this._block_eintraege.size();
		int i_cnt, o_cnt;
		// Fresh views at position 0 serve as endpoints when an ID is not found on any block.
		LinearLayout AnfangBlock = new LinearLayout(this);
		LinearLayout EndBlock = new LinearLayout(this);
		ImageView Anfang = new ImageView(this);
		ImageView Ende = new ImageView(this);
		int[] anfLoc = new int[2];
		int[] endLoc = new int[2];
		int[] anfBlockLoc = new int[2];
		int[] endBlockLoc = new int[2];
		
		// Searches the inputs and outputs of all blocks for both IDs; break only leaves the inner
		// loop.
		for(z=0; z<cnt; z++)
		{
			i_cnt = this._block_eintraege.get(z).zeich.imgVEingang.size();
			o_cnt = this._block_eintraege.get(z).zeich.imgVAusgang.size();
			
			for(v=0; v<i_cnt; v++)
			{
				if(this._block_eintraege.get(z).zeich.imgVEingang.get(v).getId() == zvi)
				{
					Anfang = this._block_eintraege.get(z).zeich.imgVEingang.get(v);
					AnfangBlock = this._block_eintraege.get(z).zeich.theAlarmBlockView;
					break;
				}
				else if(this._block_eintraege.get(z).zeich.imgVEingang.get(v).getId() == zve)
				{
					Ende = this._block_eintraege.get(z).zeich.imgVEingang.get(v);
					EndBlock = this._block_eintraege.get(z).zeich.theAlarmBlockView;
					break;
				}
			}
			for(v=0; v<o_cnt; v++)
			{
				if(this._block_eintraege.get(z).zeich.imgVAusgang.get(v).getId() == zvi)
				{
					Anfang = this._block_eintraege.get(z).zeich.imgVAusgang.get(v);
					AnfangBlock = this._block_eintraege.get(z).zeich.theAlarmBlockView;
					break;
				}
				else if(this._block_eintraege.get(z).zeich.imgVAusgang.get(v).getId() == zve)
				{
					Ende = this._block_eintraege.get(z).zeich.imgVAusgang.get(v);
					EndBlock = this._block_eintraege.get(z).zeich.theAlarmBlockView;
					break;
				}
			}
		}

		int[] wPos = new int[2];
		this._zeichnungs_ebene.getLocationOnScreen(wPos);
		anfBlockLoc[0] = (int)AnfangBlock.getX();
		anfBlockLoc[1] = (int)AnfangBlock.getY();
		endBlockLoc[0] = (int)EndBlock.getX();
		endBlockLoc[1] = (int)EndBlock.getY();
		// Connector position is its offset in the block plus the block's position on the surface
		// plus the surface's screen position.
		anfLoc[0] = (int)Anfang.getX() + anfBlockLoc[0] + wPos[0];
		anfLoc[1] = (int)Anfang.getY() + anfBlockLoc[1] + wPos[1];
		endLoc[0] = (int)Ende.getX() + endBlockLoc[0] + wPos[0];
		endLoc[1] = (int)Ende.getY() + endBlockLoc[1] + wPos[1];
		
		// Bitmap width is the horizontal distance plus 24 (40 - 16) and its height the vertical
		// distance; either may be negative.
		PfadZeichnung _path = new PfadZeichnung(0.0f, 0.0f, endLoc[0] - anfLoc[0] + 40 - 16, endLoc[1] - anfLoc[1]);
		_path.imgV = new ImageView(this);
		_path.imgV.setImageBitmap(_path.bmp);
		_path.imgV.setId(LINES_ID_ZAEHLER + this.lineIDzaehler++);
		_path.ID1 = zvi;
		_path.ID2 = zve;
		
		// Example: start x 100 and end x 300 give width 224, GetRealX returns 100 and the view
		// sits at 108 plus scroll; end x 50 gives width -26 and the view at 100 - 26 + 8 = 82.
		_path.imgV.setX(this.GetRealX(anfLoc[0], endLoc[0] - anfLoc[0] + 40 - 16) + 8 + 
				this._zeichnungs_scroll_h.getScrollX());
		// GetRealY subtracts the surface's screen y, then 20 and the vertical scroll are added.
		_path.imgV.setY(this.GetRealY(anfLoc[1], endLoc[1] - anfLoc[1], wPos[1]) + 20 + 
				this._zeichnungs_scroll_v.getScrollY());
		
		// A click arms the line for deletion through LoeschKlick.
		_path.imgV.setOnClickListener(this.LoeschKlick());
		this.verbindungs_linien.add(_path);
		this._zeichnungs_ebene.addView(_path.imgV);
		
		// Raises the blocks over the new line.
		this.OrdneZeichnungen();
	}
	
	private void LoeschLinieVorgang(View v, float x, float y)
	{
		Bitmap bitmaps;
		int var;
		ImageView vs = (ImageView) v;
		bitmaps = ((BitmapDrawable)vs.getDrawable()).getBitmap();
		// Only touches on a non-transparent pixel count, so the empty part of the line's bounding
		// bitmap does not delete it. A touch outside the bitmap misses.
		var = (x < 0 || y < 0 || x >= bitmaps.getWidth() || y >= bitmaps.getHeight()) ? 0 : bitmaps.getPixel((int)x, (int)y);
		
		if(Color.alpha(var) > 0)
		{
			// A hit vibrates and removes the line from the list, the surface and inputConnections.
			this.Vibrate();
			this.LoescheLinie(v.getId());
			this.OrdneZeichnungen();
		}
	}
	
	public void OrdneZeichnungen()
	{		
		View v;
		
		int h;
		int alle = this._zeichnungs_ebene.getChildCount();
		for(h=0; h<alle; h++)
		{
			// Children with an ID below LINES_ID_ZAEHLER are brought to the front, leaving lines
			// and the provisional line, whose IDs are higher, beneath.
			if(this._zeichnungs_ebene.getChildAt(h).getId() < LINES_ID_ZAEHLER)
			{
				v = this._zeichnungs_ebene.getChildAt(h);
				v.bringToFront();
			}
		}
	}
	
	public void Vibrate()
	{
		Vibrator myv = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
		myv.vibrate(VIBRATION_ENDURANCE);
	}
	
	private View.OnClickListener LoeschKlick()
	{
		View.OnClickListener rueck = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				// The first click only installs this touch listener; later touches on the line run
				// the pixel test and delete it on a hit.
				view.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						int[] points = new int[2];
						AlarmDefinieren.this._zeichnungs_ebene.getLocationOnScreen(points);
						AlarmDefinieren.this.LoeschLinieVorgang(v, event.getX(), event.getY());
						return false;
					}
				}); 
			}
		};
		
		return rueck;
	}
	
	public void LoescheLinie(int ID)
	{
		// Removes the line whose view has this ID, then its surface view, then the first matching
		// pair in inputConnections.
		int count = this.verbindungs_linien.size();
		int[] merk = new int[2];
		for(int i=0; i<count; i++)
		{
			if(this.verbindungs_linien.get(i).imgV.getId() == ID)
			{
				merk[0] = this.verbindungs_linien.get(i).ID1;
				merk[1] = this.verbindungs_linien.get(i).ID2;
				this.verbindungs_linien.remove(i);
				int w, anzi = this._zeichnungs_ebene.getChildCount();
				for(w=0; w<anzi; w++)
				{
					if(this._zeichnungs_ebene.getChildAt(w).getId() == ID)
					{
						this._zeichnungs_ebene.removeViewAt(w);
						break;
					}
				}
				
				//Start: Verbindung loeschen fuer das Datenfeld "verbindungsarray"
				int v;
				anzi = this.inputConnections.size();
				for(v=0; v<anzi; v++)
				{
					// Both IDs must match; only the first matching pair is removed.
					if(this.inputConnections.get(v)[0] == merk[0] && 
							this.inputConnections.get(v)[1] == merk[1])
					{
						this.inputConnections.remove(v);
						break;
					}
				}
				//Ende: Verbindung loeschen fuer das Datenfeld "verbindungsarray"
				count = this.verbindungs_linien.size();
			}
		}
	}
	
	public boolean ImBereich(float val1, float val2, float radius)
	{
		// Example: 100 and 130 with radius 40 give true; 100 and 150 give false.
		return Math.abs(val2 - val1) <= radius;
	}
	
	public boolean PruefeObVerbindung(String _conn_art, int _id, int[] io_pos, MotionEvent ev, float zpos)
	{	
		int block_count = this._block_eintraege.size();
		int i, io_count, h;
		int[] loc = new int[2];
		
		// Only drags that began at an input look for a target; outputs of all blocks are checked,
		// including the input's own block, and the first one in range wins.
		if(_conn_art.contains("Eingang"))
		{
			for(i=0; i<block_count; i++)
			{
				io_count = this._block_eintraege.get(i).zeich.imgVAusgang.size();
				for(h=0; h<io_count; h++)
				{
					this._block_eintraege.get(i).zeich.imgVAusgang.get(h).getLocationOnScreen(loc);
					
					float a1 = this._zeichnungs_scroll_h.getScrollX();
					float a2 = this._zeichnungs_scroll_v.getScrollY();
					
					// Scroll offsets are added to both sides of the comparison, so they cancel
					// out.
					loc[0] += (int)a1;
					loc[1] += (int)a2;
					
					// Example with scale_win 2, so radius 80: input at screen (100, 400), output
					// at (300, 420), release at (210, 15) relative to the input; 200 against 210
					// and 20 against 15 are both in range, so it connects.
					if(this.ImBereich(ev.getX() + a1, (float)loc[0] - (float)io_pos[0], 40 * this.scale_win) &&
							this.ImBereich(ev.getY() + a2, (float)loc[1] - (float)io_pos[1], 40 * this.scale_win))
					{
						this.ZuVerbindenExt = this._block_eintraege.get(i).zeich.imgVAusgang.get(h).getId();
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	public void ZeichnePfad(float x1, float y1, float x2, float y2, float EbenenPos)
	{
		// Each call replaces the previous provisional line, so at most one exists.
		this.LoescheProvisLine(5000001);
		this.provis_line = new PfadZeichnung(0.0f, 0.0f, x2, y2);
		this.provis_line.imgV = new ImageView(this);
		this.provis_line.imgV.setImageBitmap(this.provis_line.bmp);
		this.provis_line.imgV.setId(5000001);
		
		this.provis_line.imgV.setX(this.GetRealX(x1, x2));
		this.provis_line.imgV.setY(this.GetRealY(y1, y2, EbenenPos));
		this._zeichnungs_ebene.addView(this.provis_line.imgV);
	}
	
	private float GetRealX(float X1, float X2)
	{
		float rueck = X1;
		// When the line runs left or has zero width, its left edge moves by X2: X1 200 and X2 -50
		// give 150; X2 50 keeps 200.
		if(!(X2 > 0))
		{
			rueck += X2;
		}
		return rueck;
	}
	
	private float GetRealY(float Y1, float Y2, float Y3)
	{
		float rueck;
		// Example with Y1 500 and Y3 100: Y2 60 gives 400, Y2 -60 gives 340.
		if(Y2 > 0)
		{
			rueck = Y1 - Y3;

		}
		else
		{
			rueck = Y1 + Y2 - Y3;
		}
		return rueck;
	}
	
	public void LoescheProvisLine(int ID)
	{
		int f, anz = this._zeichnungs_ebene.getChildCount();
		for(f=0; f<anz; f++)
		{
			if(this._zeichnungs_ebene.getChildAt(f).getId() == ID)
			{
				this._zeichnungs_ebene.removeView(this._zeichnungs_ebene.getChildAt(f));
				break;
			}
		}
	}
	
	public void UpdateEntries()
	{
		this.ZeichneDefinedAlarmSystem();
	}
	
	private void UpdateListView()
	{
		// A null list changes nothing; an empty one clears the adapter.
		if((this._zeilen != null))
		{
			if(this._zeilen.size() > 0)
			{
				// A new adapter and listeners are set on every call.
				this._blocks_adapter = new DefinedBlockAdapter(this, R.layout.block_horizontal_listview_element, 
						new ArrayList<DefinedBlock>());
				this._blocks_adapter.addAll(this._zeilen);
				this._block_behaelter.setAdapter(this._blocks_adapter);		
				this._block_behaelter.setOnItemLongClickListener
					(new android.widget.AdapterView.OnItemLongClickListener()
				{

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) 
					{
						// A long press adds the entry's block to the surface at the origin.
						AlarmDefinieren.this.Vibrate();
						
						// Only the entries currently shown as child views are reset.
						int anzahl = AlarmDefinieren.this._block_behaelter.getChildCount();
						for(int xy=0; xy<anzahl; xy++)
						{
							((DefinedBlockAdapter.DefinedBlocksHalter)AlarmDefinieren.this._block_behaelter.getChildAt(xy).
										getTag()).Picture.setBackgroundColor(Color.TRANSPARENT);
							((DefinedBlockAdapter.DefinedBlocksHalter)AlarmDefinieren.this._block_behaelter.getChildAt(xy).
										getTag()).Picture.setColorFilter(Color.WHITE);
						}
						
						
						// The item's tag carries the DefinedBlock template.
						DefinedBlock block_to_add = ((DefinedBlockAdapter.DefinedBlocksHalter)view.getTag()).Eintrag;
						AlarmDefinieren.this.AddDefinedBlock(block_to_add);
						AlarmDefinieren.this.UpdateEntries();
						return false;
					}
					
				});
				
				this._block_behaelter.setOnItemClickListener
					(new android.widget.AdapterView.OnItemClickListener() 
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) 
					{
						int anzahl = AlarmDefinieren.this._block_behaelter.getChildCount();
						for(int xy=0; xy<anzahl; xy++)
						{
							((DefinedBlockAdapter.DefinedBlocksHalter)AlarmDefinieren.this._block_behaelter.getChildAt(xy).
										getTag()).Picture.setBackgroundColor(Color.TRANSPARENT);
							((DefinedBlockAdapter.DefinedBlocksHalter)AlarmDefinieren.this._block_behaelter.getChildAt(xy).
										getTag()).Picture.setColorFilter(Color.WHITE);				
						}
						
						((DefinedBlockAdapter.DefinedBlocksHalter)view.getTag()).Picture.setBackgroundColor(Color.DKGRAY);
						((DefinedBlockAdapter.DefinedBlocksHalter)view.getTag()).Picture.setColorFilter(Color.YELLOW);
					}
				});
			}
			else
			{
				this._block_behaelter.setAdapter(null);
			}
		}
	}
	
	/**
	 * Clears blocks, lines, connections and surface views, and restarts both ID counters.
	 */
	private void ResetteAlles()
	{
		// Fresh lists are created, so anything still holding the old lists keeps its old contents.
		this._block_eintraege = new ArrayList<RealDefinedBlock>();
		this.verbindungs_linien = new ArrayList<PfadZeichnung>();
		this.inputConnections = new ArrayList<int[]>();
		this._zeichnungs_ebene.removeAllViews();
		// Restarting superAnz makes the blocks of a loaded file receive connector IDs from
		// START_ID_ZAEHLER again, in load order.
		this.lineIDzaehler = 0;
		this.superAnz = 0;
		this._block_data = new HashMap<RealDefinedBlock, ArrayList<?>>();
	}
	
	/////-------------------DEFINIERE FUNKTIONEN FUER SAVE------------------------////////////
	private void InitializeMenu()
	{
		// Items are taken by position, assuming the menu lists new, open, save and save as in that
		// order.
		this._new = m.getItem(0);
		this._open = m.getItem(1);
		this._save = m.getItem(2);
		this._save_as = m.getItem(3);
		this._new.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		this._open.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		this._save.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		this._save_as.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		
		final AlarmDefinieren definieren = this;
		
		this._new.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() 
		{
	         @Override
	         public boolean onMenuItemClick(MenuItem item) 
	         {
	        	 // New clears the surface before its dialog opens; each action gives the
	        	 // XMLcreator dialog its own code, 1001 for new through 1004 for save as.
	        	 AlarmDefinieren.this.ResetteAlles();
	        	 XMLcreator alarmDoc = new XMLcreator((Activity)definieren);
	        	 alarmDoc.loadFileList(FILE_ROOT);
	 			 alarmDoc.onCreateDialog(definieren._block_eintraege, 1001, 
					 definieren.inputConnections, definieren._save);
	 			 return false;
	         }
	     });
		
		this._open.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() 
		{
	         @Override
	         public boolean onMenuItemClick(MenuItem item) 
	         {
	        	final XMLcreator alarmDoc = new XMLcreator((Activity)definieren);
	        	alarmDoc.loadFileList(FILE_ROOT);
      			alarmDoc.onCreateDialog(definieren._block_eintraege, 1002, 
      				definieren.inputConnections, definieren._save);
      			alarmDoc.loadFileList(FILE_ROOT);
      			// The surface is rebuilt only when the dialog closes after a file's content has
      			// been read.
      			alarmDoc.xmldia.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
 	    		{
 		            
 	    			@Override            
 	    			public void onDismiss(DialogInterface dialog){    
 	    				// A NullPointerException or XmlPullParserException ends the load without a
 	    				// message; since the reset runs before parsing, a parse failure leaves the
 	    				// surface empty.
 	    				try
 	    				{
 	    					if((alarmDoc.xmlDatei != null) && (alarmDoc.xmlDatei.content != null))
 	    					{
 	    						definieren.ResetteAlles();
 	    						AlarmDefinierenContent geladenes = new AlarmDefinierenContent();
 	    						definieren.alarmDefinedLoading = alarmDoc.LoadAlarmDefined(alarmDoc.xmlDatei.content, geladenes);
 	    						final Iterator iter = definieren.alarmDefinedLoading._bloecke.iterator();
 	    						RealDefinedBlock get_block;
 	    						while(iter.hasNext()) 
 	    						{
 	    					       get_block = (RealDefinedBlock) iter.next();
 	    					       // AddDefinedBlockReal appends each block, so size() - 1 is its
 	    					       // position in load order and picks the matching entry of
 	    					       // _inhalte.
 	    					       definieren.AddDefinedBlockReal(get_block, get_block.xposition, get_block.yposition);
 	    					       definieren._block_data.put(get_block, definieren.alarmDefinedLoading._inhalte.get(definieren._block_eintraege.size() - 1));
 	    					    }
 	    						// The loaded pairs replace the list and are drawn through the list
 	    						// overload, so they are not appended a second time.
 	    						definieren.inputConnections = definieren.alarmDefinedLoading.conns;
 	    						definieren.SetVerbindung(definieren.inputConnections);
 	    				        definieren.UpdateEntries();
 								definieren.OrdneZeichnungen();
 								definieren.RegulateScreen();
 								// RegulateScreen enabled Save, so it is disabled again because the
 								// surface now matches the file.
 								definieren._save.setEnabled(false);
 	    					}
 						} 
 	    				catch (NullPointerException npe){
 						} 
 	    				catch (XmlPullParserException e){
 						}
 					} 
 		         }
 		    	 );
	 			 return false;
	         }
	     });
		
		this._save.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() 
		{
	         @Override
	         public boolean onMenuItemClick(MenuItem item) 
	         {
	        	 XMLcreator alarmDoc = new XMLcreator((Activity)definieren);
	        	 alarmDoc.loadFileList(FILE_ROOT);
	 			 // Save and save as also pass _block_data, so the editor contents are written with
	 			 // the blocks and connections; new and open do not pass it.
	 			 alarmDoc.onCreateDialog(definieren._block_eintraege, 1003, 
					 definieren.inputConnections, definieren._save, definieren._block_data);
	 			 return false;
	         }
	     });
		
		this._save_as.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() 
		{
	         @Override
	         public boolean onMenuItemClick(MenuItem item)
	         {
	        	 XMLcreator alarmDoc = new XMLcreator((Activity)definieren);
	        	 alarmDoc.loadFileList(FILE_ROOT);
	        	 alarmDoc.onCreateDialog(definieren._block_eintraege, 1004, 
					 definieren.inputConnections, definieren._save, definieren._block_data);
	 			 return false;
	         }
	     });
	}
	
}
