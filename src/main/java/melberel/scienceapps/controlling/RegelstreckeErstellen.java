/*
 * Builds and edits a control loop diagram of eleven blocks, then loads or saves it through
 * XMLcreator. onCreate finds the views, and 200 ms later sizes the drawing layer, builds the
 * checklist and inserts the block images. Each block pulses with an alpha animation and is tinted
 * by its _ob_* flag. A nearly transparent mask over the blocks turns a touch into a pixel colour,
 * then a block index, then an edit dialog; OK passes the editor to getData, which stores its data
 * list, flag and tint. The save menu item's enabled state marks unsaved changes and is mirrored in
 * _has_saved and the checklist.
 */
package melberel.scienceapps.controlling;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.monitoring.DefinedBlock;
import melberel.scienceapps.monitoring.DefinedBloecke;
import melberel.scienceapps.monitoring.ExpandListAdapter;
import melberel.scienceapps.monitoring.ExpandListChild;
import melberel.scienceapps.monitoring.ExpandListGroup;
import melberel.scienceapps.regelstreckeedit.EditRegelstreckeActuatorDefinieren;
import melberel.scienceapps.regelstreckeedit.EditRegelstreckeDeviation;
import melberel.scienceapps.regelstreckeedit.EditRegelstreckeRefValue;
import melberel.scienceapps.regelstreckeedit.EditRegelstreckeReglerDefinieren;
import melberel.scienceapps.regelstreckeedit.EditRegelstreckeSensorDefinieren;
import melberel.scienceapps.tools.LockableHorizontalScrollView;
import melberel.scienceapps.tools.LockableScrollView;
import melberel.scienceapps.tools.PhiOperations;
import melberel.scienceapps.tools.ZoomableRelativeLayout;
import melberel.scienceapps.xmlcreator.XMLcreator;

import java.util.ArrayList;

public class RegelstreckeErstellen extends Activity 
{

	/**
	 * The five entries follow the same order as the labels from getCheckBoxes and the flags from
	 * getCheckListeBooleans.
	 */
	public static enum CheckBoxes {reference_variable,regulator,actuator,measuring_element,save_controlled_system};	
	
	/**
	 * Base value passed to PhiOperations.getPrimeNumber to derive each block's animation duration.
	 */
	public static final int REGELSTRECKE_PERIOD_UNIT = 10000;	
	/**
	 * View ID given to the mask image; getHotspotColor looks the mask up again by this ID.
	 */
	public static final int THE_MASK_ID = 10001;

	public static final int NONE = 0;
	public static final int DRAG = 1;
	public static final int ZOOM = 2;	
	private int mode = NONE;
	private static final int VIBRATION_ENDURANCE = 50;
	private static final int STANDARD_WIDTH = 360;
	/**
	 * Set in InitializeButtonsZwei to the screen size minus the drawing layer's on-screen origin.
	 * These are the smallest size the layer is given and the bounds RegulateScreen checks children
	 * against. Being static, they are shared by every instance of this activity.
	 */
	private static int MIN_WIDTH, MIN_HEIGHT;
	/**
	 * Filled with the display size in pixels by display.getSize in onCreate.
	 */
	private static Point maasse = new Point();	
	

	/**
	 * Directory argument handed to XMLcreator.loadFileList before every open or save dialog.
	 */
	public static final String FILE_ROOT = "//ControlledSystem//";
	private ImageView the_mask;
	private Paint pTouch;
	private Canvas c2;
	private Bitmap overlay;
	private String current_io;
	private Object global_builder;	
	
