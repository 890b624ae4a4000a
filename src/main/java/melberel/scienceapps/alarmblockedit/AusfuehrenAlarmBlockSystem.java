package melberel.scienceapps.alarmblockedit;

import android.content.Context;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.monitoring.AlarmSystemContent;
import melberel.scienceapps.monitoring.Bloecke;
import melberel.scienceapps.monitoring.DefinedBlock;
import melberel.scienceapps.monitoring.DefinedBloecke;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/** this class will handle each of any Alarm-Systems of any blocks, that have been placed on the surface  **/
public class AusfuehrenAlarmBlockSystem {
    // Parameters
    // list of all parameter values [VALUES]
    private ArrayList<Double> _parameters = new ArrayList<Double>();

    // selected LOGIC Block
    private Bloecke.LOGICOP_BLOCK _selected_block;

    // list of incoming values, coming from previous blocks [VALUES]
    private ArrayList<String> incoming_values = new ArrayList<String>();

    // outgoing value - final results of logic-operation of selected logical operator will be put here [TRUE-FALSE Operator]
    private Boolean outgoing_value = false;

    // will need a context of outlying controls
    private Context _mycontext;

    // time of the last check in seconds
    private long _last_update = 0;
    // my timer-triggers
    private MyTimerTask mtask = new MyTimerTask();
    private Timer t = null;
    private MyTimerTaskForTrigger mtask_ausloeser;
    private Timer t_ausloeser;
    private boolean _ausloeser_now = false;
    private boolean _ausloeser_before = false;
    public volatile boolean flash_gestartet = false; // volatile: UeberwachungIntent waits on it from another thread
    private boolean _end_all = false;
    public static final int DEFAULT_DURATION = 10;
    public static final int ZAEHLER_MAX = 3000;
    public volatile long _ueber_macht_zaehler = 0; /** number of timer ticks so far; everything ends at ZAEHLER_MAX **/

    // will present a block of this system
    public DefinedBlock PresentingBlock;

    // List of parameters to edit
    private ArrayList<EditAlarmBlockSystemParameter> pars;
    private EditAlarmBlockSystemParameter object;

    // timer-zaehler durch das Ereignis zu steuern
    private int _timer_zaehler_eins_provisorisch = 0;
    private int _timer_zaehler_zwei_provisorisch = 0;

    public AusfuehrenAlarmBlockSystem () {
        // Nothing
    }

    public AusfuehrenAlarmBlockSystem (Context _outlying_context, AlarmSystemContent _the_content) {
        _mycontext = _outlying_context;
        // _mycontext must be set first, because setSelectedLogicBlock builds PresentingBlock with
        // it.
        DatenUebernehmen(_the_content);
    }

    /** appends the given values to the list of incoming values **/
    public void insertNewParameterValues(ArrayList<String> params) {
        // Values are only ever appended, and nothing in this class removes them.
        for (String rein : params) {
            incoming_values.add(rein);
        }
    }

    // set incoming value [MAIN INPUT]
    public synchronized void SetIncomingValue(ArrayList<String> incoming) {
        for (String rein : incoming) {
            incoming_values.add(rein);
        }
    }

    // get incoming values
    private ArrayList<String> GetIncomingValue() {
        return incoming_values;
    }

    //MAIN OUTPUT
    private void SetOutGoingValue(boolean val) {outgoing_value=val;}

    public boolean GetOutGoingValue() { return outgoing_value; }

