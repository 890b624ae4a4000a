package melberel.scienceapps.signalblockedit;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import melberel.scienceapps.monitoring.AlarmSystemContent;
import melberel.scienceapps.tools.PhoneCall;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * AusfuehrenSignalBlockPhoneCall spielt den Block mit der Anruf-Funktion ab
 */
public class AusfuehrenSignalBlockPhoneCall extends Activity
{
	private Context _mycontext;
	
	
	private long _last_update=0;
	private String the_phone_nr;
	private int bell_ring_for;
	private int call_again_after;
	public static final String DEFAULT_ON_MESSAGE="Alarm on: ";
	public static final String DEFAULT_OFF_MESSAGE="Alarm off: ";
	public static final int DEFAULT_MIN_CALL_AFTER=10;
	public static final int DEFAULT_MAX_CALL_TIME=10;
	public static final String PHONE_NUMBER_STRING="ThePhoneNumber";
	public static final String BELL_RING_DURATION_INT="BellRingDuration";
	public static final String NEXT_CALL_ALLOWED_INT="NextCallAllowed";
	
	
	private long call_next_allowed=0;
	private int seconds_counter=0;
	
	private Intent callIntent;
	
	/**
	 * Android creates activities through a no-argument constructor. Here _mycontext stays null.
	 */
	public AusfuehrenSignalBlockPhoneCall()
	{
	}

	private volatile boolean _ausloeser_now=false,
			_ausloeser_before=false;
	private Timer t_ausloeser;
	private MyTimerTaskForTrigger mtask_ausloeser;
	
	public volatile boolean flash_gestartet=false; // volatile: UeberwachungIntent waits on it from another thread
	
	//Notfallschalter
	private boolean _end_all=false;
	
	public AusfuehrenSignalBlockPhoneCall(Context context,AlarmSystemContent daten)
	{
		_mycontext=context;
		DatenUebernehmen(daten);
	}

	/**
	 * Setze den Ausloeser für den vorliegenden Monitoring-Block. Wirkung hat er nur,
	 * solange der Ausloeser über Activate gestartet ist.
	 * @param bn - true startet den Anruf beim nächsten erlaubten Timer-Durchlauf, false beendet ihn
	 */
	public void setEnabledTrigger(boolean bn)
	{
		_ausloeser_now=bn;
	}
	/**
	 * Erfrage den Stand des Ausloesers
	 * @return _ausloeser_now - boolean-Wert des Ausloesers
	 */
	public boolean getEnabledTrigger()
	{
		return _ausloeser_now;
	}
	/**
	 * Starte oder beende den Ausloeser dieses Blocks
	 * @param stop boolean - true zum Starten, andernfalls stoppen
	 */
	public void Activate(boolean stop)
	{
		if(mtask_ausloeser!=null)
		{
			if(stop)
			{
				mtask_ausloeser.cancel();
				t_ausloeser.cancel();
				t_ausloeser.purge();
				
				StartAusloeser();
			}
			else
			{
				StopAusloeser();
			}
		}
		else if(stop)
			StartAusloeser();
	}
	
	/**
	 * Gestoppter Ausloeser
	 */
	private void StopAusloeser()
	{	
		mtask_ausloeser.cancel();
		t_ausloeser.cancel();
		t_ausloeser.purge();
		
		mtask_ausloeser=null;
		t_ausloeser=null;
	}
	