	private static final int START_ID_ZAEHLER = 12000;
	private static final int LINES_ID_ZAEHLER = 1000000;
	/**
	 * One FrameLayout per block, wrapping that block's animated image. Index i is the ordinal of
	 * RegelstreckeBloecke.
	 */
	private FrameLayout [] _rel_imgv = new FrameLayout[REGELSTRECKE_SEPARATE_PARTS];
	private float dpi;
	private XMLcreator _controlledsystemDoc_;
	private MenuItem _open;
	private MenuItem _new;
	private ImageButton _back_button;
	private Menu m;
	private ZoomableRelativeLayout _zeichnungs_ebene;
	private LockableHorizontalScrollView _zeichnungs_scroll_h;
	private LockableScrollView _zeichnungs_scroll_v;
	/**
	 * Eleven, one per RegelstreckeBloecke value. Being static, it is set before the instance
	 * arrays above are built, even though it is declared after them. It also serves as the child
	 * index of the mask, because the eleven block frames are added to the drawing layer before the
	 * mask.
	 */
	public static final int REGELSTRECKE_SEPARATE_PARTS = RegelstreckeBloecke.values().length;
	private LayoutTransition _laytr;
	/**
	 * The ordinals are the shared index used by setImageResource, setImageColor,
	 * showCertainPopupPage, animationTarget and the other per-block arrays.
	 */
	public static enum RegelstreckeBloecke {reference_variable,deviation,regulator,general_manipulated_variable,actuator,manipulated_variable,conrolled_system,disturbance,control_variable,measuring_element,feedback}; 
	private AnimationSet[] animations = new AnimationSet[REGELSTRECKE_SEPARATE_PARTS]; 
	private Animation[] colorAnimation = new Animation[REGELSTRECKE_SEPARATE_PARTS]; 
	private ImageView[] animationTarget = new ImageView[REGELSTRECKE_SEPARATE_PARTS]; 
	private Interpolator[] curve = new Interpolator[REGELSTRECKE_SEPARATE_PARTS]; 
	private int[] special_duration = new int[REGELSTRECKE_SEPARATE_PARTS]; 
	/**
	 * These five are colour resource IDs, not ARGB values; setImageColor resolves them through
	 * getResources().getColor.
	 */
	public static final int MUST_SET_COLOR = R.color.red;
	public static final int DONE_COLOR = R.color.LawnGreen;
	public static final int YOU_BETTER_SET = R.color.CornflowerBlue;
	public static final int CHECK_THIS = R.color.yellow;
	public static final int NOT_IMPORTANT = R.color.white;
	private PhiOperations[] phio = new PhiOperations[REGELSTRECKE_SEPARATE_PARTS];
	private Handler h = new Handler();
	/**
	 * Replaced by the result of XMLcreator.LoadControlSystem when a file is opened.
	 */
	private ControlSystemContent controlSystemLoading = new ControlSystemContent(); 
	/**
	 * One flag per block. In the shown code only the reference, deviation, regulator, actuator and
	 * measuring element flags ever become true, through getData or file loading. _has_saved is
	 * true while there are no unsaved changes.
	 */
	private boolean _ob_reference_variable_defined = false,_ob_deviation_defined = false,_ob_regulator_defined = false,_ob_manipulated_variable_general_defined = false,_ob_actuator_defined = false
			,_ob_manipulated_variable_defined = false,_ob_controlled_system_defined = false,_ob_disturbance_defined = false,_ob_control_variable_defined = false,_ob_measuring_element_defined = false
				,_ob_feedback_sensor_defined = false,_ob_feedback_monitored = false,_has_saved = false ; 
	/**
	 * Next ID handed to AddBlock; it rises by one for each DefinedBlock created and ResetteAlles
	 * sets it back to 0.
	 */
	private int _block_index=0;
	private ExpandableListView _check_liste;
	private ArrayList<ExpandListGroup> _check_boxen;
	private ExpandListAdapter _check_list_adapter;
	private ArrayList<Boolean> _check_liste_booleans;
	private ArrayList<ExpandListChild> _check_item;
	/**
	 * Entries passed to XMLcreator when saving. After FuegeRegelstreckeEin it holds regulator,
	 * actuator and sensor in that order.
	 */
	private ArrayList<ControlSystemBlock> _block_eintraege;
	private MenuItem _save;
	private MenuItem _save_as;
	@SuppressWarnings("rawtypes")
	private ArrayList _reference_data,_deviation_data,_actuator_data,_sensor_data,_regulator_data;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// InitializeMenu reads items 0 to 3 by position, so R.menu.alarm must provide new, open,
		// save and save as in that order.
		getMenuInflater().inflate(R.menu.alarm, menu);
		// _save stays null until this runs, and ShowPopupPage calls _save.setEnabled, so block
		// dialogs need the menu to have been created.
		m = menu;
		InitializeMenu();
		return true;
	}
	
	@Override
	public void onCreate(Bundle _bund) 
	{
		super.onCreate(_bund);
		setContentView(R.layout.regelstrecke_erstellen);
		this.dpi = getResources().getDisplayMetrics().density;
		
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getSize(maasse);	
		// InitializeButtons must run before the delayed runnable, which uses _zeichnungs_ebene and
		// _check_liste.
		InitializeButtons();
		BackButtonInitialisieren();
		
		// the drawing area gets its screen position only after layout
		Runnable myrunnable = new Runnable() 
		{
			@Override
			public void run() 
			{
				InitializeButtonsZwei(); 
				SetListeners();
				FuegeRegelstreckeEin();
			}
		};
		// SetListeners builds the checklist and FuegeRegelstreckeEin inserts the blocks and mask.
		// Both rely on InitializeButtonsZwei having sized the layer first.
		h.postDelayed(myrunnable, 200);	
		 
		
	}

	/**
	 * Maps a block ordinal to its drawable; for example 6 gives controlled_system. Any value
	 * outside 0 to 10 returns 0.
	 */
	private int setImageResource(int x) 
	{
		int antw = 0;
		switch (x) 
		{
			case 0: 
				antw = R.drawable.reference_variable;
				break;
			case 1: 
				antw = R.drawable.deviation;
				break;
			case 2: 
				antw = R.drawable.regulator;
				break;
			case 3: 
				antw = R.drawable.general_manipulated_variable;
				break;
			case 4: 
				antw = R.drawable.actuator;
				break;
			case 5: 
				antw = R.drawable.manipulated_variable;
				break;
			case 6: 
				antw = R.drawable.controlled_system;
				break;
			case 7: 
				antw = R.drawable.disturbance;
				break;
			case 8: 
				antw = R.drawable.control_variable;
				break;
			case 9: 
				antw = R.drawable.measuring_element;
				break;
			case 10: 
				antw = R.drawable.feedback_sensor;
				break;
			default: 
				break;
		}
		return antw;
	} 
	
	/**
	 * Starts from the resolved DONE colour and replaces it with a status colour only while that
	 * block's flag is false. For example, an undefined regulator (2) gets MUST_SET_COLOR, and
	 * after getData sets _ob_regulator_defined it gets DONE_COLOR. Values outside 0 to 10 keep
	 * DONE_COLOR.
	 */
	private int setImageColor(int x) 
	{
		int antw = getResources().getColor(DONE_COLOR);
		switch (x) 
		{
			case 0: 
				if(!_ob_reference_variable_defined)
					antw = getResources().getColor(MUST_SET_COLOR);
				break;
			case 1:  
				if(!_ob_deviation_defined) 
					antw = getResources().getColor(CHECK_THIS);
				break;
			case 2: 
				if(!_ob_regulator_defined) 
					antw = getResources().getColor(MUST_SET_COLOR);
				break;
			case 3: 
				if(!_ob_manipulated_variable_general_defined) 
					antw = getResources().getColor(NOT_IMPORTANT);
				break;
			case 4: 
				if(!_ob_actuator_defined) 
					antw = getResources().getColor(MUST_SET_COLOR);
				break;
			case 5: 
				if(!_ob_manipulated_variable_defined) 
					antw = getResources().getColor(NOT_IMPORTANT);
				break;
			case 6: 
				if(!_ob_controlled_system_defined) 
					antw = getResources().getColor(YOU_BETTER_SET);
				break;
			case 7: 
				if(!_ob_disturbance_defined) 
					antw = getResources().getColor(YOU_BETTER_SET);
				break;
			case 8: 
				if(!_ob_control_variable_defined) 
					antw = getResources().getColor(YOU_BETTER_SET);
				break;
			case 9: 
				if(!_ob_measuring_element_defined) 
					antw = getResources().getColor(MUST_SET_COLOR);
				break;
			case 10: 
				if(!_ob_feedback_sensor_defined) 
					antw = getResources().getColor(NOT_IMPORTANT);
				break;
			default: 
				break;
		}
		return antw;
	} 	

	/**
	 * Only ordinals 0, 1, 2, 4 and 9 have an edit page. Any other index, including -1 for an
	 * unmatched colour and 6, 7 or 8 from the mask, opens nothing.
	 */
	private void showCertainPopupPage(int x)
	{
		switch (x)
		{
			case 0: ShowPopupPage(R.layout.regelstrecke_erstellen_ref_val, RegelstreckeBloecke.reference_variable);
				break;
			case 1: ShowPopupPage(R.layout.regelstrecke_erstellen_dev,RegelstreckeBloecke.deviation);
				break;
			case 2: ShowPopupPage(R.layout.regelstrecke_erstellen_regler_definieren_auswaehlen, RegelstreckeBloecke.regulator);
				break;
			case 4: ShowPopupPage(R.layout.regelstrecke_erstellen_actuator_definieren_auswaehlen, RegelstreckeBloecke.actuator);
				break;
			case 9: ShowPopupPage(R.layout.regelstrecke_erstellen_measuring_element_sensor_definieren_auswaehlen, RegelstreckeBloecke.measuring_element);
				break;
			default: 
				break;
		}
	}
	
	// maps a colour of the hotspot mask to the index of the block that was touched
	private int findPageIndexForColour(int touchColor)
	{
		 int antwort = -1;
		 // Per-channel allowance. Pure red against a pixel of (240, 10, 5) differs by 15, 10 and
		 // 5, all within 25, so it still counts as red.
		 int tolerance = 25;
		 
	     // Checked in order and the first match wins. Reference colours closer than twice the
	     // tolerance could therefore shadow the later ones.
	     if (closeMatch(getResources().getColor(R.color.Red),touchColor,tolerance))
	       antwort= 0;
	     else if (closeMatch(getResources().getColor(R.color.Yellow),touchColor,tolerance))
	 			antwort= 1;
	     else if (closeMatch(getResources().getColor(R.color.lime),touchColor,tolerance))
		       antwort= 2;
	 	 else if (closeMatch(getResources().getColor(R.color.Blue),touchColor,tolerance))
	 		   antwort= 4;
	     else if (closeMatch(getResources().getColor(R.color.Cyan),touchColor,tolerance))
		 	   antwort= 6;
	     else if (closeMatch(getResources().getColor(R.color.Orange),touchColor,tolerance))
		 	   antwort= 7;
	     else if (closeMatch(getResources().getColor(R.color.White),touchColor,tolerance))
		 	   antwort= 8;
	     else if (closeMatch(getResources().getColor(R.color.Magenta),touchColor,tolerance))
		 	   antwort= 9;
	    return antwort;
	}
	
	/**
	 * Installed on the mask only. ACTION_DOWN picks the block; every event returns true, so the
	 * mask consumes all touches it receives.
	 */
	private OnTouchListener setGesamtOnTouchListener()
	{
		OnTouchListener antwort = new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int evX = (int)event.getX();
				int evY = (int)event.getY();
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					// The event coordinates are relative to the mask view, which is also the
					// origin of its drawing cache bitmap.
					int touchCol = getHotspotColor(_zeichnungs_ebene.getChildAt(REGELSTRECKE_SEPARATE_PARTS).getId(),evX,evY);
					showCertainPopupPage(findPageIndexForColour(touchCol));
					break;
				default: break;
				}				
				return true;
			}
		};
		return antwort;		
	}
	
	/**
	 * Matches when red, green and blue each differ by at most tolerance. Alpha is not compared.
	 */
	public boolean closeMatch(int color1,int color2, int tolerance) 
	{
		boolean antw = true;
		if ( Math.abs( Color.red(color1) - Color.red(color2) ) > tolerance) 
				antw = false;
		if ( Math.abs( Color.green(color1) - Color.green(color2) ) > tolerance) 
				antw = false;
		if ( Math.abs( Color.blue(color1) - Color.blue(color2) ) > tolerance) 
				antw = false;
		return antw;
	}
	
	/**
	 * Renders the view into its drawing cache and copies it before the cache is disabled again.
	 * getPixel throws IllegalArgumentException when x or y falls outside the bitmap.
	 */
	public int getHotspotColor (int hotspotId, int x,int y) 
	{ 
		 ImageView img = (ImageView) findViewById (hotspotId); 
		     img.setDrawingCacheEnabled(true); 
		     Bitmap hotspots = Bitmap.createBitmap(img.getDrawingCache()); 
		     img.setDrawingCacheEnabled(false); 
		     return hotspots.getPixel(x, y); 
	} 	
	
	/**
	 * Needs _zeichnungs_ebene from InitializeButtons and an empty layer, so the mask lands at
	 * child index REGELSTRECKE_SEPARATE_PARTS. New and open call it again after ResetteAlles has
	 * removed every view.
	 */
	public void FuegeRegelstreckeEin() 
	{
		 _block_eintraege = new ArrayList<ControlSystemBlock>();
		 for (int i = 0; i < REGELSTRECKE_SEPARATE_PARTS; i++) 
		 {
			 _rel_imgv[i] = new FrameLayout(this);
			 animationTarget[i] = new ImageView(this);
			 // The image is converted to a bitmap first and then tinted, so the status colour is a
			 // colour filter over the artwork.
			 animationTarget[i].setImageBitmap(drawableToBitmap((getResources().getDrawable(setImageResource(i)))));
			 animationTarget[i].setColorFilter(setImageColor(i));
			 animationTarget[i].setX(0);
			 animationTarget[i].setY(0);
			 _rel_imgv[i].addView(animationTarget[i]);
			 curve[i] = new BounceInterpolator(); 
			 phio[i] = new PhiOperations(1);
			 // Each block's pulse length comes from PhiOperations with the period unit and an
			 // offset that grows by 20 per block.
			 special_duration[i] = phio[i].getPrimeNumber(REGELSTRECKE_PERIOD_UNIT, i*20);
			 // The image fades from full opacity to 0.6 and restarts. A repeat count of -1 is
			 // Animation.INFINITE, so the pulse never stops, and the bounce interpolator shapes
			 // each fade.
			 colorAnimation[i] = new AlphaAnimation(1, 0.6f);
			 colorAnimation[i].setRepeatCount(-1); 
			 colorAnimation[i].setRepeatMode(Animation.RESTART); 
			 colorAnimation[i].setInterpolator(curve[i]); 
			 colorAnimation[i].setDuration(special_duration[i]); 
			 colorAnimation[i].setFillEnabled(true); 
			 colorAnimation[i].setFillAfter(true); 
			 animations[i] = new AnimationSet(false); 
			 animations[i].addAnimation(colorAnimation[i]);
			 animationTarget[i].startAnimation(animations[i]);
			 _zeichnungs_ebene.addView(_rel_imgv[i]);
			 // Registers a data block for this part; only three parts produce one.
			 AddControlSystemBlock(RegelstreckeBloecke.values()[i]);
		 }

		 // nearly invisible colour mask on top of all blocks, used to find the touched block
		 the_mask = new ImageView(this);
		 the_mask.setBackgroundResource(R.drawable.maske);
		 the_mask.getBackground().setAlpha(1);
		 the_mask.setX(0);
		 the_mask.setY(0);
		 the_mask.setId(THE_MASK_ID);
		 _zeichnungs_ebene.addView(the_mask);
		 // The mask is already the last child, so bringToFront keeps it drawn above every block
		 // frame.
		 _zeichnungs_ebene.getChildAt(REGELSTRECKE_SEPARATE_PARTS).bringToFront();
		 _zeichnungs_ebene.getChildAt(REGELSTRECKE_SEPARATE_PARTS).setOnTouchListener(setGesamtOnTouchListener());
	}
	
	/**
	 * Only regulator, actuator and measuring element create a DefinedBlock with a default kind.
	 * Each takes the next _block_index as its ID, and every other part adds nothing.
	 */
	private void AddControlSystemBlock(RegelstreckeBloecke to_add)
	{
		switch (to_add)
		{
			case regulator: 
					DefinedBlock my_bl = new DefinedBlock(this, DefinedBlock.KIND.Regulator, DefinedBloecke.REGULATOR_BLOCK.PID); 
					AddBlock(my_bl,_block_index++);
					break;
			case actuator: DefinedBlock my_bl2 = new DefinedBlock(this, DefinedBlock.KIND.ActuatorSimple, DefinedBloecke.ACTUATOR_BLOCK_SIMPLE.php_mysql); 
						AddBlock(my_bl2,_block_index++);
					break;
			case measuring_element: DefinedBlock my_bl3 = new DefinedBlock(this, DefinedBlock.KIND.SensorSimple, DefinedBloecke.SENSOR_BLOCK_SIMPLE.php_mysql); 
						AddBlock(my_bl3,_block_index++);
					break;
			default: 
					break;
		}
	}
	
	/**
	 * A null block is ignored. Otherwise the entry starts at position (0, 0) with no drawing
	 * attached.
	 */
	private void AddBlock(DefinedBlock the_bl,int index)
	{
		ControlSystemBlock object = new ControlSystemBlock();
		if (the_bl != null)
		{
			object.block = the_bl;
			object.block.setID(index);
			object.xposition = 0f;
			object.yposition = 0f;
			object.zeich = null;
			_block_eintraege.add(object);
		}
	}
	/**
	 * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn at its intrinsic
	 * size into a new ARGB_8888 bitmap; a drawable without an intrinsic size reports -1, and
	 * createBitmap then throws IllegalArgumentException.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) 
	{
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) 
		{
		    bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		else
		{
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888); 
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	} 


	
	@Override
	public void onBackPressed()
	{
		// With unsaved changes, the system back key shows the save question instead of leaving.
		if(!_has_saved)
			AskForSavingProcess(this);
		else
			this.finish();
			
	}	
		
	/**
	 * The on-screen back button follows the same rule as the system back key.
	 */
	private void BackButtonInitialisieren()
	{	
		_back_button = (ImageButton) findViewById(R.id.imageButtonBack);
		final RegelstreckeErstellen erstellen = this;
		_back_button.setOnClickListener(new OnClickListener() 
		{				
			@Override
			public void onClick(View arg0) 
			{
				if(!_has_saved)
					AskForSavingProcess (erstellen);
				else
					((Activity)erstellen).finish();
			}
		});		
	}

	/**
	 * Yes opens XMLcreator's save dialog with request 1003, the same request the save menu item
	 * uses. No closes the activity without saving.
	 */
	private void AskForSavingProcess(final Activity the_activity)
	{		
		if(!_has_saved)
		{
			Builder builder = new AlertDialog.Builder(the_activity);
			builder.setTitle(getResources().getString(android.R.string.dialog_alert_title)).setCancelable(true);
			AlertDialog alDia = builder.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(getResources().getString(R.string.stringDialogExitAskSave))
	       				 
			.setPositiveButton(getResources().getString(R.string.stringDialogYes), new DialogInterface.OnClickListener()
	        {                      
	        	public void onClick(final DialogInterface dialog, int whichButton)
	        	{	 
	        		// Built from the activity passed in, and fed with the current block list and
	        		// the five data lists.
	        		XMLcreator _alarmDoc_ = new XMLcreator ((Activity)the_activity);
	        		_alarmDoc_.loadFileList(FILE_ROOT);
	        		_alarmDoc_.onCreateDialog(_block_eintraege, 1003, _save, _reference_data, _deviation_data, _regulator_data, _actuator_data, _sensor_data);
	        		_alarmDoc_.xmldia.dialog.setOnDismissListener(new OnDismissListener() 
					{						
						@Override
						public void onDismiss(DialogInterface arg0) 
						{
							// When the save dialog closes, the flag returns to false and the
							// question dialog is dismissed with it, so a later back press asks
							// again.
							_has_saved = false;
							UpdateCheckliste();
							arg0.dismiss();
							dialog.dismiss();
						}						
					});
	        		// Set right after the save dialog is created, before the user has chosen a
	        		// file.
	        		_has_saved  = true;
	        		UpdateCheckliste();
	        	}
	        }
	                                ).setNegativeButton(getResources().getString(R.string.stringDialogExit), new DialogInterface.OnClickListener()
	    {
	
	        public void onClick(DialogInterface dialog, int whichButton)
	        {
	        	dialog.dismiss();
	        	the_activity.finish();
	        	try 
	        	{
	        		this.finalize();
				} catch (Throwable e1) {}
	        }
	    }).setCancelable(true).create();       			
			alDia.show();   
		}
		else
		{
			// Reached only when already saved; the activity then finishes without asking.
			this.finish();
			try 
			{
				this.finalize();
			} catch (Throwable e) {}
		}
			
	}

	/**
	 * Adds the checklist header and builds the list. Each call adds another header, and onCreate
	 * reaches it once through SetListeners.
	 */
	public void SetButtonListeners() 
	{
		TextView header = new TextView(this);
		header.setText(getResources().getString(R.string.stringDialogChecklist));
		_check_liste.addHeaderView(header);
		SetCheckListe();
	}

	private boolean getObReferenceVariable() 
	{
		return _ob_reference_variable_defined;
	}

	private boolean getObDeviation() 
	{
		return _ob_deviation_defined;
	}

	private boolean getObRegulator() 
	{
		return _ob_regulator_defined;
	}

	private boolean getObManipulatedVariableGeneral() { return _ob_manipulated_variable_general_defined;    }
	private boolean getObActuator() { return _ob_actuator_defined;    }
	private boolean getObManipulatedVariable() {  return _ob_manipulated_variable_defined;    }
	private boolean getObControledSystem() {  return _ob_controlled_system_defined;    }
	private boolean getObDisturbance() {   return _ob_disturbance_defined;    }
	private boolean getObControlVariable() {  return _ob_control_variable_defined;    }
	private boolean getObMeasuringElement() {  return _ob_measuring_element_defined;    }
	private boolean getObFeedbackDefined() { return _ob_feedback_sensor_defined;    }
	/**
	 * Derives the saved state from the save item: disabled means saved. Before the menu exists,
	 * the last stored value is returned. Calling this also overwrites _has_saved.
	 */
	private boolean getObGespeichert() 
	{
		if(_save != null)
			_has_saved = !_save.isEnabled();		
		return _has_saved;
	}
	
	
	
	/**
	 * Position k here matches label k from getCheckBoxes, which UpdateCheckliste relies on when it
	 * pairs them.
	 */
	private ArrayList<Boolean> getCheckListeBooleans() 
	{
		ArrayList<Boolean> the_booleans = new ArrayList<Boolean>();
		the_booleans.add(getObReferenceVariable());
		the_booleans.add(getObRegulator());
		the_booleans.add(getObActuator());
		the_booleans.add(getObMeasuringElement());
		the_booleans.add(getObGespeichert());
		return the_booleans;
	}

	
	
