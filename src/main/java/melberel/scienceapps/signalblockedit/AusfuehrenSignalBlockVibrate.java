/*
 * Runs a vibration burst when a boolean trigger switches on, using two Timers. The trigger Timer
 * that Activate starts checks _ausloeser_now once per second. A change from false to true makes
 * startFlash schedule MyTimerTask on the pulse Timer t, and a change from true to false makes
 * stopFlash cancel it. Each pulse vibrates for the on-time and is counted; after `times` pulses
 * the pulse Timer and its task are replaced, so the next rising edge can schedule again. Both
 * Timers add to _ueber_macht_zaehler, and the code that counts or swaps t and mtask is
 * synchronized on the instance because the two Timer threads share that state.
 */
package melberel.scienceapps.signalblockedit;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;

import melberel.scienceapps.monitoring.AlarmSystemContent;

import java.util.Timer;
import java.util.TimerTask;

public class AusfuehrenSignalBlockVibrate
{
	public static final int ZAEHLER_MAX=3000;
	
	
	 private long _last_update=0;
	 private int x_milliseconds=0;
	 private int times;
	 private int enabled_time;
	 private int disabled_time;
	 
	 private volatile boolean _ausloeser_now=false;
	 private boolean _ausloeser_before=false;
	 
	 
	 /**
	  * A cancelled java.util.Timer cannot schedule again, so every stop replaces both the task and
	  * the Timer with new instances.
	  */
	 private  MyTimerTask mtask = new MyTimerTask();
	 private Timer t = new Timer();
	 private int timer_counter=0;
	 
	 public volatile boolean flash_gestartet=false; // volatile: UeberwachungIntent waits on it from another thread
	 
	 private MyTimerTaskForTrigger mtask_ausloeser;
	 private Timer t_ausloeser;
	 
	 private boolean _end_all=false;
	 
	 private Context _mycontext;
	 
	 public static final int LED_NOTIFICATION_ID = 100;
	 public static final int DEFAULT_TIMES = 5;
	 public static final int DEFAULT_ONTIME=200;
	 public static final int DEFAULT_OFFTIME = 122;
	 public static final int DEFAULT_COLOR = Color.WHITE;
	 
	 
	 public volatile long _ueber_macht_zaehler=0;
	 
	 private int _timer_zaehler_eins_provisorisch=0;
	 private int _timer_zaehler_zwei_provisorisch=0;
	
	 public AusfuehrenSignalBlockVibrate(Context context,AlarmSystemContent co)
	 {
		
		 _mycontext=context;
		 
		 DatenUebernehmen(co);
		
	 }
	
	public void setEnabledTrigger(boolean val)
	{
		_ausloeser_now=val;
	}
	public boolean getEnabledTrigger()
	{
		return _ausloeser_now;
	}
	
	
	public void Activate(boolean start)
	{
		if (mtask_ausloeser!=null)
		{
			if (start==true)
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
		else
		{
			if (start==true)
			{
				StartAusloeser();
			}
		}
	}
	
	private void StopAusloeser()
	{
		mtask_ausloeser.cancel();
		t_ausloeser.cancel();
		t_ausloeser.purge();	
		mtask_ausloeser=null;
		t_ausloeser=null;
	}
	
	private void StartAusloeser()
	{
		 mtask_ausloeser=new MyTimerTaskForTrigger();	 
		 t_ausloeser=new Timer();	
		 t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0, 1000);
	}
	
	
	private class MyTimerTaskForTrigger extends TimerTask 
	{		  
		public void run() 
			{
			
				TimerEins();											
				if (_ausloeser_now!=_ausloeser_before)
				{
					_ausloeser_before=_ausloeser_now;
					
					if (_ausloeser_now==true)
					{
						startFlash();
					}
					else
					{
						stopFlash();
					}
				}
										
				
				
				if (_end_all==true)
				{						
					cancel();
					// Taken under the instance lock because stopFlash and the pulse task may
					// replace t at the same time.
					synchronized (AusfuehrenSignalBlockVibrate.this) { t.cancel(); }
					Timer ta=t_ausloeser;
					if (ta!=null) ta.cancel();
					
					try {
						finalize();
					} catch (Throwable e) {}
				}
        	}
	}
	
