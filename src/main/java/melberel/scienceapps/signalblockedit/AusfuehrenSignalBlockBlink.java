package melberel.scienceapps.signalblockedit;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.monitoring.AlarmSystemContent;
import melberel.scienceapps.tools.ColorElement;
import melberel.scienceapps.tools.Colors;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * AusfuehrenSignalBlockBlink spielt den Block mit der Farb-Blink-Funktion ab
 *
 */
public class AusfuehrenSignalBlockBlink
{
	private NotificationManager nm;
	private Notification notif;
	private int _color=0;
	private int onTime,offTime;
	private int x_minutes=0;
	private MyTimerTask mtask=new MyTimerTask();
	private Timer t = new Timer();//Timer's Funktion
	private Timer t_ausloeser;
	private MyTimerTaskForTrigger mtask_ausloeser;
	private Context _mycontext;
	
	public static final int DEFAULT_COLOR=Color.WHITE;
	public static final int DEFAULT_OFFTIME=122;
	public static final int DEFAULT_ONTIME=200;
	public static final int DEFAULT_DURATION=1;
	
	private int DefaultColPosition=0;
	private long _last_update=0;
	
	private ColorElement[] the_farben;
	
	private volatile boolean _ausloeser_now=false,
			_ausloeser_before=false;
	
	public volatile boolean flash_gestartet=false; // volatile: UeberwachungIntent waits on it from another thread
	
	public static final int LED_NOTIFICATION_ID=100;
	
	//Notfallschalter
	private boolean _end_all=false;
	
	/**
	 * C'tor der Klasse. C'tor wird mit vorhandenen Daten gefüllt
	 * @param context - Activity-Context um alle Funktionalitäten der Hauptmethode zu haben
	 * @param daten - AlarmSystemContent-Objekt wo aktuelle Daten gesetzt sind
	 */
	public AusfuehrenSignalBlockBlink(Context context,AlarmSystemContent daten)
	{
		_mycontext=context;
		DatenUebernehmen(daten);		
	}
	
	/**
	 * Setze den Ausloeser für den vorliegenden Monitoring-Block. Wirkung hat er nur,
	 * solange der Ausloeser über Activate gestartet ist.
	 * @param bn - true startet das Blinken beim nächsten Timer-Durchlauf, false stoppt es
	 */
	public void setEnabledBlinking(boolean bn)
	{
		_ausloeser_now=bn;
	}
	/**
	 * Abfragen des Status des Ausloesers
	 * @return _ausloeser_now - wird vom Ausloeser zurueckgegeben
	 */
	public boolean getEnabled()
	{
		return _ausloeser_now;
	}
	
	/**
	 * Starte oder beende den Ausloeser dieses Blocks
	 * @param stop - wenn true, dann Trigger starten sonst abschalten; 
	 */
	public void Activate(boolean stop)
	{
		// A cancelled Timer cannot be scheduled again, so Activate(true) on a running trigger
		// builds a new Timer and task instead of reusing them.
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
	 * Beenden des Ausloesers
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
	 * Starten des Ausloesers
	 */
	private void StartAusloeser()
	{
		mtask_ausloeser=new MyTimerTaskForTrigger();
		t_ausloeser=new Timer();
		// First tick runs at once, then one tick every 1000 ms.
		t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0, 1000);
	}
	
	/**
	 * Setze die Farbe
	 * @param col - Integer fuer Farbe
	 */
	private void setColor(int col)
	{
		_color=col;
	}
	
	/**
	 * Datenuebertragung
	 * @param the_datas - AlarmSystemContent-Objekt, welches die Daten liefert
	 */
	public void DatenUebernehmen(AlarmSystemContent the_datas)
	{
		// Any LED notification and duration timer still running are cleared before new values
		// replace the ones they were built from. In the constructor notif is still null, so only
		// the flag is reset.
		stopFlash();
			// _signal_contents order: 0 off time in ms, 1 on time in ms, 2 color index, 3 duration
			// in minutes. Non-numeric text throws NumberFormatException.
			setOffTime(Integer.valueOf((String)the_datas._signal_contents.get(0)));
			setOnTime(Integer.valueOf((String)the_datas._signal_contents.get(1)));
			setColor(new Colors(_mycontext).getAllColors()[Integer.valueOf(String.valueOf(the_datas._signal_contents.get(2)))].getColor());
			FlashXMinutes(Integer.valueOf((String)the_datas._signal_contents.get(3)));
	}
	
	private void setLast(long last_up)
	{
		_last_update=last_up;
	}
	
	public long getLast(){
		return _last_update;
	}

	private void setOffTime(int offt)
	{
		offTime=offt;
	}
	
