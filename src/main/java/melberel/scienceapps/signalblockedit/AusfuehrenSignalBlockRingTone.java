package melberel.scienceapps.signalblockedit;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import melberel.scienceapps.monitoring.AlarmSystemContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays an alarm tone for duration seconds when the trigger flag turns on. Unlike the stream
 * blocks, index 0 of the signal contents is the duration and index 1 is the tone index.
 */
public class AusfuehrenSignalBlockRingTone {

    // Standardwerte
    public static final int DEFAULT_DURATION = 30; // Rueckfalllaufzeit zum Beendigen
    public static final int LED_NOTIFICATION_ID = 100; // Eindeutige Benachrichtigungs-ID

    private int duration; // Zeit zur Beendigung
    private long _last_update = 0;
    private Uri file_name; // Der Filename / Melodiename
    /**
     * Alarm tones by cursor position. The stored tone index selects from this array.
     */
    private Uri[] file_names;
    private Ringtone rt;

    /**
     * Set here so the first startFlash can schedule without an earlier stopFlash.
     */
    private MyTimerTask mtask = new MyTimerTask(); // Fuer einzeln-Ereignis
    private Timer t = new Timer(); // Chefobjekt, um mtask auf die Reise zu schicken

    // Standardlistener fuer Ausloeseroption
    private MyTimerTaskForTrigger mtask_ausloeser;
    private Timer t_ausloeser;
    private volatile boolean _ausloeser_now = false;
    private boolean _ausloeser_before = false;
    public volatile boolean flash_gestartet = false; // volatile: UeberwachungIntent waits on it from another thread


    private boolean _end_all = false;
    /**
     * Both timer tasks increment this. At ZAEHLER_MAX they cancel themselves.
     */
    public volatile long _ueber_macht_zaehler = 0; // gemeinsam
    private int _timer_zaehler_eins_provisorisch = 0;
    private int _timer_zaehler_zwei_provisorisch = 0;

    private Context _mycontext; // Den Kontext von aussen holen

    // Standard
    public static final int ZAEHLER_MAX = 3000; // Obergrenze fuer den gemeinsamen Zaehler

    public AusfuehrenSignalBlockRingTone(Context context, AlarmSystemContent data)
    {
        _mycontext = context;
        // Must run before DatenUebernehmen, which indexes file_names.
        SetSpinner();
        DatenUebernehmen(data);
    }

    // Notification Sound Default
    private Uri getDefaultRingTone()
    {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        return(notification);
    }

    /**
     * Returns null when there are no alarm tones. SetSpinner then uses an empty array.
     */
    private Uri[] getAllRingTones()
    {
        RingtoneManager ringtoneMgr = new RingtoneManager(_mycontext);

        ringtoneMgr.setType(RingtoneManager.TYPE_ALARM);

        Cursor alarmsCursor = ringtoneMgr.getCursor();
        int alarmsCount = alarmsCursor.getCount();
        Uri[] alarms = null;

        // && short-circuits, so moveToFirst runs only for an empty cursor.
        if (alarmsCount == 0 && !alarmsCursor.moveToFirst())
        {
            alarmsCursor.close();
            return(alarms);
        }

        alarms = new Uri[alarmsCount];

        // Pro Ringtone
        while (!alarmsCursor.isAfterLast() && alarmsCursor.moveToNext())
        {
            int currentPosition = alarmsCursor.getPosition();
            alarms[currentPosition] = ringtoneMgr.getRingtoneUri(currentPosition);
        }
        alarmsCursor.close();

        return(alarms);
    }

    /**
     * One name per Uri, in the order of file_names.
     */
    private String[] getFileNameStrings()
    {
        String[] rueck;
        List<String> fns = new ArrayList<String>();

        for (Uri fn : file_names)
        {
            String txt = fn.getLastPathSegment();
            fns.add(txt);
        }
        rueck = new String[fns.size()];

        int cnt = 0;
        for (String f : fns)
            rueck[cnt++] = f;

        return(rueck);
    }

    private void SetSpinner()
    {
        file_names = getAllRingTones(); // Merken
        if (file_names == null)
            file_names = new Uri[0];
        getFileNameStrings();
    }

    // Ausloeser einstellen
    public void setEnabledTrigger(boolean val)
    {
        // Only records the flag. The trigger task reacts on its next one-second tick.
        _ausloeser_now = val;
    }

    public boolean getEnabledTrigger() {
        return(_ausloeser_now);
    }

    // Aktiviere Ausloeser
    public void Activate(boolean start)
    {
        if (mtask_ausloeser != null)
        {
            // Task enabled ?
            if (start) {
                // Task war schon gestartet
                // Weil dieser Task nun simoultan immer laufen soll, erzeuge neuen so lange "aktiviert"
                mtask_ausloeser.cancel();
                t_ausloeser.cancel();

                // Abgebrochene Tasks aus der Warteschlange entfernen
                t_ausloeser.purge();

                StartAusloeser();
            } else
                StopAusloeser();
        }
        else
        {
            // Task nicht gestartet ?
            if (start)
                StartAusloeser();
        }
    }

    // Stoppe Ausloeser
    private void StopAusloeser()
    {
        mtask_ausloeser.cancel();
        t_ausloeser.cancel();

        // Abgebrochene Tasks aus der Warteschlange entfernen
        t_ausloeser.purge();

        mtask_ausloeser = null;
        t_ausloeser = null;
    }

