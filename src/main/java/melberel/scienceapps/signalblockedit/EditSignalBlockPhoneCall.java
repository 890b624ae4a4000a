/*
 * Sets up a phone-call alarm from three text boxes and places the call when a trigger flag turns
 * on. DatenUebernehmen parses the boxes into the number, the ring duration and the minutes between
 * calls. Activate starts a one-second timer whose task compares the flag set by setEnabledTrigger
 * with the last value it acted on. On a rising edge, once the repeat lockout has run out,
 * startFlash stores the next allowed time and asks the host activity to start the PhoneCall
 * activity for a result. DatenUebernehmen must run before the trigger fires, or the number and
 * durations still hold their unset values.
 */
package melberel.scienceapps.signalblockedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.PhoneCall;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EditSignalBlockPhoneCall extends Activity{
	private Timer t_ausloeser;
	private EditText _the_phone_nr_box;
	private EditText _bell_ring_for_box;
	private EditText _call_again_after_box;
	private int bell_ring_for;
	private int call_again_after;
	private String the_phone_nr;
	private Context _mycontext;
	/**
	 * Epoch second before which no new call starts; 0 lets the first trigger call at once.
	 */
	private int call_next_allowed = 0;
	/**
	 * Seconds counted while the trigger is on; it starts at DEFAULT_MAX_CALL_TIME, not 0.
	 */
	private int seconds_counter = DEFAULT_MAX_CALL_TIME;
	/**
	 * _ausloeser_now is the requested trigger state and _ausloeser_before is the state the timer
	 * task last acted on; a difference between them is the edge the task waits for.
	 */
	private boolean _ausloeser_now = false;
	private boolean _ausloeser_before = false;
	private MyTimerTaskForTrigger mtask_ausloeser;
	public static final int DEFAULT_MIN_CALL_AFTER = 10;
	public static final int DEFAULT_MAX_CALL_TIME = 10;
	public static final String DEFAULT_OFF_MESSAGE = "Alarm off: ";
	public static final String DEFAULT_ON_MESSAGE = "Alarm on: ";
	public static final String PHONE_NUMBER_STRING = "ThePhoneNumber";
	public static final String BELL_RING_DURATION_INT = "BellRingDuration";
	public static final int REQUEST_CODE = 3;// the hosts take 1 for the PHP sensor page, 2 for the start-app page
	private Intent callIntent;
	
	
	/**
	 * Finds the three boxes in the given page view and pre-fills the ring duration and repeat
	 * interval with 10; the phone number box is not touched.
	 */
	public EditSignalBlockPhoneCall(Context context, View _page_views){
		_mycontext = context;
		_the_phone_nr_box = (EditText)_page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockPhoneCallPhoneNumber);
		_bell_ring_for_box = (EditText)_page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockPhoneCallBellRingFor);
		_call_again_after_box = (EditText)_page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockPhoneCallRepeatAfter);
		
		_bell_ring_for_box.setText(Integer.toString(DEFAULT_MAX_CALL_TIME));
		_call_again_after_box.setText(Integer.toString(DEFAULT_MIN_CALL_AFTER));
	}
	
	public void setEnabledTrigger(boolean val){
		_ausloeser_now = val;
	}
	
	public boolean getEnabledTrigger(){
		return _ausloeser_now;
	}
	
	/**
	 * With a trigger task running, start replaces it with a fresh timer and task, because
	 * cancelled ones cannot be scheduled again, and stop tears it down; with none running, only
	 * start has an effect.
	 */
	public void Activate(boolean start){
		if (mtask_ausloeser != null){
			if (start){
		    	this.mtask_ausloeser.cancel();
		    	this.t_ausloeser.cancel();
		    	this.t_ausloeser.purge();
		    	StartAusloeser();
		    }else{
		    	StopAusloeser();
		    }
		}else{
			if (start){
				StartAusloeser();
			}
		}
	}
	
	private void StopAusloeser(){
	    this.mtask_ausloeser.cancel();
	    this.t_ausloeser.cancel();
	    this.t_ausloeser.purge();
	    mtask_ausloeser = null;
	    t_ausloeser = null;
	}
	
	private void StartAusloeser(){
	    mtask_ausloeser = new MyTimerTaskForTrigger();
	    this.t_ausloeser = new Timer();
	    // Delay 0, so the first check runs at once, then every 1000 ms.
	    this.t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0, 1000);
	}
	
	/**
	 * True only when none of the three boxes is empty; the contents are not checked for being
	 * numbers.
	 */
	public boolean informationComplete(){
		if (!_the_phone_nr_box.getText().toString().equalsIgnoreCase(""))
			if (!_bell_ring_for_box.getText().toString().equalsIgnoreCase(""))
				if (!_call_again_after_box.getText().toString().equalsIgnoreCase(""))
					return true;
		return false;
	}
	
	public ArrayList<Object> DatenUebernehmen(){
    	// Empty duration boxes get their defaults written back into the view before parsing, so
    	// both the stored values and the returned texts show 10.
    	if (_bell_ring_for_box.getText().toString().equalsIgnoreCase("")){
    		_bell_ring_for_box.setText(Integer.toString(DEFAULT_MAX_CALL_TIME));
    	}
    	if (_call_again_after_box.getText().toString().equalsIgnoreCase("")){
    		_call_again_after_box.setText(Integer.toString(DEFAULT_MIN_CALL_AFTER));
    	}
		String the_ph = _the_phone_nr_box.getText().toString();
		// Integer.valueOf throws NumberFormatException for non-numeric text, and nothing here
		// catches it.
		int the_bfor = Integer.valueOf(_bell_ring_for_box.getText().toString()).intValue();
		int call_again = Integer.valueOf(_call_again_after_box.getText().toString()).intValue();
		setPhoneNumber(the_ph);
		setBellRingFor(the_bfor);
		setCallAgainAfter(call_again);
    	// Returns the number, then the ring and repeat texts, all as strings.
    	ArrayList<Object> antw = new ArrayList<Object>();
    	antw.add(the_ph);
    	antw.add(_bell_ring_for_box.getText().toString());
    	antw.add(_call_again_after_box.getText().toString());
        return antw;
    }
	
	private void setPhoneNumber(String phn){
		the_phone_nr = phn;
	}
	
	private void setBellRingFor(int fo){
		bell_ring_for = fo;
	}
	
	private void setCallAgainAfter(int af){
		call_again_after = af;
	}
	
	private void cancelCall(){
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.i("Anruf","Anruf-Ende wird bearbeitet in EditBlock!");
        // An OK result for REQUEST_CODE with a result extra shows the CallSuccess text as a toast
        // and stops callIntent; any other result or code also stops it, while an OK result for
        // this code without the extra does neither.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            if (data.hasExtra("result")) {
		        Toast.makeText(this, data.getExtras().getString("CallSuccess"),
			            Toast.LENGTH_LONG).show();
		        ((Activity)_mycontext).stopService(callIntent);
            }
        }else{
        	((Activity)_mycontext).stopService(callIntent);
        }
    }
	
	private void PhoneCall(){
	    // The host context is cast to Activity and starts PhoneCall for a result with
	    // REQUEST_CODE; the extras carry the number and the ring duration in seconds.
	    this.callIntent = new Intent((Activity)_mycontext, PhoneCall.class);
	    callIntent.putExtra(PHONE_NUMBER_STRING, the_phone_nr);
	    callIntent.putExtra(BELL_RING_DURATION_INT, bell_ring_for);
	    ((Activity)_mycontext).startActivityForResult(callIntent,REQUEST_CODE);
	}
	
	private void startFlash(){
		// call_again_after is in minutes: with 10 and a current time of 1000 s, calls are allowed
		// again from 1600 s.
		this.call_next_allowed = getCurrentTime() + this.call_again_after * 60;
		PhoneCall();
	}
	
	private void stopFlash(){
		cancelCall();
	}
	
	private int getCurrentTime(){
		// Milliseconds since the epoch divided down to whole seconds and narrowed to int.
		return (int) (System.currentTimeMillis() / 1000);
	}
	
	private boolean Darf(){
		return(getCurrentTime() >= this.call_next_allowed);
	}
	
	private class MyTimerTaskForTrigger extends TimerTask {
		public void run() {
			if (_ausloeser_now != _ausloeser_before){
				// During the lockout the edge stays pending, because _ausloeser_before is not
				// updated; the task retries each second and calls once Darf turns true.
				if (Darf()){
					_ausloeser_before = _ausloeser_now;
					if (_ausloeser_now){
						startFlash();
					}else{
						stopFlash();
					}
				}
			}
			// The counter only advances while the trigger is on, but the limit check below runs on
			// every tick.
			if (_ausloeser_now){
				Log.i("Anruf","Sekunde: " + seconds_counter);
				seconds_counter++;
			}
			// With bell_ring_for 10, the starting counter of 10 meets the limit on the first tick
			// and restarts from 0; it fires again once ten ticks with the trigger on have raised
			// it back to 10.
			if (seconds_counter >= bell_ring_for){
				Log.i("Anruf","Beenden!!!");
				seconds_counter = 0;
				stopFlash();
				seconds_counter = 0;
				Log.i("Anruf","Beendet!!!");
			}
		}
	}
}
