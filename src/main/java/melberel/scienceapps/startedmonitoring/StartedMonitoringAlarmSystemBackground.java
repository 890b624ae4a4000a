/*
 * Runs a set of saved monitoring setups in the background. Each named setup file is read twice,
 * once as an alarm-system description and once as a display record, and given an expiry time from
 * a purchased package. Each setup is then wrapped in a watcher that owns its sensor, alarm and
 * signal blocks. On creation a worker task binds the in-app billing service and turns the
 * subscription purchases into expiry offsets; the first finished load then performs the setup from
 * the start intent. A Timer ticks every 500 ms: each tick counts toward a purchase reload, resets
 * watcher counters and starts a ListViewUpdater, which moves sensor data into alarm blocks and
 * alarm state into signal blocks before the display rows are rebuilt.
 */
package melberel.scienceapps.startedmonitoring;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;

import com.android.vending.billing.IInAppBillingService;

import melberel.scienceapps.alarmblockedit.AusfuehrenAlarmBlockSystem;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.monitoring.AlarmDefinierenSimple;
import melberel.scienceapps.monitoring.AlarmSystemContent;
import melberel.scienceapps.monitoring.DefinedBloecke;
import melberel.scienceapps.monitoring.MonitoringSystemContent;
import melberel.scienceapps.paymentsystem.PaymentPackage;
import melberel.scienceapps.sensorblockedit.AusfuehrenSensorBlockPhpLink;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockBlink;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockChangeColor;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockLinkCall;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockPhoneCall;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockPlayAudioStream;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockPlayVideoStream;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockRingTone;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockSendEmail;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockSendSMS;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockVibrate;
import melberel.scienceapps.xmlcreator.XMLcreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is kept in parallel lists indexed by setup position, so every list built from the setup
 * files must keep the same order.
 */
public class StartedMonitoringAlarmSystemBackground extends Service {

    /**
     * Created inside the loader task for every bind; onDestroy unbinds the one last stored here.
     */
    ServiceConnection mServiceConnection;
    volatile IInAppBillingService mService; // volatile: the loader thread spins until the connection sets it

    TelephonyManager mgr;
    PhoneStateListener phoneStateListener;

    /**
     * Latest intent from onStartCommand or onBind; mainSetup reads its "files" and "packs" extras,
     * so it must be set before the first loader finishes.
     */
    private Intent the_intent;

    public static final String FILENAME = "MoconSavedPrefs";
    public static final String STARTED_MONITORING_PREF_NAME = "MoConStMonPrefs";
    public static final String FILE_ROOT = "";
    /**
     * Number of timer ticks TimerEins counts before reloading purchases; at DEFAULT_DURATION of
     * 500 ms per tick, 600 ticks span 300 seconds.
     */
    public static final int ONE_HOUR_TICKS = 10 * 60;
    /**
     * Both the first delay and the period, in milliseconds, of the fixed-rate timer scheduled in
     * UpdateListViewEintraege.
     */
    public static final int DEFAULT_DURATION = 500;

    private StartedMonitoringElementAdapter _myadapter;

    private Context _mycontext;
    /**
     * Updater started by the most recent timer tick; FuehreUeberwachungAus cancels it when
     * monitoring stops.
     */
    private ListViewUpdater lvu;
    /**
     * Tick count for TimerEins, set back to 0 each time it reaches ONE_HOUR_TICKS.
     */
    private int _timer_zaehler_eins_provisorisch = 0;
    /**
     * Set true by InitializeViews and false by EndAll; decides whether watchers are started or
     * ended and whether the timer keeps running.
     */
    private boolean _monitoring_started;

    private Handler myHandler;
    private Runnable myRunnable;

    private ArrayList<AlarmDefinierenSimple> _list = new ArrayList<>();
    /**
     * Cleared while ErstelleListView rebuilds rows; a data pass or a rebuild only starts when this
     * and _darf_liste_updaten are both true.
     */
    private boolean _darf_updaten = true;
    /**
     * Cleared for the length of a ListViewUpdater data pass and set back to true after it, even
     * when the pass fails.
     */
    private boolean _darf_liste_updaten = true;
    /**
     * Alarm-system descriptions in file order; position i pairs with the display record at i,
     * allPacks[i], _eintraege[i] and watcher i.
     */
    private ArrayList<AlarmSystemContent> _monitoring_list_items = new ArrayList<>();
    /**
     * Display records from the same files, each named after its file without the ".xml" suffix.
     */
    private ArrayList<MonitoringSystemContent> _monitoring_listview_content_items = new ArrayList<>();
    /**
     * Runtime state per setup (last sensor, alarm and signal times, input value, alarm flag,
     * expiry); written by each data pass and read by each row rebuild.
     */
    private ArrayList<StartedMonitoringSystemContent> _eintraege = new ArrayList<>();

    private ArrayList<StartedMonitoringElement> _listview_eintraege = new ArrayList<>();

    /**
     * Setup file names from the "files" extra, each with ".xml" appended by mainSetup.
     */
    private String[] allFiles = new String[0];
    /**
     * Package selection per setup: 0 or less means the base time TheBasicTime, and a positive
     * value indexes _expiration_times.
     */
    private Integer[] allPacks = new Integer[0];

    private ArrayList<PaymentPackage> _purchased_items;

