package melberel.scienceapps.signalblockedit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.monitoring.AlarmSystemContent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the stream at the configured link in a dialog when the trigger flag turns on. Here the
 * second Timer is a loading timeout that onPrepared cancels. It does not end playback.
 */
public class AusfuehrenSignalBlockPlayVideoStream {

    // Variablen der Klasse
    public static final int ZAEHLER_MAX = 3000; // Obergrenze fuer den gemeinsamen Zaehler
    public static final int LED_NOTIFICATION_ID = 100; // Andere (ungewoehnliche) Benachrichtigungs-ID
    public static final int DEFAULT_TIMEOUT = 30; // Rueckfalleinstellung

    private int x_seconds = 0; // Zeitlimit in Sekunden
    private long _last_update = 0;

    private VideoView video;
    private MediaController videoMediaController;

    /**
     * Set here because the constructor already reaches stopFlash, which cancels both.
     */
    private MyTimerTask mtask = new MyTimerTask(); // Fuer einzeln-Ereignis
    private Timer t = new Timer(); // Chefobjekt, um mtask auf die Reise zu schicken

    // Standardlistener fuer Ausloeseroption
    private MyTimerTaskForTrigger mtask_ausloeser;
    private Timer t_ausloeser;
    /**
     * Only a change of _ausloeser_now against _ausloeser_before starts or stops the video.
     */
    private volatile boolean _ausloeser_now = false;
    private boolean _ausloeser_before = false;
    public volatile boolean flash_gestartet = false; // volatile: UeberwachungIntent waits on it from another thread

    private String the_link; // Der Link des Streams

    /**
     * Both timer tasks increment this. At ZAEHLER_MAX they cancel themselves.
     */
    public boolean _end_all = false;
    public volatile long _ueber_macht_zaehler = 0;
    private int _timer_zaehler_eins_provisorisch = 0;
    private int _timer_zaehler_zwei_provisorisch = 0;

    private Context _mycontext; // Den Kontext von aussen holen

    // Fuer Layoutinflation
    private LayoutInflater inflater;
    private LayoutInflater factorys;
    private View videoContainerViews;

    private Uri vidUri; // Endgueltige URI
    private FrameLayout videoFrame;

    private Context vcvContext;
    private AlertDialog.Builder vidBuilder;

    // Spezielles
    private ProgressDialog mProgressDialog;

    private AlertDialog alDia;

    public AusfuehrenSignalBlockPlayVideoStream(Context context, AlarmSystemContent daten)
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
        if (mtask_ausloeser != null)
        {
            // Task enabled ?
            if (start) {
                // Task war schon gestartet
                // Weil "dieser Task" nun simoultan immer laufen soll, erzeuge neuen so lange "aktiviert"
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
     * Index 0 is the link and index 1 is the timeout in seconds as a String. A non-numeric timeout
     * throws NumberFormatException.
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

    // ReUse Konzept mit Inflate
    private void CreateVideoContainer()
    {
        vidBuilder = new AlertDialog.Builder(_mycontext);
        // The dialog can only be closed with the OK button.
        vidBuilder.setCancelable(false);
        factorys = LayoutInflater.from(_mycontext);

        videoContainerViews = factorys.inflate(R.layout.alarm_definieren_signal_block_vid_stream_videoframe_layout, null);

        vidBuilder.setIcon(android.R.drawable.ic_menu_save);
        vidBuilder.setView(videoContainerViews);

        vidBuilder.setIcon(android.R.drawable.ic_menu_view);

        // Dialog erzeugen
        alDia = vidBuilder.create();

        // Wenn OK gedrueckt, Dialog schliessen
        vidBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });

        // show() builds and displays a new dialog that has the OK button added after alDia was
        // created. alDia is a separate instance.
        vidBuilder.show();

        // ShowVideo casts this context to Activity, so the constructor needs an Activity context.
        // Otherwise the ClassCastException reaches the outer catch while the container dialog is
        // already open.
        vcvContext = videoContainerViews.getContext();

        videoFrame = (FrameLayout)videoContainerViews.findViewById(R.id.videoFrameLayoutAlarmDefinierenSignalBlockPlayVideoStreamLayout);
    }

