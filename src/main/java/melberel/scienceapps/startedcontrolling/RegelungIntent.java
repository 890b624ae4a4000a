/*
 * Runs one started control loop, made of a measuring, a regulator and an actuator block, for a
 * list entry until its expiration second. StarteRegelung checks that enough time is left, then
 * starts a java.util.Timer whose task ticks every 500 ms, and creates and arms one block intent
 * per block whose kind and subkind have a case. Each tick counts a watchdog counter and updates
 * the list entry's time, and it ends everything once the expiration second has passed.
 * ResetAllIntentCounters clears the watchdog counters; without it the timer stops after
 * ZAEHLER_MAX ticks. BeendeRegelung disarms and ends the block intents, cancels the timer and sets
 * the shared end flag, and the matching kind and subkind switches keep each intent field's cast in
 * step with the object created for it.
 */
package melberel.scienceapps.startedcontrolling;

import android.content.Context;

import melberel.scienceapps.monitoring.DefinedBloecke;
import melberel.scienceapps.regelstreckeedit.AusfuehrenActuatorBlockLinkCall;
import melberel.scienceapps.regelstreckeedit.AusfuehrenMeasuringBlockPhpLink;
import melberel.scienceapps.regelstreckeedit.AusfuehrenRegelBlockSystem;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the running state of one control loop; the timer task is an inner class, so it reads and
 * writes this object's counter and flags from the Timer's background thread.
 */
public class RegelungIntent {
    // DEFINITIONEN FÜR DAS INTENT///////////////////////////////////////////////
    public static final int  ZAEHLER_MAX                = 50;
    /**
     * Period of the fixed-rate timer in milliseconds, and so also the spacing between two watchdog
     * increments.
     */
    public static final int  TIMER_UPDATE_MILLISECONDS  = 500;

    // MEIN KONTEXT IN DEM ICH LAUFE/////////////////////////////////////////////
    private Context _mycontext;

    // DIE OBJEKTE IN DENEN SICH DAS INTENT BEFINDET//////////////////////////////
    public StartedControllingSystemContent _the_content;                                        // Wer bin ich
    private int _the_position_in_listview;                                              // Wo stehe ich
    /**
     * Receives setUnixTime on each tick before expiry; that call happens on the Timer thread.
     */
    public  StartedControllingElement      _the_listview_adapter_item;                  // Mein Listfeld bestimmter Eintrag
                                                                                                // des Controll-Blocks im ListView

    // DIE OBJEKTE IN DENEN SICH DIE INTENTs DER BLOCKS BEFINDEN//////////////////
    public Object _the_measuring_intent;                            // Objekt vom Typ AusfuehrenMeasuringBlockPhpLink
    public Object _the_regulator_intent;                            // Objekt vom Typ AusfuehrenRegelBlockSystem
    public Object _the_actuator_intent;                             // Objekt vom Typ AusfuehrenActuatorBlockLinkCall

    // VARIABLEN FÜR INTENTS/////////////////////////////////////////////////////
    private int _timer_zaehler_eins_provisorisch = 0;
    /**
     * Incremented in TimerEins on the Timer thread and cleared by ResetAllIntentCounters and
     * StarteTimer; volatile lets the limit check in TimerEins see a reset made on another thread.
     */
    public volatile long _ueber_macht_zaehler        = 0;                   // Überschüssige Zähler
    public Timer _the_timer         = null;                         // Timer um Bezüge herzustellen zwischen Sensor bis Aktuator
    /**
     * Replaced by a fresh task in StarteTimer, because a TimerTask can be scheduled only once.
     */
    public MyTimerTask _the_timer_task  = new MyTimerTask();          // Timer-Task dazugehörigen
    /**
     * Set by EndAll; read at the end of each run so that the task cancels itself and its Timer.
     */
    private boolean    _end_all = false;

    /**
     * Only stores references; nothing runs until StarteRegelung.
     */
    public RegelungIntent(Context context,
                          StartedControllingSystemContent cont_system_content,
                          StartedControllingElement listview_item,
                          int position)
    {
        _mycontext                  = context;
        _the_content                = cont_system_content;
        _the_position_in_listview   = position;
        _the_listview_adapter_item  = listview_item;
    }

