/*
 * Drives one alarm-block editing page. It fills a spinner with an image and a name for every
 * LOGICOP_BLOCK constant and shows the matching block graphic when one is selected. It also stores
 * the numeric constant typed into the value field: DatenUebernehmen copies that constant into the
 * parameter list, and CallCheckCondition combines the first incoming string with it under the
 * selected block's operation to set the boolean output. Activate runs a one-second trigger timer
 * that watches the flag set by setEnabledTrigger. When that flag goes from false to true, the
 * timer evaluates the condition once through startFlash; when it goes back to false, the timer
 * stops the flash timer.
 */
package melberel.scienceapps.alarmblockedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.monitoring.Bloecke;
import melberel.scienceapps.monitoring.DefinedBlock;
import melberel.scienceapps.tools.GraphicsAdapter;
import melberel.scienceapps.tools.GraphicsElement;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EditAlarmBlockSystem {

    /**
     * Constant operands for the condition, of which only index 0 is read. The list stays empty
     * until DatenUebernehmen runs, so before that every block except NOT throws inside
     * CallCheckCondition and leaves the output unchanged.
     */
    private ArrayList<Double> _parameters = new ArrayList<>();
    /**
     * Input values as strings, of which only the first element is used. It is read as a boolean by
     * the logic blocks and as a number by the comparison blocks.
     */
    private ArrayList<String> incoming_values = new ArrayList<>();
    /**
     * Result of the last evaluation that completed. It starts false and keeps its old value when
     * an evaluation throws.
     */
    private Boolean outgoing_value = false;
    private Context _mycontext;
    private ImageView _block_pic_image_view;
    private Spinner _logic_block_spinner;
    private ListView _parameter_listview;
    private TextView _formula;
    private EditText _value;
    private EditAlarmBlockSystemParameterAdapter listview_adapter;
    private Bloecke.LOGICOP_BLOCK _selected_block;
    private ArrayList<EditAlarmBlockSystemParameter> the_list;
    private ArrayList<EditAlarmBlockSystemParameter> pars;
    private EditAlarmBlockSystemParameter object;
    /**
     * Flash task and its timer. stopFlash replaces both after every cancel, because a cancelled
     * Timer accepts no new tasks and a TimerTask can be scheduled only once.
     */
    private MyTimerTask mtask = new MyTimerTask();
    private Timer t = new Timer();
    /**
     * Period in milliseconds for both the trigger poll and the flash delay.
     */
    public static final int DEFAULT_DURATION = 1000;
    private Timer t_ausloeser;
    /**
     * The trigger level set from outside, and the level seen by the last poll. The poll treats any
     * difference between the two as an edge.
     */
    private boolean _ausloeser_now = false;
    private boolean _ausloeser_before = false;
    /**
     * Rebuilt by setSelectedLogicBlock as an AlarmSimple block of the chosen kind. Spinner
     * selection does not touch it.
     */
    public DefinedBlock PresentingBlock;
    /**
     * Null while the trigger is stopped. Activate uses this null check to tell the running state
     * from the stopped state.
     */
    private MyTimerTaskForTrigger mtask_ausloeser;

    /**
     * LadeInhalte and SetListeners dereference the spinner and the list view, so the page view
     * must contain these ids.
     */
    public EditAlarmBlockSystem(Context context, View _page_views) {
        _mycontext = context;
        _block_pic_image_view = (ImageView) _page_views.findViewById(R.id.imageViewAlarmDefinierenAlarmBlockSystemBlockGrafik);
        _logic_block_spinner = (Spinner) _page_views.findViewById(R.id.spinnerAlarmDefinierenAlarmBlockSystemBlockauswahl);
        _parameter_listview = (ListView) _page_views.findViewById(R.id.listViewAlarmDefinierenAlarmBlockSystemParameterAuswahl);
        _formula = (TextView) _page_views.findViewById(R.id.textViewAlarmDefinierenAlarmBlockSystemParameterAuswahl);
        _value = (EditText) _page_views.findViewById(R.id.editTextAlarmDefinierenAlarmBlockSystemParameterAuswahl);
        LadeInhalte();
        SetListeners();
    }


    //************************************************************************************************
    private void LadeInhalte() {
        // Each block's drawable and name come from Bloecke.
        Bloecke logicblocks = new Bloecke(_mycontext);
        GraphicsElement[] block_images = new GraphicsElement[Bloecke.LOGICOP_BLOCK.values().length];
        GraphicsElement grToAdd;
        // The counter walks in enum order, so spinner position p shows the constant values()[p].
        // The selection listener and GetLogicBlock rely on this index match.
        int counter = 0;
        for (Bloecke.LOGICOP_BLOCK logBl : Bloecke.LOGICOP_BLOCK.values()) {
            grToAdd = new GraphicsElement();
            grToAdd.setId(counter);
            grToAdd.setDrawable(logicblocks.getBlock(logBl).getDrawable());
            grToAdd.setName(logicblocks.getBlock(logBl).getName());
            block_images[counter] = grToAdd;
            counter++;
        }
        GraphicsAdapter gradapter = new GraphicsAdapter(_mycontext, R.layout.graphics_spinner_row, block_images);
        _logic_block_spinner.setAdapter(gradapter);
        // The parameter list starts hidden, and nothing in this class makes it visible again.
        _parameter_listview.setVisibility(View.GONE);
    }

    //************************************************************************************************
    private void SetListeners() {
        _logic_block_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to the enum constant because the adapter was built in
                // enum order. This writes the field directly, so PresentingBlock is not rebuilt
                // the way setSelectedLogicBlock rebuilds it.
                _selected_block = Bloecke.LOGICOP_BLOCK.values()[position];
                ChangeGraphics(position);
                SetParameterRange(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }

    //************************************************************************************************
    private void SetParameterRange(int number) {

    }

    //************************************************************************************************
    private void SetParameters(int number) {
        // Each call builds a fresh adapter filled with the zero or one entry from GetParameters
        // and replaces the list view's earlier content.
        _block_pic_image_view.setImageResource(GetLogicBlock(number));
        the_list = GetParameters(number);
        listview_adapter = new EditAlarmBlockSystemParameterAdapter(_mycontext, R.layout.edit_alarm_blocksystem_parameter_listview_item, new ArrayList<EditAlarmBlockSystemParameter>());
        listview_adapter.notifyDataSetInvalidated();
        listview_adapter.addAll(the_list);
        listview_adapter.notifyDataSetChanged();
        _parameter_listview.setAdapter(listview_adapter);
    }

    /**
     * Same effect as SetIncomingValue. The list is stored by reference, so the caller's later
     * changes are seen by the next evaluation.
     */
    public void insertNewParameterValues(ArrayList<String> values) {
        incoming_values = values;
    }

    //************************************************************************************************
    public void SetIncomingValue(ArrayList<String> incoming) {
        incoming_values = incoming;
    }

    //************************************************************************************************
    private ArrayList<String> GetIncomingValue() {
        return incoming_values;
    }

    //************************************************************************************************
    private void SetOutGoingValue(boolean val) {
        outgoing_value = val;
    }

    //************************************************************************************************
    public boolean GetOutGoingValue() {
        return outgoing_value;
    }

    //************************************************************************************************
    // Numbers 1.0/0.0 (also hex notation) map to true/false, otherwise only "true" is true
    private boolean getBoolean(String text) {
        boolean result = true;
        // Lowercasing happens before the try, so a null text throws out of this method. It also
        // makes "TRUE" and "True" count as true.
        String to_check = text.toLowerCase();
        // Example: the parameter 1.0 arrives as "0x1.0p0", and Double.valueOf reads the hex form
        // back as 1.0, so the result is true. The parameter 2.0 arrives as "0x1.0p1" and parses to
        // 2.0, so it matches neither check, fails the string test and gives false.
        try {
            if (Double.valueOf(to_check).equals(1.0)) {
                return result;
            }
            if (Double.valueOf(to_check).equals(0.0)) {
                return false;
            }
        } catch (NullPointerException e) {
        } catch (NumberFormatException e) {
        } catch (Exception e) {
        }

        if (to_check.equals("true")) {
            // Logs at error level each time the text "true" is matched.
            Log.e("getBoolean", "TRUE");
            result = true;
        } else {
            result = false; //default
        }
        return result;
    }

    //************************************************************************************************
    @SuppressLint("DefaultLocale")
    private void CallCheckCondition() {
        // Any exception ends the evaluation before SetOutGoingValue, so the previous output stays.
        // Examples are an empty parameter list, a null selected block, or a non-numeric input for
        // a comparison.
        try {
            // Appending to a copy of an empty list guarantees that get(0) exists. When the
            // incoming list is empty, the input therefore reads as "true".
            if (incoming_values.isEmpty()) {
                // The field now points at the new list, so the caller's list itself stays empty.
                incoming_values = new ArrayList<>(incoming_values);
                incoming_values.add("true");
            }
            ArrayList<Double> the_params = getParameters();
            Bloecke.LOGICOP_BLOCK the_bl = getSelectedLogicBlock();
            boolean antw = false;
            // Logic blocks turn both operands into booleans through getBoolean, while comparison
            // blocks parse the input as a double.
            switch (the_bl) {
                case AND:
                    antw = getBoolean(GetIncomingValue().get(0).toLowerCase().toString());
                    // The constant goes through Double.toHexString, which getBoolean parses back.
                    // Only 1.0 acts as true and 0.0 as false; any other constant counts as false.
                    antw = (antw) & getBoolean(Double.toHexString(the_params.get(0)));
                    break;
                case OR:
                    antw = getBoolean(GetIncomingValue().get(0).toLowerCase().toString());
                    antw = (antw) | getBoolean(Double.toHexString(the_params.get(0)));
                    break;
                case XOR:
                    antw = getBoolean(GetIncomingValue().get(0).toLowerCase().toString());
                    antw = (antw) ^ getBoolean(Double.toHexString(the_params.get(0)));
                    break;
                case NOR:
                    antw = getBoolean(GetIncomingValue().get(0).toLowerCase().toString());
                    antw = !((antw) | getBoolean(Double.toHexString(the_params.get(0))));
                    break;
                case NAND:
                    antw = getBoolean(GetIncomingValue().get(0).toLowerCase().toString());
                    antw = !(antw & getBoolean(Double.toHexString(the_params.get(0))));
                    break;
                case NOT:
                    // NOT uses only the input and reads no parameter, so it still works while the
                    // parameter list is empty.
                    antw = !getBoolean(GetIncomingValue().get(0).toLowerCase().toString());
                    break;
                case greater:
                    // Converting through Double.toHexString and back yields the same double: 5.0
                    // becomes "0x1.4p2" and then 5.0 again, so input "7" gives true. An input such
                    // as "true" throws here.
                    Double IncomeVal = Double.valueOf(GetIncomingValue().get(0).toLowerCase().toString());
                    Double ConstVal = Double.valueOf(Double.toHexString(the_params.get(0)));
                    if (IncomeVal > ConstVal) {
                        antw = true;
                    } else {
                        antw = false;
                    }
                    break;
                case smaller:
                    IncomeVal = Double.valueOf(GetIncomingValue().get(0).toLowerCase().toString());
                    ConstVal = Double.valueOf(Double.toHexString(the_params.get(0)));
                    if (IncomeVal < ConstVal) {
                        antw = true;
                    } else {
                        antw = false;
                    }
                    break;
                case equal:
                    IncomeVal = Double.valueOf(GetIncomingValue().get(0).toLowerCase().toString());
                    ConstVal = Double.valueOf(Double.toHexString(the_params.get(0)));
                    // Compares primitive values, because == on two Double objects would compare
                    // references.
                    if (IncomeVal.doubleValue() == ConstVal.doubleValue()) {
                        antw = true;
                    } else {
                        antw = false;
                    }
                    break;
                case GreaterEqual:
                    IncomeVal = Double.valueOf(GetIncomingValue().get(0).toLowerCase().toString());
                    ConstVal = Double.valueOf(Double.toHexString(the_params.get(0)));
                    if (IncomeVal >= ConstVal) {
                        antw = true;
                    } else {
                        antw = false;
                    }
                    break;
                case SmallerEqual:
                    IncomeVal = Double.valueOf(GetIncomingValue().get(0).toLowerCase().toString());
                    ConstVal = Double.valueOf(Double.toHexString(the_params.get(0)));
                    if (IncomeVal <= ConstVal) {
                        antw = true;
                    } else {
                        antw = false;
                    }
                    break;
                case NotEqual:
                    IncomeVal = Double.valueOf(GetIncomingValue().get(0).toLowerCase().toString());
                    ConstVal = Double.valueOf(Double.toHexString(the_params.get(0)));
                    if (IncomeVal.doubleValue() != ConstVal.doubleValue()) {
                        antw = true;
                    } else {
                        antw = false;
                    }
                    break;
                // A block with no case here leaves antw false, and that false is still written as
                // the output.
                default:
                    break;
            }
            SetOutGoingValue(antw);
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
    }

    //************************************************************************************************
    private ArrayList<EditAlarmBlockSystemParameter> GetParameters(int nr) {
        // Returns at most one entry: the block at enum position nr, or nothing when that block is
        // NOT. pars and object are fields, so each call overwrites the previous results.
        pars = new ArrayList<>();
        int counter = 0;
        for (Bloecke.LOGICOP_BLOCK lbl : Bloecke.LOGICOP_BLOCK.values()) {
            if (counter == nr && lbl != Bloecke.LOGICOP_BLOCK.NOT) { //Wenn Der Counter dem übergebenen Wert entspricht!!!
                object = new EditAlarmBlockSystemParameter(_mycontext, lbl);
                pars.add(object);
            }
            counter++;
        }
        return pars;
    }

    //************************************************************************************************
    private boolean AlleParameterDefiniert() {
        // Only empty text counts as missing. A single space passes, and the text is not checked
        // for being a number.
        return !_value.getText().toString().equalsIgnoreCase("");
    }

    //************************************************************************************************
    public void setSelectedLogicBlock(Bloecke.LOGICOP_BLOCK blk) {
        _selected_block = blk;
        PresentingBlock = new DefinedBlock(_mycontext, DefinedBlock.KIND.AlarmSimple, getSelectedLogicBlock());
    }

    //************************************************************************************************
    public Bloecke.LOGICOP_BLOCK getSelectedLogicBlock() {
        return _selected_block;
    }

    //************************************************************************************************
    private void setParameters(ArrayList<Double> vals) {
        _parameters = vals;
    }

    //************************************************************************************************
    private ArrayList<Double> getParameters() {
        return _parameters;
    }

    //************************************************************************************************
    public void setEnabledTrigger(boolean val) {
        // Sets the level that the trigger task polls; a change is acted on at the next poll,
        // within DEFAULT_DURATION ms.
        _ausloeser_now = val;
    }

    //************************************************************************************************
    public boolean getEnabled() {
        return _ausloeser_now;
    }

    //************************************************************************************************
    public void Activate(boolean start) {
        // Four cases: running with start restarts the trigger timer, and running with stop shuts
        // it down. Stopped with start launches it, and stopped with stop does nothing. A restart
        // keeps _ausloeser_before, so a level that is already true does not fire again.
        if (mtask_ausloeser != null) {
            if (start) {
                // The old task and timer are cancelled before StartAusloeser replaces them;
                // otherwise the old timer thread would keep polling alongside the new one.
                mtask_ausloeser.cancel();
                t_ausloeser.cancel();
                t_ausloeser.purge();
                StartAusloeser();
            } else {
                StopAusloeser();
            }
        } else {
            if (start) {
                StartAusloeser();
            }
        }
    }

    //************************************************************************************************
    private void StopAusloeser() {
        // Needs a running trigger, and Activate calls this only when mtask_ausloeser is set. The
        // fields are nulled so that Activate then sees the stopped state.
        mtask_ausloeser.cancel();
        t_ausloeser.cancel();
        t_ausloeser.purge();
        mtask_ausloeser = null;
        t_ausloeser = null;
    }

    //************************************************************************************************
    private void StartAusloeser() {
        mtask_ausloeser = new MyTimerTaskForTrigger();
        t_ausloeser = new Timer();
        // The first poll runs at once and then every DEFAULT_DURATION ms, on the timer's own
        // thread.
        t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0, DEFAULT_DURATION);
    }

    //************************************************************************************************
    public ArrayList<Object> DatenUebernehmen() {
        ArrayList<Double> param_data = new ArrayList<>();
        // An empty field is written back as "0", so the parse below gets a number and the page
        // shows the value that was used.
        if (_value.getText().toString().equals("")) {
            _value.setText(Integer.toString(0));
        }
        // Text that is not a number makes Double.valueOf throw out of this method.
        param_data.add(Double.valueOf(_value.getText().toString()));
        setParameters(param_data);
        ArrayList<Object> antw = new ArrayList<>();
        // In the result, index 0 holds the parameter list itself and index 1 the spinner position
        // as an Integer.
        antw.add(_parameters);
        antw.add(_logic_block_spinner.getSelectedItemPosition());
        return antw;
    }

    //************************************************************************************************
    public boolean informationComplete() {
        return AlleParameterDefiniert();
    }


    /**
     * nr is an enum position, as in the spinner. A constant with no case here, such as NotEqual,
     * gets R.drawable.no, and an nr outside the enum range throws.
     */
    private int GetLogicBlock(int nr) {
        Bloecke.LOGICOP_BLOCK[] logs = Bloecke.LOGICOP_BLOCK.values();
        int rueck;
        switch (logs[nr]) {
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

    //************************************************************************************************
    private void GetLogicBlocks() {
        Bloecke.LOGICOP_BLOCK.values();
    }

    //************************************************************************************************
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            stopFlash();
        }
    }

    //************************************************************************************************
    private void ChangeGraphics(int number) {
        _block_pic_image_view.setImageResource(GetLogicBlock(number));
    }

    //************************************************************************************************
    private synchronized void startFlash() {
        // Synchronized with stopFlash, because both the trigger thread and the flash timer's
        // thread reach them. The condition is evaluated once, and the flash task then calls
        // stopFlash after the first DEFAULT_DURATION ms, which ends the repetition.
        CallCheckCondition();
        t.schedule(mtask, DEFAULT_DURATION, DEFAULT_DURATION);
    }

    //************************************************************************************************
    private synchronized void stopFlash() {
        // A task may cancel its own Timer from its run method. The new Timer and task are needed
        // because the old ones cannot be scheduled again.
        t.cancel();
        t.purge();
        mtask.cancel();
        t = new Timer();
        mtask = new MyTimerTask();
    }

    //************************************************************************************************
    private class MyTimerTaskForTrigger extends TimerTask {
        @Override
        public void run() {
            // Acts only on a change since the last poll, so a steady level does nothing.
            // _ausloeser_before is updated first so that the same edge is handled only once.
            if (_ausloeser_now != _ausloeser_before) {
                _ausloeser_before = _ausloeser_now;
                if (_ausloeser_now) {
                    // With an empty value field the rising edge is used up without an evaluation.
                    // It is not retried until the level falls and rises again.
                    if (informationComplete()) {
                        startFlash();
                    }
                } else {
                    stopFlash();
                }
            }
        }
    }

}
