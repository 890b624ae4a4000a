/*
 * Drives an Android screen section for picking a Bluetooth device and a trigger period: it makes a
 * container square, draws an animated radar in it and lays one view per known device over it. A
 * chain of AsyncTasks keeps the device list current: BluetoothListeErstellen adds bonded devices
 * and registers a discovery receiver, and if the list is non-empty it starts
 * BluetoothContainerUpdater, which refreshes the views on the UI thread and then starts the next
 * BluetoothListeErstellen. Separately, a Timer calls UpdateEntries every DEFAULT_UPDATE_TIME ms to
 * drop deletable devices, probe bonded ones over RFCOMM, renumber click handlers and restart the
 * chain if it had stopped. Receiver callbacks, timer threads and tasks share _bluetooth_list under
 * this object's lock. DatenUebernehmen ends the timer and the receiver and returns the chosen
 * settings.
 */
package melberel.scienceapps.sensorblockedit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import melberel.scienceapps.securitysystem.Sicherheit;
import melberel.scienceapps.tools.Colors;
import melberel.scienceapps.tools.DeviceInformation;
import melberel.scienceapps.tools.ErrorMessage;
import melberel.scienceapps.tools.PhiOperations;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class EditSensorBlockBlueTooth {
	// Allgemeine Opionen:
	public static final int GRID_LINE_WIDTH = R.dimen.gridLineWidth;
	public static final int TEXT_SIZE = R.dimen.normalFontSize;

	
	// Radar Optionen:
	public static final boolean RADAR_DRAW_CROSS = true;
	
	/**
	 * Number of rotating scanner pins that drawRadar creates; drawRadar raises values below 1 to
	 * 1.
	 */
	public static final int RADAR_SCANNERS_COUNT = 3;
	/**
	 * Number of concentric gradient rings; drawRadar also raises values below 1 to 1.
	 */
	public static final int RADAR_CIRCLES_COUNT = 5;
	/**
	 * When true, each scanner also fades in repeatedly through an AlphaAnimation on top of its
	 * rotation; when false it only rotates.
	 */
	public static final boolean RADAR_HINT_PHI = true;
	/**
	 * Base time in ms that drawRadar scales per scanner through PhiOperations to get that
	 * scanner's rotation period.
	 */
	public static final int RADAR_PERIOD_UNIT = 15000;
	
	public static final int RADAR_GRID_COLOR = 0xffffffff;
	/**
	 * drawRadar discards the alpha byte of this ARGB value and uses only its red, green and blue
	 * parts: ring outlines get alpha 128 and each ring gradient gets its own alpha.
	 */
	public static final int RADAR_BACKGROUND_COLOR = 0x1a9999ff;
	
	/**
	 * Smallest trigger period in ms that the duration field keeps and that informationComplete
	 * accepts in continuous mode.
	 */
	public static final int MIN_DURATION = 10;
	public static final int MAXIMUM_TRY = 10;	
	/**
	 * Serves as the initial text of the duration field, as the fixed period in ms of the device
	 * update timer, and as StartAusloeser's fallback period.
	 */
	public static final int DEFAULT_UPDATE_TIME = 10000;
	public static final int DEFAULT_TIMEOUT = 100000;
	public static final int DEFAULT_DURATION = 1000;
	
	/**
	 * Bitmap format for the radar background and the scanner pins; ARGB_8888 keeps an alpha
	 * channel for the translucent gradients.
	 */
	private Bitmap.Config _bmp_config = Bitmap.Config.ARGB_8888;
	
	/**
	 * Set by UeberpruefeBluetooth; null means the device has no Bluetooth hardware, and the list
	 * build stops there.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	private Set<BluetoothDevice> pairedDevices;	
	/**
	 * Discovery receiver from the latest list build; each build calls CancelOperations to
	 * unregister the previous one before replacing it.
	 */
	private BroadcastReceiver mReceiver;	
	
	/**
	 * Known devices, read and changed by the receiver callbacks, the timer thread and the tasks;
	 * every change is made while holding this object's lock. A new entry is added only after
	 * CheckBluetoothDeviceExists finds no entry with that address.
	 */
	private ArrayList<BluetoothElement> _bluetooth_list = new ArrayList<BluetoothElement>(); 
	private BluetoothElement[] _bluetooth_eintraege = new BluetoothElement[0];
			
	private int _bluetoothCount;
	
	/**
	 * Periodic UpdateEntries task and its Timer; startBluetoothTimer creates both after the first
	 * list build, and stopBluetoothTimer sets them back to null.
	 */
	private MyTimerTaskForBluetoothUpdate bluetooth_task;
	private Timer t_bluetooth;
	
	/**
	 * Trigger polling task and its Timer; both are null while the trigger is stopped, which is how
	 * Activate tells whether one is running.
	 */
	private MyTimerTaskForTrigger mtask_ausloeser;
	private Timer t_ausloeser;

	
	/**
	 * Trigger period in ms as last passed to setDuration, which DatenUebernehmen calls with the
	 * field's value; it stays 0 until then, and StartAusloeser falls back to DEFAULT_UPDATE_TIME
	 * in that case.
	 */
	private int _duration;
	private boolean _continuously;
	/**
	 * Device chosen by a tap on its view; null until one is tapped or set through
	 * setBluetoothElement.
	 */
	private BluetoothElement _selected_bluetooth;

	private ErrorMessage f = new ErrorMessage();
	
	/**
	 * A cancelled java.util.Timer or TimerTask cannot be scheduled again, so stopFlash replaces
	 * both with fresh instances.
	 */
	private MyTimerTask mtask = new MyTimerTask();
	private Timer t = new Timer();
	
	/**
	 * Requested trigger state and the state last acted on; MyTimerTaskForTrigger compares them so
	 * that startFlash and stopFlash run only when the state changes.
	 */
	private boolean _ausloeser_now = false;
	private boolean _ausloeser_before = false;

	private Boolean blootooth_successfully_read = false;
	/**
	 * Counts restartFlash attempts; only restartFlash changes it, and only by incrementing, so the
	 * limit given to restartFlash counts every earlier attempt too.
	 */
	private int call_try_counter = 0;
	/**
	 * Empty until GetCertificate stores a hash; startFlash checks it before starting
	 * communication.
	 */
	private String _this_certificate = "";
	private boolean has_new_data = false;
	private boolean _ist_dabei = false;
	
	private int _selected_bluetooth_position;
	private View.OnLayoutChangeListener layout_change_listener;
	
	// Anzeige:
	public Bitmap bmpBlock;
	/**
	 * Canvas over bmpBlock; drawRadar draws the radar background into it once, and imgVBlock shows
	 * it.
	 */
	public Canvas canvBlock;
	public ImageView imgVBlock;	
	
	/**
	 * Paints used by drawRadar: linecol for ring outlines and the cross, innercol for the ring
	 * gradients, bgcol for the white scanner lines.
	 */
	public Paint linecol = new Paint();
	public Paint bgcol = new Paint();
	public Paint netcol = new Paint();
	public Paint innercol = new Paint();
	public Paint conncol = new Paint();
	/**
	 * Scale factor applied to the font size resource wherever a text size is set.
	 */
	public float Size = 1f;

	/**
	 * True until drawRadar has built the radar; both the layout listener and drawRadar check it,
	 * so the radar is created only once.
	 */
	private boolean hat_noch_nicht = true;
	/**
	 * True until the first BluetoothListeErstellen finishes; that first onPostExecute draws the
	 * radar and starts the update timer.
	 */
	private boolean not_started_yet = true;
	private volatile boolean kette_laeuft = true; // the constructor starts the first list build
	private Context _mycontext;
	
	private View _the_main_container;
	
	private LinearLayout _gesamt_container;
	private LinearLayout _duration_container;
	private EditText _duration_box;
	private CheckBox _continuously_box;
	/**
	 * Square area holding the radar layer and the device layer; initializeBluetoothContainers sets
	 * its height to its width.
	 */
	private RelativeLayout _bluetooth_container;
	
	private RelativeLayout _the_radar;
	/**
	 * Per-scanner arrays; they are null until drawRadar has run and then all have length scanners,
	 * indexed by scanner number.
	 */
	private ImageView[] animationTarget;
	private Animation[] colorAnimation;
	private Animation[] rotateAnimation;
	private AnimationSet[] animations;
	private AnimationSet[] sub_animation;
	private PhiOperations[] phio;
	private Interpolator[] curve;
	private int[] special_duration;
	private Bitmap[] radar_pin;
	private Canvas[] radarCanv;
	/**
	 * Overlay with one view per device; the constructor creates it empty and
	 * UpdateViewContainerRunnable attaches it to _bluetooth_container.
	 */
	private RelativeLayout _bluetooth_devices_container;
	private int _last_id;
	
	
	// Inaktiv 'Farbwerte':
	public static final int BACKGROUND_COLOR=0xff000000;
	public static final int LINE_COLOR=0xff0000ff;
	public static final int TEXT_COLOR=0xffffffff;
	public static final int INNER_COLOR=0xff00ff00;
	public static final int CONNECTION_COLOR=0xffff0000;
	
		
	
	/**
	 * Expects _page_views to contain all five views looked up here and context to be an Activity,
	 * because later code casts it for runOnUiThread and startActivityForResult. Starting the list
	 * task here is the first link of the update chain, which is why kette_laeuft starts as true.
	 */
	public EditSensorBlockBlueTooth(Context context, View _page_views) {
		_mycontext = context;
		_the_main_container = _page_views;
		
		_gesamt_container = (LinearLayout) _page_views.findViewById(R.id.linearLayoutAlarmDefinierenSensorBlockBluetoothGesamt);
		_duration_container = (LinearLayout) _page_views.findViewById(R.id.linearLayoutAlarmDefinierenSensorBlockBluetoothDuration);		
		_duration_box = (EditText) _page_views.findViewById(R.id.editTextAlarmDefinierenSensorBlockBluetoothDuration);
		_continuously_box = (CheckBox) _page_views.findViewById(R.id.checkBoxAlarmDefinierenSensorBlockBluetoothContinuously);
		_bluetooth_container = (RelativeLayout) _page_views.findViewById(R.id.relativeLayoutAlarmDefinierenSensorBlockBluetoothContainer);
		
		// The field starts at 10000, which is also the value DatenUebernehmen reads if the user
		// never edits it.
		_duration_box.setText(Integer.toString(DEFAULT_UPDATE_TIME));
		
		_bluetooth_devices_container = new RelativeLayout(_mycontext);
		
		setListeners();
		
		BluetoothListeErstellen bltler = new BluetoothListeErstellen();
		bltler.execute();
	}

	
	private void setListeners()
	{
		_duration_box.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable editable) {
				try {
					// Values under MIN_DURATION are raised to 10 while the field is not being edited;
					// leaving the field applies the same rule. The resulting setText calls this
					// watcher again, which then leaves 10 alone. Empty or non-numeric text is
					// ignored.
					if(!_duration_box.hasFocus() && Integer.valueOf(editable.toString())<MIN_DURATION)
						_duration_box.setText(Integer.toString(MIN_DURATION));
				}
				catch(NumberFormatException e){}
			}
		});
		
		// Leaving the field checks the value again, because the text watcher skips the check while
		// the field has focus; for example, typing 5 and then leaving the field sets it to 10.
		_duration_box.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				try {
					if(!hasFocus && Integer.valueOf(_duration_box.getText().toString())<MIN_DURATION)
						_duration_box.setText(Integer.toString(MIN_DURATION));
				}
				catch(NumberFormatException e){}
			}
		});
		
		// Continuous mode hides the duration input; the flag is stored at once so that
		// informationComplete sees it before DatenUebernehmen runs.
		_continuously_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setContinuously(isChecked);
				if(!isChecked)
					_duration_container.setVisibility(View.VISIBLE);				
				else
					_duration_container.setVisibility(View.GONE);				
			}
			
		});
		
		// A layout pass can happen before the container has a size, and drawRadar does nothing
		// until width and height are positive and equal; the listener stays registered, so later
		// layouts retry until hat_noch_nicht becomes false.
		layout_change_listener = new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View view, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				if(hat_noch_nicht)
				{
					Log.i("SensorBlockBluetooth", "DrawRadar");
					initializeBluetoothContainers();
					drawRadar(RADAR_CIRCLES_COUNT, RADAR_SCANNERS_COUNT, RADAR_DRAW_CROSS, RADAR_GRID_COLOR, RADAR_BACKGROUND_COLOR, RADAR_HINT_PHI);
				}
			}
		};
		
		_the_main_container.addOnLayoutChangeListener(layout_change_listener);
	}
	
	public void setDuration(int dur)
	{
		_duration = dur;
	}
	
	public void setContinuously(boolean c)
	{
		_continuously = c;
	}
	
	public void setBluetoothElement(BluetoothElement s)
	{
		_selected_bluetooth = s;
	}
	
	public int getDuration()
	{
		return _duration;
	}
	
	public boolean getContinuously()
	{
		return _continuously;
	}
	
	public BluetoothElement getBluetooth()
	{
		return _selected_bluetooth;
	}
	
	/**
	 * Unregisters the discovery receiver; any exception, such as for a receiver that is not
	 * registered, is ignored, so this can be called at any time.
	 */
	public void CancelOperations()
	{
		try{
			_mycontext.unregisterReceiver(mReceiver);
		}
		catch(Exception e){}
	}
	
	/**
	 * Stops the periodic update and the discovery receiver, copies the field values into the
	 * getters' state, and returns [name, address, continuous checkbox state, duration text]. It
	 * expects the update timer to have been started and a device to be selected; Integer.valueOf
	 * throws NumberFormatException for a non-numeric duration text.
	 */
	public ArrayList<?> DatenUebernehmen()
	{
		stopBluetoothTimer();
		
		setBluetoothElement(_selected_bluetooth);
		setContinuously(_continuously_box.isChecked());
		setDuration(Integer.valueOf(_duration_box.getText().toString()));
		
		CancelOperations();
		ArrayList<Object> antw = new ArrayList<Object>();		
		antw.add(_selected_bluetooth.getName());
		antw.add(_selected_bluetooth.getAddress());
		antw.add(_continuously_box.isChecked());
		antw.add(_duration_box.getText().toString());
		
		return antw;
	}
	
	public void setEnabledTrigger(boolean val) {
		_ausloeser_now = val;
	}
	
	public boolean getEnabled()
	{
		return _ausloeser_now;
	}
	
	/**
	 * With start true, any running trigger timer is cancelled first, so only one exists and a
	 * changed duration takes effect; with start false and nothing running, nothing happens.
	 */
	public void Activate(boolean start)
	{
		if(mtask_ausloeser!=null)
		{
			if(start)
			{
				mtask_ausloeser.cancel();
				t_ausloeser.cancel();
				t_ausloeser.purge();					
				StartAusloeser();
			}
			else
				StopAusloeser();
		}
		else if(start)
		{
			StartAusloeser();
		}
	}
	
	private void startBluetoothTimer()
	{
		bluetooth_task = new MyTimerTaskForBluetoothUpdate();
		t_bluetooth = new Timer();
		// A delay of 0 runs UpdateEntries at once on the timer thread, then again every 10000 ms.
		t_bluetooth.scheduleAtFixedRate(bluetooth_task, 0, DEFAULT_UPDATE_TIME);
	}
	
	/**
	 * Must follow startBluetoothTimer; the fields are set to null afterwards, so it cannot be
	 * called twice in a row.
	 */
	private void stopBluetoothTimer()
	{
		bluetooth_task.cancel();
		t_bluetooth.cancel();
		t_bluetooth.purge();
		bluetooth_task = null;
		t_bluetooth = null;
	}
	
	/**
	 * Valid only while a trigger timer exists; Activate checks mtask_ausloeser before calling it.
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
		// The period is getDuration(), or DEFAULT_UPDATE_TIME while that is not above 0, since
		// scheduleAtFixedRate throws IllegalArgumentException for such a period.
		t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0,
				getDuration() > 0 ? getDuration() : DEFAULT_UPDATE_TIME);			
	}
	
	/**
	 * Without continuous mode, a selected device is enough; with it, the duration must be at least
	 * MIN_DURATION, so 0 or 9 gives false and 10 gives true. The check uses the value last passed
	 * to setDuration, not the current field text.
	 */
	public Boolean informationComplete() {
		if(!_continuously)
		{
			if(_selected_bluetooth!=null)
				return true;
			else
				return false;
		}
		else
		{
			if(_duration!=0)
			{
				if(_duration >= MIN_DURATION)
					return true;
				else
					return false;
			}
			else
				return false;
		}
	}
	
	/**
	 * Runs on the AsyncTask's background thread; when Bluetooth is missing or switched off it adds
	 * nothing, so onPostExecute sees the list unchanged.
	 */
	private void BluetoothListeErstellen()
	{
		if(UeberpruefeBluetooth())
		{
			// BluetoothDevice.getType exists only from API 18 on, so the older path builds
			// elements without a device type.
			if(getDeviceAPIversion()>=18)			
				LeseBluetoothListe();
			else
				LeseBluetoothListeOld();	
		}
	}
	
	private float getDeviceAPIversion() {
		float rueck = android.os.Build.VERSION.SDK_INT;
		return rueck;
	}
	
	/**
	 * Returns true only when an enabled adapter exists. Missing hardware posts a toast to the main
	 * looper because this method runs off the UI thread; a disabled adapter launches the system
	 * enable request and returns false for this pass.
	 */
	private boolean UeberpruefeBluetooth() {
		boolean rueck;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) { // Device doesn't support Bluetooth
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(_mycontext, "This device doesn't support ", Toast.LENGTH_LONG).show();
				}
			});
			rueck = false;
		}
		else if(!mBluetoothAdapter.isEnabled())
		{
			rueck = false;
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			((Activity) _mycontext).startActivityForResult(enableBtIntent, -1);
		}
		else {
			rueck = true;			
		}
		return rueck;
	}
	
	/**
	 * Linear scan by address; it holds the object lock so that the receiver and the timer thread
	 * cannot change the list during the loop.
	 */
	private synchronized boolean CheckBluetoothDeviceExists(String bt_element_address) {
		boolean rueck = false;
		for(BluetoothElement bt : _bluetooth_list)
		{
			if(bt.getAddress().equals(bt_element_address))
			{
				rueck = true;
				break;
			}
		}
		return rueck;
	}
	
	/**
	 * Returns the first element with the given address, or null when none matches.
	 */
	private synchronized BluetoothElement getDeviceInList(String bt_element_address) {
		BluetoothElement rueck = null;	
		for(BluetoothElement bt : _bluetooth_list)
		{			
			if(bt.getAddress().equals(bt_element_address))
			{
				rueck = bt;
				break;
			}
		}
		return rueck;
	}
	
	/**
	 * Keeps the resource string without its last five characters and parses the rest as an int;
	 * for example, "12.0dip" gives 12. A shorter string or a non-integer prefix throws.
	 */
	private int getDimenValue(int id)
	{
		int stringLength = _mycontext.getResources().getString(id).length();
		String stringDimensions = _mycontext.getResources().getString(id);
        int dimension = Integer.parseInt(stringDimensions.substring(0, stringLength-5));  
        
        return dimension;
	}
	
	/**
	 * Makes the container square by setting its layout height to its current width, which
	 * drawRadar needs before it draws. A NullPointerException, for example when there are no
	 * layout params yet, is ignored; other exceptions are logged.
	 */
	private void initializeBluetoothContainers()
	{
		try{
			ViewGroup.LayoutParams height_width = _bluetooth_container.getLayoutParams();
			height_width.height = _bluetooth_container.getWidth();		
			_bluetooth_container.setLayoutParams(height_width);
			_gesamt_container.updateViewLayout(_bluetooth_container, height_width);
			_bluetooth_container.invalidate();
			_gesamt_container.invalidate();
			_the_main_container.invalidate();
		}
		catch(NullPointerException ne){}
		catch(Exception e){
			Log.e("InitializeContainer", e.getMessage());
		}
	}
	
	/**
	 * Builds the radar once: a bitmap of concentric gradient rings with an optional diagonal
	 * cross, plus one rotating pin per scanner, all inside a new RelativeLayout added to
	 * _bluetooth_container. Nothing happens until the container is square with a positive size:
	 * 600x600 draws, while 600x0 or 600x400 returns and waits for a later call.
	 */
	public void drawRadar(int circles, int scanners, boolean cross, int grid_color, int bg_color, boolean hint_phi)
	{
		initializeBluetoothContainers();
		
		// equals autoboxes the int height to Integer, so this compares the values of width and
		// height.
		if(_bluetooth_container.getWidth()>0 && _bluetooth_container.getHeight()>0 && Integer.valueOf(_bluetooth_container.getWidth()).equals(_bluetooth_container.getHeight()) && hat_noch_nicht)
		{
			// Cleared first so that every later call, whether from the layout listener or the
			// first list build, skips this block.
			hat_noch_nicht = false;
			initializeBluetoothContainers();
			bmpBlock = Bitmap.createBitmap(_bluetooth_container.getWidth(), _bluetooth_container.getHeight(), _bmp_config);
			canvBlock = new Canvas(bmpBlock);	
			
			if(circles<1) { circles = 1; }
			if(scanners<1) { scanners = 1; }
			
			if(grid_color == bg_color)
			{
				Colors ce = new Colors(_mycontext);
				ce.BWfore(grid_color);
			}
				
			
			this.bgcol.setColor(Color.WHITE); 
			this.bgcol.setTextSize(Size*getDimenValue(R.dimen.normalFontSize));
			this.bgcol.setTextAlign(Paint.Align.CENTER);
			
			this.linecol.setStyle(Paint.Style.STROKE);
			// Outline colour is bg_color's RGB at alpha 128; bg_color's own alpha byte is not
			// used.
			this.linecol.setColor(Color.argb(128, Color.red(bg_color), Color.green(bg_color), Color.blue(bg_color)));
			this.linecol.setStrokeWidth(getDimenValue(R.dimen.gridLineWidth));
			this.linecol.setStrokeCap(Paint.Cap.ROUND);
			this.linecol.setStrokeJoin(Paint.Join.MITER);
			this.netcol.setColor(BACKGROUND_COLOR); 
			this.netcol.setTextSize(Size*getDimenValue(R.dimen.normalFontSize));
			
			this.conncol.setColor(CONNECTION_COLOR); 
			
			
			// Rings are drawn from the outermost to the innermost, so smaller rings paint over
			// larger ones. With 5 circles, ring n has radius R*n/5, and its gradient runs from
			// transparent at the centre to alpha (int)(n*128/5.0) at its edge: 128 for n=5 and 25
			// for n=1.
			for(int n=circles;n>=1;n--)
			{
				RadialGradient gradient = new RadialGradient((float) getMidX(), (float) getMidY(), (float) getRadius()*((float) n/(float) circles), 
						Color.argb(0, Color.red(bg_color), Color.green(bg_color), Color.blue(bg_color)), 
						Color.argb((int) ((n*128)/(float) circles), Color.red(bg_color), Color.green(bg_color), Color.blue(bg_color)),
						Shader.TileMode.CLAMP);
				
				this.innercol.setStyle(Paint.Style.FILL_AND_STROKE);
				this.innercol.setDither(true);
				this.innercol.setShader(gradient);
				
				this.canvBlock.drawCircle((float) getMidX(), (float) getMidY(), (float) getRadius()*((float) n/(float) circles), this.innercol);
				this.canvBlock.drawCircle((float) getMidX(), (float) getMidY(), (float) getRadius()*((float) n/(float) circles), this.linecol);
			}
			
			// Each segment ends at getRadius()*sqrt(2)/2 along both axes, a point on the outermost
			// ring; the inner start offset comes from PhiOperations.
			if(cross)
			{
				float				
					innen = (float) ((2-new PhiOperations(1).getPhiValue(1))/Math.sqrt(2) * getRadius()),
					aussen = (float) (Math.sqrt(2) / 2);
					
				this.canvBlock.drawLine((float) getMidX()+innen, (float) getMidY()-innen, (float) getMidX()+(float) getRadius()*aussen, (float) getMidY()-(float) getRadius()*aussen, this.linecol);
				this.canvBlock.drawLine((float) getMidX()-innen, (float) getMidY()-innen, (float) getMidX()-(float) getRadius()*aussen, (float) getMidY()-(float) getRadius()*aussen, this.linecol);
				this.canvBlock.drawLine((float) getMidX()+innen, (float) getMidY()+innen, (float) getMidX()+(float) getRadius()*aussen, (float) getMidY()+(float) getRadius()*aussen, this.linecol);
				this.canvBlock.drawLine((float) getMidX()-innen, (float) getMidY()+innen, (float) getMidX()-(float) getRadius()*aussen, (float) getMidY()+(float) getRadius()*aussen, this.linecol);
			}
		
			// The bitmap has the container's size, so placing it at 0,0 lines up getMidX and
			// getMidY with the centre of the container.
			imgVBlock = new ImageView(_mycontext);
			imgVBlock.setImageBitmap(bmpBlock);
			imgVBlock.setX(0);
			imgVBlock.setY(0);		
			
			_the_radar = new RelativeLayout(_mycontext);
			_the_radar.addView(imgVBlock);
			
			// All per-scanner arrays have length scanners, so index i refers to the same scanner
			// in each of them.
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
			
			for(int i=0;i<scanners;i++)
			{
				phio[i] = new PhiOperations(1);
				// Each pin is gridLineWidth wide and one radius tall, and holds a single vertical
				// white line drawn from its top edge.
				radar_pin[i] = Bitmap.createBitmap(getDimenValue(R.dimen.gridLineWidth), (int) (1f * getRadius()), _bmp_config);
				radarCanv[i] = new Canvas(radar_pin[i]);				
				
				animations[i] = new AnimationSet(false);
				// Scanner i gets its own period in ms from PhiOperations, scaled from
				// RADAR_PERIOD_UNIT; the rotation uses this period directly and the fade uses a
				// PhiOperations-scaled share of it.
				special_duration[i] = phio[i].getPrimeNumber((int) (phio[i].getPhiValue(i)*RADAR_PERIOD_UNIT), i);
				curve[i] = new BounceInterpolator();

				radarCanv[i].drawLine(0, 0, 0, (float) (1f * getRadius()), bgcol);
				
				animationTarget[i] = new ImageView(_mycontext);
				
				animationTarget[i].setImageBitmap(radar_pin[i]);
				// The pin's top-left corner is placed at the container centre.
				animationTarget[i].setX((float)(_bluetooth_container.getWidth()/2.f));
				animationTarget[i].setY((float)(_bluetooth_container.getHeight()/2.f));
				_the_radar.addView(animationTarget[i]);
				colorAnimation[i] = new AlphaAnimation(0.0f, 1.0f);
				colorAnimation[i].setRepeatCount(Animation.INFINITE);
				colorAnimation[i].setRepeatMode(Animation.RESTART);
				colorAnimation[i].setInterpolator(curve[i]);
				colorAnimation[i].setDuration((int)(special_duration[i]*phio[i].getPhiValue(-1)));
				colorAnimation[i].setFillEnabled(true);
				colorAnimation[i].setFillAfter(true);
				if(hint_phi)
					animations[i].addAnimation(colorAnimation[i]);
				
				// Full turns repeated forever at a constant rate, each lasting special_duration[i]
				// ms.
				rotateAnimation[i] = new RotateAnimation(0, 360, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
				rotateAnimation[i].setInterpolator(new LinearInterpolator());
				rotateAnimation[i].setRepeatMode(Animation.RESTART);
				rotateAnimation[i].setRepeatCount(Animation.INFINITE);
				rotateAnimation[i].setDuration(special_duration[i]);
				rotateAnimation[i].setFillEnabled(true);
				rotateAnimation[i].setFillAfter(true);
				animations[i].addAnimation(rotateAnimation[i]);				
							
				animationTarget[i].startAnimation(animations[i]);	

				initializeBluetoothContainers();				
			}
			
			_bluetooth_container.addView(_the_radar);
			initializeBluetoothContainers();
		}
		initializeBluetoothContainers();
	}

	/**
	 * These read the live container size, so they return 0 before layout; elements built at that
	 * point receive 0 for centre and radius.
	 */
	public double getMidX()
	{
		return _bluetooth_container.getWidth() / 2.f;
	}		
	
	public double getMidY()
	{
		return _bluetooth_container.getHeight() / 2.f;
	}	
	
	
	/**
	 * Uses 90 percent of the smaller half-side; for example, a 400x300 container gives min(200,
	 * 150) * 0.9 = 135.
	 */
	public double getRadius() {
		double xam = _bluetooth_container.getWidth() / 2.f;
		double yam = _bluetooth_container.getHeight() / 2.f;
		
		double kleinster;
		if(xam<yam)
			kleinster = xam;
		else
			kleinster = yam;
		return kleinster * 0.9;
	}
	
	
	/**
	 * Runs on the Timer thread; UpdateEntries posts its own view changes to the UI thread.
	 */
	private class MyTimerTaskForBluetoothUpdate extends TimerTask
	{
		@Override
		public void run() {
			UpdateEntries();
		}
	}
	
	/**
	 * Polls the requested state once per trigger period and reacts only to changes: false to true
	 * calls startFlash, true to false calls stopFlash, and no change does nothing.
	 */
	private class MyTimerTaskForTrigger extends TimerTask
	{
		@Override
		public void run() {
			if(_ausloeser_now != _ausloeser_before)
			{
				_ausloeser_before = _ausloeser_now;
				if(_ausloeser_now)					
					startFlash();
				else
					stopFlash();
			}
		}		
	}
		
	/**
	 * Reader for devices before API 18: starts discovery, adds each bonded device not yet listed
	 * with strength 0.0, then replaces the discovery receiver. A discovered device is added with
	 * its RSSI, or its RSSI is added to the existing entry, and each event starts a thread that
	 * runs UpdateEntries.
	 */
	private void LeseBluetoothListeOld()
	{
		// Discovery runs asynchronously; its results arrive only through the receiver registered
		// below.
		mBluetoothAdapter.startDiscovery();
		
		pairedDevices = mBluetoothAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {   
			// The lock is taken per device, so the existence check and the add form one step with
			// respect to the other threads.
			for (BluetoothDevice device : pairedDevices) synchronized (this) {
				if(!CheckBluetoothDeviceExists(device.getAddress()))
				{
					BluetoothElement element_to_add = new BluetoothElement(_mycontext, device.getName(), device.getAddress(), 0.0, 0,									
								getMidX(), getMidY(), getRadius());
					
					Log.i("BluetoothDeviceFound","Name: " + device.getName() + "\nAddress: " + device.getAddress());
					
					_bluetooth_list.add(element_to_add);
				}
			}
		}
		
		// Unregisters the receiver of the previous list build before replacing it, so repeated
		// builds by the chain do not leave several receivers registered.
		CancelOperations();
		// Erstelle einen BroadcastReceiver um die gefundenen Bluetoothelemente zu erfassen
		mReceiver = new BroadcastReceiver() {						    			    
			@Override    public void onReceive(Context context, Intent intent) {        										
				String action = intent.getAction();										
			    if(BluetoothDevice.ACTION_FOUND.equals(action)) {										        				       
			    	// Wurde ein Gerät gefunden								      	
			    	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 								
			    	BluetoothElement element_to_add;
			    	
			    	if(!CheckBluetoothDeviceExists(device.getAddress()))
					{
				    	// wenn das Bluetoothelement noch nicht in der Liste ist:
			    		short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI,Short.MIN_VALUE);										        					

						element_to_add = new BluetoothElement(context, device.getName(), device.getAddress(),
								rssi, 0, getMidX(), getMidY(), getRadius());
						
						Log.i("BluetoothDeviceFound","Name: " + device.getName() + "\nAddress: " + device.getAddress());
						
						synchronized (EditSensorBlockBlueTooth.this) { _bluetooth_list.add(element_to_add); }
					}
					else
					{
						// Short.MIN_VALUE is what is read when the intent carries no RSSI extra;
						// each repeated sighting adds its RSSI to the existing entry.
						short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI,Short.MIN_VALUE);
						getDeviceInList(device.getAddress()).addStrength(rssi);
					}
					
					// UpdateEntries makes blocking connects, so it runs on a new thread instead of
					// inside the receiver's main-thread callback.
					new Thread(new Runnable() {
						@Override
						public void run() {
							UpdateEntries();
						}
					}).start();
			   }  
			}
		};
			
		// Registriere den Broadcast Reciever		
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		_mycontext.registerReceiver(mReceiver, filter); // Don't forget to unregister during onDestroy	
	}
		
	/**
	 * Same flow as LeseBluetoothListeOld, except that elements found by discovery also receive
	 * device.getType(); bonded devices are built without it.
	 */
	private void LeseBluetoothListe() {
		
		mBluetoothAdapter.startDiscovery();
		
		pairedDevices = mBluetoothAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) synchronized (this) {
				if (!CheckBluetoothDeviceExists(device.getAddress())) {
					BluetoothElement element_to_add = new BluetoothElement(_mycontext, device.getName(), device.getAddress(), 0.0, 0,
							getMidX(), getMidY(), getRadius());

					Log.i("BluetoothDeviceFound", "Name: " + device.getName()
							+ "\nAddress: " + device.getAddress());

					_bluetooth_list.add(element_to_add);
				}
			}
		}
		
		Log.e("BLUETOOTH", "SDK VERSION = " + android.os.Build.VERSION.RELEASE);

		// Erstelle einen BroadcastReceiver um die gefundenen Bluetoothelemente
		// zu erfassen
		CancelOperations();
		mReceiver = new BroadcastReceiver() {
			// getType needs API 18, and BluetoothListeErstellen calls this method only on such
			// devices, so the lint warning is suppressed.
			@SuppressLint("NewApi")
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					// Wurde ein Gerät gefunden
					BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					BluetoothElement element_to_add;

					if (!CheckBluetoothDeviceExists(device.getAddress())) {
						// wenn das Bluetoothelement noch nicht in der Liste
						// ist:
						short rssi = intent.getShortExtra(
								BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);

						element_to_add = new BluetoothElement(context, device
								.getName(), device.getAddress(),
								device.getType(), rssi, 0,
								getMidX(), getMidY(), getRadius());

						Log.i("BluetoothDeviceFound", "Name: " + device.getName() + "\nAddress: " + device.getAddress());

						synchronized (EditSensorBlockBlueTooth.this) { _bluetooth_list.add(element_to_add); }
					} else {
						short rssi = intent.getShortExtra(
								BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
						getDeviceInList(device.getAddress()).addStrength(rssi);
					}

					new Thread(new Runnable() {
						@Override
						public void run() {
							UpdateEntries();
						}
					}).start();
				}
			}
		};

		// Registriere den Broadcast Reciever
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		_mycontext.registerReceiver(mReceiver, filter);
		// Don't forget to unregister during onDestroy
	}
	
	
	/**
	 * Called from the timer thread, from receiver threads and from an AsyncTask. It first removes
	 * entries flagged as deletable, then probes each bonded device with an RFCOMM connect, then
	 * renumbers positions and click handlers, and finally either restarts the list chain or
	 * refreshes the views.
	 */
	private void UpdateEntries() {
		synchronized (this) {
		// Iterates over a copy because entries are removed from _bluetooth_list inside the loop;
		// handled stays false and the click handler null until the renumbering below.
		for(BluetoothElement bt_el : new ArrayList<BluetoothElement>(_bluetooth_list))
		{
			bt_el.handled = false;
			bt_el.setOnClickListener(null);
			if(bt_el.getCanDelete())
			{
				final View del_view = bt_el.getView();
				((Activity)_mycontext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_bluetooth_devices_container.removeView(del_view);
					}
				});
				_bluetooth_list.remove(bt_el);
			}
		}
		}
		
		// The bonded set is read fresh from the default adapter on each pass.
		pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		
		// A successful connect clears the deletion flag and resets the connection counter of the
		// matching entry; a failed connect leaves both unchanged. A bonded device with no entry
		// raises a NullPointerException, which is ignored.
		for (BluetoothDevice device : pairedDevices) {
			try {
		        System.out.println("Trying to connect to " + device.getName() + " *** MAC: " + device.getAddress());

		        final int PORT = 1;
		        // createInsecureRfcommSocket(int) is invoked by reflection with channel 1; connect
		        // blocks until it succeeds or fails, and the socket is closed right after, so only
		        // reachability is tested.
		        Method m = device.getClass().getMethod("createInsecureRfcommSocket", new Class[]{Integer.TYPE});
		        BluetoothSocket dbg = (BluetoothSocket)m.invoke(device,new Object[]{Integer.valueOf(PORT)});
		        dbg.connect();
		        dbg.close();
		        
		        BluetoothElement btel = getDeviceInList(device.getAddress());
		        btel.setConnectionCounter(0);
		        btel.setCanDelete(false);
		    }
			catch(NullPointerException ne){}
			catch(Exception e) { 
	        	e.printStackTrace();         
	        }
	    }
		
		int counter = 0;
		
		synchronized (this) {
		// Position i and click handler i follow the list order after removals, so the handler for
		// position i selects the element at index i.
		for(BluetoothElement bt_el : _bluetooth_list)
		{
			bt_el.setPosition(counter);
			bt_el.setOnClickListener(setOnClickListener(counter));
			bt_el.handled = true;
			counter++;
		}
		}
		
		// Only one list-build chain runs; a stopped one is started again here.
		boolean neue_kette;
		// Reading and setting the flag in one locked step means that only one caller starts a new
		// chain when several threads arrive together; the others just refresh the views.
		synchronized (this) {
			neue_kette = !kette_laeuft;
			kette_laeuft = true;
		}
		if(neue_kette)
		{
			BluetoothContainerUpdater bcuz = new BluetoothContainerUpdater();
			bcuz.execute();
		}
		else
			UpdateViewContainer();
	}
	
	/**
	 * Builds, rather than sets, a listener. It captures the element at index pos when built, so a
	 * tap selects that element even if positions change later. deselektiereAlle runs first, which
	 * leaves only the tapped element selected.
	 */
	private View.OnClickListener setOnClickListener(int pos)
	{
		final int _my_pos = pos;		
		final BluetoothElement bl = getDeviceInList(_bluetooth_list.get(_my_pos).getAddress());
		
		View.OnClickListener bl_onClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				deselektiereAlle();
				bl.setIsSelected(true);
				setBluetoothElement(bl);
			}
		};
		
		return bl_onClick;
	}
	
	private synchronized void deselektiereAlle()
	{
		for(BluetoothElement element : _bluetooth_list)
		{
			element.setIsSelected(false);
		}
	}
	
	/**
	 * Must run on the UI thread because it adds and removes views. It removes the views of
	 * deletable entries, drops those entries, and adds a view at the entry's x and y for every
	 * entry not yet shown; fehler_finder records the last step reached so that a logged exception
	 * names it.
	 */
	private synchronized void UpdateViewContainerRunnable()
	{
		int fehler_finder = 0;
		boolean etwas_neues = false;
		
		try
		{
			for(BluetoothElement bte : _bluetooth_list)
			{											
				if(bte.getCanDelete())
				{
					int anz = _bluetooth_devices_container.getChildCount();
					for(int i=0;i<anz;i++)
					{
						if(bte.getView().equals(_bluetooth_devices_container.getChildAt(i)))
						{
							_bluetooth_devices_container.removeViewAt(i);
						}
					}
				}
			}
			
			int counter = 0;
			// Removes through a copy of the list so that the iteration is not disturbed.
			for(BluetoothElement bte : new ArrayList<BluetoothElement>(_bluetooth_list))
			{
				if(bte.getCanDelete())
				{
					_bluetooth_list.remove(bte);
				}
			}
			
			fehler_finder = 1;
			
			for(BluetoothElement bte : _bluetooth_list)
			{
				fehler_finder = 2;
				
				int anz = _bluetooth_devices_container.getChildCount();
				
				boolean add = true;
				
				for(int i=0;i<anz;i++)
				{
					fehler_finder = 5;
					if(bte.getView().equals(_bluetooth_devices_container.getChildAt(i)))
					{
						add = false;
					}
				}
				
				if(add)
				{
					etwas_neues = true;
					fehler_finder = 26;
					
					RelativeLayout to_insert = null;
					to_insert = new RelativeLayout(_mycontext);
					fehler_finder = 27;
					to_insert = bte.getView();
					fehler_finder = 28;
					to_insert.setX((float)bte.getX());
					fehler_finder = 29;					
					to_insert.setY((float)bte.getY());
					fehler_finder = 31;
					// The device layer is detached and added again so that it becomes the last
					// child, drawn above the radar layer; its layout params are then stretched to
					// match the container.
					_bluetooth_container.removeView(_bluetooth_devices_container);
					fehler_finder = 32;
					_bluetooth_devices_container.addView(to_insert);
					fehler_finder = 12;
					_bluetooth_container.addView(_bluetooth_devices_container);
					fehler_finder = 33;
					ViewGroup.LayoutParams bdc_params = _bluetooth_devices_container.getLayoutParams();
					fehler_finder = 34;					
					bdc_params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					fehler_finder = 35;					
					bdc_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					fehler_finder = 36;
					_bluetooth_devices_container.setLayoutParams(bdc_params);
				}
				
				fehler_finder = 13;
			}
			
			if(etwas_neues)
			{				
				fehler_finder = 15;
				// Keeps only the container's first ten children, then moves the device layer to
				// the end again.
				while(_bluetooth_container.getChildCount()>10)
				{
					fehler_finder = 16;
					_bluetooth_container.removeViewAt(10);
					fehler_finder = 17;
				}
				
				fehler_finder = 23;
				_bluetooth_container.removeView(_bluetooth_devices_container);
				fehler_finder = 18;
				_bluetooth_container.addView(_bluetooth_devices_container);				
			}			
		}
		catch(NullPointerException ne)
		{
			Log.e("UpdateViewContainer", "NullPointerException!");
		}
		catch(Exception e)
		{			
			Log.e("UpdateViewContainer", "Other exception! Position: " + Integer.toString(fehler_finder) + " *** Meldung: " + e.getMessage());
		}
	}
	
	/**
	 * Posts the view refresh to the UI thread, so it can be called from any thread; exceptions
	 * inside are logged, not thrown.
	 */
	private void UpdateViewContainer()
	{
		((Activity)_mycontext).runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	Log.i("UpdateViewContainer", "in Runnable mode");
		    	int fehler_finder = 24;
		    	try
		    	{
		    		UpdateViewContainerRunnable();
		    	}
				catch(NullPointerException ne)
				{
					Log.e("UpdateViewContainer", "NullPointerException!");
				}
				catch(Exception e)
				{			
					Log.e("UpdateViewContainer", "Other exception! Position: " + Integer.toString(fehler_finder) + " *** Meldung: " + e.getMessage());
				}
		    }
		});
	}
	
	
	/**
	 * Same as UpdateViewContainer but runs on the calling thread, so it fits only calls made on
	 * the UI thread.
	 */
	private void UpdateViewContainers()
	{		
		Log.i("UpdateViewContainer", "in Runnable mode");
    	int fehler_finder = 24;
    	try
    	{
    		UpdateViewContainerRunnable();
    	}
		catch(NullPointerException ne)
		{
			Log.e("UpdateViewContainer", "NullPointerException!");
		}
		catch(Exception e)
		{			
			Log.e("UpdateViewContainer", "Other exception! Position: " + Integer.toString(fehler_finder) + " *** Meldung: " + e.getMessage());
		}
	}
	
	/**
	 * Copies the non-null entries in order; an empty or all-null array gives an empty list, and a
	 * null array throws NullPointerException.
	 */
	private ArrayList<Sensor> getArrayListFromArray(Sensor[] array) {
		ArrayList<Sensor> rueck = new ArrayList<Sensor>();
		int anzahl = array.length;
		for (int i = 0; i < anzahl; i++) {
			if(array[i]!=null)
				rueck.add(array[i]);
		}
		return rueck;
	}
	
	/**
	 * Only shows a toast; the outcome of the enable request is not read here.
	 */
	public void onActivityResult(int RequestCode, int ResultCode, Intent intent)
	{
		Toast.makeText(_mycontext, "Vom Bluetooth zur\u00fcck!!!", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Concatenates the MAC, an empty external IP, the phone-network IP, the device name, the
	 * internal IP and the device name again, passes the result to Sicherheit.md5, and caches the
	 * hash in _this_certificate.
	 */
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
	
	private void StartBluetoothCommunication()
	{
		
	}
	
	/**
	 * Stops the flash timer and starts it again only while fewer than i attempts have been made.
	 * For example, with i=3 the first three calls restart it and later calls only stop it, because
	 * the counter keeps counting.
	 */
	private void restartFlash(int i)
	{
		stopFlash();
		if(call_try_counter++<i)
		{
			startFlash();
		}
	}
	
	public boolean hasNewData()
	{
		return has_new_data;
	}
	
	public String[][] getNewestData()
	{
		has_new_data = false;
		return null;
	}
	
	private class MyTimerTask extends TimerTask
	{
		@Override public void run() { 
			
		}
	}
	
	/**
	 * Schedules the flash task 1000 ms after the call and then every 1000 ms. A TimerTask can be
	 * scheduled only once, so this must alternate with stopFlash; the change check in
	 * MyTimerTaskForTrigger keeps that order.
	 */
	private void startFlash()
	{
		blootooth_successfully_read = false;		
		if(_this_certificate.equalsIgnoreCase(""))
		{
			if(CheckCertificate())
			{
				StartBluetoothCommunication();
			}	
		}
		else
		{
			StartBluetoothCommunication();
		}		
		
		t.schedule(mtask, 1000, 1000);				
	}

	private void stopFlash()
	{
		t.cancel();
		t.purge();
		mtask.cancel();
		
		t = new Timer();
		mtask = new MyTimerTask();
	}
	
	/**
	 * First link of the refresh chain: it reads the devices in the background, then on the UI
	 * thread either hands over to BluetoothContainerUpdater or, if the list is empty, marks the
	 * chain as stopped so that UpdateEntries can start a new one.
	 */
	public class BluetoothListeErstellen extends AsyncTask<Object, Integer, Object>
	{
		@Override
        public void onPreExecute() {}

        @Override
        protected Object doInBackground(Object... params) {	
            // Resolves to the enclosing class's method of the same name, not to a constructor
            // call.
            BluetoothListeErstellen();		
            return null;
        }

        @Override
        public void onPostExecute(Object ob) {        	
        	// An empty list ends the chain instead of looping; UpdateEntries restarts it when it
        	// finds kette_laeuft false.
        	if(_bluetooth_list.size()>0)
        	{
        		BluetoothContainerUpdater bcu = new BluetoothContainerUpdater();
				bcu.execute();
        	}
        	else
        		kette_laeuft = false;
        	
        	// Runs once: the first finish draws the radar, covering the case where the layout
        	// listener found no square size yet, and starts the 10-second UpdateEntries timer.
        	if(not_started_yet)
        	{
        		Log.i("SensorBlockBluetooth", "DrawRadar");
        		initializeBluetoothContainers();
        		drawRadar(RADAR_CIRCLES_COUNT, RADAR_SCANNERS_COUNT, RADAR_DRAW_CROSS, RADAR_GRID_COLOR, RADAR_BACKGROUND_COLOR, RADAR_HINT_PHI);
        		startBluetoothTimer();
        		not_started_yet = false;
        	}
        }
	}
	
	/**
	 * Runs UpdateEntries off the UI thread and then a container refresh, which in turn starts a
	 * new list build.
	 */
	public class BluetoothUpdaters extends AsyncTask<Object, Integer, Object>
	{
		@Override
        public void onPreExecute() {
			Log.e("BluetoothUpdater", "AsyncTask gestartet!");			
			_the_main_container.buildLayer();
		}

        @Override
        protected Object doInBackground(Object... params) {	
            UpdateEntries();
            return null;
        }

        @Override
        public void onPostExecute(Object ergebnis) {
        	Log.e("BluetoothUpdater", "AsyncTask beendet");
        	BluetoothContainerUpdater bcu = new BluetoothContainerUpdater();
        	bcu.execute();
		}
	}
	
	/**
	 * Second link of the chain. doInBackground only posts the view refresh to the UI thread, and
	 * onPostExecute then starts the next BluetoothListeErstellen without waiting for that refresh,
	 * so the two tasks alternate while the list stays non-empty.
	 */
	public class BluetoothContainerUpdater extends AsyncTask<Object, Integer, Object>
	{
		@Override
        public void onPreExecute() {}
		
		@Override
        protected Object doInBackground(Object... params) {
			
			UpdateViewContainer();
			
			return null;
		}
		
		@Override
        public void onPostExecute(Object ergebnis) {			
			BluetoothListeErstellen btle = new BluetoothListeErstellen();
			btle.execute();
		}
	}
}