    private boolean getBoolean(String str) {
        boolean _true = true, _false = false;
        // This line is outside the try, so a null string throws here instead of being caught
        // below.
        String to_check = str.toLowerCase();
        try {
            // "1", "1.0" and "1e0" all parse to 1.0 and give true, and any number equal to 0 gives
            // false. Anything that does not parse, or parses to another number, falls through to
            // the text check, where only "true" in any letter case gives true.
            if (Double.valueOf(to_check).equals(1.0)) return _true;
            else if (Double.valueOf(to_check).equals(0.0)) return _false;
        } catch (NullPointerException ex) {
            // nothing
        } catch (NumberFormatException ex) {
            // nothing
        } catch (Exception ex) {
            // nothing
        }
        return (to_check.equals("true") ? _true : _false);
    }
    /** this function is the main one, that processes  **/
    private synchronized void CallCheckCondition() {
        /** define the boolean-operators **/
        try {
            ArrayList<Double> the_params = getParameters();

            Bloecke.LOGICOP_BLOCK the_bl = getSelectedLogicBlock();
            boolean antw = false;
            // Only the newest incoming value is evaluated. With an empty list the index is -1, get
            // throws, the catch below swallows it, and the previous output value is kept.
            int last_index = GetIncomingValue().size()-1;
            switch (the_bl) {
                case AND:
                    antw = getBoolean(GetIncomingValue().get(last_index).toLowerCase().toString());
                    // Double.toHexString writes the parameter as a hex literal, e.g. 1.0 as
                    // "0x1.0p0" and 0.0 as "0x0.0p0". Double.valueOf parses that back exactly, so
                    // the parameter counts as true only when it is exactly 1.0. A value like 2.0
                    // gives "0x1.0p1", which is neither 1 nor 0, so it counts as false.
                    antw &= getBoolean(Double.toHexString(the_params.get(0)));
                    break;
                case OR:
                    antw = getBoolean(GetIncomingValue().get(last_index).toLowerCase().toString());
                    antw |= getBoolean(Double.toHexString(the_params.get(0)));
                    break;
                case XOR:
                    antw = getBoolean(GetIncomingValue().get(last_index).toLowerCase().toString());
                    antw ^= getBoolean(Double.toHexString(the_params.get(0)));
                    break;
                case NOR:
                    antw = getBoolean(GetIncomingValue().get(last_index).toLowerCase().toString());
                    antw |= getBoolean(Double.toHexString(the_params.get(0)));
                    antw = !antw;
                    break;
                case NAND:
                    antw = getBoolean(GetIncomingValue().get(last_index).toLowerCase().toString());
                    antw &= getBoolean(Double.toHexString(the_params.get(0)));
                    antw = !antw;
                    break;
                case NOT:
                    // NOT ignores the constant parameter, which is why GetParameters creates no
                    // parameter editor for it.
                    antw = !getBoolean(GetIncomingValue().get(last_index).toLowerCase().toString());
                    break;
                case greater:
                    Double IncomeVal = Double.valueOf(GetIncomingValue().get(last_index).toLowerCase().toString());
                    Double ConstVal = Double.valueOf(Double.toHexString(the_params.get(0)));
                    antw = (IncomeVal>ConstVal ? true : false);
                    break;
                case smaller:
                    IncomeVal = Double.valueOf(GetIncomingValue().get(last_index).toLowerCase().toString());
                    ConstVal = Double.valueOf(Double.toHexString(the_params.get(0)));
                    antw = (IncomeVal<ConstVal ? true : false);
                    break;
                case equal:
                    IncomeVal = Double.valueOf(GetIncomingValue().get(last_index).toLowerCase().toString());
                    ConstVal = Double.valueOf(Double.toHexString(the_params.get(0)));
                    // Double.equals treats NaN as equal to NaN and 0.0 as different from -0.0,
                    // unlike the < and > comparisons used in the other cases.
                    antw = (IncomeVal.equals(ConstVal) ? true : false);
                    break;
                case GreaterEqual:
                    IncomeVal = Double.valueOf(GetIncomingValue().get(last_index).toLowerCase().toString());
                    ConstVal = Double.valueOf(Double.toHexString(the_params.get(0)));
                    antw = (IncomeVal>=ConstVal ? true : false);
                    break;
                case SmallerEqual:
                    IncomeVal = Double.valueOf(GetIncomingValue().get(last_index).toLowerCase().toString());
                    ConstVal = Double.valueOf(Double.toHexString(the_params.get(0)));
                    antw = (IncomeVal<=ConstVal ? true : false);
                    break;
                case NotEqual:
                    IncomeVal = Double.valueOf(GetIncomingValue().get(last_index).toLowerCase().toString());
                    ConstVal = Double.valueOf(Double.toHexString(the_params.get(0)));
                    antw = (!IncomeVal.equals(ConstVal) ? true : false);
                    break;
                default:
                    break;
            }
            SetOutGoingValue(antw);
        } catch (NullPointerException ex) {
            // nothing
        } catch (Exception ex) {
            // Nothing
        }
    }
    /** the timer that counts. **/
    private synchronized void TimerEins() {
        _timer_zaehler_eins_provisorisch++;
        _ueber_macht_zaehler++;
        if (_ueber_macht_zaehler>=ZAEHLER_MAX)
            EndAll();
    }
    /** the timer that counts. **/
    private synchronized void TimerZwei() {
        _timer_zaehler_zwei_provisorisch++;
        _ueber_macht_zaehler++;
        if (_ueber_macht_zaehler>=ZAEHLER_MAX)
            EndAll();
    }
    /** Beenden if Ueberanstrengung der Timers **/
    public void EndAll() {
        _ausloeser_now = false;
        _end_all = true;
    }

