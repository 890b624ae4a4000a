/*
 * Builds a Wi-Fi picker inside a given page view. It scans for access points and Wi-Fi Direct
 * peers, keeps each one as a WIFIElement in _wifi_list, draws an animated radar on a square
 * container and lays the element views over it so a tap selects one. The constructor starts a
 * WIFIListeErstellen task, which registers two broadcast receivers. Its first completion draws the
 * radar and starts a timer whose UpdateEntries renumbers elements, rebinds clicks and launches
 * WIFIContainerUpdater, whose completion starts the next WIFIListeErstellen. The flags _ist_dabei
 * and soll_beenden, shared across these threads, block overlapping updates and end the cycle;
 * DatenUebernehmen returns the chosen values.
 */
package melberel.scienceapps.sensorblockedit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import melberel.scienceapps.connection.Sensor;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.monitoring.AlarmDefinierenSimple;
import melberel.scienceapps.securitysystem.Sicherheit;
import melberel.scienceapps.tools.Colors;
import melberel.scienceapps.tools.DeviceInformation;
import melberel.scienceapps.tools.ErrorMessage;
import melberel.scienceapps.tools.PhiOperations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receivers registered here are released through EndP2P and EndWifi, which CancelOperations,
 * EndAll, stopFlash and each new WIFIListeErstellen cycle call; the refresh timer stops through
 * stopWIFITimer.
 */
public class EditSensorBlockWIFI
{
	//Konstanten
	public static final int BACKGROUND_COLOR = Color.BLACK;
	public static final int INNER_COLOR = Color.GREEN;
	public static final int TEXT_COLOR = Color.WHITE;
	public static final int LINE_COLOR = Color.BLUE;
	/**
	 * Milliseconds between refresh-timer runs, the initial text of the duration field, and the
	 * trigger-timer period used while the duration is not positive.
	 */
	public static final int DEFAULT_UPDATE_TIME = 10000;
	/**
	 * Lower bound that the duration field's listeners enforce and that informationComplete
	 * requires in continuous mode.
	 */
	public static final int MIN_DURATION = 10;
	/**
	 * A resource id, not a pixel count: getDimenValue turns it into the stroke width of the grid
	 * and the width of each sweep bitmap.
	 */
	public static final int GRID_LINE_WIDTH = R.dimen.gridLineWidth;
	/**
	 * Resource id of the text size; getDimenValue reads it and the result is multiplied by Size.
	 */
	public static final int TEXT_SIZE = R.dimen.normalFontSize;
	public static final int CONNECTION_COLOR = Color.RED;
	/**
	 * Delay and period, in milliseconds, of the flash timer scheduled by startFlash.
	 */
	public static final int DEFAULT_DURATION = 1000;
	/**
	 * Base period in milliseconds that drawRadar scales per scanner index before getPrimeNumber
	 * derives that scanner's rotation duration.
	 */
	public static final int RADAR_PERIOD_UNIT = 15000;
	public static final boolean RADAR_DRAW_CROSS = true;
	public static final boolean RADAR_HINT_PHI = true;
	public static final int RADAR_GRID_COLOR = Color.WHITE;
	/**
	 * Passed to drawRadar as bg_color; only its red, green and blue channels are used, to tint
	 * ring gradients and grid lines.
	 */
	public static final int RADAR_BACKGROUND_COLOR = 446274047;
	public static final int DEFAULT_TIMEOUT = 100000;
	/**
	 * Number of concentric rings drawRadar paints; drawRadar raises any value below 1 to 1.
	 */
	public static final int RADAR_CIRCLES_COUNT = 5;
	/**
	 * Number of rotating sweep lines; this count sizes every per-scanner array in drawRadar.
	 */
	public static final int RADAR_SCANNERS_COUNT = 3;
	public static final int MAXIMUM_TRY = 10;
	
	//Konfigurationen
	private Bitmap.Config _bmp_config = Bitmap.Config.ARGB_8888;
	
	//PrivateVariablen
	private boolean _continuously;
	private int _duration;
	/**
	 * Null until a click listener or setWIFIElement stores an element; DatenUebernehmen reads its
	 * name and address without a null check.
	 */
	private WIFIElement _selected_wifi;
	private int _selected_wifi_position;
	/**
	 * Master list of found devices; the scan receiver and the peer listener append only addresses
	 * not yet present, and the update passes drop entries whose getCanDelete is true.
	 */
	private ArrayList<WIFIElement> _wifi_list = new ArrayList<WIFIElement>();
	private WIFIElement[] _wifi_eintraege = new WIFIElement[0];
	private Context _mycontext;
	private View _the_main_container;
	private LinearLayout _gesamt_container;
	private LinearLayout _duration_container;
	private EditText _duration_box;
	private CheckBox _continuously_box;
	private RelativeLayout _wifi_container;
	/**
	 * Holds the refresh task that startWIFITimer schedules and stopWIFITimer cancels; it calls
	 * UpdateEntries on the timer thread.
	 */
	private MyTimerTaskForWIFIUpdate bluetooth_task;
	private Timer t_wifi;
	/**
	 * Trigger task and its timer exist only between StartAusloeser and StopAusloeser; Activate
	 * uses a null task to mean no trigger is running.
	 */
	private MyTimerTaskForTrigger mtask_ausloeser;
	private Timer t_ausloeser;
	private int _last_id;
	private ErrorMessage errorMessage = new ErrorMessage();
	private MyTimerTask mtask = new MyTimerTask();
	private Timer timer = new Timer();
	/**
	 * Requested trigger state; MyTimerTaskForTrigger compares it with _ausloeser_before so that
	 * only changes start or stop the flash.
	 */
	private boolean _ausloeser_now = false;
	private boolean _ausloeser_before = false;
	private Boolean blootooth_successfully_read = false;
	/**
	 * Counts restartFlash calls and is never reset in this class, so the retry limit applies over
	 * the object's whole life.
	 */
	private int call_try_counter = 0;
	private String _this_certificate = "";
	private boolean has_new_data = false;
	/**
	 * True while an entry update is in progress; set in UpdateEntries' runnable and cleared in
	 * WIFIContainerUpdater.onPostExecute, and while set the scan receiver ignores results.
	 */
	private boolean _ist_dabei = false;
	/**
	 * Created unattached; UpdateViewContainerRunnable adds it to _wifi_container and places
	 * element views inside it.
	 */
	private RelativeLayout _wifi_devices_container;
	public Paint linecol = new Paint();
	public Paint bgcol = new Paint();
	public Paint netcol = new Paint();
	public Paint innercol = new Paint();
	public Paint conncol = new Paint();
	/**
	 * Scale factor applied to the text size of the radar paints.
	 */
	public float Size = 1;
	/**
	 * Cleared by drawRadar only when the container is square and non-empty, so the radar is built
	 * once.
	 */
	private boolean hat_noch_nicht = true;
	/**
	 * Lets showCostWarning display its dialog at most once per instance.
	 */
	private boolean hat_noch_nicht_wifi_liste = true;
	/**
	 * Marks the first completion of WIFIListeErstellen, the one that draws the radar and starts
	 * the refresh timer.
	 */
	private boolean not_started_yet = true;
	private boolean not_showing_alert = true;
	private View.OnLayoutChangeListener layout_change_listener;
	/**
	 * Once true, the next WIFIListeErstellen tears everything down and UpdateViewContainer skips
	 * its view work.
	 */
	public boolean soll_beenden = false;
	private WifiManager mWifiManager;
	private BroadcastReceiver mWifiScanReceiver;
	private BroadcastReceiver mReceiver;
	private WifiP2pManager mManager;
	public Bitmap bmpBlock;
	public Canvas canvBlock;
	public ImageView imgVBlock;
	private int _wifiCount;
	private RelativeLayout _the_radar;
	private IntentFilter wifi_list_filter;
	private Collection<WifiP2pDevice> pairedDevices;
	private IntentFilter p2p_filter;
	private WifiP2pManager.Channel mChannel;
	List<ScanResult> results;
	
