/*
 * Runs one started monitoring entry. It builds sensor, alarm and signal executor objects from the
 * block kinds in _the_content._al_sys_cont, and drives a java.util.Timer that ticks every 500 ms
 * on its own thread. Each tick counts up and compares the clock with
 * _the_content._expiration_unix_time; the tick then either stops everything or refreshes the list
 * view item's time. StarteUeberwachung is the entry point and BeendeUeberwachung the full stop.
 * ResetAllIntentCounters, StarteAlleIntents and BeendeAlleIntents use the same block switches, so
 * each cast of the Object-typed intent fields finds the type stored at start. The tick counter is
 * shared between the timer thread and callers, hence its volatile declaration and locked updates.
 */
package melberel.scienceapps.startedmonitoring;

import android.content.Context;

import melberel.scienceapps.alarmblockedit.AusfuehrenAlarmBlockSystem;
import melberel.scienceapps.monitoring.DefinedBloecke;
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

import java.util.Timer;
import java.util.TimerTask;

public class UeberwachungIntent {

    /**
     * Period of the fixed-rate schedule set in StarteTimer; together with ZAEHLER_MAX it fixes how
     * long the timer runs before it ends itself.
     */
    public final static int TIMER_UPDATE_MILLISECONDS = 500; //Millisecondsパラメータ  １秒の半分

    /**
     * Tick limit for _ueber_macht_zaehler. The first tick comes at delay 0 and then one every 500
     * ms, so the 50th tick comes about 24.5 s after StarteTimer. That tick makes TimerEins call
     * EndAll, and the same run ends the timer unless ResetAllIntentCounters has set the counter
     * back first.
     */
    public final static int ZAEHLER_MAX = 50; // ２５秒になるとタイマーをキャンセルする

    /**
     * Declared as Object because the concrete executor class depends on the block's sub kind.
     * StarteAlleIntents stores it and the other two dispatch methods cast it back to the same
     * class, so a new sub kind must be added in all three switches.
     */
    public Object _the_sensor_intent; //ここにセンサーのインテントを格納しておく
    public Object _the_signal_intent; //ここにシグナルのインテントを格納しておく
    public Object _the_alarm_intent; //ここにアラームのインテントを格納しておく

    /**
     * Counts every tick since construction; StarteTimer does not reset it, unlike
     * _ueber_macht_zaehler.
     */
    private int _timer_zaehler_eins_provisorisch = 0; //タイマーのコールバックがおきた回数をカウントする

    /**
     * TimerEins increments it and ResetAllIntentCounters clears it, both under the instance lock,
     * because += on a volatile long is not atomic; StarteTimer also sets it to 0 before
     * scheduling.
     */
    public volatile long _ueber_macht_zaehler = 0; //タイマーのコールバックがおきた回数をカウントする

    /**
     * A cancelled java.util.Timer cannot take new tasks, so StarteTimer builds a new one each time
     * rather than reusing this.
     */
    public Timer _the_timer = null;
    /**
     * StarteTimer replaces this task with a fresh one before scheduling, so the instance made here
     * is not the one that runs.
     */
    public MyTimerTask _the_timer_task = new MyTimerTask();


    /**
     * EndAll sets this; StarteTimer clears it before a new task is scheduled.
     */
    private boolean _end_all = false;

    private Context _mycontext;
    private int _the_position_in_listview;


    public StartedMonitoringSystemContent _the_content;
    public StartedMonitoringElement _the_listview_adapter_item;



    /**
     * Stores references only; nothing starts until StarteUeberwachung is called.
     */
    public UeberwachungIntent(Context mycontext, StartedMonitoringSystemContent sys_cont, StartedMonitoringElement li_el, int pos) {
        _mycontext = mycontext;
        _the_content = sys_cont;
        _the_position_in_listview = pos;
        _the_listview_adapter_item = li_el;
    }


    /**
     * Called by the timer task on each tick before the expiration has passed, ahead of the list
     * item refresh; its body is empty, so such a tick only counts and refreshes.
     */
    public void UebertrageDatenZwischenBlocks() {
        //hier ist Platz fuer dieses-und-das
    }


    /**
     * Runs on the timer thread every 500 ms while the monitoring has not expired, so the list
     * item's time is set from that thread.
     */
    public void UpdateListViewEintraege() {
        _the_listview_adapter_item.setUnixTime();
    }


