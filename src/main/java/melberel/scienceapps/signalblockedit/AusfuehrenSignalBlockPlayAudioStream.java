package melberel.scienceapps.signalblockedit;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import melberel.scienceapps.monitoring.AlarmSystemContent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays the stream at the configured link when the trigger flag turns on, and stops it again after
 * x_seconds. One Timer polls the flag every second. A second Timer ends each playback.
 */
public class AusfuehrenSignalBlockPlayAudioStream {

    // Spezielles
    private ProgressDialog mProgressDialog;

    // Variablen der Klasse
    public static final int ZAEHLER_MAX = 3000; // Obergrenze fuer den gemeinsamen Zaehler
    public static final int LED_NOTIFICATION_ID = 100; // Andere (ungewoehnliche) Benachrichtigungs-ID
    public static final int DEFAULT_TIMEOUT = 30; // Rueckfalleinstellung

    private int x_seconds = 0; // Zeitlimit in Sekunden
    private long _last_update = 0;
    private MediaPlayer player; // Chefobjekt

    /**
     * Set here because the constructor already reaches stopFlash, which cancels t and mtask. A
     * cancelled Timer or task cannot be scheduled again, so stopFlash and PlaySound always swap in
     * new ones.
     */
    private MyTimerTask mtask = new MyTimerTask(); // Fuer einzeln-Ereignis
    private Timer t = new Timer(); // Chefobjekt, um mtask auf die Reise zu schicken

    // Standardlistener fuer Ausloeseroption
    private MyTimerTaskForTrigger mtask_ausloeser;
    private Timer t_ausloeser;
    /**
     * The trigger task acts only when _ausloeser_now differs from _ausloeser_before.
     */
    private volatile boolean _ausloeser_now = false;
    private boolean _ausloeser_before = false;
    public volatile boolean flash_gestartet = false; // volatile: UeberwachungIntent waits on it from another thread

    private String the_link; // Der Link des Streams

    private boolean _end_all = false;
    /**
     * Both timer tasks increment this. Once it reaches ZAEHLER_MAX, the tasks cancel themselves.
     */
    public volatile long _ueber_macht_zaehler = 0;
    private int _timer_zaehler_eins_provisorisch = 0;
    private int _timer_zaehler_zwei_provisorisch = 0;

    private Context _mycontext; // Den Kontext von aussen holen



    public AusfuehrenSignalBlockPlayAudioStream(Context context, AlarmSystemContent daten)
    {
        _mycontext = context;
        DatenUebernehmen(daten);
    }

    // Blinken einstellen
    public void setEnabledBlinking(boolean val)
    {
        // Only records the flag. The trigger task reacts on its next one-second tick, on the timer
        // thread.
        _ausloeser_now = val;
    }

    public boolean getEnabled()
    {
        return(_ausloeser_now);
    }

    // Aktiviere Ausloeser
    public void Activate(boolean start)
    {
        if (mtask_ausloeser != null) // Task enabled ?
        {
            // A cancelled Timer rejects new tasks, so a restart needs the new pair from
            // StartAusloeser.
            if (start)
            {
                // Task war schon gestartet
                // Weil dieser Task nun simoultan immer laufen soll, erzeuge neuen so lange "aktiviert"
                mtask_ausloeser.cancel();
                t_ausloeser.cancel();
                t_ausloeser.purge();
                StartAusloeser();
            }
            else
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

        // Null marks the trigger as stopped for the check in Activate.
        mtask_ausloeser = null;
        t_ausloeser = null;
    }

    // Starte Ausloeser
    private void StartAusloeser()
    {
        mtask_ausloeser = new MyTimerTaskForTrigger();
        t_ausloeser = new Timer();
        // Delay 0 runs the first check at once, then every 1000 ms.
        t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0L, 1000L);
    }

    /**
     * Index 0 of _signal_contents is the link and index 1 is the timeout in seconds as a String. A
     * non-numeric timeout throws NumberFormatException. Any running playback is stopped before the
     * settings change.
     */
    public void DatenUebernehmen(AlarmSystemContent datas)
    {
        stopFlash();

        int the_times = Integer.valueOf((String) datas._signal_contents.get(1));
        String lnk = (String) datas._signal_contents.get(0);

        setTimeout(the_times);
        setLink(lnk);
    }