/**
 * Builds one group holding five fresh children, one per checklist label, plus a new adapter. Ticks
 * are applied on expand through UpdateCheckliste. Collapsing rebuilds the whole list, so the next
 * expand works on new child objects.
 */
private void SetCheckListe() 
	{	
		_check_boxen = new ArrayList<ExpandListGroup>(); 
		 _check_liste_booleans = getCheckListeBooleans(); 
		 _check_item = new ArrayList<ExpandListChild>();
	        {	        	
	        	String[] vals = getCheckBoxes();
	            int anzl = vals.length;
	            for( int i=0;i<anzl;i++)
	            {
	        	{
	                ExpandListChild to_add = new ExpandListChild();
	                to_add.setName(vals[i]);
	        		to_add.setTag(vals[i]);
	                _check_item.add(to_add);
	        	}
	            }
	         }
	            {
	        	   ExpandListGroup group_to_add = new ExpandListGroup();
	               group_to_add.setItems(_check_item);
	               _check_boxen.add(group_to_add);
	            }

	        _check_list_adapter = new ExpandListAdapter(this, _check_boxen);
	        _check_liste.setAdapter(_check_list_adapter);
	        _check_liste.setOnGroupExpandListener (new OnGroupExpandListener() 
	        {
	            public void onGroupExpand(int arg0) 
	            {
	            	UpdateCheckliste();
	            }
	        });	 		
	        _check_liste.setOnGroupCollapseListener(new OnGroupCollapseListener() 
	        {
	            public void onGroupCollapse(int arg0) 
	            {
	               	SetCheckListe();
	               	
	            }
	        });	       
			
			
		}