    public void UebertrageDatenZwischenBlocks() {

        return;
    }

    /**
     * Called on each tick before expiry; it refreshes the list item's time stamp from the Timer
     * thread.
     */
    public void UpdateListViewEintraege() {

        _the_listview_adapter_item.setUnixTime();

    }

    // BEENDE UND STARTE REGELUNG///////////////////////////////////////////////////////////////////
    public void StarteRegelung() {
        // Seconds since the epoch, the unit of _expiration_unix_time. Starting needs more than 10
        // s left: with expiration 1000, now 989 starts (989 < 990), while now 990 ends the control
        // instead.
        long temp = System.currentTimeMillis()/1000;
        if ( temp < (_the_content._expiration_unix_time-10) ) {         // Prüfe, die Zeit an die Ausführung erlaubt ist
            // The timer runs with zero delay, so its first tick can run on the Timer thread while
            // StarteAlleIntents is still creating the block intents.
            StarteTimer();
            StarteAlleIntents();
        }
        else {
            // Any exception from BeendeRegelung is caught and dropped here, e.g. a
            // NullPointerException from reading an intent field that was never created, so a call
            // after expiry returns normally.
            try {
                BeendeRegelung();
            } catch (NullPointerException npe) {
            } catch (Exception e) {
            }
        }
        return;
    }

    /**
     * Intents are disarmed and ended first, then the timer is cancelled, then the end flag is set;
     * when this runs from the timer task, Timer.cancel lets the current run finish, and the flag
     * then makes that run cancel the task.
     */
    public void BeendeRegelung() {
        BeendeAlleIntents();
        BeendeTimer();
        EndAll();
        return;
    }

    /**
     * Feeds the watchdogs by clearing this object's tick counter and the counter of each block
     * intent that StarteAlleIntents creates. It needs StarteAlleIntents to have run first;
     * otherwise the intent field is null and the assignment throws NullPointerException.
     */
    public void ResetAllIntentCounters() {

        //RESET GENERAL///////////////////////////////////////////////////////////////////////////
        synchronized (this) {
            // Locked on this like the increment in TimerEins, so a reset cannot fall between the
            // read and the write of that ++.
            _ueber_macht_zaehler = 0;
        }

        // RESET MEASURING////////////////////////////////////////////////////////////////////////////
        switch ( (_the_content._cont_sys_cont._measuring_block.block.getKind())) {
            // A SENSOR_BLOCK subkind has no intent, so nothing is reset for it.
            case Sensor :

                switch ( ((DefinedBloecke.SENSOR_BLOCK) _the_content._cont_sys_cont._measuring_block.block.getSubKind())) {

                    default :
                        break;

                }
                break;

            case SensorSimple	 :

                switch ( ((DefinedBloecke.SENSOR_BLOCK_SIMPLE) _the_content._cont_sys_cont._measuring_block.block.getSubKind())) {

                    case php_mysql :
                        ((AusfuehrenMeasuringBlockPhpLink)_the_measuring_intent)._ueber_macht_zaehler = 0;
                        break;
                    default :
                        break;

                }
                break;
        }

        //RESET REGULATOR/////////////////////////////////////////////////////////////////
        switch ( (_the_content._cont_sys_cont._regulator_block.block.getKind())) {

            case Regulator :

                switch ( ((DefinedBloecke.REGULATOR_BLOCK) _the_content._cont_sys_cont._regulator_block.block.getSubKind())) {

                    case PID :
                        ( (AusfuehrenRegelBlockSystem)_the_regulator_intent)._ueber_macht_zaehler = 0;
                        break;
                    default :
                        break;

                }
             break ;
        }

        // RESET ACTUATOR ////////////////////////////////////////////////////////////////////////
        switch ( (_the_content._cont_sys_cont._actuator_block.block.getKind())) {

            // Both actuator kinds use AusfuehrenActuatorBlockLinkCall for php_mysql, so both
            // branches reset the same field.
            case Actuator :
                switch ( ((DefinedBloecke.ACTUATOR_BLOCK) _the_content._cont_sys_cont._actuator_block.block.getSubKind())) {

                    case php_mysql :
                        ( (AusfuehrenActuatorBlockLinkCall)_the_actuator_intent)._ueber_macht_zaehler = 0;
                        break;

                    default:
                        break;
                }
                break;

            case ActuatorSimple	:

                switch ( ((DefinedBloecke.ACTUATOR_BLOCK_SIMPLE) _the_content._cont_sys_cont._actuator_block.block.getSubKind())) {

                    case php_mysql :
                        ( (AusfuehrenActuatorBlockLinkCall)_the_actuator_intent)._ueber_macht_zaehler = 0;
                        break;

                    default:
                        break;
                }
        }
        return;
    }


