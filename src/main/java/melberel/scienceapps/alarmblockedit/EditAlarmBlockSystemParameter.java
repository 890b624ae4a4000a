/*
 * Holds the display data for one logic-block parameter entry. The constructor derives a name from
 * the enum constant, a descriptive type label and an operator symbol, and it sets the value to 0,
 * the system flag to true and the id to 0. Besides plain getters and setters, there is an optional
 * EditText reference and a focus listener, built on first request, that toggles the soft keyboard
 * when a view gains focus.
 */
package melberel.scienceapps.alarmblockedit;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import melberel.scienceapps.monitoring.Bloecke;

public class EditAlarmBlockSystemParameter {

    //************************************************************************************************
    private String _name_string;
    private String _type_string;
    private String _formula_string;
    /**
     * EditText attached from outside through setEditText; it stays null until then.
     */
    private EditText et;
    private Double _parameter_value;
    private boolean _is_system_block;
    /**
     * Must be an Activity whenever getOnFocusChangeListener is used, since the listener setup
     * casts it.
     */
    private Context _mycontext; //Für Focus Change benötigt
    private Bloecke.LOGICOP_BLOCK _block;
    private int _id;
    private View.OnFocusChangeListener _on_focus_change;

    //************************************************************************************************
    public EditAlarmBlockSystemParameter(Context context, Bloecke.LOGICOP_BLOCK bl) {
        // The id stays 0 until setId is called. A null block throws at bl.name() below.
        _id = 0;
        _mycontext = context;
        _block = bl;
        // New entries are always marked as system blocks; setIsSystem can change that later.
        setIsSystem(true);
        // The name is the enum constant's own name, such as "GreaterEqual", not the descriptive
        // label.
        setName(bl.name());
        setType(getTypeString(bl));
        setFormula(getFormulaString(bl));
        setParameterValue(0.);
    }

    //************************************************************************************************
    public View.OnFocusChangeListener getOnFocusChangeListener() {
        // The listener is built by setOnFocusChangeListener on the first request, because that
        // method is the only place the field is assigned.
        if (_on_focus_change == null) {
            setOnFocusChangeListener();
        }
        return _on_focus_change;
    }

    //************************************************************************************************
    private void setOnFocusChangeListener() {
        // The cast throws ClassCastException when the context is not an Activity, for example an
        // application context.
        final Activity this_activity = (Activity) _mycontext;
        _on_focus_change = new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                // Only the gain of focus is handled; losing focus does nothing.
                if (hasFocus) {
                    InputMethodManager imm1 = (InputMethodManager) this_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard state, so focus that arrives while the
                    // keyboard is already shown hides it.
                    imm1.toggleSoftInput(0, 0);
                }
            }
        };
    }

    //************************************************************************************************
    public void setIsSystem(boolean is_system_block) {
        _is_system_block = is_system_block;
    }

    //************************************************************************************************
    public void setName(String name) {
        _name_string = name;
    }

    //************************************************************************************************
    public void setType(String type) {
        _type_string = type;
    }

    //************************************************************************************************
    public void setFormula(String formula) {
        _formula_string = formula;
    }

    //************************************************************************************************
    public void setParameterValue(double value) {
        // Takes a primitive, so the stored Double is never null after construction or any call
        // here.
        _parameter_value = value;
    }

    //************************************************************************************************
    public void setId(int id) {
        _id = id;
    }

    //************************************************************************************************
    public int getId() {
        return _id;
    }

    //************************************************************************************************
    public void setEditText(EditText edit_text) {
        et = edit_text;
    }

    //************************************************************************************************
    public EditText getEditText() {
        return et;
    }

    //************************************************************************************************
    public Bloecke.LOGICOP_BLOCK getBlock() {
        return _block;
    }

    //************************************************************************************************
    public boolean getIsSystem() {
        return _is_system_block;
    }

    //************************************************************************************************
    public String getName() {
        return _name_string;
    }

    //************************************************************************************************
    public String getType() {
        return _type_string;
    }

    //************************************************************************************************
    public String getFormula() {
        return _formula_string;
    }

    //************************************************************************************************
    public Double getParameterValue() {
        return _parameter_value;
    }

    //************************************************************************************************
    private String getFormulaString(Bloecke.LOGICOP_BLOCK block) {
        // A constant with no case here keeps "Unknown", and a null block makes the switch throw.
        String block_type = "Unknown";
        switch (block) {
            case AND:
                block_type = "&&";
                break;
            case OR:
                block_type = "||";
                break;
            case XOR:
                block_type = "^";
                break;
            case NOR:
                block_type = "!||";
                break;
            case NAND:
                block_type = "!&&";
                break;
            case NOT:
                // NOT has a symbol even though GetParameters in the editor builds no entry for it.
                block_type = "!";
                break;
            case greater:
                block_type = ">";
                break;
            case smaller:
                block_type = "<";
                break;
            case equal:
                block_type = "==";
                break;
            case GreaterEqual:
                block_type = ">=";
                break;
            case SmallerEqual:
                block_type = "<=";
                break;
            case NotEqual:
                block_type = "!=";
                break;
        }
        return block_type;
    }

    //************************************************************************************************
    private String getTypeString(Bloecke.LOGICOP_BLOCK block) {
        // Every matched label ends with a space, while an unmatched constant gives "Unknown"
        // without one.
        String block_type = "Unknown";
        switch (block) {
            case AND:
                // The parenthesised text states the rule over several inputs, while the editor's
                // evaluation uses one input and one constant.
                block_type = "AND (all are true) ";
                break;
            case OR:
                block_type = "OR (at least one is true) ";
                break;
            case XOR:
                block_type = "Exclusive OR ";
                break;
            case NOR:
                block_type = "Not OR (all are false) ";
                break;
            case NAND:
                block_type = "Not AND (at least one is false) ";
                break;
            case NOT:
                block_type = "NOT (is false) ";
                break;
            case greater:
                block_type = "Greater than ";
                break;
            case smaller:
                block_type = "Smaller than ";
                break;
            case equal:
                block_type = "Equal to ";
                break;
            case GreaterEqual:
                block_type = "Greater than or equal to ";
                break;
            case SmallerEqual:
                block_type = "Smaller than or equal to ";
                break;
            case NotEqual:
                block_type = "Not equal to ";
                break;
        }
        return block_type;
    }

}
