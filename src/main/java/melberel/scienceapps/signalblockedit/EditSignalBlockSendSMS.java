/*
 * Lets the user enter a number and a message, and sends them as an SMS alarm when a trigger flag
 * turns on. A text watcher keeps the displayed segment estimate current while the user types.
 * DatenUebernehmen stores the entered values and returns them without sending. Activate runs a
 * one-second timer whose task watches the flag from setEnabledTrigger and sends the stored text
 * with the on prefix on each false-to-true change. DatenUebernehmen must therefore have been
 * called first, so that the_phone_number is set.
 */
package melberel.scienceapps.signalblockedit;

import android.content.Context;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EditSignalBlockSendSMS {

	private String the_phone_number;
	private String the_message;
	private Context _mycontext;

	private EditText _the_phone_number_box;
	private EditText _the_message_box;
	private TextView _number_of_messages_box;

	private int number_of_messages;

	// DEFAULT STRINGS
	public static final String DEFAULT_ON_MESSAGE = "Alarm on: ";
	public static final String DEFAULT_OFF_MESSAGE = "Alarm off: ";


	private Timer t_ausloeser;
	private MyTimerTaskForTrigger mtask_ausloeser;
	private volatile boolean _ausloeser_now = false;
	/**
	 * Touched only on the Timer thread and not reset on restart, so reactivating with the flag
	 * still true sends nothing.
	 */
	private boolean _ausloeser_before = false;

	public EditSignalBlockSendSMS(Context context, View _page_views) {
		_mycontext = context;
		_the_phone_number_box = (EditText) _page_views.findViewById(
				R.id.editTextAlarmDefinierenSignalBlockSendSmsPhoneNumber);
		_the_message_box = (EditText) _page_views.findViewById(
				R.id.editTextAlarmDefinierenSignalBlockSendSmsMessage);
		_number_of_messages_box = (TextView) _page_views.findViewById(
				R.id.textViewAlarmDefinierenSignalBlockSendSmsCount);

		SetListeners();
	}

	private void SetListeners() {
		// setting required listeners
		_the_message_box.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reserves room for the 11-character off prefix, as DatenUebernehmen does; for
				// example, 100 typed characters gives 111/160 + 1 = 1.
				int mnr = ((_the_message_box.getText().toString())
						.length() + DEFAULT_OFF_MESSAGE.length()) / 160 + 1;
				_number_of_messages_box.setText(String.valueOf(mnr));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
			}

			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
		
	}	
	
	public void setEnabledTrigger(boolean val) {
		_ausloeser_now = val;
	}

	public boolean getEnabledTrigger() {
		return _ausloeser_now;
	}
	
	/**
	 * A restart cancels and purges the old timer before starting a new one, so at most one timer
	 * runs per instance; a stop with no timer running does nothing.
	 */
	public void Activate(boolean start) {
		if (mtask_ausloeser != null) {
			if (start) {
				mtask_ausloeser.cancel();
				t_ausloeser.cancel();
				t_ausloeser.purge();
				StartAusloeser();
			} else {
				StopAusloeser();
			}
		} else{
			if (start) {
				StartAusloeser();
			} 
		}
	}

	private void StopAusloeser() {
		mtask_ausloeser.cancel();
		t_ausloeser.cancel();
		t_ausloeser.purge();
		mtask_ausloeser = null;
		t_ausloeser = null;
	}

	private void StartAusloeser() {
		mtask_ausloeser = new MyTimerTaskForTrigger();
		t_ausloeser = new Timer();
		// The first tick runs at once and then every 1000 ms on the Timer thread.
		t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0, 1000);
	}
	
	/**
	 * Whitespace-only text counts as filled; only an empty box makes this false.
	 */
	public boolean informationComplete() {
		return (!_the_phone_number_box.getText().toString().equalsIgnoreCase("")
					&& !_the_message_box.getText().toString().equalsIgnoreCase(""));
	}
	
	/**
	 * Stores the values the timer send will use and returns the number, the text and the Integer
	 * count, in that order; unlike the MMS version, it sends nothing.
	 */
	public ArrayList<Object> DatenUebernehmen() {
		String the_ph = _the_phone_number_box.getText().toString();
		String the_m = _the_message_box.getText().toString();
		int mnr = ((_the_message_box.getText().toString())
				.length() + DEFAULT_OFF_MESSAGE.length()) 
				/ 160 + 1;
		
		setPhoneNumber(the_ph);
		setMessageToSend(the_m);
		setMessagesNumber(mnr);

		ArrayList<Object> antw = new ArrayList<Object>();
		antw.add(the_ph);
		antw.add(the_m);
		antw.add(mnr);
		return antw;
		
	}

	private void setPhoneNumber(String pn) {
		the_phone_number = pn;
	}

	private void setMessageToSend(String msg)  {
		the_message = msg;
	}

	private void setMessagesNumber(int nr) {
		number_of_messages = nr;
	}

	/**
	 * Runs on the Timer thread. divideMessage decides the real parts from the encoded text, so
	 * their count may differ from the displayed estimate.
	 */
	private void SendeSmsNachricht(boolean alarm_on_statue) {
		SmsManager smsManager = SmsManager.getDefault();
		String mess = the_message;
		if (alarm_on_statue) {
			mess = DEFAULT_ON_MESSAGE + mess;
		} else {
			mess = DEFAULT_OFF_MESSAGE + mess;
		}
		// A multipart send without sent or delivery intents, so the result is never
		// reported back.
		ArrayList<String> parts = smsManager.divideMessage(mess);
		smsManager.sendMultipartTextMessage(the_phone_number, null, parts, null, null);
	}

	private void startFlash() {
		SendeSmsNachricht(true);
	}

	private void stopFlash() {

	}

	/**
	 * Sends only on a false-to-true change of the flag and does nothing while the value stays the
	 * same.
	 */
	private class MyTimerTaskForTrigger extends TimerTask {

		public void run() {
			if (_ausloeser_now != _ausloeser_before) {
				_ausloeser_before = _ausloeser_now;
				if (_ausloeser_now) {
					startFlash();
				} else {
					stopFlash();
				}
			} else {
			}
		}
	}
	
}
