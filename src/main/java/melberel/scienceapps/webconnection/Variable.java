/*
 * Holds a name, type, id and delete flag for one variable and builds UI listeners that write back
 * into that state. Each constructor creates the same five listeners, so every listener getter
 * returns a listener whichever constructor was used. The text watcher copies the field text into
 * the name on each change. The item-selected listener copies the chosen item's text into the type,
 * and the click listener marks the variable deletable. The two focus listeners only move focus and
 * show the soft keyboard, without touching the state.
 */
package melberel.scienceapps.webconnection;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

public class Variable {
	
	private String _name;
	private String _type;
	private int _id;
	/**
	 * Starts false and is set to true only by the click listener; nothing in the class sets it
	 * back.
	 */
	private boolean _can_del = false;
	private Context _mycontext;
	
	private View.OnClickListener _click_listener, _req_focus_listener;
	private View.OnFocusChangeListener _focus_change_listener;
	private TextWatcher _text_watcher;
	private AdapterView.OnItemSelectedListener _item_selected_listener;

	public Variable(Context context) {
		_mycontext = context;
		_can_del = false;
		_id = 0;
		_name = "";
		_type = "";
		
		setOnClickListener();
		setTextWatcher();
		setRequestFocus();
		setFocusChangeListener();
		setOnItemSelectedListener();
	}

	/**
	 * Leaves the name and type empty, unlike the four-argument constructor, and takes the id from
	 * the argument.
	 */
	public Variable(Context context, int id) {
		_mycontext = context;
		_can_del = false;
		_name = "";
		_type = "";
		
		setId(id);
		setOnClickListener();
		setTextWatcher();
		setRequestFocus();
		setFocusChangeListener();
		setOnItemSelectedListener();
	}
	
	/**
	 * Name and type are stored exactly as passed, so a null stays null until a listener overwrites
	 * it.
	 */
	public Variable (Context context, int id, String var_name, String var_type) {
		_mycontext = context;
		_can_del = false;

		setId(id);
		setName(var_name);
		setType(var_type);
		
		setOnClickListener();
		setTextWatcher();
		setRequestFocus();
		setFocusChangeListener();
		setOnItemSelectedListener();
	}

	public View.OnClickListener getOnClicListener() {
		return _click_listener;
	}
	
	public View.OnClickListener getRequestFocus() {
		return _req_focus_listener;
	}
	
	public View.OnFocusChangeListener getFocusChangeListener() {
		return _focus_change_listener;
	}
	
	public TextWatcher getTextWatcher() {
		return _text_watcher;
	}

	public AdapterView.OnItemSelectedListener getOnItemSelectedListener() {
		return _item_selected_listener;
	}

	private void setTextWatcher() {
		_text_watcher = new TextWatcher () {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Replaces the whole name on each change, so after typing "ab" the name is "ab"
				// and the earlier text is not kept.
				_name = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}
	
	private void setRequestFocus() {
		
		_req_focus_listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If the same view also has the focus change listener below, the focus gained here
				// makes that listener show the keyboard.
				v.requestFocus();
			}
		};
	}

	private void setFocusChangeListener() {
		_focus_change_listener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager inputMethod = 
						(InputMethodManager)_mycontext.getSystemService(Context.INPUT_METHOD_SERVICE);
					// A flag value of 0 requests the keyboard with no extra show options.
					inputMethod.showSoftInput(v, 0);
				}
			}
		};
	}

	private void setOnClickListener() {
		_click_listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				_can_del = true;				
			}
		};
	}
	
	private void setOnItemSelectedListener() {
		_item_selected_listener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reads the text of the parent's selected view rather than the adapter item at
				// position, so the selected row view must be a TextView.
				TextView tv = (TextView) parent.getSelectedView();
				String tmp_str_type = tv.getText().toString();
				setType(tmp_str_type);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
	}

	public void setName (String name) {
		_name = name;
	}

	public void setType (String type) {
		_type = type;
	}

	public void setId (int id) {
		_id = id;
	}

	public int getId () {
		return _id;
	}

	public boolean getCanDelete () {
		return _can_del;
	}

	public String getName () {
		return _name;
	}

	public String getType () {
		return _type;
	}

	/**
	 * Lists the kinds of value a variable can stand for; the class itself stores its type as a
	 * plain string, not as one of these constants.
	 */
	public enum VarTypeConstants {
		Current_time,
		True,
		False,
		Longitude,
		Latitude, 
		Height,
		IP_internal,
		IP_external,
		IP_phone_network,
		MAC,
		Device_name
	}
}