	/**
	 * Starte Ausloeser
	 */
	private void StartAusloeser()
	{	
		mtask_ausloeser=new MyTimerTaskForTrigger();
		t_ausloeser=new Timer();
		t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0, 1000);
	}
	
	public void DatenUebernehmen(AlarmSystemContent datas)
	{
		// _signal_contents order: 0 phone number, 1 ring duration in trigger ticks, 2 minutes
		// between calls.
		String the_ph=(String)datas._signal_contents.get(0);
		int the_bfor=Integer.valueOf((String)datas._signal_contents.get(1));
		int call_again=Integer.valueOf((String)datas._signal_contents.get(2));
		setPhoneNumber(the_ph);
		setBellRingFor(the_bfor);
		setCallAgainAfter(call_again);
	}
	
	private void setLast(long last_up)
	{
		_last_update=last_up;
	}
	
	public long getLast(){
		return _last_update;
	}
	
	private void setPhoneNumber(String phn)
	{
		the_phone_nr=phn;
	}
	
	private void setBellRingFor(int fo)
	{
		bell_ring_for=fo;
	}
	
	private void setCallAgainAfter(int af)
	{
		call_again_after=af;
	}
	
	private void cancelCall()
	{
	}
	
	public static final int REQUEST_CODE=1;
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		Log.i("Anruf", "Anruf-Ende wird bearbeitet in EditBlock!");
		// Only an OK result for REQUEST_CODE carrying a "result" extra restarts the call service.
		// Any other result stops it.
		if(resultCode==RESULT_OK && requestCode==REQUEST_CODE)
		{
			if(data.hasExtra("result"))
	    	{
	    		Toast.makeText(this, data.getExtras().getString("CallSuccess"), Toast.LENGTH_LONG).show();
	    		// Parsed through Double, so decimal text is accepted and the fraction is dropped
	    		// by longValue.
	    		call_next_allowed=Double.valueOf(data.getExtras().getString("NextCallAllowed")).longValue();
	    		((Service)_mycontext).startService(callIntent);
	    	}
		}
    	else
    	{
    		_mycontext.stopService(callIntent);
    	}    	    	
    }
	
	private void PhoneCall()
    {
		// Each call pushes the next allowed call to call_again_after*60 seconds from now.
		call_next_allowed=getCurrentTime()+(call_again_after*60);
    	callIntent=new Intent(_mycontext, PhoneCall.class);
    	callIntent.putExtra(PHONE_NUMBER_STRING, the_phone_nr);
    	callIntent.putExtra(BELL_RING_DURATION_INT, bell_ring_for);
    	// Started through the executor's context (this object is not an attached Activity); a
    	// Service context needs a new task.
    	if(!(_mycontext instanceof Activity))
    		callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	_mycontext.startActivity(callIntent);
    }
	
	private void startFlash()
	{		
		flash_gestartet=true;
		Date date_start=new Date();
		setLast(date_start.getTime()/1000L);
		PhoneCall();
	}
	
	private void stopFlash()
	{
		cancelCall();
		flash_gestartet=false;
	}
	/**
	 * Ermittle die aktuelle Zeit in Sekunden.
	 * @return Ganze-Zahl der aktuellen Zeit in Sekunden
	 */
	private int getCurrentTime()
	{
		return  (int)(System.currentTimeMillis()/1000L);
	}
	/**
	 * Pruefung ob Anruf darf
	 * @return true, wenn erlaubt, andernfalls nicht erlaubt
	 */
	private boolean Darf()
	{
		return (getCurrentTime()>=call_next_allowed);
	}

	/**
	 * Beenden dieser Klasse - Simulierter Notfallschalter
	 */
	public void EndAll()
	{
		_end_all=true;
	}
	
	private class MyTimerTaskForTrigger extends TimerTask
	{

		@Override
		public void run()
		{
			TimerEins();
			if(_ausloeser_now!=_ausloeser_before)
			{
				// While a call is not allowed, _ausloeser_before is left unchanged, so the pending
				// change, switching off included, is retried every second.
				if(Darf())
				{
					_ausloeser_before=_ausloeser_now;
					
					if(_ausloeser_now)
					{
						startFlash();
					}
					else
						stopFlash();
				}
			}			
			if(_ausloeser_now)
			{
				Log.i("Anruf", "Sekunde: "+seconds_counter);
				// seconds_counter starts at 0 and is counted before the check, so the first tick
				// with the trigger on gives 1 and ends the call at once if bell_ring_for is 1 or
				// less.
				seconds_counter++;
			}
			// The check also runs while the trigger is off, resetting the counter to 0 whenever
			// bell_ring_for is 0 or less.
			if(seconds_counter>=bell_ring_for)
			{
				Log.i("Anruf", "Beenden!!!");
				seconds_counter=0;
				stopFlash();
				seconds_counter=0;
				Log.i("Anruf", "Beendet!!!");
			}
			// Unlike the other blocks, the task only ends once no call is marked as started.
			if(_end_all && !flash_gestartet)
			{
				cancel();
				Timer timer=t_ausloeser;
				if(timer!=null)
					timer.cancel();
	            try {
	                this.finalize();
	            } catch (Throwable ex) {
	            }
			}
			
		}
		
	}
	//Debugging time meter 1
	public volatile long _ueber_macht_zaehler=0L;
	public static final int ZAEHLER_MAX=(5*10*60*1);//x Sekunden * 60 = y Minuten
	private int _timer_zaehler_eins_provisorisch=0;
	
	private void TimerEins()
	{
		_timer_zaehler_eins_provisorisch++;
		int zehner_rest=_timer_zaehler_eins_provisorisch%10;
		_ueber_macht_zaehler++;
		// ZAEHLER_MAX is 3000 ticks, about 50 minutes at one tick per second.
		if(_ueber_macht_zaehler>=ZAEHLER_MAX)
		{
			EndAll();
		}
	}
}