	/**
	 * Alles was in dieser TimerTask passieren soll ,skann hier implementiert werden!	 
	 */
	private synchronized void TimerEins()
	{
		
		_timer_zaehler_eins_provisorisch++;
		int x=_timer_zaehler_eins_provisorisch%10;
		// Synchronized because TimerZwei increments the same counter from the pulse thread, so
		// each increment of the long completes alone; pulses bring the limit closer as well.
		_ueber_macht_zaehler++;
		
		if (_ueber_macht_zaehler>=ZAEHLER_MAX)
		{
			EndAll();			
		}
		
	}

	
	private class MyTimerTask extends TimerTask 
	{		  
		
		public void run() 
			{
				TimerZwei();
				
				setLast((long)(System.currentTimeMillis()/(long)1000));
				
				Vibriere();
				
				timer_counter++;
				
				// When the count equals times the burst ends. Example: times 5, on 200, off 122
				// gives a 322 ms period and pulses at 322 to 1610 ms, each 200 ms long. If times
				// is 0 or less the count does not reach it, and pulses go on until the trigger
				// falls or the tick limit or EndAll ends them.
				synchronized (AusfuehrenSignalBlockVibrate.this)
				{
				if (timer_counter==times)
				{						
					t.cancel();
	        		t.purge();
	        		mtask.cancel();			
	        		t=new Timer();
	        		mtask=new MyTimerTask();			
	        		timer_counter=0;
				}
				}
				
				
				
				if (_end_all==true)
				{						
					cancel();
					
					try {
						finalize();
					} catch (Throwable e) {}
				}
			}						 
		}
	
	private synchronized void TimerZwei()
	{
		_timer_zaehler_zwei_provisorisch++;
		int x=_timer_zaehler_zwei_provisorisch%10;
		_ueber_macht_zaehler++;
		
		if (_ueber_macht_zaehler>=ZAEHLER_MAX)
		{
			EndAll();			
		}
		
	}
	
	public void DatenUebernehmen(AlarmSystemContent datas)
	{
		// Positions 0 to 2 hold the pulse count, the on-time and the off-time in ms as decimal
		// strings; a non-numeric string throws NumberFormatException.
		int the_times=Integer.valueOf((String)datas._signal_contents.get(0));		
		int the_en=Integer.valueOf((String)datas._signal_contents.get(1));
		int the_dis=Integer.valueOf((String)datas._signal_contents.get(2));
				
		setThisManyTimes(the_times);
		setEnabledTime(the_en);
		setDisabledTime(the_dis);		
		VibrateXSeconds();
		
	}
	
	private void setLast(long val)
	{
		_last_update=val;
	}
	public long getLast()
	{
		return _last_update;
	}	
	
	private void setThisManyTimes(int ts)
	{
		times=ts;
	}	
	private void setEnabledTime(int ent)
	{
		enabled_time=ent;
	}
	private void setDisabledTime(int dst)
	{
		disabled_time=dst;
		
	}
	
	private void Vibriere()
	{
		Vibrator v = (Vibrator) _mycontext.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(enabled_time);
		
	}
	
	private void VibrateXSeconds() 
	{	
		// Pulse period is on-time plus off-time.
		x_milliseconds=enabled_time+disabled_time;
		
		
	}
	private synchronized void startFlash()
	{
		flash_gestartet=true;
	    // Timer.schedule rejects a period of zero or less, hence the guard; the first pulse comes
	    // one period after the rising edge.
	    if (x_milliseconds>0) t.schedule(mtask,x_milliseconds,x_milliseconds); 
		
	}
	
	private synchronized void stopFlash()
	{
		// Stops any pending pulses; the fresh Timer and task let the next startFlash schedule
		// again.
		t.cancel();
		t.purge();
		mtask.cancel();
		
		t=new Timer();
		mtask=new MyTimerTask();
		
		timer_counter=0;
		flash_gestartet=false;
	}
	
	public void EndAll()
	{
		_end_all=true;
		// Activate(false) has already stopped the trigger, whose task would otherwise end the pulse Timer.
		if (mtask_ausloeser==null) synchronized (this) { t.cancel(); }
	}
}