    private void setLast(long val)
    {
        _last_update = val;
    }

    public long getLast()
    {
        return(_last_update);
    }

    private void setLink(String lnk)
    {
        the_link = lnk;
    }

    private void setTimeout(int _time)
    {
        x_seconds = _time;
    }

    private void PlaySound()
    {
        try
        {
            Uri uri = Uri.parse(the_link);

            player = new MediaPlayer();

            // Entstehunsfortschritt zeigen, on the UI thread (the trigger's Timer thread has no Looper)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mProgressDialog = new ProgressDialog(_mycontext);
                        mProgressDialog.setMessage("Loading audio-stream! Please wait...");
                        mProgressDialog.setIndeterminate(true);
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();
                    } catch (Exception e) {
                        // Fehler werden ignoriert (a Service context has no window for the dialog)
                    }
                }
            });

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(_mycontext, uri);
            // Blocks until the stream is ready. An unreachable link ends in the IOException catch
            // below, with nothing playing.
            player.prepare();

            // Zeitlimit fuer die Wiedergabe
            t.cancel();
            t = new Timer();
            mtask = new MyTimerTask();
            // The first stop comes after x_seconds * 1000 ms, so 30 gives 30000 ms. A value of 0,
            // or one above 2147483 whose product overflows int, is an invalid period. Its
            // IllegalArgumentException lands in the generic catch.
            t.scheduleAtFixedRate(mtask, x_seconds * 1000, x_seconds * 1000);

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        player.start();
                        mProgressDialog.dismiss();
                    } catch (NullPointerException | IllegalStateException ne)
                    {
                        // Fehler werden ignoriert
                    }
                }
            });

        } catch (NullPointerException | IOException ne)
        {
            // Fehler werden ignoriert
            abortPlayback();
        }
        catch (Exception e)
        {
            // Irgendein anderer Fehler ist passiert
            abortPlayback();
        }
    }

    // Gibt den Player frei (stopFlash), setzt den Zustand zurueck und schliesst den Dialog
    private void abortPlayback()
    {
        stopFlash();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                } catch (Exception e) {
                    // Fehler werden ignoriert
                }
            }
        });
    }

    private void startFlash()
    {
        flash_gestartet = true;
        long tm = System.currentTimeMillis();
        // Converts milliseconds to whole seconds for getLast, so 1234567 ms becomes 1234.
        tm /= 1000;

        setLast(tm);
        PlaySound();
    }

    private void stopFlash()
    {
        // player is stopped when it is playing, and always released.
        if (player != null)
        {
            if (player.isPlaying())
                player.stop();
            player.release();
            player = null;
        }

        t.cancel();

        // Abgebrochene Tasks aus der Warteschlange entfernen
        t.purge();

        // Start wieder frisch machen
        mtask.cancel();
        t = new Timer();
        mtask = new MyTimerTask();


        flash_gestartet = false;
    }

    public void EndAll()
    {
        _end_all = true;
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

    // Zaehlt die abgelaufenen Zeitlimits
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

    private class MyTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            TimerZwei();

            // After this call, t and mtask already hold the fresh pair, so the cancels below act
            // on that pair. PlaySound creates its own pair on the next start. The trigger flag
            // stays on, so playback restarts only after the trigger goes off and on again.
            stopFlash();
            
            mProgressDialog.dismiss();

            t.cancel();

            // Abgebrochene Tasks aus der Warteschlange entfernen
            t.purge();

            mtask.cancel();

            // True once the shared counter reached ZAEHLER_MAX. The task then cancels itself.
            if (_end_all)
            {
                // Nun dieses Objekte endgueltig zerstoeren
                cancel();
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

    // Ausloeser: prueft jede Sekunde, ob sich der Zustand geaendert hat
    private class MyTimerTaskForTrigger extends TimerTask
    {
        @Override
        public void run()
        {
            // With only this task counting, ZAEHLER_MAX is reached after 3000 ticks, about 50
            // minutes.
            TimerEins();

            // Only a change acts, so a trigger that stays on does not restart playback every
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
                cancel();
                Timer timer = t_ausloeser;
                if (timer != null)
                    timer.cancel();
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