    // FUNKTION ZUM STARTEN UND BEENDEN DER INTENTS//////////////////////////////////////////////////////////////////////
    public void StarteAlleIntents() {

        // PRÜFE OB MEASURING INTENT GESTARTET WERDEN MUSS //////////////////////////////////////////////////////////////
        switch ( (_the_content._cont_sys_cont._measuring_block.block.getKind())) {
            // Only SensorSimple with php_mysql creates a measuring intent; a Sensor block leaves
            // _the_measuring_intent as it was.
            case Sensor :

                switch ( ((DefinedBloecke.SENSOR_BLOCK) _the_content._cont_sys_cont._measuring_block.block.getSubKind())) {
                    default :
                        break;
                }
                break;

            case SensorSimple:

                switch ( ((DefinedBloecke.SENSOR_BLOCK_SIMPLE) _the_content._cont_sys_cont._measuring_block.block.getSubKind())) {

                    case php_mysql :
                        // Each intent is created, activated and then armed by enabling its
                        // trigger; BeendeAlleIntents undoes this in reverse order: trigger off,
                        // Activate(false), EndAll.
                        _the_measuring_intent = new AusfuehrenMeasuringBlockPhpLink(_mycontext, _the_content._cont_sys_cont);
                        ((AusfuehrenMeasuringBlockPhpLink)_the_measuring_intent).Activate(true);
                        ((AusfuehrenMeasuringBlockPhpLink)_the_measuring_intent).setEnabledTrigger(true);           // Trigger Setzen
                        break;

                    default :
                        break;
                }
            default :
                break;

        }

        // PRÜFE OB REGULATOR INTENT GESTARTET WERDEN MUSS //////////////////////////////////////////////////////////////
        switch ( (_the_content._cont_sys_cont._regulator_block.block.getKind())) {

            // Only a PID regulator gets an intent.
            case Regulator :
                switch (((DefinedBloecke.REGULATOR_BLOCK) _the_content._cont_sys_cont._regulator_block.block.getSubKind())) {

                    case PID :
                        _the_regulator_intent = new AusfuehrenRegelBlockSystem(_mycontext, _the_content._cont_sys_cont);
                        ((AusfuehrenRegelBlockSystem)_the_regulator_intent).Activate(true);
                        ((AusfuehrenRegelBlockSystem)_the_regulator_intent).setEnabledTrigger(true);
                        break;
                    default :
                        break;
                }
            default :
                break;

        }

        // PRÜFE OB ACTUATOR ZU STARTEN IST /////////////////////////////////////////////////////////////////////////////

        switch ((_the_content._cont_sys_cont._actuator_block.block.getKind())) {
            // Either actuator kind with subkind php_mysql creates the same link-call intent.
            case Actuator :

                switch (((DefinedBloecke.ACTUATOR_BLOCK) _the_content._cont_sys_cont._actuator_block.block.getSubKind())) {

                    case php_mysql :
                        _the_actuator_intent = new AusfuehrenActuatorBlockLinkCall(_mycontext, _the_content._cont_sys_cont);
                        ((AusfuehrenActuatorBlockLinkCall)_the_actuator_intent).Activate(true);
                        ((AusfuehrenActuatorBlockLinkCall)_the_actuator_intent).setEnabledTrigger(true);
                        break;

                    default:
                        break;
                }
                break;

            case ActuatorSimple	:

                switch ( ((DefinedBloecke.ACTUATOR_BLOCK_SIMPLE) _the_content._cont_sys_cont._actuator_block.block.getSubKind())) {

                    case php_mysql :
                        _the_actuator_intent = new AusfuehrenActuatorBlockLinkCall(_mycontext, _the_content._cont_sys_cont);
                        ((AusfuehrenActuatorBlockLinkCall)_the_actuator_intent).Activate(true);
                        ((AusfuehrenActuatorBlockLinkCall)_the_actuator_intent).setEnabledTrigger(true);
                        break;

                    default:
                        break;
                }
                break;

        }

        return;
    }