    /**
     * Starts the timer and all block intents unless the monitoring expires within 10 seconds;
     * otherwise the monitoring is ended.
     */
    public void StarteUeberwachung() {
        // Whole seconds, matching the unit the comparison below assumes for _expiration_unix_time.
        long unix_time = System.currentTimeMillis() / 1000L;
        // Example: with an expiration of 1000, a start at 989 proceeds because 989 < 990, but a
        // start at 990 does not, and the monitoring is ended at once.
        if (unix_time < (_the_content._expiration_unix_time - 10L)) {
            StarteTimer();
            StarteAlleIntents();
        } else {
            try {
                // BeendeUeberwachung lets exceptions from the block dispatch pass after its
                // finally block. They are swallowed here, so a failed stop still leaves the timer
                // cancelled and _end_all set.
                BeendeUeberwachung();
            } catch (NullPointerException e) {
                // this exception should not happen
            } catch (Exception e) {
                // this exception should not happen
            }
        }
    }

    /**
     * Called from StarteUeberwachung and, once the expiration has passed, from the timer thread
     * inside MyTimerTask.
     */
    public void BeendeUeberwachung() {
        try {
            BeendeAlleIntents();
        } finally {
            BeendeTimer();
            EndAll();
        }
    }


    /**
     * Restarts the tick count toward ZAEHLER_MAX here and in the active executors. Each executor
     * is found by the same kind and sub kind switch as in StarteAlleIntents. It does not clear
     * _end_all, so a reset after the 50th tick does not revive a timer that has already ended.
     */
    public void ResetAllIntentCounters() {

        // Locked like the increment in TimerEins, so a reset cannot be lost between the timer
        // thread's read and write.
        synchronized (this) {
            _ueber_macht_zaehler = 0; //タイマーカウンターに０をいれとく
        }


        // The Sensor kind has an empty inner switch, so only the simple php_mysql executor has a
        // counter to reset; the cast must match the object StarteAlleIntents stored.
        switch (_the_content._al_sys_cont._sensor_block.block.getKind()) {
            case Sensor: // steht hier einfach nur, klappt eh nicht


                switch ((DefinedBloecke.SENSOR_BLOCK) _the_content._al_sys_cont._sensor_block.block.getSubKind()) {

                }


                break;
            case SensorSimple:


                switch ((DefinedBloecke.SENSOR_BLOCK_SIMPLE) _the_content._al_sys_cont._sensor_block.block.getSubKind()) { // wenn es nur ein sensor block simple ist wird dieser hier ausgewaehlt
                    case php_mysql:


                        ((AusfuehrenSensorBlockPhpLink) _the_sensor_intent)._ueber_macht_zaehler = 0;


                        break;


                    default:
                        break;
                }
                break;
            default:
                break;
        }


        // Only the simple system alarm executor is reset; the Alarm kind selects nothing.
        switch (_the_content._al_sys_cont._alarm_block.block.getKind()) {
            case Alarm:


                switch ((DefinedBloecke.ALARM_BLOCK) _the_content._al_sys_cont._alarm_block.block.getSubKind()) {

                }


                break;
            case AlarmSimple:


                switch ((DefinedBloecke.ALARM_BLOCK_SIMPLE) _the_content._al_sys_cont._alarm_block.block.getSubKind()) {
                    case system:
                        ((AusfuehrenAlarmBlockSystem) _the_alarm_intent)._ueber_macht_zaehler = 0;
                        break;


                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // Each simple signal sub kind has its own executor class, so each case casts to the class
        // that StarteAlleIntents created for that sub kind.
        switch (_the_content._al_sys_cont._signal_block.block.getKind()) {
            case Signal:


                switch ((DefinedBloecke.SIGNAL_BLOCK) _the_content._al_sys_cont._signal_block.block.getSubKind()) {


                    case send_sms:
                        ((AusfuehrenSignalBlockSendSMS) _the_signal_intent)._ueber_macht_zaehler = 0;
                        break;

                    case phone_call:
                        ((AusfuehrenSignalBlockPhoneCall) _the_signal_intent)._ueber_macht_zaehler = 0;
                        break;

                    case link_call:
                        ((AusfuehrenSignalBlockLinkCall) _the_signal_intent)._ueber_macht_zaehler = 0;
                        break;

                    case ring_tone:
                        ((AusfuehrenSignalBlockRingTone) _the_signal_intent)._ueber_macht_zaehler = 0;
                        break;

                    case vibration:
                        ((AusfuehrenSignalBlockVibrate) _the_signal_intent)._ueber_macht_zaehler = 0;
                        break;

                    case call_and_show_video_stream:
                        ((AusfuehrenSignalBlockPlayVideoStream) _the_signal_intent)._ueber_macht_zaehler = 0;
                        break;

                    case call_and_show_audio_stream:
                        ((AusfuehrenSignalBlockPlayAudioStream) _the_signal_intent)._ueber_macht_zaehler = 0;
                        break;

                    case change_color:
                        ((AusfuehrenSignalBlockChangeColor) _the_signal_intent)._ueber_macht_zaehler = 0;
                        break;

                    case blink:
                        ((AusfuehrenSignalBlockBlink) _the_signal_intent)._ueber_macht_zaehler = 0;
                        break;

                    case send_email:
                        ((AusfuehrenSignalBlockSendEmail) _the_signal_intent)._ueber_macht_zaehler = 0;
                        break;


                    default:
                        break;
                }
                break;
            default:
                break;
        }


    }


    /**
     * Creates and arms the executors in the order sensor, alarm, signal. The order matters: each
     * signal case reads GetOutGoingValue from _the_alarm_intent, so the alarm step must already
     * have stored an AusfuehrenAlarmBlockSystem. Kinds whose inner switch is empty leave the
     * matching field as it was.
     */
    public void StarteAlleIntents() {





        switch (_the_content._al_sys_cont._sensor_block.block.getKind()) {
            case Sensor: // steht hier einfach nur, klappt eh nicht


                switch ((DefinedBloecke.SENSOR_BLOCK) _the_content._al_sys_cont._sensor_block.block.getSubKind()) {

                }


                break;
            case SensorSimple:


                switch ((DefinedBloecke.SENSOR_BLOCK_SIMPLE) _the_content._al_sys_cont._sensor_block.block.getSubKind()) { // wenn es nur ein sensor block simple ist wird dieser hier ausgewaehlt
                    case php_mysql:


                        // The sensor executor is switched on with its trigger enabled at once,
                        // unlike the signal executors, whose trigger state comes from the alarm.
                        _the_sensor_intent = new AusfuehrenSensorBlockPhpLink(_mycontext, _the_content._al_sys_cont);
                        ((AusfuehrenSensorBlockPhpLink) _the_sensor_intent).Activate(true);
                        ((AusfuehrenSensorBlockPhpLink) _the_sensor_intent).setEnabledTrigger(true);


                        break;


                    default:
                        break;
                }
                break;
            default:
                break;
        }


        switch (_the_content._al_sys_cont._alarm_block.block.getKind()) {
            case Alarm:


                switch ((DefinedBloecke.ALARM_BLOCK) _the_content._al_sys_cont._alarm_block.block.getSubKind()) {

                }


                break;
            case AlarmSimple:


                switch ((DefinedBloecke.ALARM_BLOCK_SIMPLE) _the_content._al_sys_cont._alarm_block.block.getSubKind()) {
                    case system:
                        // The alarm's trigger starts enabled; its outgoing value then sets the
                        // initial state of the signal executor built below.
                        _the_alarm_intent = new AusfuehrenAlarmBlockSystem(_mycontext, _the_content._al_sys_cont);
                        ((AusfuehrenAlarmBlockSystem) _the_alarm_intent).Activate(true);
                        ((AusfuehrenAlarmBlockSystem) _the_alarm_intent).setEnabledTrigger(true);


                        break;


                    default:
                        break;
                }
                break;
            default:
                break;
        }

        switch (_the_content._al_sys_cont._signal_block.block.getKind()) {
            case Signal:


                switch ((DefinedBloecke.SIGNAL_BLOCK) _the_content._al_sys_cont._signal_block.block.getSubKind()) {


                    // The alarm's current GetOutGoingValue is passed in as the signal's initial
                    // trigger state, so the signal starts armed only as far as the alarm's output
                    // allows at this moment.
                    case send_sms:
                        _the_signal_intent = new AusfuehrenSignalBlockSendSMS(_mycontext, _the_content._al_sys_cont);
                        ((AusfuehrenSignalBlockSendSMS) _the_signal_intent).Activate(true);
                        ((AusfuehrenSignalBlockSendSMS) _the_signal_intent).setEnabledTrigger(((AusfuehrenAlarmBlockSystem) _the_alarm_intent).GetOutGoingValue());

                        break;

                    case phone_call:
                        _the_signal_intent = new AusfuehrenSignalBlockPhoneCall(_mycontext, _the_content._al_sys_cont);
                        ((AusfuehrenSignalBlockPhoneCall) _the_signal_intent).Activate(true);
                        ((AusfuehrenSignalBlockPhoneCall) _the_signal_intent).setEnabledTrigger(((AusfuehrenAlarmBlockSystem) _the_alarm_intent).GetOutGoingValue());


                        break;

                    case link_call:
                        _the_signal_intent = new AusfuehrenSignalBlockLinkCall(_mycontext, _the_content._al_sys_cont);
                        ((AusfuehrenSignalBlockLinkCall) _the_signal_intent).Activate(true);
                        ((AusfuehrenSignalBlockLinkCall) _the_signal_intent).setEnabledTrigger(((AusfuehrenAlarmBlockSystem) _the_alarm_intent).GetOutGoingValue());

                        break;

                    case ring_tone:
                        _the_signal_intent = new AusfuehrenSignalBlockRingTone(_mycontext, _the_content._al_sys_cont);
                        ((AusfuehrenSignalBlockRingTone) _the_signal_intent).Activate(true);
                        ((AusfuehrenSignalBlockRingTone) _the_signal_intent).setEnabledTrigger(((AusfuehrenAlarmBlockSystem) _the_alarm_intent).GetOutGoingValue());

                        break;

                    case vibration:
                        _the_signal_intent = new AusfuehrenSignalBlockVibrate(_mycontext, _the_content._al_sys_cont);
                        ((AusfuehrenSignalBlockVibrate) _the_signal_intent).Activate(true);
                        ((AusfuehrenSignalBlockVibrate) _the_signal_intent).setEnabledTrigger(((AusfuehrenAlarmBlockSystem) _the_alarm_intent).GetOutGoingValue());

                        break;

                    // The stream and blink executors take the alarm output through
                    // setEnabledBlinking instead of setEnabledTrigger, and BeendeAlleIntents
                    // switches them off the same way.
                    case call_and_show_video_stream:
                        _the_signal_intent = new AusfuehrenSignalBlockPlayVideoStream(_mycontext, _the_content._al_sys_cont);
                        ((AusfuehrenSignalBlockPlayVideoStream) _the_signal_intent).Activate(true);
                        ((AusfuehrenSignalBlockPlayVideoStream) _the_signal_intent).setEnabledBlinking(((AusfuehrenAlarmBlockSystem) _the_alarm_intent).GetOutGoingValue());

                        break;

                    case call_and_show_audio_stream:
                        _the_signal_intent = new AusfuehrenSignalBlockPlayAudioStream(_mycontext, _the_content._al_sys_cont);
                        ((AusfuehrenSignalBlockPlayAudioStream) _the_signal_intent).Activate(true);
                        ((AusfuehrenSignalBlockPlayAudioStream) _the_signal_intent).setEnabledBlinking(((AusfuehrenAlarmBlockSystem) _the_alarm_intent).GetOutGoingValue());

                        break;

                    case change_color:
                        _the_signal_intent = new AusfuehrenSignalBlockChangeColor(_mycontext, _the_content._al_sys_cont);
                        ((AusfuehrenSignalBlockChangeColor) _the_signal_intent).Activate(true);
                        ((AusfuehrenSignalBlockChangeColor) _the_signal_intent).setEnabledTrigger(((AusfuehrenAlarmBlockSystem) _the_alarm_intent).GetOutGoingValue());

                        break;

                    case blink:
                        _the_signal_intent = new AusfuehrenSignalBlockBlink(_mycontext, _the_content._al_sys_cont);
                        ((AusfuehrenSignalBlockBlink) _the_signal_intent).Activate(true);
                        ((AusfuehrenSignalBlockBlink) _the_signal_intent).setEnabledBlinking(((AusfuehrenAlarmBlockSystem) _the_alarm_intent).GetOutGoingValue());

                        break;

                    case send_email:
                        _the_signal_intent = new AusfuehrenSignalBlockSendEmail(_mycontext, _the_content._al_sys_cont);
                        ((AusfuehrenSignalBlockSendEmail) _the_signal_intent).Activate(true);
                        ((AusfuehrenSignalBlockSendEmail) _the_signal_intent).setEnabledTrigger(((AusfuehrenAlarmBlockSystem) _the_alarm_intent).GetOutGoingValue());

                        break;

                    default:
                        break;
                }
                break;
            default:
                break;
        }








    }


    /**
     * Stops the executors in the order sensor, alarm, signal, each with the same pattern. The
     * trigger is switched off until flash_gestartet is false or the deadline passes, then
     * Activate(false) and EndAll follow. The deadline bis is computed once, so the 3 s are shared.
     * If the sensor loop uses 2.5 s, the alarm and signal loops get 0.5 s together. Once the
     * deadline has passed, the loops are skipped and each executor is shut down with its flag
     * possibly still set.
     */
    public void BeendeAlleIntents() {
        // Each wait for a flash to end is bounded: an executor whose Timer has died never lowers
        // its flag.
        long bis = System.currentTimeMillis() + 3000L;




        switch (_the_content._al_sys_cont._sensor_block.block.getKind()) {
            case Sensor: // steht hier einfach nur, klappt eh nicht


                switch ((DefinedBloecke.SENSOR_BLOCK) _the_content._al_sys_cont._sensor_block.block.getSubKind()) {

                }


                break;
            case SensorSimple:


                switch ((DefinedBloecke.SENSOR_BLOCK_SIMPLE) _the_content._al_sys_cont._sensor_block.block.getSubKind()) { // wenn es nur ein sensor block simple ist wird dieser hier ausgewaehlt
                    // Only the sensor executor's EndAll takes a text argument; the alarm and
                    // signal executors' EndAll take none.
                    case php_mysql:


                        // Repeats setEnabledTrigger(false) until the intent reports that its flash
                        // has stopped, for at most 3 s in all. This blocks the calling thread, which
                        // can be the timer thread. Activate(false) and EndAll are only called
                        // afterwards.
                        while (((AusfuehrenSensorBlockPhpLink) _the_sensor_intent).flash_gestartet && System.currentTimeMillis() < bis) {
                            ((AusfuehrenSensorBlockPhpLink) _the_sensor_intent).setEnabledTrigger(false);
                        }
                        ((AusfuehrenSensorBlockPhpLink) _the_sensor_intent).Activate(false);
                        ((AusfuehrenSensorBlockPhpLink) _the_sensor_intent).EndAll("BeendeAlleIntents in UeberwachungIntent, Zeile 452");
                        break;


                    default:
                        break;
                }
                break;
            default:
                break;
        }


        switch (_the_content._al_sys_cont._alarm_block.block.getKind()) {
            case Alarm:


                switch ((DefinedBloecke.ALARM_BLOCK) _the_content._al_sys_cont._alarm_block.block.getSubKind()) {

                }


                break;
            case AlarmSimple:


                switch ((DefinedBloecke.ALARM_BLOCK_SIMPLE) _the_content._al_sys_cont._alarm_block.block.getSubKind()) {
                    // Same bounded busy loop as the sensor case, drawing on the same shared
                    // deadline.
                    case system:
                        //hier wird das Flash gekillt
                        while (((AusfuehrenAlarmBlockSystem) _the_alarm_intent).flash_gestartet && System.currentTimeMillis() < bis) {
                            ((AusfuehrenAlarmBlockSystem) _the_alarm_intent).setEnabledTrigger(false);
                        }
                        ((AusfuehrenAlarmBlockSystem) _the_alarm_intent).Activate(false);
                        ((AusfuehrenAlarmBlockSystem) _the_alarm_intent).EndAll();

                        break;


                    default:
                        break;
                }
                break;
            default:
                break;
        }

        switch (_the_content._al_sys_cont._signal_block.block.getKind()) {
            case Signal:


                switch ((DefinedBloecke.SIGNAL_BLOCK) _the_content._al_sys_cont._signal_block.block.getSubKind()) {


                    // Each signal case repeats the bounded loop, using the same setter that armed
                    // the executor in StarteAlleIntents.
                    case send_sms:
                        while (((AusfuehrenSignalBlockSendSMS) _the_signal_intent).flash_gestartet && System.currentTimeMillis() < bis) {
                            ((AusfuehrenSignalBlockSendSMS) _the_signal_intent).setEnabledTrigger(false);
                        }
                        ((AusfuehrenSignalBlockSendSMS) _the_signal_intent).Activate(false);
                        ((AusfuehrenSignalBlockSendSMS) _the_signal_intent).EndAll();
                        break;

                    case phone_call:
                        while (((AusfuehrenSignalBlockPhoneCall) _the_signal_intent).flash_gestartet && System.currentTimeMillis() < bis) {
                            ((AusfuehrenSignalBlockPhoneCall) _the_signal_intent).setEnabledTrigger(false);
                        }
                        ((AusfuehrenSignalBlockPhoneCall) _the_signal_intent).Activate(false);
                        ((AusfuehrenSignalBlockPhoneCall) _the_signal_intent).EndAll();

                        break;

                    case link_call:
                        while (((AusfuehrenSignalBlockLinkCall) _the_signal_intent).flash_gestartet && System.currentTimeMillis() < bis) {
                            ((AusfuehrenSignalBlockLinkCall) _the_signal_intent).setEnabledTrigger(false);
                        }
                        ((AusfuehrenSignalBlockLinkCall) _the_signal_intent).Activate(false);
                        ((AusfuehrenSignalBlockLinkCall) _the_signal_intent).EndAll();
                        break;

                    case ring_tone:
                        while (((AusfuehrenSignalBlockRingTone) _the_signal_intent).flash_gestartet && System.currentTimeMillis() < bis) {
                            ((AusfuehrenSignalBlockRingTone) _the_signal_intent).setEnabledTrigger(false);
                        }
                        ((AusfuehrenSignalBlockRingTone) _the_signal_intent).Activate(false);
                        ((AusfuehrenSignalBlockRingTone) _the_signal_intent).EndAll();
                        break;

                    case vibration:
                        while (((AusfuehrenSignalBlockVibrate) _the_signal_intent).flash_gestartet && System.currentTimeMillis() < bis) {
                            ((AusfuehrenSignalBlockVibrate) _the_signal_intent).setEnabledTrigger(false);
                        }
                        ((AusfuehrenSignalBlockVibrate) _the_signal_intent).Activate(false);
                        ((AusfuehrenSignalBlockVibrate) _the_signal_intent).EndAll();
                        break;

                    case call_and_show_video_stream:
                        while (((AusfuehrenSignalBlockPlayVideoStream) _the_signal_intent).flash_gestartet && System.currentTimeMillis() < bis) {
                            ((AusfuehrenSignalBlockPlayVideoStream) _the_signal_intent).setEnabledBlinking(false);
                        }
                        ((AusfuehrenSignalBlockPlayVideoStream) _the_signal_intent).Activate(false);
                        ((AusfuehrenSignalBlockPlayVideoStream) _the_signal_intent).EndAll();
                        break;

                    case call_and_show_audio_stream:
                        while (((AusfuehrenSignalBlockPlayAudioStream) _the_signal_intent).flash_gestartet && System.currentTimeMillis() < bis) {
                            ((AusfuehrenSignalBlockPlayAudioStream) _the_signal_intent).setEnabledBlinking(false);
                        }
                        ((AusfuehrenSignalBlockPlayAudioStream) _the_signal_intent).Activate(false);
                        ((AusfuehrenSignalBlockPlayAudioStream) _the_signal_intent).EndAll();
                        break;

                    case change_color:
                        while (((AusfuehrenSignalBlockChangeColor) _the_signal_intent).flash_gestartet && System.currentTimeMillis() < bis) {
                            ((AusfuehrenSignalBlockChangeColor) _the_signal_intent).setEnabledTrigger(false);
                        }
                        ((AusfuehrenSignalBlockChangeColor) _the_signal_intent).Activate(false);
                        ((AusfuehrenSignalBlockChangeColor) _the_signal_intent).EndAll();
                        break;

                    case blink:
                        while (((AusfuehrenSignalBlockBlink) _the_signal_intent).flash_gestartet && System.currentTimeMillis() < bis) {
                            ((AusfuehrenSignalBlockBlink) _the_signal_intent).setEnabledBlinking(false);
                        }
                        ((AusfuehrenSignalBlockBlink) _the_signal_intent).Activate(false);
                        ((AusfuehrenSignalBlockBlink) _the_signal_intent).EndAll();
                        break;

                    case send_email:
                        while (((AusfuehrenSignalBlockSendEmail) _the_signal_intent).flash_gestartet && System.currentTimeMillis() < bis) {
                            ((AusfuehrenSignalBlockSendEmail) _the_signal_intent).setEnabledTrigger(false);
                        }
                        ((AusfuehrenSignalBlockSendEmail) _the_signal_intent).Activate(false);
                        ((AusfuehrenSignalBlockSendEmail) _the_signal_intent).EndAll();
                        break;

                    default:
                        break;
                }
                break;
            default:
                break;
        }


    }


    /**
     * Builds a new Timer and task on each start because a cancelled TimerTask cannot be scheduled
     * again. The counter and _end_all are cleared before scheduling, so the first tick, which runs
     * at once on the timer thread, sees neither a stale count nor a stale end flag.
     */
    public void StarteTimer() {
        _the_timer = new Timer();
        _the_timer_task = new MyTimerTask();
        _ueber_macht_zaehler = 0;
        _end_all = false;
        // Fixed rate with delay 0: the first run is immediate and later runs aim at multiples of
        // 500 ms from the start. After a stall the Timer runs the missed ticks in quick
        // succession, and each of them counts toward ZAEHLER_MAX.
        _the_timer.scheduleAtFixedRate(_the_timer_task, 0, TIMER_UPDATE_MILLISECONDS);
    }


    /**
     * Can run twice in one tick, through BeendeUeberwachung and through the _end_all branch of the
     * task; the null checks make the second call do nothing. When called from the task's own run,
     * the current run finishes and no further runs follow.
     */
    public void BeendeTimer() {
        if (_the_timer != null) {
            _the_timer.cancel();
            // purge drops cancelled tasks from the cancelled timer's queue.
            _the_timer.purge();
        }
        if (_the_timer_task != null) {
            _the_timer_task.cancel();
        }
        // Nulling both marks the timer as stopped for later BeendeTimer calls and leaves
        // StarteTimer to create fresh objects.
        _the_timer = null;
        _the_timer_task = null;
    }

    /**
     * Called first in every run of the timer task, on the timer thread.
     */
    private void TimerEins() { //wird von TimerTask alle 500 milliseconds aufgerufen

        _timer_zaehler_eins_provisorisch += 1; //der könnte eigentlich verschwinden
        int rest = _timer_zaehler_eins_provisorisch % 10;

        // Lock shared with ResetAllIntentCounters, so the increment is not lost to a concurrent
        // reset.
        synchronized (this) {
            _ueber_macht_zaehler += 1; // das werte ich aller 500 millisekunden
        }
        // Read outside the lock, relying on the volatile field. Example: at the 50th tick the
        // count reaches 50, EndAll sets the flag, and the same run then ends the timer.
        if (_ueber_macht_zaehler >= ZAEHLER_MAX) {
            EndAll();
        }

    }


    /**
     * Only raises the flag; the timer stops when MyTimerTask checks it at the end of a run, which
     * happens within one period when called from another thread.
     */
    public void EndAll() {
        _end_all = true;
    }



    /**
     * Inner class, so run can read the outer instance's counter, flag and _the_content.
     */
    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {

            // Counting first means the tick that reaches ZAEHLER_MAX also sees _end_all later in
            // this same run.
            TimerEins();
            // Only strictly after the expiration second; in the expiration second itself the tick
            // still refreshes the list item.
            if (System.currentTimeMillis() / 1000L > _the_content._expiration_unix_time) {
                BeendeUeberwachung();
            } else {
                UebertrageDatenZwischenBlocks();
                UpdateListViewEintraege();
            }
            // Set by EndAll from the tick limit or by BeendeUeberwachung on expiry, so both paths
            // end the timer here.
            if (_end_all) {
                cancel();
                BeendeTimer(); // the Timer goes too, so its thread ends
                try {
                    // Object.finalize declares Throwable, so the call needs this catch; anything
                    // thrown is printed and the run returns normally.
                    finalize();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