    // Starte Ausloeser
    private void StartAusloeser()
    {
        mtask_ausloeser = new MyTimerTaskForTrigger();
        t_ausloeser = new Timer();
        t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0L, 1000L);
    }

    // Daten uebernehmen
    private void DatenUebernehmen(AlarmSystemContent datas)
    {
        int the_times = Integer.valueOf((String) datas._signal_contents.get(0));
        // An index outside file_names gives the default tone. A non-numeric entry throws
        // NumberFormatException.
        int idx = Integer.valueOf(String.valueOf(datas._signal_contents.get(1)));
        Uri the_file = (idx >= 0 && idx < file_names.length) ? file_names[idx] : null;

        setDuration(the_times);
        setMusicFile(the_file);

        // Gib das Signal sicherheitshalber frei
        StopRingTone();
    }

    private void setLast(long val)
    {
        _last_update = val;
    }

    public long getLast()
    {
        return(_last_update);
    }

    private void setDuration(int ts)
    {
        duration = ts;
    }

    private void setMusicFile(Uri name)
    {
        // Falls back to the default notification sound rather than an alarm tone.
        if (name != null)
            file_name = name;
        else
        {
            // Rueckfall
            file_name = getDefaultRingTone();
        }
    }

    private void PlayRingTone()
    {
        rt = RingtoneManager.getRingtone(_mycontext.getApplicationContext(), file_name);

        rt.play();

    }

    private void StopRingTone()
    {
        if (rt != null)
        {
            rt.stop();
        }
    }

    private synchronized void startFlash()
    {
        long tm = System.currentTimeMillis();
        // Converts milliseconds to whole seconds for getLast, so 1234567 ms becomes 1234.
        tm /= 1000;
        setLast(tm);

        // Korrekt angemeldet werden
        flash_gestartet = true;

        PlayRingTone();
        // Uses the pair stopFlash last created, since a task can be scheduled only once. The stop
        // comes after duration * 1000 ms, so 30 gives 30000 ms, and 0 stops at once. A negative
        // duration throws IllegalArgumentException on the trigger thread after the tone has started.
        t.schedule(mtask, duration * 1000);
    }

    private synchronized void stopFlash()
    {
        // Called from MyTimerTask.run, this cancels the Timer running it. The current run still
        // finishes.
        t.cancel();

        // Abgebrochene Tasks aus der Warteschlange entfernen
        t.purge();

        // Start wieder frisch machen
        mtask.cancel();
        t = new Timer();
        mtask = new MyTimerTask();

        StopRingTone();

        // Das Signal gibt den Start frei fuer die naechste Zeremonie
        flash_gestartet = false;
    }

    // Stopp-Timer beenden, wenn kein Ton mehr aussteht
    private synchronized void endStopTimer()
    {
        if (!flash_gestartet)
            t.cancel();
    }

    // Methode, um alles zu beenden
    public void EndAll()
    {
        _end_all = true;
        // Activate(false) has already stopped the trigger, whose task would otherwise end the stop Timer.
        if (mtask_ausloeser == null)
            endStopTimer();
    }

    // Haelt fest, wieviel Sekunden vergangen sind
    // Ultimative Bremsung nach ZAEHLER_MAX Zaehlschritten
    private synchronized void TimerEins()
    {
        _timer_zaehler_eins_provisorisch += 1;
        if (_timer_zaehler_eins_provisorisch % 10 == 0)
        {


        }

        _ueber_macht_zaehler += 1;

        if (_ueber_macht_zaehler >= ZAEHLER_MAX)
            EndAll();
    }

    // Zaehlt die abgelaufenen Laufzeiten
    private synchronized void TimerZwei()
    {
        _timer_zaehler_zwei_provisorisch += 1;
        if (_timer_zaehler_zwei_provisorisch % 10 == 0)
        {
        }

        _ueber_macht_zaehler += 1;

        if (_ueber_macht_zaehler >= ZAEHLER_MAX)
            EndAll();
    }

    /*************************** Die Klassen *******************************/

    private class MyTimerTask extends TimerTask
    {

        @Override
        public void run() {
            TimerZwei();

            // Was passieren soll, wenn die Laufzeit abgelaufen ist
            stopFlash();

            if (_end_all)
            {
                // Nun dieses Objekte endgueltig zerstoeren
                cancel();
                endStopTimer();
                try
                {
                    finalize();
                }
                catch (Throwable e)
                {
                    // Fehler werden ignoriert
                }
            }
        }
    }


    private class MyTimerTaskForTrigger extends TimerTask
    {

        @Override
        public void run()
        {
            // With only this task counting, ZAEHLER_MAX is reached after 3000 ticks, about 50
            // minutes.
            TimerEins();

            // Only a change acts, so a trigger that stays on does not restart the tone every
            // second.
            if (_ausloeser_now != _ausloeser_before)
            {
                _ausloeser_before = _ausloeser_now;

                if (_ausloeser_now)
                    startFlash();
                else
                    stopFlash();
            }

            if (_end_all)
            {
                // Nun dieses Obekt endgueltig zerstoeren
                cancel();
                Timer ta = t_ausloeser;
                if (ta != null)
                    ta.cancel();
                endStopTimer();
                try
                {
                    finalize();
                }
                catch (Throwable e)
                {
                    // Fehler werden ignoriert
                }
            }
        }
    }
}