    /**
     * Stops each block intent under the same kind and subkind cases that created it. For each one
     * it keeps calling setEnabledTrigger(false) for as long as flash_gestartet reads true, so the
     * calling thread waits in that loop until the intent reports it is no longer started; only
     * then does it deactivate the intent and call EndAll on it.
     */
    public void BeendeAlleIntents(){

        // BEENDE MEASUREMENT/ SENSOR BLOCK INTENT/////////////////////////////////////////////////////////////////
        switch ((_the_content._cont_sys_cont._measuring_block.block.getKind())) {
            case Sensor :
                switch (((DefinedBloecke.SENSOR_BLOCK) _the_content._cont_sys_cont._measuring_block.block.getSubKind())) {
                    default :
                        break;
                }
                break;

            case SensorSimple:

                switch ( ((DefinedBloecke.SENSOR_BLOCK_SIMPLE) _the_content._cont_sys_cont._measuring_block.block.getSubKind())) {

                    case php_mysql :
                        while (((AusfuehrenMeasuringBlockPhpLink) _the_measuring_intent).flash_gestartet) { ((AusfuehrenMeasuringBlockPhpLink) _the_measuring_intent).setEnabledTrigger(false); }         // Das unterbinden von Engagieren, Befehlensetzen
                        ((AusfuehrenMeasuringBlockPhpLink) _the_measuring_intent).Activate(false);
                        ((AusfuehrenMeasuringBlockPhpLink) _the_measuring_intent).EndAll("BeendeAlleIntents in RegelungIntent, Zeile 434");
                        break;

                    default :
                        break;
                }
            default :
                break;

        }

        // BEENDE REGULATOR INTENT ////////////////////////////////////////////////////////////////////////////////////////
        switch ((_the_content._cont_sys_cont._regulator_block.block.getKind())) {
            case Regulator :
                switch (((DefinedBloecke.REGULATOR_BLOCK) _the_content._cont_sys_cont._regulator_block.block.getSubKind())) {
                    case PID :
                        while (((AusfuehrenRegelBlockSystem) _the_regulator_intent).flash_gestartet) { ((AusfuehrenRegelBlockSystem) _the_regulator_intent).setEnabledTrigger(false); }
                        ((AusfuehrenRegelBlockSystem) _the_regulator_intent).Activate(false);
                        ((AusfuehrenRegelBlockSystem) _the_regulator_intent).EndAll();
                        break;
                    default :
                        break;
                }
                break;
            default :
                break;

        }

        // BEENDE ACTUATOR INTENT ////////////////////////////////////////////////////////////////////////////
        switch ((_the_content._cont_sys_cont._actuator_block.block.getKind())) {
            // The two actuator kinds end the same intent type in the same three steps.
            case Actuator :
                switch (((DefinedBloecke.ACTUATOR_BLOCK) _the_content._cont_sys_cont._actuator_block.block.getSubKind())) {

                    case php_mysql :
                        while (((AusfuehrenActuatorBlockLinkCall) _the_actuator_intent).flash_gestartet) { ((AusfuehrenActuatorBlockLinkCall) _the_actuator_intent).setEnabledTrigger(false); }
                        ((AusfuehrenActuatorBlockLinkCall) _the_actuator_intent).Activate(false);
                        ((AusfuehrenActuatorBlockLinkCall) _the_actuator_intent).EndAll();
                        break;

                    default :
                        break;
                }
                break;

            case ActuatorSimple:

                switch (((DefinedBloecke.ACTUATOR_BLOCK_SIMPLE) _the_content._cont_sys_cont._actuator_block.block.getSubKind())) {

                    case php_mysql :
                        while (((AusfuehrenActuatorBlockLinkCall) _the_actuator_intent).flash_gestartet) { ((AusfuehrenActuatorBlockLinkCall) _the_actuator_intent).setEnabledTrigger(false); }
                        ((AusfuehrenActuatorBlockLinkCall) _the_actuator_intent).Activate(false);
                        ((AusfuehrenActuatorBlockLinkCall) _the_actuator_intent).EndAll();
                        break;

                    default :
                        break;
                }
                break;

        }

    }

