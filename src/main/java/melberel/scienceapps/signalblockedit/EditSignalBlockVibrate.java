/*
 * Drives a vibration pattern: a count, a vibration time and a pause in milliseconds are read from
 * three boxes. A Timer then vibrates once per on+off period until the count is reached.
 * DatenUebernehmen fills empty boxes with defaults and stores the values, and Activate runs a
 * one-second poller that starts the pattern when the trigger flag turns true and stops it when the
 * flag turns false. startFlash, stopFlash and each pulse lock this instance and share t, mtask and
 * timer_counter.
 */
package melberel.scienceapps.signalblockedit;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EditSignalBlockVibrate {
	public static final int DEFAULT_TIMES=5;
	/**
	 * Default vibration time and, below, default pause, both in ms; together they give a period of
	 * 322 ms.
	 */
	public static final int DEFAULT_ONTIME=200;
	public static final int DEFAULT_OFFTIME=122;
	public static final int DEFAULT_COLOR= android.graphics.Color.WHITE;
	public static final int LED_NOTIFICATION_ID = 100;
	
	private EditText _the_thismanytimes_box;
	private EditText _the_enabled_box;
	private EditText _the_disabled_box;
	private int times;
	private int enabled_time;
	private int disabled_time;
	/**
	 * Pulse period, recomputed by VibrateXSeconds as enabled_time + disabled_time.
	 */
	private int x_milliseconds=0;
	private MyTimerTask mtask = new MyTimerTask();
	private Timer t = new Timer();
	/**
	 * Pulses given since the last stopFlash; compared with times after each pulse.
	 */
	private int timer_counter =0;
	//autorun
	private MyTimerTaskForTrigger mtask_ausloeser;
	private Timer t_ausloeser;
	private boolean _ausloeser_now=false;
	private boolean _ausloeser_before=false;

	//for context
	private Context _mycontext;
	

	/**
	 * Stores the defaults and their period before writing them into the boxes, so a trigger before
	 * DatenUebernehmen gives 5 pulses every 322 ms.
	 */
	public EditSignalBlockVibrate(Context context,View _page_views) {
		_mycontext=context;
		_the_thismanytimes_box=(EditText) _page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockVibrationCount);
		_the_enabled_box=(EditText) _page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockVibrationEnabledMilliseconds);
		_the_disabled_box=(EditText) _page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockVibrationDisabledMilliseconds);
		
		//set default values
		setEnabledTime(DEFAULT_ONTIME);
		setDisabledTime(DEFAULT_OFFTIME);
		setThisManyTimes(DEFAULT_TIMES);
		VibrateXSeconds();
		//set in text boxes after defaults
		_the_thismanytimes_box.setText(Integer.toString(times));
		_the_enabled_box.setText(Integer.toString(enabled_time));
		_the_disabled_box.setText(Integer.toString(disabled_time));
		
		//set the listeners
		SetListeners();
	}
	/**
	 * The three watchers have empty bodies, so edits take effect only when DatenUebernehmen reads
	 * the boxes.
	 */
	private void SetListeners() {
		_the_thismanytimes_box.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    	
		    }

		    @Override
		    public void afterTextChanged(Editable s) {

		    }
		});	

		_the_enabled_box.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		    }

		    @Override
		    public void afterTextChanged(Editable s) {

		    }
		});	
		_the_disabled_box.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		    }

		    @Override
		    public void afterTextChanged(Editable s) {

		    }
		});	
	
	}
	public void setEnabledTrigger(boolean val) {
		_ausloeser_now = val;
	}
	public boolean getEnabledTrigger() {
		return _ausloeser_now;
	}

	/**
	 * Starts or restarts the one-second trigger poller when start is true. When start is false it
	 * stops a running poller and otherwise does nothing.
	 */
	public void Activate(boolean start) {
		if (mtask_ausloeser != null) {
			// Aktivierung
			if (start) {
				mtask_ausloeser.cancel();
				t_ausloeser.cancel();
				t_ausloeser.purge();
				StartAusloeser();

			} else {// Deaktivierung
				StopAusloeser();
			}
		} else {
			if (start) {
				StartAusloeser();
			}
		}
	}
	private void StopAusloeser() {
		mtask_ausloeser.cancel();
		t_ausloeser.cancel();
		t_ausloeser.purge();
		mtask_ausloeser = null;
		t_ausloeser = null;	
	}
	
	
	private void StartAusloeser() {
		mtask_ausloeser = new MyTimerTaskForTrigger();
		t_ausloeser = new Timer();
		t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0, 1000);
	}
	
	/**
	 * Only an empty string counts as missing; a box holding spaces passes here but fails
	 * Integer.valueOf in DatenUebernehmen.
	 */
	public boolean informationComplete(){
		if(_the_disabled_box.getText().toString().equalsIgnoreCase("")||
		   _the_enabled_box.getText().toString().equalsIgnoreCase("")||
		   _the_thismanytimes_box.getText().toString().equalsIgnoreCase("")
		   ){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Puts defaults into empty boxes, parses all three, stores them and recomputes the period, but
	 * does not start vibrating. It returns the three box texts as Strings in the order count, on
	 * time, off time.
	 */
	public ArrayList<Object> DatenUebernehmen(){
		//for default values
		if(_the_thismanytimes_box.getText().toString().equalsIgnoreCase("")){
			_the_thismanytimes_box.setText(Integer.toString(DEFAULT_TIMES));
		}
		if(_the_enabled_box.getText().toString().equalsIgnoreCase("")){
			_the_enabled_box.setText(Integer.toString(DEFAULT_ONTIME));
		}
		if(_the_disabled_box.getText().toString().equalsIgnoreCase("")){
			_the_disabled_box.setText(Integer.toString(DEFAULT_OFFTIME));
		}
		
		int the_times = Integer.valueOf(_the_thismanytimes_box.getText().toString());
		int the_en = Integer.valueOf(_the_enabled_box.getText().toString());
		int the_dis = Integer.valueOf(_the_disabled_box.getText().toString());
		
		setThisManyTimes(the_times);
		setEnabledTime(the_en);
		setDisabledTime(the_dis);
		
		VibrateXSeconds();
		
		
		ArrayList<Object> antw=new ArrayList<Object>();
		antw.add(_the_thismanytimes_box.getText().toString());
		antw.add(_the_enabled_box.getText().toString());
		antw.add(_the_disabled_box.getText().toString());
		
		return antw;
	
	}
	
	
	private void setThisManyTimes(int ts){
		times=ts;
	}
	private void setEnabledTime(int ent){
		enabled_time= ent;
	}
	private void setDisabledTime(int dst){
		disabled_time= dst;
	}	
	
	
	/**
	 * One vibration of enabled_time ms through Vibrator.vibrate(long).
	 */
	private void Vibriere(){
		Vibrator v = (Vibrator) ((Activity) _mycontext).getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrate for the enabled time
		v.vibrate(enabled_time);
		
	}
	
	private class MyTimerTask extends TimerTask {
		public void run() {
			// Locks the same monitor as startFlash and stopFlash; a run from a task that stopFlash
			// already replaced returns without vibrating.
			synchronized (EditSignalBlockVibrate.this) {
				if (this != mtask) {
					return;
				}
				Vibriere();
				timer_counter++;
				// With the defaults, pulses fall at about 322, 644, 966, 1288 and 1610 ms after
				// the trigger, and the fifth calls stopFlash.
				if (timer_counter==times){
					stopFlash();
				}
			}
		}
	}
	private class MyTimerTaskForTrigger extends TimerTask {
		public void run() {
			// Acts only on a change of the trigger flag: false to true starts the pattern, and
			// true to false stops it.
			if (_ausloeser_now != _ausloeser_before) {
				_ausloeser_before = _ausloeser_now;
				if (_ausloeser_now) {
					startFlash();
				} else {
					stopFlash();
				}
			}
		}
	}
	
	private void VibrateXSeconds(){
		x_milliseconds=enabled_time+disabled_time;
	}
	
	/**
	 * Expects mtask not yet scheduled, since Timer throws IllegalStateException for a task already
	 * scheduled or cancelled; stopFlash supplies a fresh task.
	 */
	private synchronized void startFlash(){
		
		// Fixed-delay schedule whose first pulse comes one period after the trigger.
		// Timer.schedule rejects a period of 0; the constructor computes the default period.
		t.schedule(mtask, x_milliseconds,x_milliseconds);

	}
	/**
	 * Cancels the pulse timer, then installs a new Timer and task and resets the counter, so the
	 * next startFlash begins a full count.
	 */
	private synchronized void stopFlash(){
		t.cancel();
		t.purge();
		mtask.cancel();
		t = new Timer();
		mtask = new MyTimerTask();
		timer_counter=0;
	}

}