    // Holt die Parameter zurueck, je nachdem was die Typen sind
    private ArrayList<EditAlarmBlockSystemParameter> GetParameters (int nr) {
        pars = new ArrayList<EditAlarmBlockSystemParameter>();
        int counter = 0;
        // The counter equals the ordinal, so the result holds at most one editor: the one for the
        // constant with ordinal nr. It is empty for NOT or an out-of-range nr.
        for (Bloecke.LOGICOP_BLOCK lbl : Bloecke.LOGICOP_BLOCK.values()) {
            if (counter==nr) {
                if (lbl != Bloecke.LOGICOP_BLOCK.NOT) {
                    object = new EditAlarmBlockSystemParameter(_mycontext, lbl);
                    pars.add(object);
                }
            }
            counter++;
        }
        return pars;
    }

    /**
     * Every call replaces PresentingBlock with a new DefinedBlock.
     */
    public void setSelectedLogicBlock(Bloecke.LOGICOP_BLOCK blk) {
        _selected_block = blk;
        // set the picture
        PresentingBlock = new DefinedBlock(
                _mycontext,
                DefinedBlock.KIND.AlarmSimple,
                DefinedBloecke.ALARM_BLOCK_SIMPLE.system,
                getSelectedLogicBlock());
    }

    public Bloecke.LOGICOP_BLOCK getSelectedLogicBlock() { return _selected_block; }

    private void setParameters (ArrayList<Double> val) {  _parameters = val; }

    private ArrayList<Double> getParameters() {  return _parameters ; }
    /** methods to handle triggers **/
    public void setEnabledTrigger(boolean val) { _ausloeser_now = val; }

    public boolean getEnabled() {return _ausloeser_now; }

