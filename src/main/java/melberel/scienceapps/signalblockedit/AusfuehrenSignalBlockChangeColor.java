package melberel.scienceapps.signalblockedit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.monitoring.AlarmSystemContent;
import melberel.scienceapps.tools.ColorElement;
import melberel.scienceapps.tools.Colors;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * AusfuehrenSignalBlockChangeColor spielt den Block mit der Farb-Änderungs-Funktion ab
 *
 */
public class AusfuehrenSignalBlockChangeColor
{
	private Context _mycontext;
	
	public static final int DEFAULT_COLOR=0xFF616161;
	public static final int DEFAULT_RED=255;
	public static final int DEFAULT_BLUE=255;
	public static final int DEFAULT_GREEN=255;
	
	private int DefaultColPosition=0;
	private int redVal=0, greenVal=0, blueVal=0;
	private int default_background_color=Color.BLACK;
	private int _color=0;
	private long _last_update=0;
	
	private ColorElement[] the_farben;
	
	public static final int LED_NOTIFICATION_ID=100;
	
	private volatile boolean _ausloeser_now=false,
			_ausloeser_before=false;
	
	private Timer t_ausloeser;
	private MyTimerTaskForTrigger mtask_ausloeser;	
	
	public volatile boolean flash_gestartet=false; // volatile: UeberwachungIntent waits on it from another thread
	
	//Notfallschalter
	private boolean _end_all=false;
	
	/**
	 * C'tor der Klasse. C'tor wird mit vorhandenen Daten gefüllt
	 * @param context - Activity-Context um alle Funktionalitäten der Hauptmethode zu haben
	 * @param daten - AlarmSystemContent-Objekt wo aktuelle Daten gesetzt sind
	 */
	public AusfuehrenSignalBlockChangeColor(Context context,AlarmSystemContent daten)
	{
		_mycontext=context;
		// LadeFarben must run before DatenUebernehmen, which indexes the_farben.
		LadeFarben();
		DatenUebernehmen(daten);
	}
	/**
	 * Lade alle verfuegbaren Farben
	 */
	public void LadeFarben()
	{
		the_farben=new Colors(_mycontext).getAllColors();
	}
	
	/**
	 * Setze den Ausloeser für den vorliegenden Monitoring-Block. Wirkung hat er nur,
	 * solange der Ausloeser über Activate gestartet ist.
	 * @param bn - true setzt beim nächsten Timer-Durchlauf die Hinweisfarbe, false die Standardfarbe
	 */
	public void setEnabledTrigger(boolean bn)
	{
		_ausloeser_now=bn;
	}
	/**
	 * Abfragen des Triggers
	 * @return _ausloeser_now - der boolean Wert des Ausloesers
	 */
	public boolean getEnabledTrigger()
	{
		return _ausloeser_now;
	}
	/**
	 * Starte oder beende den Ausloeser dieses Blocks
	 * @param stop - true zum Starten, andernfalls zum stoppen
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
		// First tick runs at once, then one tick every 1000 ms.
		t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0, 1000);
	}
	
	/**
	 * Setze die Farbe des Hinweises
	 * @param col - Farbe
	 */
	private void setColor(int col)
	{
		_color=col;
	}
	
	private void DatenUebernehmen(AlarmSystemContent datas)
	{
		// _signal_contents order: 0 red, 1 green, 2 blue, 3 index into the_farben. An index
		// outside the array throws ArrayIndexOutOfBoundsException.
		setRed(Integer.valueOf((String)datas._signal_contents.get(0)));
		setGreen(Integer.valueOf((String)datas._signal_contents.get(1)));
		setBlue(Integer.valueOf((String)datas._signal_contents.get(2)));
		setColor(the_farben[Integer.valueOf(datas._signal_contents.get(3).toString())].getColor());
	}
	private void setLast(long last_up)
	{
		_last_update=last_up;
	}
	
	public long getLast()
	{
		return _last_update;
	}
	
	private void setRed(int rd)
	{
		redVal=rd;
	}
	private void setGreen(int gr)
	{
		greenVal=gr;
	}
	private void setBlue(int bl)
	{
		blueVal=bl;
	}	
	
	private void startFlash()
	{
		flash_gestartet=true;
		Date date_start=new Date();
		// Stored in whole seconds since the epoch.
		setLast(date_start.getTime()/1000L);

		SetBackGroundColor(_color);
	}
	
	private void stopFlash()
	{
		SetBackGroundColor(default_background_color);
		flash_gestartet=false;
	}
	
	/**
	 * The trigger runs on the Timer thread, so the view change is posted to the UI thread.
	 * Only an Activity (the monitoring screen) takes the colour; from a service nothing changes.
	 */
	private void SetBackGroundColor(final int _the_color)
	{
		if(!(_mycontext instanceof Activity))
			return;
		((Activity)_mycontext).runOnUiThread(new Runnable() {
			
			@Override
			public void run()
			{
				RelativeLayout sys_sur=(RelativeLayout)((Activity)_mycontext).findViewById(R.id.linearLayoutSystemSurveilliance);
				// Alpha is forced to 255, so the background is always opaque, e.g. 0x80FF0000 is
				// shown as 0xFFFF0000.
				sys_sur.setBackgroundColor(Color.argb(255, Color.red(_the_color), Color.green(_the_color), Color.blue(_the_color)));
				
			}
		});
	}
	
	/**
	 * Beenden dieser Klasse - Simulierter Notfallschalter
	 */
	public void EndAll()
	{
		_end_all=true;
	}
	
	
	
	/**
	 * Ausloeser als TimerTask mit Timer als Interface
	 */
	private class MyTimerTaskForTrigger extends TimerTask
	{

		@Override
		public void run()
		{
			TimerEins();
			// Only a change since the last tick acts: true sets _color, false returns to
			// default_background_color.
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
		// ZAEHLER_MAX is 3000 ticks, about 50 minutes at one tick per second. Then EndAll makes
		// the task cancel itself.
		if(_ueber_macht_zaehler>=ZAEHLER_MAX)
		{
			EndAll();
		}
	}
	private int _timer_zaehler_zwei_provisorisch=0;
}