	/**
	 * Per-scanner arrays, all allocated with length scanners in drawRadar; index i refers to the
	 * same sweep in each.
	 */
	private Canvas[] radarCanv;
	private PhiOperations[] phio;
	private Bitmap[] radar_pin;
    private Animation[] rotateAnimation;
    private Animation[] colorAnimation;
    private AnimationSet[] sub_animation; 
    private AnimationSet[] animations;
    private ImageView[] animationTarget;
    private int[] special_duration;
    private Interpolator[] curve;
    
    /**
     * Rolling history of scans, one list of (BSSID, level) pairs per scan; newWifiResults drops
     * the oldest and adds a fresh one only when more than three are held.
     */
    List<List<Pair<String, Integer>>> addresses = new ArrayList<List<Pair<String, Integer>>>();
    List<Pair<String, Integer>> list;
    
	//Konstruktor
	public EditSensorBlockWIFI(Context context, View _page_views)
	{
		_mycontext = context;
		_the_main_container = _page_views;
		_gesamt_container = (LinearLayout)_page_views.findViewById(R.id.linearLayoutAlarmDefinierenSensorBlockWifiGesamt);
		_duration_container = (LinearLayout)_page_views.findViewById(R.id.linearLayoutAlarmDefinierenSensorBlockWifiDuration);
		_duration_box = (EditText)_page_views.findViewById(R.id.editTextAlarmDefinierenSensorBlockWifiDuration);
		_continuously_box = (CheckBox)_page_views.findViewById(R.id.checkBoxAlarmDefinierenSensorBlockWifiContinuously);
		_wifi_container = (RelativeLayout)_page_views.findViewById(R.id.relativeLayoutAlarmDefinierenSensorBlockWifiContainer);
		// The field starts at DEFAULT_UPDATE_TIME, which is well above MIN_DURATION.
		_duration_box.setText(Integer.toString(DEFAULT_UPDATE_TIME));
		// The device container gets its parent only when the first element view is added.
		_wifi_devices_container = new RelativeLayout(_mycontext);
		setListeners();
		// Starts the scan and update cycle; the radar itself waits for a layout pass or this
		// task's first completion.
		WIFIListeErstellen wtler = new WIFIListeErstellen();
		wtler.execute();
	}
	
	//Listeners für View-Elemente
	
