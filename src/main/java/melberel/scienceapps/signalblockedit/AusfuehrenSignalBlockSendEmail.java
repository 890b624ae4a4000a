/*
 * Sends an alarm email when a boolean trigger switches on, checking it once per second on a Timer.
 * Activate starts or restarts that Timer. Each tick runs TimerEins to count toward ZAEHLER_MAX,
 * then compares _ausloeser_now with the value from the previous tick. On a change from false to
 * true it records the time and calls SendeEmail. SendeEmail checks connectivity and the _ist_dabei
 * busy flag, then hands the prefixed message to EmailSendung, whose background step calls
 * sendEmail with the addresses and credentials that DatenUebernehmen read in the constructor.
 */
package melberel.scienceapps.signalblockedit;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import melberel.scienceapps.monitoring.AlarmSystemContent;
import melberel.scienceapps.tools.Mail;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class AusfuehrenSignalBlockSendEmail
{
	public static final int ZAEHLER_MAX=3000;
	
	public static final String DEFAULT_ON_MESSAGE="Alarm on: "; 
	public static final String DEFAULT_OFF_MESSAGE="Alarm off: "; 
	
	 private long _last_update=0;
	 
	 /**
	  * Written by setEnabledTrigger from any thread and read on the Timer thread, hence volatile;
	  * _ausloeser_before is touched only on the Timer thread and holds the value seen at the
	  * previous tick.
	  */
	 private volatile boolean _ausloeser_now=false;
	 private boolean _ausloeser_before=false;
	 
	 private String the_email_address;
	 private String the_email_address_sender;
	 private String the_message;
	 private String the_subject;
	 private String the_username;
	 private String the_pwd;

	 /**
	  * Result of the last send attempt: cleared before each attempt and left false when sendEmail
	  * throws.
	  */
	 private boolean successfully_sended=false;
	
	 public boolean flash_gestartet=false;
	 
	 private MyTimerTaskForTrigger mtask_ausloeser;
	 private Timer t_ausloeser;
	 
	 private boolean _end_all=false;
	 
	 private Context _mycontext;
	 
	 private Account[] accounts;
	 private   ArrayList<String> alle_adressen;
	 
	 /**
	  * Busy flag: set when a send is started and cleared in EmailSendung.onPostExecute, so
	  * SendeEmail starts no second send while one is under way.
	  */
	 private boolean _ist_dabei=false;
	 
	 private ProgressDialog pDialog;
	 private ConnectivityManager connec;
	 private NetworkInfo resultam;		
	 
	 /**
	  * Counts ticks and is never reset in this class, so once it has reached ZAEHLER_MAX a
	  * restarted Timer sets _end_all again on its first tick.
	  */
	 public volatile long _ueber_macht_zaehler=0;
	 
	 private int _timer_zaehler_eins_provisorisch=0;
	
	 public AusfuehrenSignalBlockSendEmail(Context context,AlarmSystemContent co)
	 {
		
		 _mycontext=context;
		 
		 DatenUebernehmen(co);
		
		 
	 }
	
	
	private void setAllEmailAdresses()
	 {
		 final Pattern emailPattern = Patterns.EMAIL_ADDRESS;

	     accounts = AccountManager.get(_mycontext).getAccounts();
	     alle_adressen=new ArrayList<String>();
	     for (Account account : accounts)
	     {
	    	 if (emailPattern.matcher(account.name).matches())
	    	 {		    	
		    	 alle_adressen.add(account.name);
	    	 }
	     }
	   //  Mach was mit der neuen Liste.
	 
	 ArrayAdapter<String> sp_ad = new ArrayAdapter<String>(_mycontext,
	 			android.R.layout.simple_spinner_dropdown_item,
	 			new ArrayList<String>());
	 			sp_ad.addAll(alle_adressen); 
	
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
	 * With a Timer running, true cancels it and starts a new one and false stops it; with none
	 * running, false does nothing. _ausloeser_before is kept, so a trigger that is already on does
	 * not send again after a restart.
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
	
	/**
	 * Both fields are dereferenced, so a Timer must be running; Activate checks this before
	 * calling.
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
	 * Delay 0 and period 1000 ms: the first tick runs at once, then one per second at a fixed
	 * rate, so ZAEHLER_MAX of 3000 ticks is about 50 minutes.
	 */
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
			
			
				
				// Runs first, so an EndAll caused by the limit is seen by the _end_all check later
				// in this same tick.
				TimerEins();
				
				
												
				// Acts only on a change, so a trigger that stays on leads to at most one email.
				if (_ausloeser_now!=_ausloeser_before)
				{
					_ausloeser_before=_ausloeser_now;
					
					if (_ausloeser_now==true)
					{
						startFlash();
					}
					else
					{
						// Falling edge only clears flash_gestartet; no off-message is sent from
						// here.
						stopFlash();
					}
				}
										
				
				
				// Stops further runs of this task and cancels the Timer, so its thread ends.
				if (_end_all==true)
				{						
					cancel();
					Timer timer=t_ausloeser;
					if (timer!=null)
					{
						timer.cancel();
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
		
		if ((_timer_zaehler_eins_provisorisch%10)==0)
		{
		}
		
		_ueber_macht_zaehler++;
		
		if (_ueber_macht_zaehler>=ZAEHLER_MAX)
		{
			EndAll();			
		}
	}
	
	
	
	/**
	 * Reads six Strings by position: recipient, message, subject, sender name (a fixed mail domain
	 * is appended), username and password. An element that is not a String makes the cast, and so
	 * the constructor, throw ClassCastException.
	 */
	private void DatenUebernehmen(AlarmSystemContent datas)
	{
		String the_ea=(String)datas._signal_contents.get(0);		
		String the_m=(String)datas._signal_contents.get(1);		
		String the_s=(String)datas._signal_contents.get(2);//Email-Subject
		
		String the_ea_sender=(String)datas._signal_contents.get(3)+"@gmail.com";
		String the_un=(String)datas._signal_contents.get(4);
		String the_p=(String)datas._signal_contents.get(5);
		
		setEmailAddressSender(the_ea_sender);
		setUsername(the_un);
		setPassword(the_p);					
		setEmailAddress(the_ea);
		setMessageToSend(the_m);
		setEmailSubject(the_s);
	}
	
	private void setLast(long val)
	{
		_last_update=val;
	}
	public long getLast()
	{
		return _last_update;
	}
	private void setEmailAddressSender(String ea)
	{
		the_email_address_sender=ea;
	}
	private void setUsername(String un)
	{
		the_username=un;
	}
	private void setPassword(String pwd)
	{
		the_pwd=pwd;
	}
	
	private void setEmailAddress(String ea)
	{
		the_email_address=ea;
	}
	private void setMessageToSend(String msg)
	{
		the_message=msg;
	}
	private void setEmailSubject(String msg_subj)
	{
		the_subject=msg_subj;
	}
	
	
	/**
	 * Testen mit Gmail-Account!
	 * ACTION_SEND action to launch an email client installed on your Android device.	*/

	private void SendeEmailNachricht(String mess)
	{
		
		 Intent i = new Intent(Intent.ACTION_SEND);
		 i.setType("message/rfc822");		       
		 i.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");

		 i.putExtra(Intent.EXTRA_EMAIL  , new String[]{the_email_address});
		 i.putExtra(Intent.EXTRA_SUBJECT, the_subject);
		 i.putExtra(Intent.EXTRA_TEXT   , mess);
		 try {
		     _mycontext.startActivity(Intent.createChooser(i, "Send mail..."));
		 } catch (NullPointerException nullExc) {
			 
		 } 
		 
		 catch (ActivityNotFoundException ex) {
		     Toast.makeText(_mycontext, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		 }
			     
	
	
	}
	
	
	/**
	 * Null or empty subject and body fall back to fixed placeholders, and attachments are added
	 * only for a non-null array. Mail.send's result is returned and any exception reaches the
	 * caller.
	 */
	private static boolean sendEmail(String to, String from, String subject, String message, String[] attachements, String user, String pwd) throws Exception
    {
		Mail mail = new Mail(user, pwd);
		        
		// Populate the email properties:        
		if (subject != null && subject.length() > 0) 
		{
			mail.setSubject(subject);
		} 
		else 
		{
			mail.setSubject("Subject");
		}
		        
		if (message != null && message.length() > 0) 
		{
			mail.setBody(message);
		}
		else 
		{
			mail.setBody("Message");
		}
		      
		 mail.setTo(new String[] {to});
		  
		 mail.setFrom(from);
		        		        
		// Add attachments if there is any
		if (attachements != null) 
		{
		    for (String attachement : attachements) 
		    {
		        mail.addAttachment(attachement);
		    }
		}
		        
		// Try to send the email
		
		return mail.send();
    }
	
	/**
	 * Bequeme Funktion um schnell mal zu gucken ob Internet verfuegbar ist oder nicht
	 */
	private boolean isInternetOn() 
	{
		// Checks mobile, ethernet, high-priority mobile, WiFi and WiMAX in that order and returns
		// true at the first that is connected or connecting. The null checks cover a type the
		// device lacks. Example: with only WiFi up, the first three checks fail and the WiFi
		// branch returns true.
		connec=null;
		
		connec = (ConnectivityManager)_mycontext.getSystemService(Context.CONNECTIVITY_SERVICE);
			
		if(connec != null)
		{
		
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (resultam!=null)
			{
				if (resultam.isConnectedOrConnecting()==true)
				{
					return true;
				}
			}
		
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if (resultam!=null)
			{
				if (resultam.isConnectedOrConnecting()==true)
				{
					return true;
				}
			}
		
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
			if (resultam!=null)
			{
				if (resultam.isConnectedOrConnecting()==true)
				{
					return true;
				}
			}
		
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (resultam!=null)
			{
				if (resultam.isConnectedOrConnecting()==true)
				{
					return true;
				}
			}
			
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			if (resultam!=null)
			{
				if (resultam.isConnectedOrConnecting()==true)
				{
					return true;
				}
			}
		}
		else
		{
			return false;
			
		}
		
		return false;
	}
	
	
	private class EmailSendung extends AsyncTask<Object, Object, Object> 
	{

	        @Override
	        protected void onPreExecute() 
	        {
	            // When shutting down, the task is cancelled here, before its background step is
	            // handed to the executor.
	            if (_end_all==true)
	            {
	            	cancel(true);
	            	
					try {
						finalize();
					} catch (Throwable e) {}
	            }
	            
	            
	            
	            
	            // Reset so a failed attempt cannot report the previous result.
	            successfully_sended=false;
	           
	        }

	        protected Object doInBackground(Object... args) 
	        {
	        	
	        	
	        	try 
	        	{
				
	        		
	        		// args[0] is the prefixed body built by SendeEmail; every exception is
	        		// swallowed, leaving successfully_sended false.
	        		successfully_sended=sendEmail(the_email_address,the_email_address_sender,the_subject,(String)args[0],null,the_username,the_pwd);
	        	} 
	        	catch (NullPointerException nullExc) 
	        	{

				}			
	        	catch (Exception exc) 
	        	{
				
				}
	        	return null;
	        }

	    
	        protected void onPostExecute(Object ueber) 
	        {
	        	// Runs on the main thread after the attempt and frees the busy flag for the next
	        	// rising edge.
	        	_ist_dabei=false;
	        }
	}
	
	private void SendeEmail(boolean alarm_on_statue)
	{
		
		// Sends only when a network is up and no send is under way; otherwise the toast below is
		// posted.
		if (isInternetOn()==true && _ist_dabei==false)
    	{
			
		
		
	    		// On-Mesage 
	 
	    		_ist_dabei=true;
	    		String mess=the_message;    		
	    		
	    		// With message "Door", true gives "Alarm on: Door" and false gives "Alarm off:
	    		// Door"; startFlash is the only caller and passes true.
	    		if (alarm_on_statue==true)
	    		{
	    			 mess=DEFAULT_ON_MESSAGE+mess;
	    		}
	    		else
	    		{
	    			 mess=DEFAULT_OFF_MESSAGE+mess;
	    		}    		
	    	
	    		final String body=mess;
	    		// The final copy lets the Runnable capture the body; the AsyncTask is created and
	    		// started on this new Thread, not on the Timer thread.
	    		new Thread(new Runnable() {
				public void run() {
	
				
					EmailSendung eSend = new EmailSendung();
					eSend.execute(body);			
	
				}
			}).start();
	    		
	    
    	}
		else
		{
			// Runs on the Timer thread, which has no Looper: the Toast is shown from the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(_mycontext, "Please check your internet connection", Toast.LENGTH_LONG).show();
				}
			});
		}
		
	}
	
	

	private void startFlash()
	{
		flash_gestartet=true;
		// Stores whole seconds since the epoch: 12345678 ms becomes 12345.
		setLast((long)(System.currentTimeMillis()/(long)1000));
		SendeEmail(true);
				
	}
	
	private void stopFlash()
	{
		flash_gestartet=false;
		
	}
	
	/**
	 * Only sets the flag, which is never cleared in this class; a running Timer stops at its next
	 * tick.
	 */
	public void EndAll()
	{
		_end_all=true;
	}
}
