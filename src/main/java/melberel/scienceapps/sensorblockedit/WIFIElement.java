/*
 * Models one scanned wireless device as a marker on a circular display. It keeps the device's
 * identity, a rolling window of signal readings and a RelativeLayout holding an icon with a label
 * under it. Every reading goes through addStrength, which recomputes the window average and
 * normalizes it to the 0..1 range. setPosition derives an angle from PhiOperations, and setAngle
 * places the view at (1 - average) times Radius from MidX/MidY, so stronger devices sit nearer the
 * centre. The constructors that build views also start a one-second Timer whose task tracks how
 * long no positive reading has arrived, and stopTimer ends it.
 */
package melberel.scienceapps.sensorblockedit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.PhiOperations;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WIFIElement {

	private String _device_name;
	private String _device_address;
	private String _device_type;
	private int _device_frequency;
	private String _device_authentication_mode;
	private int _device_type_number;
	private double _signal_strength;
	/**
	 * Rolling window of readings, oldest first, capped at 100 entries by addStrength.
	 */
	private ArrayList<Double> _signal_strengths = new ArrayList<Double>();
	/**
	 * Normalized mean of the window, in the range 0..1, used by setAngle as inverse distance from
	 * the centre.
	 */
	private double _signal_strength_average;
	/**
	 * Unit-circle offsets set by setAngle; _the_x/_the_y below hold the matching scaled screen
	 * coordinates.
	 */
	private double _pos_x;
	private double _pos_y;
	private double _angle;
	/**
	 * Consecutive timer ticks without a positive reading; reset to 0 by the timer task when one
	 * arrives.
	 */
	private int _last_connection_counter;
	private int _position;
	private boolean _can_delete;
	private boolean _is_selected;
	private int _color_view;
	private Context _mycontext;
	
	/**
	 * Clamp bounds passed to normalizeSignalStrength: averages at or below -100 map to 0, at or
	 * above 20 map to 1.
	 */
	public static final double BLUETOOTH_MINIMUM_POWER =  -100;
	public static final double BLUETOOTH_MAXIMUM_POWER =  20;
	
	/**
	 * Tick thresholds for the timer task: from 20 ticks the connection colour fades, and from 100
	 * the element is marked lost and deletable.
	 */
	public static final int SHOWTIME_SECONDS = 20;
	public static final int TIMEOUT_SECONDS = 100;
	public static final int BACKGROUND_COLOR = 0x80000000;
	public static final int CONNECTION_LOST = 0xffff0000;
	public static final int NORMAL_COLOR_VIEW = 0xFF0070FF;
	public static final int SELECTED_COLOR_VIEW = 0xFF488E6B;
	public static final int CONNECTION_OK = 0xff00ff00;
	
	private WIFITimerTask t_task; 
	private Timer timer;
	private int _color_connection;
	private TransitionDrawable _animation;
	private RelativeLayout _the_view;
	private ImageView _the_image_view;
	private TextView _the_text_view;
	private double _the_x;
	private double _the_y;
	private View.OnClickListener _click_listener;
	/**
	 * Centre and radius of the display circle inside which setAngle places the view.
	 */
	public double MidX; 
	public double MidY; 
	public double Radius; 
	public boolean handled;

	/**
	 * Sets field defaults only: no views are created and no timer is started, so getView returns
	 * null for such an element.
	 */
	public WIFIElement(Context context) 
	{
		_mycontext = context;
		_device_name = "";
		_device_address = "";
		_signal_strength = 0;
		_signal_strengths = new ArrayList<Double>();
		_signal_strength_average = 0;
		_pos_x = 0;
		_pos_y = 0;
		_angle = 0;
		_last_connection_counter = 0;
		_position = 0;
		_can_delete = false;
		_is_selected = false;
		_color_view = NORMAL_COLOR_VIEW;
		handled = false;
	}
	/**
	 * The ScanResult level is stored as the first window entry, then addStrength appends the
	 * passed strength, so the average starts over two values. Example: level -60 and strength -40
	 * give mean -50, normalized to (-50 + 100) / 120 ≈ 0.417.
	 */
	public WIFIElement(Context context, ScanResult wifi_device, double strength, int position, double midx, double midy, double radius) {
		_mycontext = context;
		_device_name = wifi_device.SSID;
		_device_address = wifi_device.BSSID;
		_device_frequency = wifi_device.frequency;
		_device_authentication_mode = wifi_device.capabilities;
		_signal_strength = wifi_device.level;
		_signal_strengths.add(_signal_strength);
		_signal_strength_average = 0;
		_last_connection_counter = 0;
		_position = position;
		_can_delete = false;
		_is_selected = false;
		_color_view = NORMAL_COLOR_VIEW;
		MidX = midx;
		MidY = midy;
		Radius = radius;
		handled = true;
		// The context is cast to Activity, so passing any other Context throws ClassCastException.
		_the_view = new RelativeLayout((Activity)_mycontext);
		_the_image_view = new ImageView((Activity)_mycontext);
		_the_text_view = new TextView((Activity)_mycontext);
		_the_image_view.setImageDrawable(((Activity)_mycontext).getResources().getDrawable(R.drawable.wifi));	
		_the_image_view.setColorFilter(_color_view);
		_the_image_view.setX(0);
		_the_image_view.setY(0);
		_the_view.addView(_the_image_view);
		_the_text_view.setText(_device_name);
		_the_text_view.setX(0);
		// Top padding equal to the icon's height pushes the label text below the icon inside the
		// same layout.
		_the_text_view.setPadding(0, _the_image_view.getDrawable().getIntrinsicHeight(), 0, 0);
		_the_text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, _mycontext.getResources().getDimension(R.dimen.microFontSize));
		_the_view.addView(_the_text_view);
		_the_view.invalidate();
		try
		{
			// A view not yet added to a parent usually has no layout params, so getLayoutParams()
			// can return null here; the exception is caught and sizing is left to whatever parent
			// the view is added to.
			_the_view.getLayoutParams().height = (int)RelativeLayout.LayoutParams.WRAP_CONTENT;
			_the_view.getLayoutParams().width = (int)RelativeLayout.LayoutParams.WRAP_CONTENT;
			_the_view.invalidate();
		}
		catch (NullPointerException ex)
		{
			
		}
		catch (Exception ex)
		{
			
		}
		// Order matters: addStrength sets the average before setPosition calls setAngle, which
		// uses it for the radial distance; the timer starts last.
		addStrength(strength);
		setPosition(position);
		startTimer();
	}

	/**
	 * Same view setup as the ScanResult constructor, except that the label keeps its default text
	 * size and the window starts with only the passed strength.
	 */
	public WIFIElement(Context context, String name, String address, double strength, int position, double midx, double midy, double radius) {
		_mycontext = context;
		_device_name = name;
		_device_address = address;
		_signal_strengths = new ArrayList<Double>();
		_signal_strength_average = 0;
		_last_connection_counter = 0;
		_position = position;
		_can_delete = false;
		_is_selected = false;
		_color_view = NORMAL_COLOR_VIEW;
		MidX = midx;
		MidY = midy;
		Radius = radius;
		handled = true;
		_the_view = new RelativeLayout((Activity)_mycontext);
		_the_image_view = new ImageView((Activity)_mycontext);
		_the_text_view = new TextView((Activity)_mycontext);
		_the_image_view.setImageDrawable(((Activity)_mycontext).getResources().getDrawable(R.drawable.wifi));	
		_the_image_view.setColorFilter(_color_view);
		_the_image_view.setX(0);
		_the_image_view.setY(0);
		_the_view.addView(_the_image_view);
		_the_text_view.setText(_device_name);
		_the_text_view.setX(0);
		_the_text_view.setPadding(0, _the_image_view.getDrawable().getIntrinsicHeight(), 0, 0);
		_the_view.addView(_the_text_view);
		_the_view.invalidate();
		try
		{
			_the_view.getLayoutParams().height = (int)RelativeLayout.LayoutParams.WRAP_CONTENT;
			_the_view.getLayoutParams().width = (int)RelativeLayout.LayoutParams.WRAP_CONTENT;
			_the_view.invalidate();
		}
		catch (NullPointerException ex)
		{
			
		}
		catch (Exception ex)
		{
			
		}
		addStrength(strength);
		setPosition(position);
		startTimer();
	}
	
	/**
	 * Also stores the numeric device type and shows its text on a second label line.
	 */
	public WIFIElement(Context context, String name, String address, int type, double strength, int position, double midx, double midy, double radius) {
		_mycontext = context;
		_device_name = name;
		_device_address = address;
		_device_type_number = type;
		_device_type = getDeviceType(_device_type_number);
		_signal_strengths = new ArrayList<Double>();
		_signal_strength_average = 0;
		_last_connection_counter = 0;
		_position = position;
		_can_delete = false;
		_is_selected = false;
		_color_view = NORMAL_COLOR_VIEW;
		MidX = midx;
		MidY = midy;
		Radius = radius;
		handled = true;
		_the_view = new RelativeLayout((Activity)_mycontext);
		_the_image_view = new ImageView((Activity)_mycontext);
		_the_text_view = new TextView((Activity)_mycontext);
		_the_image_view.setImageDrawable(((Activity)_mycontext).getResources().getDrawable(R.drawable.wifi));	
		_the_image_view.setColorFilter(_color_view);
		_the_image_view.setX(0);
		_the_image_view.setY(0);
		_the_view.addView(_the_image_view);
		_the_text_view.setText(_device_name + "\nType: " + _device_type);
		_the_text_view.setX(0);
		_the_text_view.setPadding(0, _the_image_view.getDrawable().getIntrinsicHeight(), 0, 0);
		_the_view.addView(_the_text_view);
		_the_view.invalidate();
		try
		{
			_the_view.getLayoutParams().height = (int)RelativeLayout.LayoutParams.WRAP_CONTENT;
			_the_view.getLayoutParams().width = (int)RelativeLayout.LayoutParams.WRAP_CONTENT;
			_the_view.invalidate();
		}
		catch (NullPointerException ex)
		{
			
		}
		catch (Exception ex)
		{
			
		}
		addStrength(strength);
		setPosition(position);
		startTimer();
	}
	
	/**
	 * Runs the task immediately (delay 0) and then every 1000 ms on the Timer's own thread; each
	 * call creates a new Timer and replaces the stored references.
	 */
	public void startTimer()
	{
		t_task = new WIFITimerTask();
		timer = new Timer();
		timer.scheduleAtFixedRate(t_task, 0, 1000);
	}
	
	/**
	 * Both fields are dereferenced, so this must only follow startTimer and must not be called
	 * twice in a row.
	 */
	public void stopTimer()
	{
		t_task.cancel();
		timer.cancel();
		timer.purge();
		t_task = null;
		timer = null;
	}
	
	public void setName(String value)
	{
		_device_name = value;
	}

	public void setAddress(String value)
	{
		_device_address = value;
	}

	public void setFrequency(int value)
	{
		_device_frequency = value;
	}

	public void setAuthenticationMode(String value)
	{
		_device_authentication_mode = value;
	}

	public void setDeviceType(int value)
	{
		_device_type_number = value;
		_device_type = getDeviceType(value);
	}

	public void setDeviceType(String value)
	{
		_device_type = value;
	}

	public void setStrength(double value)
	{
		_signal_strength = value;
	}

	/**
	 * Appends the reading, drops the oldest entries until at most 100 remain, then recomputes the
	 * average. With 101 readings, the first one is removed.
	 */
	public void addStrength(double value)
	{
		setStrength(value);
		_signal_strengths.add(value);
		while(_signal_strengths.size() > 100)_signal_strengths.remove(0);
		calculateAverage();
	}

	public void setAverage(double value)
	{
		_signal_strength_average = value;
	}

	public void setPosX(double value)
	{
		_pos_x = value;
	}
	
	public void setPosY(double value)
	{
		_pos_y = value;
	}

	public void setX(double value)
	{
		_the_x = value;
	}
	
	public void setY(double value)
	{
		_the_y = value;
	}
	
	/**
	 * The angle is in radians, as Math.cos and Math.sin expect. Example: angle 0, average 0.25,
	 * Radius 200, MidX 300 gives x = 0.75 * 200 + 300 = 450 and y = MidY. An average of 1 places
	 * the view exactly at the centre.
	 */
	public void setAngle(double value)
	{
		_angle = value;
		
		_pos_x = Math.cos(value) * (1 -_signal_strength_average);
		_pos_y = Math.sin(value) * (1 -_signal_strength_average);
		
		setX(_pos_x * Radius + MidX);
		setY(_pos_y * Radius + MidY);
		_the_view.setX((float)(_pos_x * Radius + MidX));
		_the_view.setY((float)(_pos_y * Radius + MidY));
	}

	public void setConnectionCounter(int value)
	{
		_last_connection_counter = value;
	}

	/**
	 * A new PhiOperations is built for each call, sized value + 2 and queried at index value + 1,
	 * so each position maps to a fixed angle.
	 */
	public void setPosition(int value)
	{
		_position = value;
		PhiOperations fio = new PhiOperations(value + 2);
		setAngle(fio.getPhiAngle(0, value + 1));
	}

	public void setCanDelete(boolean value)
	{
		_can_delete = value;
	}

	/**
	 * Applies the new colour filter immediately, unlike setColor, which only stores the value. The
	 * background colour is set on every call.
	 */
	public void setIsSelected(boolean value)
	{
		_is_selected = value;
		if (_is_selected)
			_color_view = SELECTED_COLOR_VIEW;
		else 
			_color_view = NORMAL_COLOR_VIEW;
		_the_image_view.setColorFilter(_color_view);
		_the_image_view.setBackgroundColor(BACKGROUND_COLOR);
	}

	public void setColor(int value)
	{
		_color_view = value;
	}
	
	public String getName()
	{
		return _device_name;
	}

	public String getAddress()
	{
		return _device_address;
	}

	public int getFrequency()
	{
		return _device_frequency;
	}

	public String getAuthenticationMode()
	{
		return _device_authentication_mode;
	}

	public int getDeviceTypeNumber()
	{
		return _device_type_number;
	}

	public String getDeviceType()
	{
		return _device_type;
	}

	public double getStrength()
	{
		return _signal_strength;
	}

	public ArrayList<Double> getStrengthArray()
	{
		return _signal_strengths;
	}

	public double getAverage()
	{
		return _signal_strength_average;
	}

	public double getPosX()
	{
		return _pos_x;
	}
	
	public double getPosY()
	{
		return _pos_y;
	}

	public double getX()
	{
		return _the_x;
	}
	
	public double getY()
	{
		return _the_y;
	}
	
	public double getAngle()
	{
		return _angle;
	}

	public int getConnectionCounter()
	{
		return _last_connection_counter;
	}

	public int getPosition()
	{
		return _position;
	}

	public boolean getCanDelete()
	{
		return _can_delete;
	}

	public boolean getIsSelected()
	{
		return _is_selected;
	}

	public int getColor()
	{
		return _color_view;
	}
	
	public RelativeLayout getView()
	{
		return _the_view;
	}
	
	public void setOnClickListener(View.OnClickListener ocl)
	{
		_click_listener = ocl;
		_the_image_view.setOnClickListener(_click_listener);
	}
	


	/**
	 * Maps type codes 0 to 3 to descriptive labels; any other code gives "Unknown", the same as 0.
	 */
	public String getDeviceType(int dev_type) {
		String toReturn;
		switch(dev_type)
		{
			case 0:
				toReturn = "Unknown";
				break;
			case 1:
				toReturn = "Classic - BR/EDR devices";
				break;
			case 2:
				toReturn = "Low Energy - LE-only";
				break;
			case 3:
				toReturn = "Dual Mode - BR/EDR/LE";
				break;
			default:
				toReturn = "Unknown";
				break;
			
		}
		return toReturn;
	}
	/**
	 * Called only from addStrength right after an add, so the list is non-empty and counter is at
	 * least 1.
	 */
	private void calculateAverage()
	{
		double sum = 0;
		int counter = 0;
		for(double strngth : _signal_strengths)
		{
			sum += strngth;
			counter++;
		}
		double _my_average = sum / counter;
		setAverage(normalizeSignalStrength(_my_average));
	}
	
    /**
     * Clamped linear map into 0..1 that assumes maximum > minimum. Example: -70 with bounds -100
     * and 20 gives 30 / 120 = 0.25.
     */
    public double normalizeSignalStrength(double value, double minimum, double maximum)
    {
		double rueck;
		if (value <= minimum)
			rueck = 0;
		else if (value >= maximum)
			rueck = 1;
		else
			rueck = (value - minimum) / (maximum - minimum);
		return rueck;
    }
    
    private double normalizeSignalStrength(double value) {
        return normalizeSignalStrength(value, BLUETOOTH_MINIMUM_POWER, BLUETOOTH_MAXIMUM_POWER);
    }


	/**
	 * Green falls as the counter nears the timeout while red stays full: counter 20 gives c = 128,
	 * and counter 99 gives (int) 1.6 = 1. Values past the timeout are clamped to 0.
	 */
	private void ShowTimeoutAnimation() {
			int c =(int) ((TIMEOUT_SECONDS - _last_connection_counter) * 1.6);
			if(c < 0) c = 0;
	        _color_connection = Color.argb(255, 255, c, 0);
	}

	private class WIFITimerTask extends TimerTask {

		// Runs on the timer's own thread, not on the main thread.
		@Override
		public void run() {
			// The timer thread is prepared once; later ticks find the existing Looper and skip
			// this step.
			if (Looper.myLooper() == null) Looper.prepare();
			// Only a strictly positive current strength resets the counter and clears the delete
			// flag; any other value adds one tick.
			if (_signal_strength > 0.0) {
				_can_delete = false;
				_last_connection_counter = 0;
				_color_connection = CONNECTION_OK;
			} else {
				_last_connection_counter++;
			}
			// Ticks 20 to 99 fade the colour; from tick 100 on, every tick sets the lost colour
			// and marks the element deletable.
			if (_last_connection_counter >= SHOWTIME_SECONDS) {
				if (_last_connection_counter >= TIMEOUT_SECONDS) {
					_color_connection = CONNECTION_LOST;
					_can_delete = true;
				} else {
					ShowTimeoutAnimation();
				}
			}
			// Re-adds the current strength on every tick, so the window fills with that value once
			// per second. After 100 ticks without a change, the window holds only that value.
			addStrength(_signal_strength);

		}
	}
	
	
}
