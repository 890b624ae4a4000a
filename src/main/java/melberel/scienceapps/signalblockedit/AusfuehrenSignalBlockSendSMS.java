/*
 * Sends an alarm SMS when a boolean trigger switches on, checking it once per second on a Timer
 * that Activate starts, restarts or stops. Each tick counts toward ZAEHLER_MAX. On a change of
 * _ausloeser_now from false to true, it records the time and sends the stored message with an
 * "Alarm on: " prefix to the stored number. A change from true to false only clears
 * flash_gestartet. The constructor reads the number and the message and works out in advance how
 * many SMS parts the text needs.
 */
package melberel.scienceapps.signalblockedit;

import android.content.Context;
import android.telephony.SmsManager;

import melberel.scienceapps.monitoring.AlarmSystemContent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AusfuehrenSignalBlockSendSMS
{
	public static final int ZAEHLER_MAX=3000;
	
	public static final String DEFAULT_ON_MESSAGE="Alarm on: "; 
	public static final String DEFAULT_OFF_MESSAGE="Alarm off: "; 
	
	 private long _last_update=0;
	 
	 private volatile boolean _ausloeser_now=false;
	 private boolean _ausloeser_before=false;
	 
	 private String the_phone_number;	
	 private String the_message;
	 private int number_of_messages;
	 

	
	 public volatile boolean flash_gestartet=false; // volatile: UeberwachungIntent waits on it from another thread
	 
	 private MyTimerTaskForTrigger mtask_ausloeser;
	 private Timer t_ausloeser;
	 
	 private boolean _end_all=false;
	 
	 private Context _mycontext;
	 	 
	 
	 public volatile long _ueber_macht_zaehler=0;
	 
	 private int _timer_zaehler_eins_provisorisch=0;
	
	 public AusfuehrenSignalBlockSendSMS(Context context,AlarmSystemContent co)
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
	
	
	/**
	 * True cancels a running Timer and starts a new one, false stops it, and false with none
	 * running does nothing.
	 */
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
				// Acts only on a change, so a trigger that stays on sends one SMS.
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
										
				
				
				// Set by EndAll, also from TimerEins earlier in this same tick once the counter
				// reaches ZAEHLER_MAX.
				if (_end_all==true)
				{						
					cancel();
					Timer t=t_ausloeser;
					if (t!=null)
					{
						t.cancel();
					}
					
					try {
						finalize();
					} catch (Throwable e) {}
				}
        	}
	}
	
	/**
	 * Alles was in dieser TimerTask passieren soll ,skann hier implementiert werden!	 
	 */
	private void TimerEins()
	{
		
		_timer_zaehler_eins_provisorisch++;
		int x=_timer_zaehler_eins_provisorisch%10;
		_ueber_macht_zaehler++;
		
		if (_ueber_macht_zaehler>=ZAEHLER_MAX)
		{
			EndAll();			
		}
		
	}
	
	
	
	private void DatenUebernehmen(AlarmSystemContent datas)
	{
		String the_ph=(String)datas._signal_contents.get(0);		
		String the_m=(String)datas._signal_contents.get(1);
		
		// Estimates the part count from the longer prefix, "Alarm off: " with 11 characters, at
		// 160 characters per SMS. Example: a 149-character message gives 11+149=160 and
		// 160/160+1=2, so it goes in parts; 148 characters give 159/160+1=1.
		int message_mass=0+DEFAULT_OFF_MESSAGE.length();
		message_mass=message_mass+the_m.length();
		
		int mnr=(message_mass/160)+1;
		
		setPhoneNumber(the_ph);
		setMessageToSend(the_m);
		setMessagesNumber(mnr);
		
	}
	
	private void setLast(long val)
	{
		_last_update=val;
	}
	public long getLast()
	{
		return _last_update;
	}
	private void setPhoneNumber(String pn)
	{
		the_phone_number=pn;
	}	
	private void setMessageToSend(String msg)
	{
		the_message=msg;
	}
	private void setMessagesNumber(int nr)
	{
		number_of_messages=nr;
	}
	

	private void SendeSmsNachricht(boolean alarm_status)
	{
		       

		SmsManager smsManager = SmsManager.getDefault();
		String mess=the_message;		
		
		if (alarm_status==true)
		{
			mess=DEFAULT_ON_MESSAGE+mess;
		}
		else
		{
			mess=DEFAULT_OFF_MESSAGE+mess;
		}
		
		
		// Sent with no sent or delivery intents, so the outcome is not reported back. A text
		// counted as more than one SMS is sent in parts.
		if (number_of_messages>1)
		{
			ArrayList<String> parts=smsManager.divideMessage(mess);
			smsManager.sendMultipartTextMessage(the_phone_number, null, parts, null, null);
		}
		else
			smsManager.sendTextMessage(the_phone_number, null, mess, null, null);

		
		
				
		
	
	}
	

	private void startFlash()
	{
		flash_gestartet=true;
		// Whole seconds since the epoch, then a single send per rising edge.
		setLast((long)(System.currentTimeMillis()/(long)1000));
		SendeSmsNachricht(true);
		
			
	}
	
	private void stopFlash()
	{
		flash_gestartet=false;
		
	}

	public void EndAll()
	{
		_end_all=true;
	}
}