private String[] getCheckBoxes() 
{
	     // Label order: reference, regulator, actuator, measuring element, save.
	     String[] antw = new String[]{getResources().getString(R.string.stringDialogChecklistControlReference),getResources().getString(R.string.stringDialogChecklistControlRegulator),getResources().getString(R.string.stringDialogChecklistControlActuator),getResources().getString(R.string.stringDialogChecklistControlMeasuringElement),getResources().getString(R.string.stringDialogChecklistControlSaveControlledSystem)};
	   return antw;
}


/**
 * Walks the children in order and ticks child k from flag k. The five children and five flags must
 * stay in step, or get(index) goes out of range.
 */
private void UpdateCheckliste() 
{	
	 _check_liste_booleans = getCheckListeBooleans();  
	 int index = 0; 
	 for(ExpandListChild to_ch : _check_item)
	 {
		 if(_check_liste_booleans.get(index).equals(true))
		 {
           to_ch.setChecked(true);
		 }
		 else 
			 to_ch.setChecked(false);
		 index++;
	 }
    }

	private void SetListeners() 
	{
		SetButtonListeners();
	}	

	/**
	 * Only looks up the views. Their sizes and screen positions are not known yet, which is why
	 * sizing waits for InitializeButtonsZwei.
	 */
	public void InitializeButtons() 
	{
		_zeichnungs_scroll_v = (LockableScrollView) findViewById(R.id.scrollViewRegelstreckeErstellenZeichnungsEbene); 	
		_zeichnungs_scroll_h = (LockableHorizontalScrollView) findViewById(R.id.horizontalScrollViewRegelstreckeErstellenZeichnungsEbene);
		_zeichnungs_ebene = (ZoomableRelativeLayout) findViewById(R.id.relativeLayoutRegelstreckeErstellenZeichnungsEbene);
		_check_liste = (ExpandableListView) findViewById(R.id.expandableListViewRegelstreckeErstellen);
		 _check_liste.bringToFront();
	}
	
	
	/**
	 * For a 1080x1920 screen with the layer starting at (0, 210), the minimum becomes 1080x1710.
	 * ZeichnungAnimation replaces the LayoutTransition set just before it.
	 */
	private void InitializeButtonsZwei()
	{
		int [] zeich_loc = new int [2];
		_zeichnungs_ebene.getLocationOnScreen(zeich_loc);
		MIN_WIDTH = maasse.x-zeich_loc[0];
		MIN_HEIGHT = maasse.y-zeich_loc[1];
		_laytr = new LayoutTransition();
		_zeichnungs_ebene.setLayoutTransition(_laytr);
		ZeichnungAnimation(true);
		ViewGroup.LayoutParams params = _zeichnungs_ebene.getLayoutParams();
		params.width = (int) MIN_WIDTH;
		params.height = (int) MIN_HEIGHT;
		_zeichnungs_ebene.setLayoutParams(params);
		SetScrolling(true);

	}
	/**
	 * Takes the data list and completeness from the editor built in getInstance and stores
	 * completeness as the block's flag. It re-tints that block and warns with a toast when data
	 * are incomplete. Actuator and sensor set both cost flags, which selects the first notice
	 * dialog below.
	 */
	@SuppressWarnings("rawtypes")
	public void getData(RegelstreckeBloecke mblock, Object instance) 
	{
		boolean alert = false, kann_internet_kosten = false,kann_andere_kosten = false;
		
		switch (mblock) 
		{
			case reference_variable: 
				_reference_data = ((EditRegelstreckeRefValue)instance).DatenUebernehmen();
				alert = ((EditRegelstreckeRefValue)instance).informationComplete();
				_ob_reference_variable_defined = alert;
				animationTarget[0].setColorFilter(setImageColor(0));
				break;
			case deviation: 
				_deviation_data = ((EditRegelstreckeDeviation)instance).DatenUebernehmen();
				alert = ((EditRegelstreckeDeviation)instance).informationComplete();
				_ob_deviation_defined = alert;
				animationTarget[1].setColorFilter(setImageColor(1));				
				break;
			case regulator: 
				_regulator_data = ((EditRegelstreckeReglerDefinieren)instance).DatenUebernehmen();
				alert = ((EditRegelstreckeReglerDefinieren)instance).informationComplete();
				_ob_regulator_defined = alert;
				animationTarget[2].setColorFilter(setImageColor(2));				
				break;
				
			case actuator: 
				kann_internet_kosten  = true;
				kann_andere_kosten  = true;
				_actuator_data = ((EditRegelstreckeActuatorDefinieren)instance).DatenUebernehmen();
				alert = ((EditRegelstreckeActuatorDefinieren)instance).informationComplete();
				_ob_actuator_defined = alert;
				animationTarget[4].setColorFilter(setImageColor(4));			
				break;
				
			case measuring_element: 
				kann_internet_kosten  = true;
				kann_andere_kosten  = true;
				_sensor_data = ((EditRegelstreckeSensorDefinieren)instance).DatenUebernehmen();
				alert = ((EditRegelstreckeSensorDefinieren)instance).informationComplete();
				_ob_measuring_element_defined = alert;
				animationTarget[9].setColorFilter(setImageColor(9));				
				break;
				
				
			default: break;
		}
                 
	
     	
		// Any case that leaves alert false, the default included, shows the incomplete-data toast.
		if (!alert) 
			Toast.makeText(this, getResources().getString(R.string.stringDialogIncompleteData), Toast.LENGTH_LONG).show();

		
		
		// Each notice dialog cannot be cancelled and closes only through its OK button, which does
		// nothing more.
		if(kann_internet_kosten && kann_andere_kosten)
		{
			Builder alme = new AlertDialog.Builder(this);
			alme.setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(getResources().getString(android.R.string.dialog_alert_title))
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
             {
	
				@Override
				public void onClick(DialogInterface arg0, int arg1) {}
            }).setMessage(getResources().getString(R.string.stringDialogGeneratedControlAgreeOne));	
			alme.create().show();	
		}
		
		
		else if(kann_internet_kosten)
		{
			Builder alme = new AlertDialog.Builder(this);
			alme.setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(getResources().getString(android.R.string.dialog_alert_title))
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
             {
	
				@Override
				public void onClick(DialogInterface arg0, int arg1) {}
            }).setMessage(getResources().getString(R.string.stringDialogGeneratedControlAgreeTwo));	
			alme.create().show();	
		}
		else if(kann_andere_kosten)
		{
			Builder alme = new AlertDialog.Builder(this);
			alme.setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(getResources().getString(android.R.string.dialog_alert_title))
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
             {
	
				@Override
				public void onClick(DialogInterface arg0, int arg1) {}
            }).setMessage(getResources().getString(R.string.stringDialogGeneratedControlAgreeThree));	
			alme.create().show();	
		}
			
	}

	/**
	 * Creates the editor for the block, bound to the inflated page. It is kept in global_builder
	 * for onActivityResult. Any other block yields a plain Object.
	 */
	public Object getInstance(RegelstreckeBloecke the_block,View pageViews) 
	{
		Object o = new Object();
		switch (the_block) 
		{
			case reference_variable: 
				o =  new EditRegelstreckeRefValue(this,pageViews);
				break;
			case deviation: 
				o =  new EditRegelstreckeDeviation(this,pageViews);

				break;
			case regulator: 
				o =  new EditRegelstreckeReglerDefinieren(this,pageViews);

				break;
			case actuator: 
				o =  new EditRegelstreckeActuatorDefinieren(this, pageViews);
				break;
			case measuring_element:
				o =  new EditRegelstreckeSensorDefinieren(this, pageViews);
				break;
			default: break;
		}
		global_builder = o;
		return o;
	}

	
	
	/**
	 * Refills a freshly inflated page from the stored lists, using the positions listed at the
	 * data field declaration. Nothing is filled while the block's list is still null.
	 */
	@SuppressWarnings("rawtypes")
	private void TrageContentEin(View tViews,int pid,Object instance) 
	{	
		switch (pid)
		{
			case R.layout.regelstrecke_erstellen_ref_val:
				if( _reference_data != null)
				{
					((EditText) (tViews.findViewById(R.id.editTextRegelstreckeErstellenReferenceValueWertDouble))).setText((String) _reference_data.get(0));
					
				}
				break;
			case R.layout.regelstrecke_erstellen_dev:
				if(_deviation_data != null)
				{
					((RadioButton) (tViews.findViewById(R.id.radioRegelstreckeErstellenDeviationVorzeichenWertMinus))).setChecked((Boolean) _deviation_data.get(0));
					((RadioButton) (tViews.findViewById(R.id.radioRegelstreckeErstellenDeviationVorzeichenWertPlus))).setChecked((Boolean) _deviation_data.get(1));
				}
					break;
			case R.layout.regelstrecke_erstellen_regler_definieren_auswaehlen:
				if(_regulator_data != null)
				{
					((EditText) (tViews.findViewById(R.id.editTextRegelstreckeErstellenReglerDefinierenProportion))).setText((String) _regulator_data.get(1));
					((EditText) (tViews.findViewById(R.id.editTextRegelstreckeErstellenReglerDefinierenIntegration))).setText((String) _regulator_data.get(2));
					((EditText) (tViews.findViewById(R.id.editTextRegelstreckeErstellenReglerDefinierenDifferentiation))).setText((String) _regulator_data.get(3));
				}
					break;
			case R.layout.regelstrecke_erstellen_actuator_definieren_auswaehlen:
				if(_actuator_data != null)
				{
					// When the custom flag at [1] is true, only the link, duration and checkbox
					// are restored, and the method returns before any list selection.
					if((Boolean) _actuator_data.get(1))
					{
						((EditText) (tViews.findViewById(R.id.editTextRegelstreckeErstellenActuatorLink))).setText((String) _actuator_data.get(0));
						((EditText) (tViews.findViewById(R.id.editTextRegelstreckeErstellenActuatorDuration))).setText((String) _actuator_data.get(2));
						((CheckBox) (tViews.findViewById(R.id.checkBoxRegelstreckeErstellenActuatorCustomSensor))).setChecked((Boolean) _actuator_data.get(1));
						return;
					}
					((EditText) (tViews.findViewById(R.id.editTextRegelstreckeErstellenActuatorLink))).setText((String)_actuator_data.get(0));
					((EditText) (tViews.findViewById(R.id.editTextRegelstreckeErstellenActuatorDuration))).setText((String)_actuator_data.get(2));
					((CheckBox) (tViews.findViewById(R.id.checkBoxRegelstreckeErstellenActuatorCustomSensor))).setChecked((Boolean)_actuator_data.get(1));
					// A stored index of 0 or more means an entry was picked. It is found again by
					// its name at [4] through the editor, which then marks it selected and
					// refreshes its adapter.
					if((Integer)_actuator_data.get(3) >= 0)
					{
						((ListView) (tViews.findViewById(R.id.listViewRegelstreckeErstellenActuatorCustomSensors))).setSelection(((EditRegelstreckeActuatorDefinieren)instance).setSelection((String)_actuator_data.get(4)));
						((EditRegelstreckeActuatorDefinieren)instance).setActuatorAusgewaehlt();
						((EditRegelstreckeActuatorDefinieren)instance)._actuatoren_adapter.notifyDataSetChanged();
					}
				}
				break;
			case R.layout.regelstrecke_erstellen_measuring_element_sensor_definieren_auswaehlen:
				if(_sensor_data != null)
				{
					// Same restore order as the actuator case. The early return also skips the
					// extra selection below.
					if((Boolean)_sensor_data.get(1))
					{
						((EditText) (tViews.findViewById(R.id.editTextRegelstreckeErstellenMeasuringElementSensorLink))).setText((String)_sensor_data.get(0));
						((EditText) (tViews.findViewById(R.id.editTextRegelstreckeErstellenMeasuringElementSensorDuration))).setText((String)_sensor_data.get(2));
						((CheckBox) (tViews.findViewById(R.id.checkBoxRegelstreckeErstellenMeasuringElementSensorCustomSensor))).setChecked((Boolean)_sensor_data.get(1));
						return;
					}
					((EditText) (tViews.findViewById(R.id.editTextRegelstreckeErstellenMeasuringElementSensorLink))).setText((String)_sensor_data.get(0));
					((EditText) (tViews.findViewById(R.id.editTextRegelstreckeErstellenMeasuringElementSensorDuration))).setText((String)_sensor_data.get(2));
					((CheckBox) (tViews.findViewById(R.id.checkBoxRegelstreckeErstellenMeasuringElementSensorCustomSensor))).setChecked((Boolean)_sensor_data.get(1));
					if((Integer)_sensor_data.get(3) >= 0)
					{
						((ListView) (tViews.findViewById(R.id.listViewRegelstreckeErstellenMeasuringElementSensorCustomSensors))).setSelection(((EditRegelstreckeSensorDefinieren)instance).setSelection((String)_sensor_data.get(4)));
						((EditRegelstreckeSensorDefinieren)instance).setSensorAusgewaehlt();
						((EditRegelstreckeSensorDefinieren)instance)._sensoren_adapter.notifyDataSetChanged();
					}
					((ListView) (tViews.findViewById(R.id.listViewRegelstreckeErstellenMeasuringElementSensorCustomSensors))).setSelection((Integer)_sensor_data.get(3) - ((ListView) (tViews.findViewById(R.id.listViewRegelstreckeErstellenMeasuringElementSensorCustomSensors))).getFirstVisiblePosition());
				}
				break;
			default : break;
		}
	}	
	
	
	
	/**
	 * Enables save and clears _has_saved as soon as a page opens, so even a cancelled dialog
	 * counts as an unsaved change.
	 */
	private void ShowPopupPage(int page_id,final RegelstreckeBloecke mblock) 
	{
		_save.setEnabled(true);
		_has_saved = false;
		Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		View textEntryViews = LayoutInflater.from(this).inflate(page_id, null);
		builder.setIcon(android.R.drawable.ic_menu_save);
		
		builder.setView(textEntryViews);
		builder.setCancelable(true);
		builder.setIcon(android.R.drawable.ic_menu_view);
		builder.create();
		// The editor must exist before the OK listener, which captures it as a final. It must also
		// exist before TrageContentEin, which fills it.
		final Object _the_instance = getInstance(mblock,textEntryViews);
	     builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
	     {                      
	     	public void onClick(DialogInterface dialog, int whichButton)
	     	{	 
	     		getData(mblock,_the_instance);
	     		
	     	}
	     }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            dialog.dismiss();
	        }
	    })
	    .create();   
	     // Stored values are written into the views before the dialog is shown.
	     TrageContentEin(textEntryViews,page_id,_the_instance);
	     builder.show(); 		
	}

	/**
	 * Request 3 rebuilds the actuator list and request 2 the sensor list. Both cast
	 * global_builder, so the most recent getInstance call must have made an editor of that kind.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
    
		if(requestCode == 3)
		{
			Log.w("RegelstreckeErstellen", "onActivityResult >>> Requestcode Actuator ");
			((EditRegelstreckeActuatorDefinieren)global_builder).ActuatorenListeErstellen();
		}
		if(requestCode == 2)
		{
			Log.w("RegelstreckeErstellen", "onActivityResult >>> Requestcode Sensor ");
			((EditRegelstreckeSensorDefinieren)global_builder).SensorenListeErstellen();
		}
	
	}
	
	/**
	 * Truncates toward zero to the given number of decimals. For example, 3.14159 with 2 digits
	 * gives 314 / 100 = 3.14, and -2.567 gives -2.56.
	 */
	private String DoubleString(double value,int digits)
    {
    	double rueck = ((int)(Math.pow(10, digits)*value)) / Math.pow(10, digits);
   		return Double.toString(rueck);
    }
	
	private void SetScrolling(boolean doScroll)
	{
		_zeichnungs_scroll_v.setScrollingEnabled(doScroll);
		_zeichnungs_scroll_h.setScrollingEnabled(doScroll);
	}

	/**
	 * Grows the drawing layer to fit any child reaching past MIN_WIDTH or MIN_HEIGHT. For example,
	 * a child at x 900 and 300 wide on a 1080 minimum widens the layer to 1200. Scrolling is
	 * unlocked only long enough to jump to the new edge and then locked again. The method ends by
	 * enabling save.
	 */
	private void RegulateScreen() 
	{
		try
		{
			float highest_width = MIN_WIDTH, highest_height = MIN_HEIGHT, xwidth,xheight;
			int anz = _zeichnungs_ebene.getChildCount();
			float [] position = new float[2];
			ViewGroup.LayoutParams params = _zeichnungs_ebene.getLayoutParams();
			for(int i=0;i<anz;i++)
			{
					position[0] = _zeichnungs_ebene.getChildAt(i).getX(); 
					position[1] = _zeichnungs_ebene.getChildAt(i).getY();
					xwidth = _zeichnungs_ebene.getChildAt(i).getWidth();
					xheight = _zeichnungs_ebene.getChildAt(i).getHeight();
					if(position[0]+xwidth > MIN_WIDTH || position[1]+xheight > MIN_HEIGHT)
					{
						if(position[0]+xwidth > highest_width)
						{
							highest_width = position[0]+xwidth;
							params.width = (int) highest_width;
							_zeichnungs_ebene.setLayoutParams(params);	
							SetScrolling(true);
							_zeichnungs_scroll_h.scrollTo(_zeichnungs_scroll_h.getMaxScrollAmount(), 0);
							SetScrolling(false);
						}
						if(position[1]+xheight > highest_height)
						{
							highest_height = position[1]+xheight;							
							params.height = (int) highest_height;
							_zeichnungs_ebene.setLayoutParams(params);
							SetScrolling(true);
							_zeichnungs_scroll_v.scrollTo(0, _zeichnungs_scroll_v.getMaxScrollAmount());
							SetScrolling(false);
						}	
					}
			}
			_zeichnungs_ebene.invalidate();
			_save.setEnabled(true);
		}
		catch (NullPointerException nulle) {}
		catch (Exception e) {}
	}
	
	/**
	 * Distance between the first two pointers; the event must carry at least two. Pointers at (0,
	 * 0) and (3, 4) give 5.
	 */
	private double spacing(MotionEvent event) {
		double x = event.getX(0) - event.getX(1);
		double y = event.getY(0) - event.getY(1);
		return Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Writes the point halfway between the first two pointers into point.
	 */
	private void midPoint(PointF point, MotionEvent event) 
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}	
	
	/**
	 * True keeps the default transition durations and animates parent layouts as well. False makes
	 * the changes instant. Clearing the transition first makes the layer drop the old one before
	 * the new one is attached.
	 */
	public void ZeichnungAnimation(boolean animate) 
	{
		if(animate)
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
	 * Vibrates for VIBRATION_ENDURANCE, 50 ms.
	 */
	public void Vibrate() 
	{
		((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(VIBRATION_ENDURANCE); 
	}

	/**
	 * Clears every flag, the data lists, the block list and the ID counter. It also removes all
	 * views, the mask included, so FuegeRegelstreckeEin must follow before the next touch, because
	 * the touch handler reads child REGELSTRECKE_SEPARATE_PARTS.
	 */
	private void ResetteAlles()
	{
		_block_eintraege = new ArrayList<ControlSystemBlock>();
		_ob_reference_variable_defined = false;
		_ob_deviation_defined = false;
		_ob_regulator_defined = false;
		_ob_manipulated_variable_general_defined = false;
		_ob_actuator_defined = false;
		_ob_manipulated_variable_defined = false;
		_ob_controlled_system_defined = false;
		_ob_disturbance_defined = false;
		_ob_control_variable_defined = false;
		_ob_measuring_element_defined = false;
		_ob_feedback_sensor_defined = false;
		_ob_feedback_monitored = false;
		_has_saved = false;
		_block_index = 0;
		_sensor_data = null;
		_actuator_data = null;
		_regulator_data = null;
		_deviation_data = null;
		_reference_data = null;
		_zeichnungs_ebene.removeAllViews();
	}	
	
	private void InitializeMenu() 
	{
		// Item positions depend on the order in R.menu.alarm. Only save is shown in the action
		// bar.
		_new = m.getItem(0);
		_open = m.getItem(1);
		_save = m.getItem(2);
		_save_as = m.getItem(3);
		_new.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		_open.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		_save.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		_save_as.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		
		_new.setOnMenuItemClickListener(new OnMenuItemClickListener() 
		{						
			@Override
			public boolean onMenuItemClick(MenuItem arg0) 
			{
				// Returning false after the reset leaves the click unconsumed.
				ResetteAlles();
				FuegeRegelstreckeEin();
				UpdateCheckliste();
				return false;
			}
		}); 
		
		final RegelstreckeErstellen erstellen = this;
		  
		_open.setOnMenuItemClickListener(new OnMenuItemClickListener()
		 {						
				@Override
				public boolean onMenuItemClick(MenuItem arg0)
				{
					// This flag follows the save item until a file is chosen.
					_has_saved = !_save.isEnabled();
					// Request 1002 opens a file. Everything else happens when the dialog closes,
					// and only if a file with content was chosen.
					final XMLcreator controlsystemDoc = new XMLcreator ((Activity)erstellen);
					controlsystemDoc.loadFileList(FILE_ROOT);
		    		controlsystemDoc.onCreateDialog(_block_eintraege, 1002, _save, _reference_data, _deviation_data, _regulator_data, _actuator_data, _sensor_data);
		    		controlsystemDoc.loadFileList(FILE_ROOT);
		    		
					controlsystemDoc.xmldia.dialog.setOnDismissListener(new OnDismissListener() 
					{						
						@Override
						public void onDismiss(final DialogInterface arg0) 
						{
							try
							{
								if(!(controlsystemDoc.xmlDatei == null))
								{			
									if(!(controlsystemDoc.xmlDatei.content == null))
									{			
										// The diagram is rebuilt first, so the three default
										// blocks exist at positions 0 to 2 before the loaded ones
										// replace them.
										ResetteAlles();
										FuegeRegelstreckeEin();										
									ControlSystemContent geladenes = new ControlSystemContent();
									// geladenes is handed in and the returned content becomes
									// controlSystemLoading.
									controlSystemLoading = controlsystemDoc.LoadControlSystem(controlsystemDoc.xmlDatei.content, geladenes);
									ControlSystemBlock get_block = controlSystemLoading._actuator_block;	
									_actuator_data = controlSystemLoading._actuator_contents;
									// The loaded actuator, sensor and regulator take the places of
									// the default blocks FuegeRegelstreckeEin put at 1, 2 and 0.
									_block_eintraege.get(1).block = get_block.block;
									_ob_actuator_defined = true;
									animationTarget[4].setColorFilter(setImageColor(4));
									get_block = controlSystemLoading._measuring_block;
									_sensor_data = controlSystemLoading._measuring_contents;
									_block_eintraege.get(2).block = get_block.block;
									_ob_measuring_element_defined = true;
									animationTarget[9].setColorFilter(setImageColor(9));
									get_block = controlSystemLoading._regulator_block;
									_regulator_data = controlSystemLoading._regulator_contents;
									_block_eintraege.get(0).block = get_block.block;
									_ob_regulator_defined = true;
									animationTarget[2].setColorFilter(setImageColor(2));
		
									ArrayList <String>  to_adds = new ArrayList<String>();										
									// Stored as a one-element string list, matching position 0
									// read by TrageContentEin.
									to_adds.add(controlSystemLoading.reference_value.toString());
									_reference_data = to_adds;
									_ob_reference_variable_defined = true;
									animationTarget[0].setColorFilter(setImageColor(0));
									
									// Stored as [minus, plus], matching the two radio buttons
									// TrageContentEin restores. Exactly one of the two is true.
									ArrayList <Boolean>  to_abbs = new ArrayList<Boolean>();										
									to_abbs.add(controlSystemLoading.is_minus_dev);
									to_abbs.add(!controlSystemLoading.is_minus_dev);
									ArrayList to_add = to_abbs;										
									_deviation_data = to_add;
									_ob_deviation_defined = true;
									animationTarget[1].setColorFilter(setImageColor(1));
									
									
											
										// RegulateScreen enables save, so disabling it must come
										// after, which marks the freshly loaded diagram as saved.
										RegulateScreen();
										UpdateCheckliste();
										_save.setEnabled(false);
									}
								}
								
							}
							catch(NullPointerException e) { }
							
						}	
						});
			
					return false;
				}
			}); 			
		  
		// Request 1003 saves. The flag is set to true at once and then recomputed from the save
		// item when the dialog closes.
		_save.setOnMenuItemClickListener(new OnMenuItemClickListener() 
		{						
				@Override
				public boolean onMenuItemClick(MenuItem arg0) 
				{
					XMLcreator alarmDoc = new XMLcreator ((Activity)erstellen);
					 alarmDoc.loadFileList(FILE_ROOT);
					 alarmDoc.onCreateDialog(_block_eintraege, 1003, _save, _reference_data, _deviation_data, _regulator_data, _actuator_data, _sensor_data);
					alarmDoc.xmldia.dialog.setOnDismissListener(new OnDismissListener() 
					{						
						@Override
						public void onDismiss(DialogInterface arg0) 
						{
							_has_saved = !_save.isEnabled();
							UpdateCheckliste();
				 		
						}					
					});
					_has_saved  = true;
					UpdateCheckliste();
					return false;
				}
			}); 		
		// Request 1004 is save as. Here the dialog is shown explicitly, and the flag follows the
		// save item's state right after showing it and again on dismiss.
		_save_as.setOnMenuItemClickListener(new OnMenuItemClickListener() 
		{						
				@Override
				public boolean onMenuItemClick(MenuItem arg0) 
				{
					
					XMLcreator alarmDoc = new XMLcreator ((Activity)erstellen);
					 alarmDoc.loadFileList(FILE_ROOT);
					 alarmDoc.onCreateDialog(_block_eintraege, 1004, _save, _reference_data, _deviation_data, _regulator_data, _actuator_data, _sensor_data);
				     alarmDoc.xmldia.dialog.setOnDismissListener(new OnDismissListener() 
				     {
				    	 @Override
				    	 public void onDismiss(DialogInterface arg0) 
				    	 {
				    		 _has_saved = !_save.isEnabled();
				    		 UpdateCheckliste();
				    	 }
				     });
				     alarmDoc.xmldia.dialog.show();
				     _has_saved = !_save.isEnabled();
					return false;
				}
			});
		
	}	
	
}