    public void Activate (boolean active) {
        // Erst ueberpruefen ob der Ausloeser null ///
        if (mtask_ausloeser!=null) {
            // Ueberpruefen ob positive active value
            if (active) {
                // Wenn positive active value
                // Zuerst Alles canceln
                mtask_ausloeser.cancel();
                // A cancelled Timer cannot be scheduled again, so StartAusloeser builds a new
                // Timer and task.
                t_ausloeser.cancel(); t_ausloeser.purge();
                StartAusloeser();
            }
            else
                StopAusloeser();
        }
        else
            if (active)
                // Wenn positive active value
                StartAusloeser();
    }
    private void StopAusloeser() {
        if (t_ausloeser!=null) {
            t_ausloeser.cancel();
            t_ausloeser.purge();
        }
        if (mtask_ausloeser!=null) {
            mtask_ausloeser.cancel();
        }
        // Clearing these makes the next Activate(true) take the start-only branch.
        mtask_ausloeser = null;
        t_ausloeser = null;
    }
    private void StartAusloeser() {
        mtask_ausloeser = new MyTimerTaskForTrigger();
        t_ausloeser = new Timer();
        // nach 0 ms starten
        // jede 10 ms wiederholen
        mtask_ausloeser.run();
        // One tick every 10 ms. Ticks of both timers add to _ueber_macht_zaehler, so ZAEHLER_MAX
        // 3000 is reached after about 30 s with only the trigger running, or about 15 s while the
        // flash timer also runs.
        t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0, 10);
    }
    /** the one to definieze all data that come from outside into the my alarm-system. **/
    public void DatenUebernehmen(AlarmSystemContent _the_datas) {
        ArrayList<Double> param_data = new ArrayList<Double>(); // the allerm parameter1 Bsp. constant parameter
        param_data.add(((ArrayList<Double>) _the_datas._alarm_contents.get(0)).get(0));
        setParameters(param_data);
        //logical operation type
        Bloecke.LOGICOP_BLOCK[] LogicOPs = Bloecke.LOGICOP_BLOCK.values();
        // Item 1 of the content is used as an enum ordinal, and a value outside the range throws.
        // Item 0 must be a list of Double, and only its first element is kept.
        setSelectedLogicBlock(LogicOPs[(Integer) _the_datas._alarm_contents.get(1)]);
    }

    private void setLast (long last_time) {
        _last_update = last_time;
    }

    public long getLast() {
        return _last_update;
    }

    /** methods, that help system work well **/
    private int GetLogicBlock(int choice) {
        int rueck = 0;
        Bloecke.LOGICOP_BLOCK[] logs = Bloecke.LOGICOP_BLOCK.values();
        switch (logs[choice]) {
            case AND:
                rueck = R.drawable.block_logicop_and;
                break;
            case OR:
                rueck = R.drawable.block_logicop_or;
                break;
            case XOR:
                rueck = R.drawable.block_logicop_xor;
                break;
            case NOR:
                rueck = R.drawable.block_logicop_nor;
                break;
            case NAND:
                rueck = R.drawable.block_logicop_nand;
                break;
            case NOT:
                rueck = R.drawable.block_logicop_not;
                break;
            case greater:
                rueck = R.drawable.block_logicop_greater;
                break;
            case smaller:
                rueck = R.drawable.block_logicop_smaller;
                break;
            case equal:
                rueck = R.drawable.block_logicop_equal;
                break;
            case GreaterEqual:
                rueck = R.drawable.block_logicop_greaterequal;
                break;
            case SmallerEqual:
                rueck = R.drawable.block_logicop_smallerequal;
                break;
            default:
                rueck = R.drawable.no;
                break;
        }
        return rueck;
    }

    private void startFlash () {
        // The guard prevents a second flash timer while one is running. stopFlash clears the flag
        // so it can start again.
        if (!flash_gestartet) {
            // create timertask
            flash_gestartet = true;
            t = new Timer();
            mtask = new MyTimerTask();
            // doTask ausfuehren
            mtask.run();
            // schedule ausfuehren alle 10 ms
            t.schedule(mtask, 10, 10);
        }
    }
    private void stopFlash () {
        // Timer anhalten
        if (t!=null) {
            t.cancel();
            t.purge();
        }
        if (mtask!=null)
            mtask.cancel();
        t = null;
        mtask = null;
        flash_gestartet = false;
    }
    /** class in class-relation to continuously process the data that flow by a block at a time here **/
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            TimerZwei();
            // The time is in whole seconds since the epoch.
            setLast(System.currentTimeMillis()/1000);
            // Bedingung pruefen
            CallCheckCondition();
            // _end_all is never reset in this class, so once the limit is reached, every later run
            // cancels its task.
            if (_end_all) {
                cancel(); try {
                    finalize();
                } catch (Throwable e) {
                    // Nothing kann nichts getan werden
                }
            }
        }
    }

    private class MyTimerTaskForTrigger extends TimerTask {
        @Override
        public void run() {
            TimerEins();
            // Wenn Trigger-Ereignis eingetreten ist
            if (_ausloeser_now != _ausloeser_before) {
                _ausloeser_before = _ausloeser_now;
                if (_ausloeser_now)
                    startFlash();
                else
                    stopFlash();
            }
            // EndAll also sets _ausloeser_now to false, so on the tick that reaches the limit, the
            // edge check above stops the flash timer before this task cancels itself.
            if (_end_all) {
                cancel(); try {
                    finalize();
                } catch (Throwable e) {
                    // Nothing kann nichts getan werden
                }
            }
        }
    }
}
