/*
 * Models one discovered Bluetooth device as a marker on a circular display. The full constructors
 * build a RelativeLayout holding a tinted Bluetooth icon with the name label below it, record a
 * first signal sample, place the marker by its position index, and start a one-second timer. Each
 * sample goes into a rolling window of up to 100 values, whose mean is mapped to 0..1 between -100
 * and 20. setAngle uses that average so stronger devices sit nearer the centre (MidX, MidY). Each
 * timer tick counts the seconds without a positive strength, sets a connection colour, flags the
 * element deletable after the timeout, and adds the current strength to the window again.
 */
package melberel.scienceapps.sensorblockedit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.PhiOperations;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothElement {

	/**
	 * ARGB tints for the icon, switched by setIsSelected.
	 */
	public static final int NORMAL_COLOR_VIEW = 0xFF0070FF;
	public static final int SELECTED_COLOR_VIEW = 0xFF488E6B;

	/**
	 * Centre and radius of the display circle; setAngle scales the unit-circle position by Radius
	 * and offsets it by this centre.
	 */
	public double MidX, MidY, Radius;
	/**
	 * _pos_x/_pos_y are unit-circle coordinates already shrunk by (1 - average); _the_x/_the_y are
	 * the matching screen coordinates.
	 */
	private double _pos_x, _pos_y, _the_x, _the_y;

	public boolean handled;

	private int _device_type_number;
	private double _signal_strength, _signal_strength_average, _angle;
	private String _device_name, _device_address, _device_type;
	private boolean _can_delete, _is_selected;

	private RelativeLayout _the_view;
	private ImageView _the_image_view;
	private TextView _the_text_view;

	private Context _mycontext;

	private View.OnClickListener _click_listener;

	/**
	 * _last_connection_counter counts timer ticks (seconds) since the strength was last above
	 * zero.
	 */
	private int _position, _last_connection_counter, _color_view;

	/**
	 * Rolling window of raw samples, capped at 100 by addStrength.
	 */
	private ArrayList<Double> _signal_strengths;

	// animation stuff
	private int _color_connection;
	private TransitionDrawable _animation;

	public final static int CONNECTION_LOST = 0xFFFF0000;
	public final static int CONNECTION_OK = 0xFF00FF00;

	/**
	 * This constructor creates no views and starts no timer, so setAngle, setPosition,
	 * setIsSelected, setOnClickListener and stopTimer need one of the other constructors.
	 */
	public BluetoothElement (Context context) {
		_mycontext = context;

		_device_name = "";
		_device_address = "";
		_signal_strength = 0;

		_signal_strengths = new ArrayList<Double>();

		_signal_strength_average = 0;

		_pos_x = 0;	_pos_y = 0;

		_angle = 0;

		_last_connection_counter = 0;

		_position = 0;

		_can_delete = false;
		_is_selected = false;

		_color_view = NORMAL_COLOR_VIEW;

		handled = false;
	}

	public BluetoothElement (Context context, String name, String address, double strength, int position, double midx, double midy, double radius) {
		_mycontext = context;

		_device_name = name;
		_device_address = address;
		_signal_strength = 0;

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

		// The context must be an Activity or these casts throw ClassCastException.
		_the_view = new RelativeLayout((Activity)_mycontext);
		_the_image_view = new ImageView((Activity)_mycontext);
		_the_text_view  = new TextView ((Activity)_mycontext);

		_the_image_view.setImageDrawable ((((Activity)_mycontext).getResources()).getDrawable(R.drawable.bluetooth));
		_the_image_view.setColorFilter (_color_view);
		_the_image_view.setX(0);
		_the_image_view.setY(0);
		_the_view.addView(_the_image_view);
		_the_text_view.setText (_device_name);
		_the_text_view.setX (0);
		// Top padding equal to the icon's height puts the label below the icon inside the same
		// layout.
		_the_text_view.setPadding(0, _the_image_view.getDrawable().getIntrinsicHeight(), 0, 0);
		_the_view.addView(_the_text_view);
		_the_view.invalidate();
		// A new view has no layout params until it is added to a parent, so getLayoutParams is
		// null here and the catch absorbs the resulting exception.
		try {
			_the_view.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			_the_view.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			_the_view.invalidate();
		}
		catch (NullPointerException eo) {
		}
		catch (Exception e) {
		}

		// The sample must be added before setPosition, because setAngle reads the average that
		// addStrength computes.
		addStrength (strength);

		setPosition (position);

		startTimer();
	}

	public BluetoothElement (Context context, String name, String address, int device_type, double strength, int position, double midx, double midy, double radius) {
		_mycontext = context;

		_device_name = name;
		_device_address = address;
		_device_type_number = device_type;
		_device_type = getDeviceType (device_type);
		_signal_strength = 0;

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
		_the_text_view  = new TextView ((Activity)_mycontext);

		_the_image_view.setImageDrawable ((((Activity)_mycontext).getResources()).getDrawable(R.drawable.bluetooth));
		_the_image_view.setColorFilter (_color_view);
		_the_image_view.setX(0);
		_the_image_view.setY(0);
		_the_view.addView(_the_image_view);
		// Unlike the other constructor, the label also shows the readable type from getDeviceType.
		_the_text_view.setText (_device_name + "\nType: " + _device_type);
		_the_text_view.setX (0);
		_the_text_view.setPadding(0, _the_image_view.getDrawable().getIntrinsicHeight(), 0, 0);
		_the_view.addView(_the_text_view);
		_the_view.invalidate();
		try {
			_the_view.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			_the_view.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			_the_view.invalidate();
		}
		catch (NullPointerException eo) {
		}
		catch (Exception e) {
		}

		addStrength (strength);

		setPosition (position);

		startTimer();
	}

	public void startTimer() {
		t_task = new BluetoothTimerTask();
		timer = new Timer();
		// The task first runs at once and then every 1000 ms on the Timer's own background thread,
		// so the tick counter is in seconds.
		timer.scheduleAtFixedRate (t_task, 0, 1000);
	}

	/**
	 * Call this only once after startTimer, because both fields are nulled and a second call would
	 * throw.
	 */
	public void stopTimer() {
		t_task.cancel();
		timer.cancel();
		timer.purge();

		t_task = null;
		timer = null;
	}

	public void setName (String value) {
		_device_name = value;
	}
	public void setAddress (String value) {
		_device_address = value;
	}
	public void setDeviceType (int value) {
		_device_type_number = value;
		_device_type = getDeviceType(value);
	}
	public void setDeviceType (String value) {
		_device_type = value;
	}
	/**
	 * This changes only the current value, not the window; the next timer tick adds it there.
	 */
	public void setStrength (double value) {
		_signal_strength = value;
	}
	/**
	 * At 100 stored samples, adding a 101st removes the oldest, so the average covers at most the
	 * last 100 samples.
	 */
	public void addStrength (double value) {
		this.setStrength(value);
		_signal_strengths.add (value);
		while (_signal_strengths.size()>100) {
			_signal_strengths.remove (0);
		}
		calculateAverage();
	}
	public void setAverage (double value) {
		_signal_strength_average = value;
	}
	public void setPosX (double value) {
		_pos_x = value;
	}
	public void setPosY (double value) {
		_pos_y = value;
	}
	public void setX (double value) {
		_the_x = value;
	}
	public void setY (double value) {
		_the_y = value;
	}
	/**
	 * For example, angle 0 with average 0.25 gives _pos_x 0.75 and _pos_y 0; with Radius 200 and
	 * MidX 300 the view lands at x 450.
	 */
	public void setAngle (double value) {
		_angle = value;

		// stronger signals are placed closer to the centre
		_pos_x = Math.cos (value) * (1 - _signal_strength_average);
		_pos_y = Math.sin (value) * (1 - _signal_strength_average);

		this.setX(_pos_x * Radius + MidX);
		this.setY(_pos_y * Radius + MidY);

		_the_view.setX ((float)(_pos_x * Radius + MidX));
		_the_view.setY ((float)(_pos_y * Radius + MidY));
	}
	public void setConnectionCounter (int value) {
		_last_connection_counter = value;
	}
	/**
	 * The angle comes from PhiOperations for index value + 1, and the view is moved immediately.
	 */
	public void setPosition (int value) {
		_position = value;
		PhiOperations fio = new PhiOperations (value + 1);
		this.setAngle (fio.getPhiAngle(0, value + 1));
	}
	public void setCanDelete (boolean value) {
		_can_delete = value;
	}
	/**
	 * Unlike setColor, this applies the tint to the icon at once.
	 */
	public void setIsSelected (boolean value) {
		_is_selected = value;
		if (_is_selected) {
			_color_view = SELECTED_COLOR_VIEW;
		}
		else {
			_color_view = NORMAL_COLOR_VIEW;
		}
		_the_image_view.setColorFilter (_color_view);
	}
	/**
	 * The value is stored only; the icon keeps its current filter until setIsSelected runs.
	 */
	public void setColor (int value) {
		_color_view = value;
	}
	public String getName() {
		return _device_name;
	}
	public String getAddress() {
		return _device_address;
	}
	public int getDeviceTypeNumber() {
		return _device_type_number;
	}
	public String getDeviceType() {
		return _device_type;
	}
	public double getStrength() {
		return _signal_strength;
	}
	/**
	 * This returns the live list the element itself trims and averages.
	 */
	public ArrayList<Double> getStrengthArray() {
		return _signal_strengths;
	}
	public double getAverage() {
		return _signal_strength_average;
	}
	public double getPosX() {
		return _pos_x;
	}
	public double getPosY() {
		return _pos_y;
	}
	public double getX() {
		return _the_x;
	}
	public double getY() {
		return _the_y;
	}
	public double getAngle() {
		return _angle;
	}
	public int getConnectionCounter() {
		return _last_connection_counter;
	}
	public int getPosition() {
		return _position;
	}
	public boolean getCanDelete() {
		return _can_delete;
	}
	public boolean getIsSelected() {
		return _is_selected;
	}
	public int getColor() {
		return _color_view;
	}
	public RelativeLayout getView() {
		return _the_view;
	}
	/**
	 * The listener goes on the icon only, so taps on the label are not handled.
	 */
	public void setOnClickListener (View.OnClickListener ocl) {
		_click_listener = ocl;
		_the_image_view.setOnClickListener (_click_listener);
	}
	/**
	 * Codes match the numbered device types in the comments; any other number also yields
	 * "Unknown".
	 */
	public String getDeviceType (int dev_type) {
		String s;
		switch (dev_type) {
			case 0:		// DEVICE_TYPE_UNKNOWN = 0;
				s = "Unknown";
				break;
			case 1:		// 	DEVICE_TYPE_CLASSIC = 1;
				s = "Classic - BR/EDR devices";
				break;
			case 2:		//	DEVICE_TYPE_LE = 2;
				s = "Low Energy - LE-only";
				break;
			case 3:		//	DEVICE_TYPE_DUAL = 3;
				s = "Dual Mode - BR/EDR/LE";
				break;
			default:
				s = "Unknown";
				break;
		}
		return s;
	}
	/**
	 * The window is never empty here because addStrength adds a sample first, so the division has
	 * a non-zero count; for example, samples -70 and -50 give -60, which becomes (-60 + 100) / 120
	 * ≈ 0.333.
	 */
	private void calculateAverage() {
		double _my_average = 0, mycount = 0, my_signal_strength;
		for (Iterator<Double> iter = _signal_strengths.iterator(); iter.hasNext(); ) {
			my_signal_strength = iter.next().doubleValue();
			_my_average += my_signal_strength;
			mycount++;
		}
		_my_average /= mycount;
		setAverage (this.normalizeSignalStrength(_my_average));
	}
	/**
	 * Clamps to 0..1: for example, with bounds -100 and 20, -120 gives 0, 30 gives 1 and -40 gives
	 * 0.5.
	 */
	public double normalizeSignalStrength(double value, double minimum, double maximum) {
		double rueck = 0;
		if (value <= minimum) {
			rueck = 0;
		}
		else if (value >= maximum) {
			rueck = 1;
		}
		else {
			rueck = (value-minimum)/(maximum-minimum);
		}
		return rueck;
	}
	private double normalizeSignalStrength (double value) {
		return normalizeSignalStrength (value, BLUETOOTH_MINIMUM_POWER, BLUETOOTH_MAXIMUM_POWER);
	}

	//////////////////////////////////////////////////////////////////////////////////////

	// timer related stuff

	private Timer timer;
	private BluetoothTimerTask t_task;

	/**
	 * Runs once per second and updates the counter, the connection colour and the delete flag.
	 */
	private class BluetoothTimerTask extends TimerTask {
		@Override
		public void run() {
			// Only a strictly positive strength counts as contact; it resets the counter and
			// clears the delete flag.
			if (BluetoothElement.this._signal_strength>0) {
				BluetoothElement.this._can_delete = false;
				BluetoothElement.this._last_connection_counter = 0;
				BluetoothElement.this._color_connection = BluetoothElement.CONNECTION_OK;
			}
			else {
				BluetoothElement.this._last_connection_counter++;
			}

			// From 20 to 99 silent ticks the colour fades; at 100 or more it becomes
			// CONNECTION_LOST and the element may be removed.
			if (BluetoothElement.this._last_connection_counter >= BluetoothElement.SHOWTIME_SECONDS) {
				if (BluetoothElement.this._last_connection_counter >= BluetoothElement.TIMEOUT_SECONDS) {
					BluetoothElement.this._color_connection = BluetoothElement.CONNECTION_LOST;
					BluetoothElement.this._can_delete = true;
				}
				else {
					ShowTimeoutAnimation();
				}
			}
			// Re-adding the current value each tick means that after 100 ticks the window holds
			// only the latest reading.
			addStrength (BluetoothElement.this._signal_strength);
		}
	}

	private void ShowTimeoutAnimation() {

		int r, g, b;
		double factor = 1.6;
		// Green falls as the timeout nears: a counter of 20 gives (100 - 20) * 1.6 = 128, and 99
		// gives 1, while red stays at 255.
		g = (int) ((double)(BluetoothElement.TIMEOUT_SECONDS - _last_connection_counter) * factor);
		if (g < 0) g = 0;
		r = 255;
		b = 0;
		_color_connection = Color.argb(255, r, g, b);

	}

	// end timer related stuff

	//////////////////////////////////////////////////////////////////////////////////////

	// static stuff

	public static final int TIMEOUT_SECONDS = 100;
	/**
	 * SHOWTIME_SECONDS starts the fade and TIMEOUT_SECONDS ends it; the power bounds are the range
	 * used to normalize the average.
	 */
	public static final int SHOWTIME_SECONDS = 20;
	public static final double BLUETOOTH_MINIMUM_POWER = -100;
	public static final double BLUETOOTH_MAXIMUM_POWER = 20;

	// end static stuff

}