	private void setOnTime(int ont)
	{
		onTime=ont;
	}
	/**
	 * Zeige die LED-Benachrichtigung mit Farbe und Blinktakt
	 */
	private void ColoredFlashLight()
	{
		// Reusing LED_NOTIFICATION_ID replaces any earlier LED notification rather than adding a
		// second one.
		nm=(NotificationManager)_mycontext.getSystemService(Context.NOTIFICATION_SERVICE);
		notif=new Notification();
		notif.icon=R.drawable.ic_launcher; // notify refuses a notification without a small icon
		notif.ledARGB=_color;
		notif.flags=Notification.FLAG_SHOW_LIGHTS;
		notif.ledOnMS=onTime;
		notif.ledOffMS=offTime;
		nm.notify(LED_NOTIFICATION_ID, notif);
	}
	
	private class MyTimerTaskForTrigger extends TimerTask
	{

		@Override
		public void run()
		{
			TimerEins();
			// Only a change of the trigger since the last tick acts, so repeated calls with the
			// same value do nothing.
			if(_ausloeser_now!=_ausloeser_before)
			{
				_ausloeser_before=_ausloeser_now;
				
				if(_ausloeser_now)
				{
					startFlash();
				}
				else
					stopFlash();
			}
			if(_end_all)
			{
				// This cancels the task and its Timer, so the Timer thread ends.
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
	
	/**
	 * 
	 * Innere Klasse der Klasse AusfuehrenSignalBlockBlink
	 * Klasse, die das Blinken nach Ablauf der Dauer beendet
	 */
	private class MyTimerTask extends TimerTask
	{

		/**
		 * Beenden des Blinkens nach Ablauf der uebergebenen Dauer
		 */
		@Override
		public void run()
		{
			synchronized(AusfuehrenSignalBlockBlink.this)
			{
			if(mtask!=this)
				return;
			TimerZwei();
			notif.ledOffMS=0;
			notif.ledOnMS=0;
			notif=null;
			t.cancel();
			t.purge();
			mtask.cancel();
			// A cancelled TimerTask can never be scheduled again, so fresh Timer and task objects
			// are ready for the next startFlash.
			t=new Timer();
			mtask=new MyTimerTask();
			nm.cancel(LED_NOTIFICATION_ID);
			if(_end_all)
			{
				cancel();
	            try {
	                this.finalize();
	            } catch (Throwable ex) {
	            }
			}
			}
		}
	}
	
	/**
	 * Setze die Blinkdauer
	 * @param x - Dauer des Blinkens in Minuten
	 */
	private void FlashXMinutes(int x)
	{	
		x_minutes=x;
	}
	
	private synchronized void startFlash()
	{
		flash_gestartet=true;
		Date date_start=new Date();
		setLast(date_start.getTime()/1000L);
		ColoredFlashLight();
		// Delay is x_minutes*60000 ms, e.g. 2 minutes gives 120000. MyTimerTask runs once and
		// cancels its Timer. 0 or less falls back to DEFAULT_DURATION.
		t.schedule(mtask, ((x_minutes>0?x_minutes:DEFAULT_DURATION)*60000));
	}
	
	private synchronized void stopFlash()
	{
		// notif is null when no flash is running, so nm is only used after ColoredFlashLight has
		// set it.
		if(notif!=null)
		{
			notif.ledOffMS=0;
			notif.ledOnMS=0;
			notif=null;
			t.cancel();
			t.purge();
			mtask.cancel();
			t=new Timer();
			mtask=new MyTimerTask();
			nm.cancel(LED_NOTIFICATION_ID);
		}
		flash_gestartet=false;
	}
	
	/**
	 * Beenden dieser Klasse - Simulierter Notfallschalter
	 */
	public void EndAll()
	{
		_end_all=true;
	}
	
	//Debugging time meter 1
	public volatile long _ueber_macht_zaehler=0L;
	public static final int ZAEHLER_MAX=(5*10*60*1);//x Sekunden * 60 = y Minuten
	private int _timer_zaehler_eins_provisorisch=0;
	
	private int _timer_zaehler_zwei_provisorisch=0;
	
	private synchronized void TimerEins()
	{
		_timer_zaehler_eins_provisorisch++;
		int zehner_rest=_timer_zaehler_eins_provisorisch%10;
		_ueber_macht_zaehler++;
		// ZAEHLER_MAX is 5*10*60*1 = 3000 ticks, about 50 minutes of one-second trigger ticks.
		// Ticks of the duration task count too. After that the tasks cancel themselves on their
		// next run.
		if(_ueber_macht_zaehler>=ZAEHLER_MAX)
		{
			EndAll();
		}
	}
	
	private synchronized void TimerZwei()
	{
		_timer_zaehler_zwei_provisorisch++;		
		int zehner_rest=_timer_zaehler_zwei_provisorisch%10;
		_ueber_macht_zaehler++;
		if(_ueber_macht_zaehler>=ZAEHLER_MAX)
		{
			EndAll();
		}
	}
	
	
	
}