    /**
     * One watcher per row, created only while the list is empty, so later row rebuilds keep the
     * existing watchers and their order.
     */
    private ArrayList<UeberwachungIntent> _die_ueberwachung_intents = new ArrayList<>();

    /**
     * Set by EndAll; the timer task and ListViewUpdater check it and cancel themselves.
     */
    private boolean _end_all = false;

    /**
     * Seconds until expiry per package selection; loadPurchasedItems replaces it with purchases+1
     * slots, index 0 holding the base 2700 s and slot i+1 belonging to purchase i.
     */
    private long[] _expiration_times = new long[6];
    private int[] _purchased_sensors_counts = new int[6];
    private int[] _purchased_sensors_maxs = new int[6];

    /**
     * Makes only the first finished loader run mainSetup; later loads just refresh expiry times.
     */
    private boolean _initialisiert = false;

    private Menu m;

    private boolean is_saving = false;

    /**
     * Absolute Unix time in seconds, 45 × 60 = 2700 s after onCreate; used as the expiry for
     * setups whose pack selection is 0 or less.
     */
    private long TheBasicTime;

    /**
     * Timer and its one task are replaced together in UpdateListViewEintraege and set to null
     * together when monitoring stops.
     */
    private Timer t;
    private TimerTask t_task;

    /**
     * Reads the purchases off the main thread, then on the main thread either performs the first
     * setup or refreshes the expiry times.
     */
    private class LoadPurchasedItems extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object... params) {

            // The callbacks set and clear mService; loadPurchasedItems waits on that field before
            // its first billing call.
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mService = IInAppBillingService.Stub.asInterface(service);
                }
            };

            // Purchases are read only when the bind request succeeds; any exception while reading
            // is swallowed, leaving whatever the load had already stored.
            if (bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), mServiceConnection, Context.BIND_AUTO_CREATE)) {
                try {
                    loadPurchasedItems();
                } catch (NullPointerException npe) {

                } catch (RemoteException re) {

                } catch (Exception e) {

                }
            }

            publishProgress(params);
            return params;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
        }

        @Override
        protected void onPostExecute(Object object) {
            // The first completed load runs mainSetup and CreateNotification; loads started later
            // by TimerEins only recompute the expiry times of running setups.
            if (!_initialisiert) {
                mainSetup();
                CreateNotification();
                _initialisiert = true;
            } else {
                UpdateExpirationTimes();
            }
        }
    }

    /**
     * One pass per timer tick, handed _eintraege; it updates the blocks on a worker thread and
     * rebuilds the rows afterward on the main thread.
     */
    public class ListViewUpdater extends AsyncTask<ArrayList<StartedMonitoringSystemContent>, Integer, Integer> {

        @Override
        public void onPreExecute() {

            // After EndAll has set _end_all, the pass is cancelled before it does any work.
            if (_end_all) {
                cancel(true);
                try {
                    finalize();
                } catch (Throwable throwable) {

                }
            }
        }

        // Passes the newest sensor data to the alarm blocks and the alarm state to the signal blocks
        @Override
        protected Integer doInBackground(ArrayList<StartedMonitoringSystemContent>... params) {

            // Counts the watchers visited and doubles as the index into _eintraege, so watcher
            // order must match _eintraege; the count is also the task's result.
            int contr = 0;
            try {

                if (_darf_liste_updaten && _darf_updaten) {
                    _darf_liste_updaten = false;

                    // Same list object as the field, not a copy, so watchers added during the pass
                    // are seen by the loop.
                    ArrayList<UeberwachungIntent> voruebergehend = _die_ueberwachung_intents;

                    for (UeberwachungIntent uei : voruebergehend) {
                        try {

                        // Alarm stage, applied only when the alarm block is a simple alarm of
                        // subkind system.
                        switch (uei._the_content._al_sys_cont._alarm_block.block.getKind()) {
                            case AlarmSimple:

                                switch ((DefinedBloecke.ALARM_BLOCK_SIMPLE) uei._the_content._al_sys_cont._alarm_block.block.getSubKind()) {
                                    case system:

                                        try {

                                            try {

                                                if (uei._the_alarm_intent != null && uei._the_sensor_intent != null) {
                                                    // getNewestData is read as a two-row table: row 0's
                                                    // length gives the count and row 1 holds the values.
                                                    // With 3 entries, row 1 indices 0 to 2 are passed to
                                                    // the alarm block in order, and the last one stays
                                                    // as input_value.
                                                    if (((AusfuehrenSensorBlockPhpLink) uei._the_sensor_intent).hasNewData()) {

                                                        ArrayList<String> eintragen = new ArrayList<>();

                                                        // The alarm's last time is taken only when the
                                                        // sensor reports new data.
                                                        _eintraege.get(contr)._last_alarm = ((AusfuehrenAlarmBlockSystem) uei._the_alarm_intent).getLast();
                                                        int anz = ((AusfuehrenSensorBlockPhpLink) uei._the_sensor_intent).getNewestData()[0].length;
                                                        for (int index = 0; index < anz; index++) {
                                                            _eintraege.get(contr).input_value = ((AusfuehrenSensorBlockPhpLink) uei._the_sensor_intent).getNewestData()[1][index];
                                                            eintragen.add(_eintraege.get(contr).input_value);
                                                        }
                                                        ((AusfuehrenAlarmBlockSystem) uei._the_alarm_intent).SetIncomingValue(eintragen);
                                                    }
                                                }
                                            } catch (NullPointerException npe) {

                                            }
                                        } catch (Exception e) {

                                        }

                                        break;
                                }
                                break;
                        }

                        // Sensor stage, applied only to simple sensors of subkind php_mysql;
                        // unlike the alarm stage it records the last sensor time on every pass.
                        switch (uei._the_content._al_sys_cont._sensor_block.block.getKind()) {
                            case SensorSimple:

                                switch ((DefinedBloecke.SENSOR_BLOCK_SIMPLE) uei._the_content._al_sys_cont._sensor_block.block.getSubKind()) {
                                    case php_mysql:

                                        try {

                                            try {
                                                if (uei._the_sensor_intent != null && uei._the_alarm_intent != null) {

                                                    _eintraege.get(contr)._last_sensor = ((AusfuehrenSensorBlockPhpLink) uei._the_sensor_intent).getLast();

                                                    // When hasNewData still reports data here, the
                                                    // values are gathered and passed to the alarm block
                                                    // by the same two-row reading as above.
                                                    if (((AusfuehrenSensorBlockPhpLink) uei._the_sensor_intent).hasNewData()) {

                                                        ArrayList<String> eintragen = new ArrayList<>();

                                                        int anz = ((AusfuehrenSensorBlockPhpLink) uei._the_sensor_intent).getNewestData()[0].length;
                                                        for (int index = 0; index < anz; index++) {
                                                            _eintraege.get(contr).input_value = ((AusfuehrenSensorBlockPhpLink) uei._the_sensor_intent).getNewestData()[1][index];
                                                            eintragen.add(_eintraege.get(contr).input_value);
                                                        }
                                                        ((AusfuehrenAlarmBlockSystem) uei._the_alarm_intent).SetIncomingValue(eintragen);
                                                    }
                                                }
                                            } catch (NullPointerException npe) {

                                            }
                                        } catch (Exception e) {

                                        }
                                        break;
                                }
                                break;
                        }

                        // Signal stage: the alarm block's output becomes _is_alarming and is then
                        // pushed to the signal block of the matching subkind.
                        switch (uei._the_content._al_sys_cont._signal_block.block.getKind()) {
                            case Signal:
                                if (uei._the_alarm_intent != null) {
                                    _eintraege.get(contr)._is_alarming = ((AusfuehrenAlarmBlockSystem) uei._the_alarm_intent).GetOutGoingValue();

                                    // Each case casts to its own signal class, so the subkind must
                                    // match the watcher's signal object or the inner catch drops
                                    // this watcher's update. Video, audio stream and blink use
                                    // setEnabledBlinking, the others setEnabledTrigger.
                                    switch ((DefinedBloecke.SIGNAL_BLOCK) uei._the_content._al_sys_cont._signal_block.block.getSubKind()) {
                                        case send_sms:
                                            if (uei._the_signal_intent != null) {
                                                _eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockSendSMS) uei._the_signal_intent).getLast();
                                                ((AusfuehrenSignalBlockSendSMS) uei._the_signal_intent).setEnabledTrigger(_eintraege.get(contr)._is_alarming);
                                            }
                                            break;
                                        case phone_call:
                                            if (uei._the_signal_intent != null) {
                                                _eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockPhoneCall) uei._the_signal_intent).getLast();
                                                ((AusfuehrenSignalBlockPhoneCall) uei._the_signal_intent).setEnabledTrigger(_eintraege.get(contr)._is_alarming);
                                            }
                                            break;
                                        case link_call:
                                            if (uei._the_signal_intent != null) {
                                                _eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockLinkCall) uei._the_signal_intent).getLast();
                                                ((AusfuehrenSignalBlockLinkCall) uei._the_signal_intent).setEnabledTrigger(_eintraege.get(contr)._is_alarming);
                                            }
                                            break;
                                        case vibration:
                                            if (uei._the_signal_intent != null) {
                                                _eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockVibrate) uei._the_signal_intent).getLast();
                                                ((AusfuehrenSignalBlockVibrate) uei._the_signal_intent).setEnabledTrigger(_eintraege.get(contr)._is_alarming);
                                            }
                                            break;
                                        case ring_tone:
                                            if (uei._the_signal_intent != null) {
                                                _eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockRingTone) uei._the_signal_intent).getLast();
                                                ((AusfuehrenSignalBlockRingTone) uei._the_signal_intent).setEnabledTrigger(_eintraege.get(contr)._is_alarming);
                                            }
                                            break;
                                        case call_and_show_video_stream:
                                            if (uei._the_signal_intent != null) {
                                                _eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockPlayVideoStream) uei._the_signal_intent).getLast();
                                                ((AusfuehrenSignalBlockPlayVideoStream) uei._the_signal_intent).setEnabledBlinking(_eintraege.get(contr)._is_alarming);
                                            }
                                            break;
                                        case call_and_show_audio_stream:
                                            if (uei._the_signal_intent != null) {
                                                _eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockPlayAudioStream) uei._the_signal_intent).getLast();
                                                ((AusfuehrenSignalBlockPlayAudioStream) uei._the_signal_intent).setEnabledBlinking(_eintraege.get(contr)._is_alarming);
                                            }
                                            break;
                                        case change_color:
                                            if (uei._the_signal_intent != null) {
                                                _eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockChangeColor) uei._the_signal_intent).getLast();
                                                ((AusfuehrenSignalBlockChangeColor) uei._the_signal_intent).setEnabledTrigger(_eintraege.get(contr)._is_alarming);
                                            }
                                            break;
                                        case blink:
                                            if (uei._the_signal_intent != null) {
                                                _eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockBlink) uei._the_signal_intent).getLast();
                                                ((AusfuehrenSignalBlockBlink) uei._the_signal_intent).setEnabledBlinking(_eintraege.get(contr)._is_alarming);
                                            }
                                            break;
                                        case send_email:
                                            if (uei._the_signal_intent != null) {
                                                _eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockSendEmail) uei._the_signal_intent).getLast();
                                                ((AusfuehrenSignalBlockSendEmail) uei._the_signal_intent).setEnabledTrigger(_eintraege.get(contr)._is_alarming);
                                            }
                                            break;
                                    }
                                }
                                break;
                        }
                        } catch (Exception e) {
                        }
                        // The inner try ends before this increment, so a failing watcher still
                        // advances the index and later watchers stay aligned with _eintraege.
                        contr++;
                    }
                }

            } catch (NullPointerException npe) {
            } catch (Exception e) {
            }
            // Released on every path, including when the guard skipped the pass.
            _darf_liste_updaten = true;
            return contr;
        }

        @Override
        public void onPostExecute(Integer pos_obj) {
            // Runs on the main thread; the rows are rebuilt only if neither flag is held at that
            // moment.
            if (_darf_liste_updaten && _darf_updaten) {
                ErstelleListView();
            }
            cancel(false);
            try {
                finalize();
            } catch (Throwable throwable) {

            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        _mycontext = this;

        // Base expiry: if the service is created at Unix time 1000, TheBasicTime becomes 1000 +
        // 2700 = 3700.
        TheBasicTime = System.currentTimeMillis() / 1000 + (45 * 60);

        // The setup waits for this load, because mainSetup runs from its onPostExecute.
        LoadPurchasedItems lpi = new LoadPurchasedItems();
        lpi.execute();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept for mainSetup, which runs after the purchases have loaded.
        the_intent = intent;
        return START_REDELIVER_INTENT; // a restart gets the intent again (START_STICKY passes null)
    }

    /**
     * Order matters: InitializeViews sets _monitoring_started, so loading the lists starts the
     * timer and FuehreUeberwachungAus starts every watcher instead of ending them.
     */
    private void mainSetup() {

        InitializeViews();
        // A file name a becomes a.xml, the form MonitoringListeUebernehmen looks up in storage.
        allFiles = the_intent.getExtras().getStringArray("files");
        for (int fileIndex = 0; fileIndex < allFiles.length; fileIndex++) {
            allFiles[fileIndex] += ".xml";
        }
        Object[] s = (Object[]) the_intent.getSerializableExtra("packs");
        // The serialized extra arrives as Object[]; copying into Integer[] throws
        // ArrayStoreException if any element is not an Integer.
        allPacks = Arrays.copyOf(s, s.length, Integer[].class);

        MonitoringListeUebernehmen();
        PasseButtonAn();
        FuehreUeberwachungAus();
        CreateNotification();
    }

    private void StimmeAufeinanderAb() {
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (mServiceConnection != null) {
            // unbindService throws IllegalArgumentException for a connection that is not bound;
            // that case is ignored.
            try { unbindService(mServiceConnection); } catch (IllegalArgumentException e) {}
        }
        // Clears _monitoring_started and sets _end_all, so the next timer tick tears the timer
        // down.
        EndAll();
        _monitoring_started = false;
        try {
            finalize();
        } catch (Throwable throwable) {

        }
    }

    private void CreateNotification() {
    }

    private boolean SpeichereObject(Object objct) {
        return false;
    }

    private boolean SpeichereObjectArray(ArrayList<?> objcts) {
        for (Object obj : objcts) {
            SpeichereObject(obj);
        }
        return false;
    }

    /**
     * Hands each state field in a fixed order to SpeichereObject, one element at a time for lists
     * and arrays, and returns false.
     */
    private boolean SpeichereInhalt() {

        SpeichereObjectArray(_purchased_items);
        SpeichereObject(_monitoring_started);
        SpeichereObject(_darf_updaten);
        SpeichereObject(_darf_liste_updaten);
        SpeichereObjectArray(_monitoring_list_items);
        SpeichereObjectArray(_monitoring_listview_content_items);
        SpeichereObjectArray(_eintraege);
        SpeichereObjectArray(_listview_eintraege);
        SpeichereObject(_myadapter);
        for (String pp : allFiles) {
            SpeichereObject(pp);
        }
        for (int pp : allPacks) {
            SpeichereObject(pp);
        }
        SpeichereObjectArray(_die_ueberwachung_intents);
        SpeichereObject(_end_all);
        SpeichereObject(_initialisiert);
        SpeichereObject(TheBasicTime);
        // one long array
        for (long pp : _expiration_times) {
            SpeichereObject(pp);
        }

        return false;
    }

    private Object LadeObject() {
        return null;
    }

    private ArrayList<?> LadeObjectArray() {
        return null;
    }

    /**
     * Rebuilds an object with Java deserialization; returns null when the stream is corrupt,
     * unreadable or names an unknown class.
     */
    private Object getObjectFromBytes(byte[] yourBytes) {
        Object o = null;

        ByteArrayInputStream bis = new ByteArrayInputStream(yourBytes);
        ObjectInput in = null;
        try {
            in = new ObjectInputStream(bis);
            o = in.readObject();
        } catch (StreamCorruptedException streamerr) {
        } catch (IOException ex) {

        } catch (ClassNotFoundException ex) {

        } finally {
            try {
                bis.close();
            } catch (IOException ex) {
                // ignore close exception
            }
            // in stays null when the ObjectInputStream constructor fails, so it is closed only if
            // it was created.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    // ignore close exception
                }
            }
        }

        return o;

    }

    /**
     * Flushes and closes the object stream before toByteArray so all buffered output is in the
     * byte buffer; serialization errors such as NotSerializableException reach the caller.
     */
    public static byte[] getBytesFromObject(Object obj) throws java.io.IOException{
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        oos.flush();
        oos.close();
        bos.close();
        byte[] data = bos.toByteArray();
        return data;
    }

    /**
     * Unlike getBytesFromObject, failures are swallowed and an empty array is returned.
     */
    private byte[] getBytes(Object obj) {
        byte[] yourBytes = new byte[0];

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            yourBytes = bos.toByteArray();
        } catch (IOException ex) {

        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }
            try {
                bos.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }


        return yourBytes;

    }

    /**
     * Takes the digits between "sub" and the first "s" found from index 3 on, parses them as a
     * double and truncates them. For an id such as sub12s0030x that is substring(3, 5) = "12",
     * giving "12".
     */
    private String getProductTitle(String pid) {

        int index_start = pid.indexOf("sub") + 3;
        int index_end = pid.indexOf("s", 3);

        String Ergebnis = pid.substring(index_start, index_end);

        Double d2 = Double.valueOf(Ergebnis);

        Ergebnis = "" + (int) d2.doubleValue();

        return Ergebnis;
    }

    /**
     * Waits for the bound service, then requests the "subs" purchases with billing API version 3;
     * a RESPONSE_CODE of 0 means success, and any other value leaves both the list and the expiry
     * offsets untouched.
     */
    private ArrayList<PaymentPackage> loadPurchasedItems() throws RemoteException{
        _purchased_items = new ArrayList<>();
        ArrayList<PaymentPackage> antwo = new ArrayList<>();

        // Wait until the billing service is connected
        while(mService==null){

        }
        Bundle ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);
        int response = ownedItems.getInt("RESPONSE_CODE");
        if (response == 0) {
            ArrayList<String> ownedSkus =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String>  purchaseDataList =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String>  signatureList =
                    ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
            String continuationToken =
                    ownedItems.getString("INAPP_CONTINUATION_TOKEN");

            // One slot per purchase plus slot 0, the base 2700 s used for selection 0.
            _expiration_times = new long[purchaseDataList.size() + 1];
            _expiration_times[0] = (45 * 60);

            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = "";
                String signature = "";
                String sku = "";
                // The three lists are parallel: index i of each one describes the same purchase.
                if (purchaseDataList != null) {
                    purchaseData = purchaseDataList.get(i);
                }
                if (signatureList != null) {
                    signature = signatureList.get(i);
                }
                if (ownedSkus != null) {
                    sku = ownedSkus.get(i);
                }
                if (purchaseData == null) {
                    purchaseData = "";
                }
                try {
                    JSONObject object = new JSONObject(purchaseData);

                    // Both fields are read as strings and parsed as doubles before being narrowed;
                    // purchaseTime is in milliseconds, so dividing by 1000 gives seconds.
                    int purchase_state = Double.valueOf(object.getString("purchaseState")).intValue();
                    long expiration_time = Double.valueOf(object.getString("purchaseTime")).longValue()/1000;

                    String title = getProductTitle(object.getString("productId"));
                    int interval_title_lenght = Double.valueOf(object.getString("productId").substring(object.getString("productId").indexOf("sub") + 3, object.getString("productId").indexOf("s0"))).intValue();
                    String _ta = object.getString("productId");
                    // Takes the four characters before the last one as a day count; for
                    // sub12s0030x that is "0030", which is 30.
                    long interval_lenght = Integer.valueOf(_ta.substring(_ta.length() - 5, _ta.length() - 1)).intValue();
                    long _tage_gekauft = interval_lenght + 1;
                    // One day is added to the count: 30 becomes 31 days, and 24 × 31 × 3600 =
                    // 2,678,400 s is added to the purchase time.
                    long to_add_to = 24 * _tage_gekauft * 60 * 60;
                    expiration_time = expiration_time + to_add_to;

                    long now = System.currentTimeMillis()/1000;
                    // After subtracting the current time, the value is the seconds left, and it is
                    // stored only in the package record.
                    expiration_time = expiration_time - now;

                    String state = "";
                    // The slot in _expiration_times depends only on the state: states 0, 1 and 2
                    // store the same fixed value, while state 3 and any other state store 0.
                    switch (purchase_state) {
                        case 0:
                            state = "Purchased";
                            _expiration_times[i + 1] = 1526006528;
                            break;
                        case 1:
                            state = "Canceled";
                            _expiration_times[i + 1] = 1526006528;
                            break;
                        case 2:
                            state = "Refunded";
                            _expiration_times[i + 1] = 1526006528;
                            break;
                        case 3:
                            state = "Expired";
                            _expiration_times[i + 1] = 0;
                            break;
                        default:
                            state = "Unknown";
                            _expiration_times[i + 1] = 0;
                            break;
                    }
                    PaymentPackage pp = new PaymentPackage();
                    pp._google_id = object.getString("productId");
                    pp._purchase_id = object.getString("orderId");
                    pp._package_title = getProductTitle(object.getString("productId"));
                    // The package size is parsed from the same digits as the title, for
                    // sub12s0030x giving 12.
                    pp._package_size = Double.valueOf(object.getString("productId").substring(object.getString("productId").indexOf("sub") + 3, object.getString("productId").indexOf("s", 3))).intValue();
                    pp._package_time_frame = 1;
                    pp._status = state;
                    pp._unixtime_end = expiration_time;
                    pp._unixtime_start = Double.valueOf(object.getString("purchaseTime")).longValue() / 1000;
                    antwo.add(pp);
                } catch (NullPointerException npe) {

                } catch (JSONException json) {

                } catch (Exception e) {

                }
            }
            _purchased_items.addAll(antwo);
            if (continuationToken != null) {
                loadPurchasedItems();
            }
        }
        return _purchased_items;
    }

    /**
     * Pairs display record i with alarm description i and pack selection i, so
     * _monitoring_list_items and allPacks must be at least as long as the display list.
     */
    private void ErstelleStartedListe() {
        _eintraege = new ArrayList<>();
        int counter = 0;
        for (MonitoringSystemContent analyze_one : _monitoring_listview_content_items) {
            StartedMonitoringSystemContent object_to_add = new StartedMonitoringSystemContent();
            object_to_add._mon_sys_cont = analyze_one;
            object_to_add._al_sys_cont = _monitoring_list_items.get(counter);
            object_to_add._last_sensor = 0;
            object_to_add._last_alarm = 0;
            object_to_add._last_signal = 0;
            // Expiry comes from the pack selection, so it is absolute when the setup starts and is
            // recomputed on each purchase reload.
            object_to_add._expiration_unix_time = GetExpirationDateTime(allPacks[counter]);
            object_to_add._is_alarming = false;
            // Input and output start as the alarm block's values at slot 0, until a data pass
            // overwrites the input.
            object_to_add.input_value = _monitoring_list_items.get(counter)._alarm_block.block.getInputValue(0).toString();
            object_to_add.output_value = _monitoring_list_items.get(counter)._alarm_block.block.getOutputValue(0).toString();

            _eintraege.add(object_to_add);
            counter++;
        }
    }

    /**
     * Each file is loaded from the "AlarmsDf" storage directory and its content is parsed twice;
     * each parse has its own catch, so one may fail while the other still adds an entry.
     */
    private void MonitoringListeUebernehmen() {

        for (String file_to_load : allFiles) {
            XMLcreator alarmDoc = new XMLcreator(this);
            String mChosenFile = file_to_load;
            boolean is_internal = alarmDoc.is_internal;
            alarmDoc.xmlDatei = alarmDoc.LadeDatei(alarmDoc.getMainStorageDir(this, "AlarmsDf", is_internal).getAbsolutePath() + File.separator + mChosenFile);

            try {

                if (alarmDoc.xmlDatei != null) {

                    if (alarmDoc.xmlDatei.loaded) {
                        if (alarmDoc.xmlDatei.content != null) {
                            AlarmSystemContent geladenes = new AlarmSystemContent();
                            geladenes = alarmDoc.LoadAlarmSystem(alarmDoc.xmlDatei.content, geladenes);
                            _monitoring_list_items.add(geladenes);
                        }
                    }
                }
            } catch (NullPointerException npe) {
            } catch (Exception e) {
            }

            try {

                if (alarmDoc.xmlDatei != null) {

                    if (alarmDoc.xmlDatei.loaded) {
                        if (alarmDoc.xmlDatei.content != null) {
                            MonitoringSystemContent geladenes = new MonitoringSystemContent();
                            alarmDoc.LoadMonitoringSystem(alarmDoc.xmlDatei.content, geladenes);
                            // replace removes every ".xml" in the name, so a.xml is shown as a.
                            geladenes._alarm_system_name = mChosenFile.replace(".xml", "");
                            _monitoring_listview_content_items.add(geladenes);
                        }
                    }
                }
            } catch (NullPointerException npe) {
            } catch (Exception e) {
            }
        }

        if (_monitoring_list_items.size() != _monitoring_listview_content_items.size()) {
            StimmeAufeinanderAb();
        }
        // Builds the runtime records, then the rows and watchers, then starts the timer through
        // UpdateListViewEintraege.
        if (_darf_liste_updaten && _darf_updaten) {
            ErstelleStartedListe();
            ErstelleListView();
            UpdateListViewEintraege();
        }
    }

    private long GetBillingDataForSelection(int _selection) {
        return _expiration_times[_selection];
    }

    /**
     * Selection 0 or less returns the absolute base time; a positive selection adds its offset to
     * the current time. An offset of 2700 at time 1000 gives 3700, and a selection beyond the
     * array throws.
     */
    private long GetExpirationDateTime(int selection) {

        long antw = 0;
        if (selection <= 0) {
            antw = TheBasicTime;
        } else {
            antw = (System.currentTimeMillis() / 1000) + GetBillingDataForSelection(selection);
        }
        return antw;
    }

    /**
     * Called after each later purchase reload; counter walks allPacks in step with _eintraege, and
     * any error ends the update quietly.
     */
    private void UpdateExpirationTimes() {
        try {
            if (_monitoring_started) {
                int counter = 0;
                for (StartedMonitoringSystemContent to_update : _eintraege) {
                    to_update._expiration_unix_time = GetExpirationDateTime(allPacks[counter++]);
                }
            }
        } catch (NullPointerException npe) {
        } catch (Exception e) {
        }
    }

    /**
     * When running, each watcher is started by index; otherwise every watcher is ended, then fully
     * closed, and the timer and the latest updater are stopped.
     */
    private void FuehreUeberwachungAus() {
        PasseButtonAn();
        if (_monitoring_started) {

            for (int nr = 0; nr < _monitoring_list_items.size(); nr++) {
                StarteUeberwachung(nr);
            }

            UpdateListViewEintraege();

        } else {
            try {

                for (int nr = 0; nr < _die_ueberwachung_intents.size(); nr++) {
                    BeendeUeberwachung(nr);
                }

                for (int number = 0; number < _die_ueberwachung_intents.size(); number++) {
                    _die_ueberwachung_intents.get(number).EndAll();
                }
            } catch (NullPointerException npe) {

            } catch (Exception e) {

            }
            try {
                if (t_task != null)
                    t_task.cancel();
                if (t != null) {
                    t.cancel();
                    t.purge();
                }
                t = null;
                t_task = null;
                // Repeats cancel(false) until the updater reports being cancelled, then drops the
                // reference.
                while (lvu != null) {
                    while (!lvu.isCancelled()) {
                        lvu.cancel(false);
                    }
                    lvu = null;
                }
            } catch (NullPointerException npe) {

            } catch (Exception e) {

            }
        }
    }

    /**
     * Runs once per timer tick; every ONE_HOUR_TICKS ticks it starts a new loader, which then only
     * refreshes expiry times because _initialisiert is already true.
     */
    private void TimerEins() {
        _timer_zaehler_eins_provisorisch++;
        // Reload the purchased items once per hour
        if (_timer_zaehler_eins_provisorisch >= ONE_HOUR_TICKS) {
            _timer_zaehler_eins_provisorisch = 0;
            LoadPurchasedItems lpi = new LoadPurchasedItems();
            lpi.execute();
        }
    }

    private void EndAll() {
        _monitoring_started = false;
        _end_all = true;
    }

    /**
     * One tick: counter work first, then either teardown when monitoring has stopped or a new data
     * pass when it is running.
     */
    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            TimerEins();
            ResetIntentCounters();
            if (!_monitoring_started) {
                // With _monitoring_started false, this ends all watchers and nulls t and t_task
                // before the task cancels itself.
                FuehreUeberwachungAus();
                if (t != null) {
                    t.cancel();
                    t.purge();
                }
                if (t_task != null)
                    t_task.cancel();
                t_task = null;
                t = null;
                try {
                    cancel();
                    finalize();
                } catch (Throwable throwable) {

                }
            } else {
                // A new AsyncTask is needed for every pass, because each instance can be executed
                // only once.
                lvu = new ListViewUpdater();
                lvu.execute(_eintraege);

            }
            // Cancels this task after EndAll, even when the running branch has just started a
            // pass.
            if (_end_all) {
                cancel();
                try {
                    finalize();
                } catch (Throwable throwable) {

                }
            }
        }
    }

    /**
     * Each loop has its own try, so a failure while resetting one kind of counter does not stop
     * the others.
     */
    private void ResetIntentCounters() {
        try {

            for (UeberwachungIntent uitc : _die_ueberwachung_intents) {
                uitc.ResetAllIntentCounters();
            }
        } catch (NullPointerException npe) {
        } catch (Exception e) {
        }

        try {
            // The cast assumes each watcher's alarm object is an AusfuehrenAlarmBlockSystem; any
            // other type ends this loop through the catch.
            for (UeberwachungIntent uitc : _die_ueberwachung_intents) {
                ((AusfuehrenAlarmBlockSystem) uitc._the_alarm_intent)._ueber_macht_zaehler = 0L;
            }
        } catch (NullPointerException npe) {
        } catch (Exception e) {
        }

        int counter = 0;
        try {
            for (UeberwachungIntent intent : _die_ueberwachung_intents) {
                switch ((DefinedBloecke.SIGNAL_BLOCK) _eintraege.get(counter)._al_sys_cont._signal_block.block.getSubKind()) {
                    case link_call:
                        break;
                    case change_color:
                        break;
                    case blink:
                        break;
                    case ring_tone:
                        break;
                    case vibration:
                        break;
                    case phone_call:
                        break;
                    case send_sms:
                        break;
                    case send_email:
                        break;
                    case call_and_show_audio_stream:
                        break;
                    case call_and_show_video_stream:
                        break;
                }
                counter++;
            }
        } catch (NullPointerException npe) {
        } catch (Exception e) {
        }
    }

    /**
     * A TimerTask can be scheduled only once, so restarting needs a fresh task and Timer. The
     * first tick runs here on the caller's thread, and the timer ticks again after 500 ms and then
     * every 500 ms.
     */
    private void UpdateListViewEintraege() {

        if (_monitoring_started) {

            if (t_task != null)
                t_task.cancel();
            if (t != null) {
                t.cancel();
                t.purge();
            }
            t_task = new MyTimerTask();
            t = new Timer();

            t_task.run();

            t.scheduleAtFixedRate(t_task, DEFAULT_DURATION, DEFAULT_DURATION);

        } else {
            if (t != null) {
                t.cancel();
                t.purge();
            }
            if (t_task != null)
                t_task.cancel();
            t = null;
            t_task = null;
        }
    }

    /**
     * Formats the seconds since thetime, with 0 meaning never. For example, 45 gives "45 sec ago",
     * 125 gives "02:05 min ago", 7300 gives "2 hr ago" and 90000 gives "1 days ago".
     */
    private String ShowPassedTime(long thetime) {
        String antw = "unknown";

        if (thetime == 0) {
            antw = "never";
        } else {
            long time = (System.currentTimeMillis() / 1000) - thetime;

            if (time < 60) {
                antw = "" + Integer.toString((int) time) + " sec" + " ago";
            } else if (time >= 60 && time < 60 * 60) {
                String min;
                String sek;
                if (time % 60 < 10) {
                    sek = "0" + Integer.toString((int) (time % 60));
                } else {
                    sek = Integer.toString((int) (time % 60));
                }

                if (time / 60 < 10) {
                    min = "0" + Integer.toString((int) (time / 60));
                } else {
                    min = Integer.toString((int) (time / 60));
                }
                antw = "" + min + ":" + sek + " min" + " ago";
            } else if (time >= 60 * 60 && time < 60 * 60 * 24) {
                // The cast binds to time before the division, so the hour count is an integer
                // quotient.
                antw = "" + Integer.toString((int) time / (60 * 60)) + " hr" + " ago";
            } else if (time >= 86400) {
                antw = "" + Integer.toString((int) time / 86400) + " days" + " ago";
            } else if (time <= 0) {
                antw = "over";
            } else {
                antw = "unknown";
            }
        }

        return antw;
    }

    /**
     * Holding _darf_updaten false blocks new data passes while the rows are rebuilt from
     * _eintraege; a new adapter is created on each rebuild.
     */
    private void ErstelleListView() {
        _darf_updaten = false;

        _listview_eintraege = new ArrayList<>();

        for (StartedMonitoringSystemContent element_to_add : _eintraege) {
            StartedMonitoringElement object_to_add = new StartedMonitoringElement();
            object_to_add.setExpiration(element_to_add._expiration_unix_time);
            object_to_add.setName(element_to_add._mon_sys_cont._alarm_system_name);

            String _sensor_bereich = "";
            _sensor_bereich += "Latest sensor-data:\n";
            _sensor_bereich += ShowPassedTime(element_to_add._last_sensor);

            object_to_add.setSensorData(_sensor_bereich);

            String _alarm_bereich = "";
            _alarm_bereich += "Incoming data: " + element_to_add.input_value + "\n";

            object_to_add.setAlarmData(_alarm_bereich);

            String _signal_bereich = "";
            _signal_bereich += "Last Alarm: " + ShowPassedTime(element_to_add._last_signal) + "\n";
            _signal_bereich += "Now alerting: " + String.valueOf(element_to_add._is_alarming);

            object_to_add.setSignalData(_signal_bereich);

            _listview_eintraege.add(object_to_add);
        }

        try {

            if (_listview_eintraege != null && _listview_eintraege.size() > 0) {
                _myadapter = new StartedMonitoringElementAdapter(this, R.layout.monitoring_started_item, new ArrayList<StartedMonitoringElement>());

                _myadapter.notifyDataSetInvalidated();

                _myadapter.addAll(_listview_eintraege);

                // Watchers are created only on the first rebuild that has rows; each one gets the
                // runtime record and row at its index plus that index.
                if (_die_ueberwachung_intents.size() == 0) {
                    int counter = 0;
                    for (StartedMonitoringElement object_to_add : _myadapter._items) {
                        _die_ueberwachung_intents.add(new UeberwachungIntent(this, _eintraege.get(counter), object_to_add, counter));
                        counter++;
                    }
                }
            }
        } catch (NullPointerException npe) {

        } catch (Exception e) {

        }
        // Released only after the adapter and watcher setup, and also when that setup throws.
        _darf_updaten = true;
    }

    private void StarteUeberwachung(int number) {
        _die_ueberwachung_intents.get(number).StarteUeberwachung();
    }

    private void BeendeUeberwachung(int number) {
        _die_ueberwachung_intents.get(number).BeendeUeberwachung();
    }

    /**
     * Setting _monitoring_started here is what makes mainSetup start the timer and the watchers.
     */
    private void InitializeViews() {
        SetListeners();

        _monitoring_started = true;
    }

    private void SetListeners() {
    }

    private void PasseButtonAn() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Stores the binding intent for mainSetup and returns no binder, so binding clients get no
        // interface.
        the_intent = intent;
        return null;
    }
}