    private void ShowVideo()
    {
        try
        {
            vidUri = Uri.parse(the_link);

            CreateVideoContainer();

            // Aus Hilfsklasse heraus auf das nicht direkt erhaeltliche System zugreifen
            inflater = (LayoutInflater)((Activity)vcvContext).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Entstehunsfortschritt zeigen
            mProgressDialog = new ProgressDialog(vcvContext);

            mProgressDialog.setMessage("Loading video! Please wait...");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // Zeitlimit fuer das Laden
            t.cancel();
            t = new Timer();
            mtask = new MyTimerTask();
            // The task fires after x_seconds * 1000 ms (30 gives 30000 ms) unless onPrepared
            // cancels it first. A timeout of 0 throws IllegalArgumentException into the outer
            // catch, which closes the progress dialog and leaves the container dialog open.
            t.schedule(mtask, x_seconds * 1000, x_seconds * 1000);

            // Inflated without a parent. It joins the dialog only through addView below.
            video = (VideoView)inflater.inflate( R.layout.alarm_definieren_signal_block_vid_stream_videoframe_element, null);

            // Erstelle Mediacontroller (kommt zum Xml hinzu)
            videoMediaController = new MediaController(vcvContext);
            videoMediaController.setMediaPlayer(video);
            videoMediaController.setAnchorView(video);

            video.setMediaController(videoMediaController);

            video.setVideoURI(vidUri);
            video.requestFocus();

            // Wenn's losgegangen ist
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                // Cancelling the timeout first means a video that is ready in time never reaches
                // MyTimerTask.
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    // Zeitlimit und Fortschrittsanzeiger wieder abstellen
                    t.cancel();

                    // Abgebrochene Tasks aus der Warteschlange entfernen
                    t.purge();

                    mtask.cancel();
                    mProgressDialog.dismiss();

                    mp.start();
                    videoMediaController.startViewTransition(videoContainerViews);
                    video.start();
                }
            });

            try
            {
                // If the frame was not found, the NullPointerException is ignored and the progress
                // dialog stays open.
                videoFrame.addView(video);
            }
            catch (NullPointerException ne)
            {
                // Fehler werden ignoriert
            }
            catch (Exception e)
            {
                // Irgendein anderer Fehler ist passiert
                mProgressDialog.dismiss();
            }
        } catch (NullPointerException ne)
        {
            // Fehler werden ignoriert
        }
        catch (Exception e)
        {
            // Irgendein anderer Fehler ist passiert
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        }
    }

    private void startFlash()
    {
        flash_gestartet = true;
        long tm = System.currentTimeMillis();
        // Converts milliseconds to whole seconds for getLast, so 1234567 ms becomes 1234.
        tm /= 1000;

        setLast(tm);
        // The dialogs and views are built on the UI thread; the trigger's Timer thread has no Looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ShowVideo();
            }
        });
    }

    private void stopFlash()
    {
        // A playing or still loading view is stopped. The container dialog stays open until OK is pressed.
        if (video != null)
        {
            video.stopPlayback();
            video = null;
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        }

        t.cancel();

        // Abgebrochene Tasks aus der Warteschlange entfernen
        t.purge();

        // Start wieder frisch machen
        mtask.cancel();
        // A fresh pair is needed because a cancelled Timer or task cannot be scheduled again.
        t = new Timer();
        mtask = new MyTimerTask();
    }

    private void ZeigeFehler()
    {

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

    /**
     * Runs only when loading took longer than x_seconds. It hides the progress indicator and
     * cancels its own Timer, so it fires once. The video is not stopped.
     */
    private class MyTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            TimerZwei();

            mProgressDialog.dismiss();

            t.cancel();

            // Abgebrochene Tasks aus der Warteschlange entfernen
            t.purge();

            mtask.cancel();

            ZeigeFehler();

            // True once the shared counter reached ZAEHLER_MAX.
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

            // Only a change acts, so a trigger that stays on does not reopen the video every
            // second.
            if (_ausloeser_now != _ausloeser_before)
            {
                _ausloeser_before = _ausloeser_now;

                if (_ausloeser_now)
                    startFlash();
                else
                {
                    // Runs on the UI thread, like ShowVideo, so both touch the timer and views in order.
                    // The flag is cleared here, so a stop loop on the UI thread does not wait for it.
                    flash_gestartet = false;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            stopFlash();
                        }
                    });
                }
            }
            if (_end_all)
            {
                // Nun dieses Objekte endgueltig zerstoeren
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
