package melberel.scienceapps.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import android.telecom.TelecomManager;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tries to call a specific number for a specific time length in seconds
 */
public class PhoneCall extends Activity {	
        /**
         * The Intent for the Call
         */
        private Intent callIntent;
        /**
         * Task of the Timer, that causes the ending of the Phone call at a specific time
         */
        private MyTimerTask t_task;
        /**
         * Timer that is used to hang up the Phone call after a specific time
         */
        private Timer timer;
        /**
         * Length of the telephone ringing in seconds before the call is hung up again
         */
        private int seconds_length;
		/**
		 * The phone number that should be called
		 */
		private String phone_nr;
		private long _next_allowed;
		
		@Override
        public void finish()
        {
                Log.i("Anruf", "Anruf-Ende wird bearbeitet in PhoneCall!");
                // Hands the call intent back to the starter as the RESULT_OK data.
                setResult(RESULT_OK, callIntent);
                super.finish();
        }

        /**
         * @param PhoneNumber The phone number that should be called
         * @param time Time of the ringing in seconds
         */
        public PhoneCall(String PhoneNumber, int time)
        {
                // Android creates activities through the no-argument constructor. call() also
                // overwrites both values from the launching intent.
                phone_nr = PhoneNumber;
                seconds_length = time;
                t_task = new MyTimerTask();
                timer = new Timer();
        }
        
        public PhoneCall()
        {
                t_task = new MyTimerTask();
                timer = new Timer();
        }
        /**
         * Zeitintervall, das genutzt wird, um den Anruf zur bestimmten Zeit automatisch zu beenden
         */
        private class MyTimerTask extends TimerTask { 
           @Override
           public void run() { 
        	   // Runs on the Timer thread, not the UI thread. The first run hangs up and cancels
        	   // the timer, so the fixed-rate period never triggers a second run.
        	   Log.i("Anruf", "Anruf wird beendet!");

        	   Auflegen(); 

        	   finish();
        	   EndTimer();
        	   Log.i("Anruf", "Anruf wurde in PhoneCall beendet!");
           }
        }
        
        
        @Override
     	public void onCreate(Bundle savedInstanceState) {
     		super.onCreate(savedInstanceState);
     		
     		//make the call
     		call();
     		
     	}
        
        
        /**
         * EndTask of a Timer
         */
        private void EndTimer()
        {
          try
          {
            //Delete old Timer
            timer.purge();
            // After this, timer and t_task are null. A second call throws NullPointerException,
            // which is swallowed.
            timer.cancel();
            t_task.cancel();
            timer = null;
            t_task = null;
          } catch (NullPointerException ex) {
          }catch (Exception ex)
          {
            Log.e("TimerBeenden", "Fehlerhafte Beendigungsfolge!");
          }
        }
        
        /** disconnect the current call
         * Hang up call!
         */
        private void Auflegen()
        {
        	TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        	try {
        		// Hung up through the public telecom API. Any failure is only printed, and the call keeps running.
        		TelecomManager telecom = (TelecomManager)getSystemService(Context.TELECOM_SERVICE);
        		telecom.endCall();
          
        	} catch (NullPointerException ex) {
        	}catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        
        /**
         * Call a number until another command from the user hangs up the call or the timer hangs up
         */
        private void call()
        {
                try
                {
                    // ACTION_CALL needs the CALL_PHONE permission.
                    callIntent = new Intent(Intent.ACTION_CALL);
                    
                    // Expects the extras "ThePhoneNumber" and "BellRingDuration". A missing number
                    // gives the URI "tel:null".
                    phone_nr = getIntent().getStringExtra("ThePhoneNumber");
                    
                    // The extras the callers' onActivityResult read: "result", "CallSuccess" and
                    // "NextCallAllowed" as a String.
                    callIntent.putExtra("result", true);
                    callIntent.putExtra("CallSuccess", "Called " + phone_nr);
                    callIntent.putExtra("NextCallAllowed", String.valueOf(_next_allowed));
                    
                    callIntent.setData(Uri.parse("tel:" + phone_nr));
                    //Once the call has started, you activate your timer.
                    startActivity(callIntent);
                    
                    // Defaults to 5 seconds. The value must be positive, since Timer rejects a
                    // zero or negative period with IllegalArgumentException.
                    seconds_length = getIntent().getIntExtra("BellRingDuration", 5);
                    
                    Log.i("Anrufen", "Dauer = " + Integer.toString(seconds_length));
                    // For example, 5 gives a 5000 ms delay. The timer starts only after
                    // startActivity has returned.
                    timer.scheduleAtFixedRate(t_task, seconds_length * 1000, seconds_length * 1000); // first is delay
                    // second is period (time to wait)
                }
                catch (NullPointerException ex) 
                {
                } 
                catch (ActivityNotFoundException ex) {
                        Log.e("helloandroid dialing example", "Call failed", ex);
                }
        }
}