	private void setListeners()
	{
		_duration_box.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable editable)
			{
				// Values below MIN_DURATION are replaced by 10 while the field is not being edited;
				// leaving the field applies the same rule. setText re-enters this callback,
				// but 10 is not below 10, so it stops there. Empty text is left untouched so the
				// field can be cleared while typing.
				if (!_duration_box.hasFocus() && editable.length() > 0 && Integer.valueOf(editable.toString()) < MIN_DURATION)
					_duration_box.setText(Integer.toString(MIN_DURATION));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){}
		});
		
		// Integer.valueOf throws NumberFormatException for text that is not an int, for example a
		// value beyond the int range.
		_duration_box.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				Editable editable = _duration_box.getText();
				if (!hasFocus && editable.length() > 0 && Integer.valueOf(editable.toString()) < MIN_DURATION)
					_duration_box.setText(Integer.toString(MIN_DURATION));
			}
		});
		
		// Continuous mode needs no duration, so the duration row is hidden while the box is
		// checked and shown again when it is unchecked.
		_continuously_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				setContinuously(isChecked);
				if (!isChecked)
					_duration_container.setVisibility(View.VISIBLE);
				else
					_duration_container.setVisibility(View.GONE);
			}
		});
		
		// Stays attached after the radar is drawn; once hat_noch_nicht is false every further
		// layout pass does nothing.
		layout_change_listener = new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				if (hat_noch_nicht)
				{
					Log.i("SensorBlockWIFI", "DrawRadar");
					// Forces the container's height to its width first, because drawRadar draws
					// only when both sides are equal.
					initializeWIFIContainers();
					drawRadar(RADAR_CIRCLES_COUNT, RADAR_SCANNERS_COUNT, RADAR_DRAW_CROSS, RADAR_GRID_COLOR, RADAR_BACKGROUND_COLOR, RADAR_HINT_PHI);
				}
			}
		};
		
		_the_main_container.addOnLayoutChangeListener(layout_change_listener);
	}
	
	//Methoden für Datenübergabe und -speicherung	
	public void setDuration(int dur)
	{
		_duration = dur;
	}
	
	public void setContinuously(boolean c)
	{
		_continuously = c;
	}
	
	public void setWIFIElement(WIFIElement s)
	{
		_selected_wifi = s;
	}
	
	public int getDuration()
	{
		return _duration;
	}
	
	public boolean getContinuously()
	{
		return _continuously;
	}
	
	public WIFIElement getWIFI()
	{
		return _selected_wifi;
	}
	
	/**
	 * mReceiver may be unregistered twice here, once directly and once inside EndP2P; both
	 * failures are caught, and mWifiScanReceiver is released by EndWifi.
	 */
	public void CancelOperations()
	{
		try
		{
			_mycontext.unregisterReceiver(mReceiver);
		}
		catch (Exception e){}
		
		EndP2P();
        EndWifi();
	}
	
	/**
	 * Needs a selected element and an integer in the duration field; with no selection the name
	 * lookup throws NullPointerException, and empty duration text makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public ArrayList<?> DatenUebernehmen()
	{
		// The refresh timer is stopped before the receivers are released, so no further
		// UpdateEntries is queued against them.
		stopWIFITimer();
		setWIFIElement(_selected_wifi);
		setContinuously(_continuously_box.isChecked());
		setDuration(Integer.valueOf(_duration_box.getText().toString()));
		CancelOperations();
		
		// Result order is fixed: name, address, continuous flag as a Boolean, then the duration as
		// its raw text.
		ArrayList<Object> antw = new ArrayList<Object>();
		antw.add(_selected_wifi.getName());
		antw.add(_selected_wifi.getAddress());
		antw.add(_continuously_box.isChecked());
		antw.add(_duration_box.getText().toString());
		
		return antw;
	}
	
	public void setEnabledTrigger(boolean val)
	{
		_ausloeser_now = val;
	}
	
	public boolean getEnabled()
	{
		return _ausloeser_now;
	}
	
	/**
	 * Starting while a trigger runs cancels that timer and builds a new one, so the period follows
	 * the current duration; stopping with no trigger running does nothing.
	 */
	public void Activate(boolean start)
	{
		if (mtask_ausloeser != null)
		{
			if (start)
			{
				// A cancelled Timer cannot schedule again, which is why StartAusloeser always
				// creates a fresh Timer and task.
				mtask_ausloeser.cancel();
				t_ausloeser.cancel();
				t_ausloeser.purge();
				StartAusloeser();
			}
			else
				StopAusloeser();
		}
		else
		{
			if (start)
				StartAusloeser();
		}
	}
	
	/**
	 * The first run is immediate and later ones follow every DEFAULT_UPDATE_TIME ms; UpdateEntries
	 * itself posts its work to the UI thread.
	 */
	private void startWIFITimer()
	{
		bluetooth_task = new MyTimerTaskForWIFIUpdate();
		t_wifi = new Timer();
		t_wifi.scheduleAtFixedRate(bluetooth_task, 0, DEFAULT_UPDATE_TIME);
	}
	
	/**
	 * Called when no refresh timer may exist; the resulting NullPointerException is caught and
	 * ignored.
	 */
	private void stopWIFITimer()
	{
		try
		{
			bluetooth_task.cancel();
			t_wifi.cancel();
			t_wifi.purge();
			bluetooth_task = null;
			t_wifi = null;
		}
		catch (Exception e){}
	}
	
	/**
	 * Only reached from Activate after a non-null check on mtask_ausloeser.
	 */
	private void StopAusloeser()
	{
		mtask_ausloeser.cancel();
		t_ausloeser.cancel();
		t_ausloeser.purge();
		mtask_ausloeser = null;
		t_ausloeser = null;
	}
	
	private void StartAusloeser()
	{
		mtask_ausloeser = new MyTimerTaskForTrigger();
		t_ausloeser = new Timer();
		// The first tick runs immediately, then every getDuration() ms. Timer rejects a period of
		// 0 or less with IllegalArgumentException, so DEFAULT_UPDATE_TIME is used until the
		// duration is set positive.
		t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0,
				getDuration() > 0 ? getDuration() : DEFAULT_UPDATE_TIME);
	}
	
	/**
	 * Without continuous mode the data is complete as soon as an element is selected; in
	 * continuous mode only the duration counts, for example 0 or 5 gives false and 20 gives true.
	 */
	public Boolean informationComplete()
	{
		return !_continuously
			? (_selected_wifi != null)
				? true
				: false
			: (_duration != 0)
				? (_duration >= MIN_DURATION)
					? true
					: false
				: false;
	}
	
	/**
	 * Runs on the AsyncTask worker thread and only registers the receivers built in onPreExecute;
	 * both version branches do the same, and with no Wi-Fi available nothing is registered.
	 */
	private void WIFIListeErstellen()
	{       
		if (UeberpruefeWIFIVorhandenUndEingeschaltet()) //Handy hat Wifi Modul, Wifi ist aktiv
		{            
			if (getDeviceAPIversion() >= 18) //Handy läuft mit Android JellyBean (oder höher)
				LeseWIFIListeVorhanden();
			else //Handy mit älterer Android-Version
				LeseWIFIListeVorhanden();
		} 
		else if (UeberpruefeWIFIVorhanden()) //Handy hat Wifi Modul, Wifi nicht eingeschaltet
		{
			if (getDeviceAPIversion() >= 18) //Handy läuft mit Android JellyBean (oder höher)
				LeseWIFIListePaired();
			else //Handy mit älterer Android-Version
				LeseWIFIListePaired();
		}
	}

	
	/**
	 * Returns the SDK level as a float, for example 18 becomes 18.0.
	 */
	private float getDeviceAPIversion() 
	{
		float rueck = Build.VERSION.SDK_INT;
		return rueck;
	}
	
       
	/**
	 * True whenever the Wi-Fi network type reports itself available, whether or not it is enabled
	 * or connected.
	 */
	private boolean UeberpruefeWIFIVorhanden()
	{
		boolean available = true;
        ConnectivityManager connManager = (ConnectivityManager) _mycontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (!mWifi.isAvailable()) 
        {
        	Log.i("EditSensorBlockWIFI",  "WiFi not available or disconnected!");
        	available = false;
        }
        
        return available;
	}
	
    /**
     * Available and roaming or connected shows the cost warning and returns true, available and
     * connecting returns true, and any other state returns false, which sends WIFIListeErstellen
     * to its second branch.
     */
    private boolean UeberpruefeWIFIVorhandenUndEingeschaltet()
    {
        boolean available = true;
        ConnectivityManager connManager = (ConnectivityManager) _mycontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isAvailable()) 
        {
            Log.i("EditSensorBlockWIFI",  "WiFi available");
            if (mWifi.isRoaming())
            {
               Log.i("EditSensorBlockWIFI",  "WiFi is roaming");
               AlertDialog.Builder aldia = new AlertDialog.Builder(_mycontext)
                       .setIcon(android.R.drawable.ic_dialog_alert)
                       .setTitle(android.R.string.dialog_alert_title)
                       .setPositiveButton(R.string.stringDialogWifiExtraCosts, new DialogInterface.OnClickListener()
                       {
                                public void onClick(DialogInterface dialog, int which) 
                                {
                                    dialog.dismiss();
                                }
                       });
               showCostWarning(aldia);
               return available;
            }
            else if(mWifi.isConnected())
            {
               Log.i("EditSensorBlockWIFI",  "WiFi is connected");
               AlertDialog.Builder aldia = new AlertDialog.Builder(_mycontext)
                       .setIcon(android.R.drawable.ic_dialog_alert)
                       .setTitle(android.R.string.dialog_alert_title)
                       .setPositiveButton(R.string.stringDialogWifiExtraCosts, new DialogInterface.OnClickListener() 
                       {
                           public void onClick(DialogInterface dialog, int which) 
                           {
                               dialog.dismiss();
                           }
                       });
               showCostWarning(aldia);
               return available;
            }
            else if(mWifi.isConnectedOrConnecting())
            {
               Log.i("EditSensorBlockWIFI",  "WiFi is connecting or connected");
               return available;
            }
        }
        available = false;
        Log.i("EditSensorBlockWIFI",  "WiFi not available or disconnected!");
        return available;
	}
	
	/**
	 * Runs from a worker thread, so the dialog is posted to the UI thread; the context must be an
	 * Activity or the cast throws ClassCastException.
	 */
	private void showCostWarning(final AlertDialog.Builder aldia)
	{
		if (!hat_noch_nicht_wifi_liste)
			return;
		hat_noch_nicht_wifi_liste = false;
		((Activity)_mycontext).runOnUiThread(new Runnable()
		{
			public void run()
			{
				aldia.create().show();
			}
		});
	}
	
	/**
	 * Linear scan by exact, case-sensitive address match; this check keeps addresses in _wifi_list
	 * unique.
	 */
	private boolean CheckWIFIDeviceExists(String bt_element_address)
	{
		boolean found;
		
		for (WIFIElement bt : _wifi_list)
		{
			if (bt.getAddress().equals(bt_element_address))
			{
				found = true;
				return found;
			}
		}
		
		found = false;
		return found;
	}
	
	/**
	 * Returns the first element with that address, or null if there is none.
	 */
	private WIFIElement getDeviceInList(String bt_element_address)
	{
		WIFIElement bt;
		
		Iterator<WIFIElement> iterator = _wifi_list.iterator();
		while(iterator.hasNext())
		{
			bt = iterator.next();
			if (bt.getAddress().equals(bt_element_address))
				return bt;
		}

		bt = null;
		return bt;
	}
	
    /**
     * Takes the resource's string form, drops its last five characters and parses the rest as an
     * int; for example "12.0dip" keeps "12" and gives 12. Text that leaves a non-integer throws
     * NumberFormatException.
     */
    private int getDimenValue(int id)
    {
    	int stringLength = _mycontext.getResources().getString(id).length();
    	String stringDimensions = _mycontext.getResources().getString(id);
    	int dimension = Integer.parseInt(stringDimensions.substring(0, stringLength-5));
		return dimension;
	}
	
	/**
	 * list is replaced on each call even when nothing is added to the history.
	 */
	public void newWifiResults()
	{
		list = new ArrayList<Pair<String, Integer>>();
		if(addresses.size() > 3)
		{
			addresses.remove(0);
			results = mWifiManager.getScanResults();
			for (ScanResult result : results) 
			{
				list.add(new Pair<String, Integer>(result.BSSID, result.level));
			}
			addresses.add(list);
		}
	}
    
	/**
	 * Makes the container square by setting its height to its current width, for example 480 wide
	 * gives 480 high. Before the first layout the width is 0 or the params are null, and that
	 * NullPointerException is ignored.
	 */
	private void initializeWIFIContainers()
	{
		try
		{
	        ViewGroup.LayoutParams height_width = _wifi_container.getLayoutParams();
	        height_width.height = _wifi_container.getWidth();
	        _wifi_container.setLayoutParams(height_width);
	        _gesamt_container.updateViewLayout(_wifi_container, height_width);
	        _wifi_container.invalidate();
	        _gesamt_container.invalidate();
	        _the_main_container.invalidate();
    	}
    	catch (NullPointerException e){}
    	catch (Exception e)
    	{
        	Log.e("InitializeContainer", e.getMessage());
    	}
	}

    /**
     * Builds the radar once, on the first call that finds a square container with non-zero sides;
     * later calls only resize the container. It paints rings and a diagonal cross into one bitmap,
     * then stacks one rotating sweep view per scanner on top.
     */
    public void drawRadar(int circles, int scanners, boolean cross, int grid_color, int bg_color, boolean hint_phi)
    {    	
    	initializeWIFIContainers();
		
		if
		(
			_wifi_container.getWidth() > 0 &&
			_wifi_container.getHeight() > 0 &&
			Integer.valueOf(_wifi_container.getWidth()).equals(_wifi_container.getHeight()) &&
			hat_noch_nicht
		)
		{
			hat_noch_nicht = false;
			initializeWIFIContainers();
			
			// The bitmap takes the container's current pixel size, so a later size change does not
			// redraw it.
			bmpBlock = Bitmap.createBitmap(_wifi_container.getWidth(), _wifi_container.getHeight(), _bmp_config);
			canvBlock = new Canvas(bmpBlock);
			
			if (circles < 1)
				circles = 1;
			
			if (scanners < 1)
				scanners = 1;
			
			if (grid_color == bg_color)
			{
				Colors ce = new Colors(_mycontext);
				ce.BWfore(grid_color);
			}
			
	        // bgcol is the paint used later for each scanner's sweep line.
	        bgcol.setColor(RADAR_GRID_COLOR);
	        bgcol.setTextSize(Size * (getDimenValue(TEXT_SIZE)));
	        bgcol.setTextAlign(Paint.Align.CENTER);
	        linecol.setStyle(Paint.Style.STROKE);
	        // Grid strokes use bg_color at alpha 128 out of 255.
	        linecol.setColor(Color.argb(128, Color.red(bg_color), Color.green(bg_color), Color.blue(bg_color)));
	        linecol.setStrokeWidth(getDimenValue(GRID_LINE_WIDTH));
	        linecol.setStrokeCap(Paint.Cap.ROUND);
	        linecol.setStrokeJoin(Paint.Join.MITER);
	        netcol.setColor(BACKGROUND_COLOR);
	        netcol.setTextSize(Size * (getDimenValue(TEXT_SIZE)));
	        conncol.setColor(CONNECTION_COLOR);
	        
	        // Rings are painted from largest to smallest so each smaller disc covers the centre of
	        // the one before. With 5 circles the radii are R·5/5 down to R·1/5, and the rim alphas
	        // are 128, 102, 76, 51 and 25 after the int cast.
	        for (int n = circles; n >= 1; n--)
	        {   	 
	            RadialGradient gradient = new RadialGradient
	            (
	            	(float)getMidX(), 
	            	(float)getMidY(), 
	            	(float)getRadius() * (n / ((float)circles)),
	            	Color.argb(0, Color.red(bg_color), Color.green(bg_color), Color.blue(bg_color)), 
	            	Color.argb((int)((((float)n) * 128) / ((float)circles)), Color.red(bg_color), Color.green(bg_color), Color.blue(bg_color)), 
	            	Shader.TileMode.CLAMP
	            );
	            
	        	innercol.setStyle(Paint.Style.FILL_AND_STROKE);
	        	innercol.setDither(true);
	            innercol.setShader(gradient);
	            canvBlock.drawCircle
	            (
	            	(float) getMidX(),
	            	(float) getMidY(),
	            	(float) getRadius() * (n / ((float)circles)),
	            	innercol
	            );
	            
	            canvBlock.drawCircle
	            (
	            	(float) getMidX(),
	            	(float) getMidY(),
	            	(float) getRadius() * (n / ((float)circles)),
	            	linecol
	            );
	        }

	        // Four 45° segments: aussen is √2/2, so each outer end lies R from the centre on the
	        // outer ring, and the inner end lies (2 − getPhiValue(1))·R from the centre because
	        // each axis offset is divided by √2.
	        if(cross)
	        {
	        	float innen = (float) ((2.0 - (new PhiOperations(1)).getPhiValue(1)) / Math.sqrt(2.0) * getRadius());
	        	float aussen = (float) (Math.sqrt(2.0) / 2.0);
	        	canvBlock.drawLine
	        	(
	        		(float)getMidX() + innen,
	        		(float)getMidY() - innen,
	        		(float)getMidX() + ((float)getRadius()) * aussen,
	        		(float)getMidY() - ((float)getRadius()) * aussen,
	        		linecol
	        	);
	        	canvBlock.drawLine
	        	(
	        		(float)getMidX() - innen,
	        		(float)getMidY() - innen,
	        		(float)getMidX() - ((float)getRadius()) * aussen,
	        		(float)getMidY() - ((float)getRadius()) * aussen,
	        		linecol
	        	);
	        	canvBlock.drawLine
	        	(
	        		(float)getMidX() + innen,
	        		(float)getMidY() + innen,
	        		(float)getMidX() + ((float)getRadius()) * aussen,
	        		(float)getMidY() + ((float)getRadius()) * aussen,
	        		linecol
	        	);
	        	canvBlock.drawLine
	        	(
	        		(float)getMidX() - innen,
	        		(float)getMidY() + innen,
	        		(float)getMidX() - ((float)getRadius()) * aussen,
	        		(float)getMidY() + ((float)getRadius()) * aussen,
	        		linecol
	        	);
	        }
	        
	        // The static radar bitmap is the first child of _the_radar, so the sweep views added
	        // after it draw on top.
	        imgVBlock = new ImageView(_mycontext);
	
	        imgVBlock.setImageBitmap(bmpBlock);
	        imgVBlock.setX(0);
	        imgVBlock.setY(0);
	        
	        _the_radar = new RelativeLayout(_mycontext);
	        _the_radar.addView(imgVBlock);
	        	        
	        special_duration = new int[scanners];
	        radar_pin = new Bitmap[scanners];
	        radarCanv = new Canvas[scanners];
	        phio = new PhiOperations[scanners];
	        animations = new AnimationSet[scanners];
	        curve = new Interpolator[scanners];
	        animationTarget = new ImageView[scanners];
	        colorAnimation = new Animation[scanners];
	        rotateAnimation = new Animation[scanners];
            sub_animation = new AnimationSet[scanners];
	        
	        for (int i=0; i<scanners; i++)
	        {
	        	phio[i] = new PhiOperations(1);
	        	// Each sweep bitmap is one grid line wide and R tall, with a single vertical line
	        	// drawn down its left edge.
	        	radar_pin[i] = Bitmap.createBitmap((int)(getDimenValue(GRID_LINE_WIDTH)), (int)(1 * getRadius()), _bmp_config);
	        	radarCanv[i] = new Canvas(radar_pin[i]);
	        	animations[i] = new AnimationSet(false);
	        	// The rotation period comes from RADAR_PERIOD_UNIT scaled by getPhiValue(i) and
	        	// handed to getPrimeNumber together with index i.
	        	special_duration[i] = phio[i].getPrimeNumber((int)(phio[i].getPhiValue(i) * RADAR_PERIOD_UNIT), i);
	        	curve[i] = new BounceInterpolator();
	
	        	radarCanv[i].drawLine(0, 0, 0, (float)(1 * getRadius()), bgcol);
	        	animationTarget[i] = new ImageView(_mycontext);
	        	animationTarget[i].setImageBitmap(radar_pin[i]);
	        	// The sweep view's top-left corner sits at the container centre.
	        	animationTarget[i].setX((float) (_wifi_container.getWidth() / 2.0));
	        	animationTarget[i].setY((float) (_wifi_container.getHeight() / 2.0));
	        	_the_radar.addView(animationTarget[i]);
	        	
	            // Fade-in that repeats forever with a bounce curve; its duration is the rotation
	            // period times getPhiValue(-1), and it takes part only when hint_phi is true.
	            colorAnimation[i] = new AlphaAnimation(0f, 1f);
	            colorAnimation[i].setRepeatCount(Animation.INFINITE);
	            colorAnimation[i].setRepeatMode(Animation.RESTART);
	            colorAnimation[i].setInterpolator(curve[i]);
	            colorAnimation[i].setDuration((int) ((double)special_duration[i] * phio[i].getPhiValue(-1)));
	            colorAnimation[i].setFillEnabled(true);
	            colorAnimation[i].setFillAfter(true);
	            if(hint_phi)
	            {
	            	animations[i].addAnimation(colorAnimation[i]);
	            }
	            
	            // One full turn per period, repeating forever with a linear curve; because the set
	            // was built with false, each child animation keeps its own interpolator.
	            rotateAnimation[i] = new RotateAnimation
	            (
            		(float)(0), 
            		(float)(360), 
            		Animation.RELATIVE_TO_PARENT,
            		(float)(0.5), 
            		Animation.RELATIVE_TO_PARENT, 
            		(float)(0.5)
            	);
	            
	            rotateAnimation[i].setInterpolator(new LinearInterpolator());
	            rotateAnimation[i].setRepeatMode(Animation.RESTART);
	            rotateAnimation[i].setRepeatCount(Animation.INFINITE);
	            rotateAnimation[i].setDuration((int) (special_duration[i]));
	            rotateAnimation[i].setFillEnabled(true);
	            rotateAnimation[i].setFillAfter(true);
	            animations[i].addAnimation(rotateAnimation[i]);
	        	animationTarget[i].startAnimation(animations[i]);
	        	initializeWIFIContainers();
	        }
	        
	        // Added once, because hat_noch_nicht is already false by this point.
	        _wifi_container.addView(_the_radar);
	        initializeWIFIContainers();
		}
		initializeWIFIContainers();
    }
    
    /**
     * Half the container width in pixels; it is 0 before layout.
     */
    public double getMidX()
    {
    	return ((_wifi_container.getWidth() / 2.0));
    }
    
    public double getMidY()
    {
    	return ((_wifi_container.getHeight() / 2.0));
    }

    /**
     * 90% of half the shorter side; a 400×300 container gives min(200, 150)·0.9 = 135.
     */
    public double getRadius()
    {
    	double xam = (_wifi_container.getWidth() / 2.0);
    	double yam = (_wifi_container.getHeight() / 2.0);
    	double kleinster;
    
    	if (xam < yam)
    		kleinster = xam;
    	else
    		kleinster = yam;
    		
    	return kleinster * 0.9;
    }
	
	/**
	 * Registers the two receivers created in WIFIListeErstellen.onPreExecute, mReceiver for the
	 * four P2P actions and mWifiScanReceiver for the Wi-Fi filter; the scan receiver acts only on
	 * SCAN_RESULTS_AVAILABLE_ACTION.
	 */
	private void LeseWIFIListePaired()
	{
        p2p_filter = new IntentFilter();
        p2p_filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        p2p_filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        p2p_filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        p2p_filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        _mycontext.registerReceiver(mReceiver, p2p_filter);
        
		wifi_list_filter = new IntentFilter();
		wifi_list_filter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
		wifi_list_filter.addAction(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE);
		wifi_list_filter.addAction(WifiManager.EXTRA_BSSID);
		wifi_list_filter.addAction(WifiManager.EXTRA_NETWORK_INFO);
		wifi_list_filter.addAction(WifiManager.EXTRA_NEW_RSSI);
		wifi_list_filter.addAction(WifiManager.EXTRA_NEW_STATE);
		wifi_list_filter.addAction(WifiManager.EXTRA_PREVIOUS_WIFI_STATE);
		wifi_list_filter.addAction(WifiManager.EXTRA_SUPPLICANT_CONNECTED);
		wifi_list_filter.addAction(WifiManager.EXTRA_SUPPLICANT_ERROR);
		wifi_list_filter.addAction(WifiManager.EXTRA_WIFI_INFO);
		wifi_list_filter.addAction(WifiManager.EXTRA_WIFI_STATE);
		wifi_list_filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		wifi_list_filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		wifi_list_filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		wifi_list_filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		wifi_list_filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		wifi_list_filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		wifi_list_filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		_mycontext.registerReceiver(mWifiScanReceiver, wifi_list_filter);
	}
	
	/**
	 * Same registrations as LeseWIFIListePaired; WIFIListeErstellen picks between them according
	 * to the Wi-Fi state.
	 */
	private void LeseWIFIListeVorhanden()
	{
        p2p_filter = new IntentFilter();
        p2p_filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        p2p_filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        p2p_filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        p2p_filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        _mycontext.registerReceiver(mReceiver, p2p_filter);
        
		wifi_list_filter = new IntentFilter();
		wifi_list_filter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
		wifi_list_filter.addAction(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE);
		wifi_list_filter.addAction(WifiManager.EXTRA_BSSID);
		wifi_list_filter.addAction(WifiManager.EXTRA_NETWORK_INFO);
		wifi_list_filter.addAction(WifiManager.EXTRA_NEW_RSSI);
		wifi_list_filter.addAction(WifiManager.EXTRA_NEW_STATE);
		wifi_list_filter.addAction(WifiManager.EXTRA_PREVIOUS_WIFI_STATE);
		wifi_list_filter.addAction(WifiManager.EXTRA_SUPPLICANT_CONNECTED);
		wifi_list_filter.addAction(WifiManager.EXTRA_SUPPLICANT_ERROR);
		wifi_list_filter.addAction(WifiManager.EXTRA_WIFI_INFO);
		wifi_list_filter.addAction(WifiManager.EXTRA_WIFI_STATE);
		wifi_list_filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		wifi_list_filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		wifi_list_filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		wifi_list_filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		wifi_list_filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		wifi_list_filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		wifi_list_filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		_mycontext.registerReceiver(mWifiScanReceiver, wifi_list_filter);
    }
    
	/**
	 * The loop body always ends by setting mReceiver to null, so it runs at most once; a failure
	 * in any step is logged and the next step still runs.
	 */
	public void EndP2P()
    {
        while(mReceiver != null)
        {
        	try
            {
                mReceiver.abortBroadcast();
            }
            catch (Exception e)
            {
            	if (e != null)
                	Log.e("EndP2P", "Could not unregister mReceiver - because: " + e.getMessage());
            	else
                	Log.e("EndP2P", "Could not unregister mReceiver - NullPointer");
            }
            try
            {
                _mycontext.unregisterReceiver(mReceiver);
            }
            catch (Exception e)
            {
            	if (e != null)
                	Log.e("EndP2P", "Could not unregister mReceiver - because: " + e.getMessage());
            	else
                	Log.e("EndP2P", "Could not unregister mReceiver - NullPointer");
            }
            try
            {
            	mReceiver = null;
            }
            catch (Exception e)
            {
            	if (e != null)
                	Log.e("EndP2P", "Could not unregister mReceiver - because: " + e.getMessage());
            	else
                	Log.e("EndP2P", "Could not unregister mReceiver - NullPointer");
            }
        }
    }
	
    /**
     * Same pattern as EndP2P for the scan receiver: at most one pass, and each failure is logged,
     * not thrown.
     */
    public void EndWifi()
    {
        while(mWifiScanReceiver != null)
        {
        	try
            {
                mWifiScanReceiver.abortBroadcast();
            }
            catch (Exception e)
            {
            	if (e != null)
                	Log.e("EndWifi", "Could not unregister mWifiScanReceiver - because: " + e.getMessage());
            	else
                	Log.e("EndWifi", "Could not unregister mWifiScanReceiver - NullPointer");
            }
            try
            {
                _mycontext.unregisterReceiver(mWifiScanReceiver);
            }
            catch (Exception e)
            {
            	if (e != null)
                	Log.e("EndWifi", "Could not unregister mWifiScanReceiver - because: " + e.getMessage());
            	else
                	Log.e("EndWifi", "Could not unregister mWifiScanReceiver - NullPointer");
            }
            try
            {
            	mWifiScanReceiver = null;
            }
            catch (Exception e)
            {
            	if (e != null)
                	Log.e("EndWifi", "Could not unregister mWifiScanReceiver - because: " + e.getMessage());
            	else
                	Log.e("EndWifi", "Could not unregister mWifiScanReceiver - NullPointer");
            }
        }
    }
	
	/**
	 * The flag is set first so queued runnables and the next WIFIListeErstellen see the shutdown;
	 * each timer cancel is wrapped because any of them may be null.
	 */
	public void EndAll()
	{
        soll_beenden = true;
        EndP2P();
        EndWifi();
        try
        {
    		t_ausloeser.cancel();
        }
        catch (Exception e){}
        try
        {
    		t_wifi.cancel();
        }
        catch (Exception e){}
        try
        {
    		timer.cancel();
        }
        catch (Exception e){}
        EndP2P();
        EndWifi();
        try 
        { 
        	finalize(); 
        }
        catch (Throwable e1) 
        {
        	e1.printStackTrace(); 
    	}
    }
    
    /**
     * Posts to the UI thread and does nothing while another update is in progress. One pass
     * removes deletable elements and their views; a second gives each remaining element its list
     * index as position and a fresh click listener. For example, removing B from [A, B, C] moves C
     * to position 1.
     */
    private void UpdateEntries()
    {
		((Activity)_mycontext).runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (!_ist_dabei)
				{
					_ist_dabei = true;
					int counter = 0;
					
					Iterator<WIFIElement> iterator = _wifi_list.iterator();
					while (iterator.hasNext())
					{
						WIFIElement bt_el = iterator.next();
						// Every element is marked unhandled here, so the second loop rebinds all
						// of them.
						bt_el.handled = false;
						bt_el.setOnClickListener(null);
						if (bt_el.getCanDelete())
						{
							_wifi_devices_container.removeView(bt_el.getView());
							iterator.remove();
						}
					}
					
					for(WIFIElement bt_el : _wifi_list)
					{
						if (!bt_el.handled)
						{
							_wifi_list.get(counter).setPosition(counter);
							_wifi_list.get(counter).setOnClickListener(setOnClickListener(counter));
							_wifi_list.get(counter).handled = true;
						}
						
						counter++;
					}
					
	                // The view refresh runs as its own task, and its onPostExecute clears
	                // _ist_dabei and starts the next scan cycle.
	                WIFIContainerUpdater bcuz = new WIFIContainerUpdater();
	                bcuz.execute();
				}
			}
       	});
    }

    /**
     * The element is looked up by address when the listener is created, not when it is clicked, so
     * the listener keeps pointing at that object even if positions change.
     */
    private View.OnClickListener setOnClickListener (int pos)
    {
    	final int _my_pos = pos;
		final WIFIElement bl = getDeviceInList(_wifi_list.get(_my_pos).getAddress());
		
		View.OnClickListener bl_onClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Clearing every selection first leaves exactly one element marked as selected.
				deselektiereAlle();
				bl.setIsSelected(true);
				setWIFIElement(bl);
			}
        };
		
		return bl_onClick;
    }
    
    private void deselektiereAlle()
    {
		for (WIFIElement element : _wifi_list)
		{
			element.setIsSelected(false);
		}
    }
    
    /**
     * Synchronises the device container with _wifi_list: it removes views of deletable elements,
     * removes those elements, then adds each element view that is not yet a child at the element's
     * stored x and y. fehler_finder records the last stage reached and appears in the log on
     * failure.
     */
    private void UpdateViewContainerRunnable()
    {
        int fehler_finder = 0;
        boolean etwas_neues = false;
        
        try
        {
            for (WIFIElement bte : _wifi_list)
            {
                if(bte.getCanDelete())
                {
                    int anz = _wifi_devices_container.getChildCount();
                    for(int i=0; i<anz; i++)
                    {
                        if(bte.getView().equals(_wifi_devices_container.getChildAt(i)))
                        {
                            _wifi_devices_container.removeViewAt(i);
                        }
                    }
                }
            }
            Iterator<WIFIElement> iterator = _wifi_list.iterator();
            while (iterator.hasNext())
            {
                if (iterator.next().getCanDelete())
                {
                	iterator.remove();
                }
            }
            
            fehler_finder = 1;
            
            for (WIFIElement bte : _wifi_list)
            {
            	fehler_finder = 2;
                int anz = _wifi_devices_container.getChildCount();
                boolean add = true;
                
                for(int i=0; i<anz; i++)
                {
                	fehler_finder = 5;
                	if(bte.getView().equals(_wifi_devices_container.getChildAt(i)))
                	{
                        add = false;
                	}
                }
                
                if(add)
                {
                    etwas_neues = true;
                    fehler_finder = 26;
                    new RelativeLayout(_mycontext);
                    fehler_finder = 27;
                    RelativeLayout to_insert = bte.getView();
                    fehler_finder = 28;
                    to_insert.setX((float) bte.getX());
                    fehler_finder = 29;
                    to_insert.setY((float) bte.getY());
                    
                    
                    fehler_finder = 31;
                    // Removing and re-adding the device container on each insertion keeps it as
                    // the last, topmost child of _wifi_container.
                    _wifi_container.removeView(_wifi_devices_container);
                    fehler_finder = 32;
                    _wifi_devices_container.addView(to_insert);
                    fehler_finder = 12;
                    _wifi_container.addView(_wifi_devices_container);
                    
                    
                    fehler_finder = 33;
                    ViewGroup.LayoutParams bdc_params = _wifi_devices_container.getLayoutParams();
                    fehler_finder = 34;
                    bdc_params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    fehler_finder = 35;
                    bdc_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    fehler_finder = 36;
                    _wifi_devices_container.setLayoutParams(bdc_params);
                }
                
                fehler_finder = 13;
            }
            
            if(etwas_neues)
            {
                fehler_finder = 15;
            	// Keeps at most the first ten children of _wifi_container; the device container is
            	// then removed and added again so it stays last.
            	while (_wifi_container.getChildCount() > 10)
            	{
                    fehler_finder = 16;
                    _wifi_container.removeViewAt(10);
                    fehler_finder = 17;
            	}
            	
                fehler_finder = 23;
                _wifi_container.removeView(_wifi_devices_container);
                fehler_finder = 18;
                _wifi_container.addView(_wifi_devices_container);
            }
        }
        catch (NullPointerException e)
        {
        	Log.e("UpdateViewContainer", "NullPointerException!");
        }
        catch (Exception e)
        {
        	Log.e("UpdateViewContainer", "Other exception! Position: " + Integer.toString(fehler_finder) + " *** Meldung: " + e.getMessage());
        }
    }
    
    /**
     * Posts the view refresh to the UI thread; once soll_beenden is set, no view work is done.
     */
    private void UpdateViewContainer()
    {
		((Activity)_mycontext).runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (!soll_beenden)
				{
					Log.i("UpdateViewContainer", "in Runnable mode");
					int fehler_finder = 24;
					try
					{
						UpdateViewContainerRunnable();
					}
				    catch (NullPointerException e)
			        {
			        	Log.e("UpdateViewContainer", "NullPointerException!");
			        }
			        catch (Exception e)
			        {
			        	Log.e("UpdateViewContainer", "Other exception! Position: " + Integer.toString(fehler_finder) + " *** Meldung: " + e.getMessage());
			        }
				}
				else
				{
			        try
			        {
			        	finalize(); 
			        }
			        catch (Throwable e)
			        {
			        	e.printStackTrace(); 
					}
				}
			
			}
		});
    }
    
    /**
     * Same refresh as UpdateViewContainer but on the calling thread, so the caller must already be
     * on the UI thread.
     */
    private void UpdateViewContainers()
    {
		Log.i("UpdateViewContainer", "in Runnable mode");
		int fehler_finder = 24;
		try
		{
			UpdateViewContainerRunnable();
		}
	    catch (NullPointerException e)
        {
        	Log.e("UpdateViewContainer", "NullPointerException!");
        }
        catch (Exception e)
        {
        	Log.e("UpdateViewContainer", "Other exception! Position: " + Integer.toString(fehler_finder) + " *** Meldung: " + e.getMessage());
        }
    }
    
    /**
     * Copies the non-null entries and keeps their order, so [a, null, b] gives [a, b].
     */
    private ArrayList<Sensor> getArrayListFromArray(Sensor[] array)
    {
    	ArrayList<Sensor> rueck = new ArrayList<Sensor>();
    	int anzahl = array.length;
    	
    	for (int i=0; i<anzahl; i++)
    	{
    		if (array[i] != null)
    			rueck.add(array[i]);
    	}
    	
    	return rueck;
    }

	/**
	 * Only shows a toast; the result data is not read.
	 */
	public void onActivityResult(int RequestCode, int ResultCode, Intent intent)
    { 
        Toast.makeText(_mycontext, "Vom WIFI zurück!!!", Toast.LENGTH_LONG).show();
    }
	
	//Eigentliche Methoden zur Ermittlung der Messwerte
	private String GetCertificate()
	{
		DeviceInformation dv_inf = new DeviceInformation(_mycontext);
		Sicherheit sec = new Sicherheit();
		String dev_name = dv_inf.GetDeviceName();
		String ip_int = dv_inf.GetRealIPAddress(true);
		String ip_ext = "";
		String ip_phone_network = dv_inf.GetIPphoneNetwork();
		String mac = dv_inf.GetMAC();
		
		_this_certificate = sec.md5(mac + ip_ext + ip_phone_network + dev_name + ip_int + dev_name);
		
		return _this_certificate;
	}
	
	private boolean CheckCertificate()
    {
		return true;
	}

	private void StartWIFICommunication()
	{
	}
	
	private class MyTimerTask extends TimerTask
	{
		public void run()
		{
		}
	}
	
	/**
	 * The counter rises on every call and is compared before incrementing, so with i = 3 only the
	 * first three calls restart the flash.
	 */
	private void restartFlash(int i)
	{
		stopFlash();
		if (call_try_counter++ < i)
		{
			startFlash();
		}
	}
	
	public boolean hasNewData()
	{
		return has_new_data;
	}
	
	/**
	 * Clears the new-data flag and returns null.
	 */
	public String[][] getNewestData()
	{
		has_new_data = false;
		return null;
	}
	
	/**
	 * Both branches reach StartWIFICommunication while CheckCertificate returns true. Scheduling
	 * mtask a second time without a stopFlash in between throws IllegalStateException, because a
	 * TimerTask can be scheduled only once.
	 */
	private void startFlash()
	{
		blootooth_successfully_read = false;
		if (_this_certificate.equalsIgnoreCase(""))
		{
			if (CheckCertificate())
				StartWIFICommunication();
		}
		else
			StartWIFICommunication();
		
		timer.schedule(mtask, DEFAULT_DURATION, DEFAULT_DURATION);
	}
	
	/**
	 * A cancelled Timer and TimerTask cannot be reused, so both are replaced to allow a later
	 * startFlash; the receivers are released as well.
	 */
	private void stopFlash()
	{
		timer.cancel();
		timer.purge();
		mtask.cancel();
		timer = new Timer();
		mtask = new MyTimerTask();
		EndP2P();
        EndWifi();
	}
	
	//Timer-Klassen
	private class MyTimerTaskForWIFIUpdate extends TimerTask
	{
		public void run()
		{
			UpdateEntries();
		}
	}
	
	
	
	/**
	 * Acts only on changes of _ausloeser_now: false to true starts the flash, true to false stops
	 * it, and an unchanged value does nothing.
	 */
	private class MyTimerTaskForTrigger extends TimerTask
	{
		public void run()
		{
			if (_ausloeser_now != _ausloeser_before)
			{
				_ausloeser_before = _ausloeser_now;
				if (_ausloeser_now)
				{
					startFlash();
				}
				else
				{
					stopFlash();
				}
			}
		}
	}
	
	//Asynctaskklassen
	public class WIFIContainerUpdater extends AsyncTask<Object, Integer, Object>
	{
		
		@Override
        public void onPreExecute()
		{
        }
		
		@Override
		protected Object doInBackground(Object... params)
		{
        	UpdateViewContainer();
			return null;
		}
		
		@Override
		public void onPostExecute (Object ergebnis)
		{
			_ist_dabei = false;
			WIFIListeErstellen btle = new WIFIListeErstellen();
			btle.execute();
		}
	}
	
	/**
	 * Update cycle: this task registers the receivers and, in onPostExecute of its first run,
	 * starts WIFIContainerUpdater. That task's onPostExecute starts a new WIFIListeErstellen. The
	 * refresh timer repeats the cycle until soll_beenden is set.
	 */
	public class WIFIListeErstellen extends AsyncTask<Object, Integer, Object> 
	{
		/**
		 * Runs on the UI thread. It releases the previous cycle's receivers, starts a Wi-Fi scan
		 * and builds fresh receivers that the background step then registers.
		 */
		@Override
        public void onPreExecute()
		{
			if(!soll_beenden)
			{
				// Receivers of the previous cycle are unregistered before new ones are built.
				EndP2P();
				EndWifi();
				mWifiManager = (WifiManager) _mycontext.getSystemService(Context.WIFI_SERVICE);
				mWifiManager.startScan();
				mWifiScanReceiver = new BroadcastReceiver()
				{
		
					@Override
					public void onReceive(Context context, Intent intent)
					{
		                Log.i("EditSensorBlockWIFI", "WiFi ScanReceiver: onReceive");
						// Results that arrive during an update are dropped, not queued; the next
						// scan delivers them again.
						if(!_ist_dabei)
						{
							if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()))
							{
								int counter = 0;
								Log.i("EditSensorBlockWIFI", "WiFi ScanReceiver: Scan results available action: " + mWifiManager.getScanResults().size() + " hotspots found");
								List<ScanResult> mScanResults = mWifiManager.getScanResults();
				
								for (ScanResult wifi_point : mScanResults)
								{
									if (!CheckWIFIDeviceExists(wifi_point.BSSID))
									{
				    	                Log.i("EditSensorBlockWIFI", "WiFi ScanReceiver: Scan results available action" +
				                                "\nDevicename: " + wifi_point.SSID +
				                               	"\nDeviceaddress: " + wifi_point.BSSID +
				                               	"\nSignal strength: " + wifi_point.level +
				                               	"\nSignal frequency: " + wifi_point.frequency +
				                               	"\nAuthentication mode: " + wifi_point.capabilities);
				    	                // A new access point is placed with the container's
				    	                // current centre and radius, with 0.0 and 0 as its first
				    	                // two numeric arguments.
				    	                WIFIElement to_add = new WIFIElement
						    	                (
							    	       			_mycontext,
							    	       			wifi_point,
							    	       			0.0,
							    	       			0,
							    	       			getMidX(),
							    	       			getMidY(),
							    	       			getRadius()
						    	       			);
				                
				            			_wifi_list.add(to_add);
				            			
				                	}
				                	counter++;
				                }
			                }
		                }
		            }
	       		};
				
	            //Initialisierung
	            mManager = (WifiP2pManager) _mycontext.getSystemService(Context.WIFI_P2P_SERVICE);
	            // Callbacks on this channel run on the main looper.
	            mChannel = mManager.initialize(_mycontext, _mycontext.getMainLooper(), null);
	            // This WiFiDirectBroadcastReceiver is registered for p2p_filter; the scan receiver
	            // built above is registered for wifi_list_filter.
	            // The context must be an AlarmDefinierenSimple, otherwise the cast throws
	            // ClassCastException.
	            mReceiver = new WiFiDirectBroadcastReceiver(mManager, mChannel, (AlarmDefinierenSimple)_mycontext);
	
	
			}
            else
            {
                // When the shutdown flag is set the cycle ends here, with no scan and no new
                // receivers.
                EndAll();
                cancel(true);
            }
        }
		
		@Override
		protected Object doInBackground(Object... params)
		{
			// Registration happens on the worker thread, after onPreExecute has built both
			// receivers.
			WIFIListeErstellen();
			return null;
		}
		
		@Override
		public void onPostExecute (Object ob)
		{
			// The view updater is started here only on the first completion and only when there
			// is at least one element. Later cycles are started by the timer through UpdateEntries.
			if (_wifi_list.size() > 0 && not_started_yet)
			{
                WIFIContainerUpdater bcu = new WIFIContainerUpdater();
                bcu.execute();
			}
            if (not_started_yet)
            {
                Log.i("SensorBlockWIFI", "DrawRadar");
                initializeWIFIContainers();
                drawRadar(RADAR_CIRCLES_COUNT, RADAR_SCANNERS_COUNT, RADAR_DRAW_CROSS, RADAR_GRID_COLOR, RADAR_BACKGROUND_COLOR, RADAR_HINT_PHI);
                startWIFITimer();
            	not_started_yet = false;
            }
            // A shutdown requested during this cycle stops the refresh timer so no further
            // UpdateEntries runs.
            if (soll_beenden)
            {
            	stopWIFITimer();
            	EndAll();
            }
		}
	}
	
	/**
	 * Prepares the main container's layer, queues an entry update from the worker thread, and then
	 * starts a view refresh.
	 */
	public class WIFIUpdaters extends AsyncTask<Object, Integer, Object> 
	{
		@Override
        public void onPreExecute()
		{
			Log.e("WIFIUpdater", "AsyncTask gestartet!");
			_the_main_container.buildLayer();
		}
		
		@Override
		protected Object doInBackground(Object... params)
		{
			UpdateEntries();
			return null;
		}
		
		@Override
		public void onPostExecute (Object ergebnis)
		{
			Log.e("WIFIUpdater", "AsyncTask beendet");
			WIFIContainerUpdater bcu = new WIFIContainerUpdater();
	        bcu.execute();
		}
	}    

	/**
	 * Each cycle creates a new instance, so peer discovery is requested again every cycle through
	 * the constructor.
	 */
	public class WiFiDirectBroadcastReceiver extends BroadcastReceiver
	{
	    private WifiP2pManager mManager;
	    private WifiP2pManager.Channel mChannel;
	    private AlarmDefinierenSimple mActivity;
	
	    public WiFiDirectBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel, AlarmDefinierenSimple activity)
	    {
	        super();
	        mManager = manager;
	        mChannel = channel;
	        mActivity = activity;
	        mManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener()
	        {
	            @Override
	            public void onSuccess()
	            {
	                // The discovery initiation succeeded. We do not know from this
	                // API whether or not peers were actually found.
	                Log.i("EditSensorBlockWIFI", "WiFi mManager.discoverPeers: P2P dicovered");
	            }
	            @Override
	            public void onFailure(int reasonCode)
	            {
	            	Log.i("EditSensorBlockWIFI", "WiFi mManager.discoverPeers: P2P not discovered because of error-code " + reasonCode);
	            	// A discovery failure is only logged, and the flag is flipped once.
	            	if (not_showing_alert)
	            	{
	               	not_showing_alert = false;
	            	}
	            }
	        });
	    }
	
		@Override
	    public void onReceive(Context context, Intent intent)
	    {
	    	// Without this extra the state is −1. Only the state-changed action carries it; that
	    	// action is dispatched only when the P2P state is ENABLED, any other value only logs.
	    	int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
	    	if (state ==  WifiP2pManager.WIFI_P2P_STATE_ENABLED || !WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(intent.getAction()))
	        {
                Log.i("EditSensorBlockWIFI", "WiFi onReceive: Enabled!");
                String action = intent.getAction();
                if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action))
                {
                    Log.i("EditSensorBlockWIFI", "WiFi onReceive: P2P state changed!");
                   	// The sticky broadcast replayed at registration is skipped, so only real state
                   	// changes trigger an update.
                   	if (!isInitialStickyBroadcast()) UpdateEntries();
                }
                else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action))
                {
                    Log.i("EditSensorBlockWIFI", "WiFi onReceive: P2P peers changed!");

                    // Adds each peer whose address is not yet listed, using the same centre and
                    // radius as access points.
                    WifiP2pManager.PeerListListener pll = new WifiP2pManager.PeerListListener()
                    {

						@Override
						public void onPeersAvailable(WifiP2pDeviceList peers)
						{
							Log.i("EditSensorBlockWIFI", "WiFi PeerListener: " + peers.getDeviceList().size() + " peers available!\n" + peers.getDeviceList().toString());
							pairedDevices = peers.getDeviceList();
							
							for (WifiP2pDevice device : pairedDevices)
							{
								if (!CheckWIFIDeviceExists(device.deviceAddress))
									{
									WIFIElement element_to_add = new WIFIElement
								   		(
								   			_mycontext,
								   			device.deviceName,
								   			device.deviceAddress,
								   			0.0,
								   			0,
							    			getMidX(),
	    	       							getMidY(),
								   			getRadius()
								   		);
									Log.i("WIFIDeviceFound", "Name: " + device.deviceName + "\nAddress: " + device.deviceAddress);
									_wifi_list.add(element_to_add);
								}
							}
							
						}
						
                    };
                    
                    if (mManager != null)
                    {
                        // requestPeers answers through the listener later, so the UpdateEntries
                        // below may run before the new peers are added; they appear in a later
                        // update.
                        mManager.requestPeers(mChannel, pll);
                   	}
                   	UpdateEntries();
                }
                else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action))
                {
                	Log.i("EditSensorBlockWIFI", "WiFi onReceive: P2P connection changed!");
                }
                else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action))
                {
                	Log.i("EditSensorBlockWIFI", "WiFi onReceive: P2P device changed!");
                }
	        }
	    	else if (state ==  WifiManager.WIFI_STATE_DISABLED)
	        {
                Log.i("EditSensorBlockWIFI", "WiFi onReceive: Disabled!");
            }
	    	else if (state ==  WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED)
	    	{
            	Log.i("EditSensorBlockWIFI", "WiFi onReceive: Discovery stopped!");
	    	}
	    	else if (state ==  WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED)
	    	{
	    		Log.i("EditSensorBlockWIFI", "WiFi onReceive: Discovery started!");		
	    	}
	    	else if (state ==  WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED)
	    	{
	    		Log.i("EditSensorBlockWIFI", "WiFi onReceive: P2P Unsupported");	
	    	}
	    	else if (state ==  WifiP2pManager.NO_SERVICE_REQUESTS)
	    	{
	    		Log.i("EditSensorBlockWIFI", "WiFi onReceive: No Service Request");	
	    	}
	    	else if (state ==  WifiP2pManager.ERROR)
	    	{
	    		Log.i("EditSensorBlockWIFI", "WiFi onReceive: Error");	
	    	}
	    	else if (state ==  WifiP2pManager.BUSY)
	    	{
	    		Log.i("EditSensorBlockWIFI", "WiFi onReceive: Busy");	
	    	}
	    	else
	    	{
                Log.i("EditSensorBlockWIFI", "WiFi onReceive: Unknown WiFi state >>> " + state);
            }
        }
	}
}