    // STARTE UND BEENDE TIMER////////////////////////////////////////////////////////////////////////
    public void StarteTimer() {
        // Clears the end flag and watchdog counter left over from an earlier run, so a restart
        // after EndAll does not stop on its first tick.
        _end_all = false;
        _ueber_macht_zaehler = 0;
        // A new Timer on each start, since a cancelled Timer rejects further scheduling with
        // IllegalStateException.
        _the_timer = new Timer();
        _the_timer_task = new MyTimerTask();
        // Delay 0 runs the first tick at once; at fixed rate, ticks delayed by a slow run are run
        // back to back to catch up.
        _the_timer.scheduleAtFixedRate(_the_timer_task,0L, TIMER_UPDATE_MILLISECONDS);
        return;

    }

    /**
     * Can be called more than once: the null checks skip whatever an earlier call already
     * released.
     */
    public void BeendeTimer() {

        if (_the_timer != null) {
            // cancel stops future runs but lets a run in progress finish; purge then drops
            // cancelled tasks from the Timer's queue.
            _the_timer.cancel();
            _the_timer.purge();
        }
        if (_the_timer_task != null)
            _the_timer_task.cancel();

        _the_timer      = null;
        _the_timer_task = null;

        return;

    }

    // BEENDE REGULATION ///////////////////////////////////////////////////////////////////////
    public class MyTimerTask extends TimerTask {

        /**
         * Runs on the Timer's thread every 500 ms. Each tick first counts the watchdog, then
         * checks expiry, which ends the whole control; otherwise it does the per-tick work. At the
         * end the flag, set by expiry or the watchdog, cancels the task and its Timer.
         */
        @Override
        public void run() {

            // Inkrementiere Zähler///////////////////////////////////////////////
            TimerEins();

            // CHECK TIME UP /////////////////////////////////////////////////////////////////////////
            if ( (System.currentTimeMillis() / 1000) > _the_content._expiration_unix_time) {
                // Expiry uses >, so with expiration 1000 the tick in second 1000 still runs
                // normally and the first tick in second 1001 ends the control.
                BeendeRegelung();
            }
            else {

                // Übergabe von Daten zwischen den Blöcken///////////////////////////////////////////////////////////
                UebertrageDatenZwischenBlocks();

                // Aktualisiere den Listview-Eintrag ///////////////////////////////////////////////
                UpdateListViewEintraege();

            }

            // ENDE ALLES DIE CPU ZEIT FRISST
            if (_end_all) {
                    // Reached in the same run that set the flag; if BeendeRegelung already ran
                    // BeendeTimer, the fields are null and this second call skips them.
                    this.cancel();
                    BeendeTimer(); // the Timer goes too, so its thread ends
                // Any Throwable from finalize is printed and not rethrown, so it does not leave
                // run.
                try {
                    finalize();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

    }

    // ZÄHLER IF
    private void TimerEins() {

        _timer_zaehler_eins_provisorisch++;
        int rest = _timer_zaehler_eins_provisorisch % 10;
        synchronized (this) {
            // Counts ticks since the last reset or start; e.g. a reset after tick 30 sets the
            // count back to 0, and 50 further ticks are then needed to reach ZAEHLER_MAX.
            _ueber_macht_zaehler++;
        }

        // Watchdog: unless ResetAllIntentCounters is called, 50 ticks at 500 ms (about 25 seconds)
        // set _end_all, and the task cancels itself and its Timer at the end of that run. The
        // block intents are not stopped here; each ends on its own counter.
        if (_ueber_macht_zaehler >= ZAEHLER_MAX)
            EndAll();

        return;

    }

    // ENDE ALLES ////////////////////////////////////////////////////////////////////////////////////
    public void EndAll() {
        // Only sets the flag; it takes effect at the end of the current or next run of
        // MyTimerTask.
        _end_all = true;
    }

}
