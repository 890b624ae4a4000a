/*
 * Holds the form for a blinking LED signal: off time and on time in milliseconds, a palette colour
 * and a duration in minutes. DatenUebernehmen copies the fields into offTime, onTime, _color and
 * x_minutes. Activate starts a one-second polling Timer whose task watches the flag from
 * setEnabledBlinking. On a false-to-true change it posts an LED notification and schedules a
 * one-shot task that ends it after the duration; on a true-to-false change it cancels both.
 * startFlash and stopFlash synchronize on the instance because they are reached from both Timer
 * threads and from DatenUebernehmen.
 */
package melberel.scienceapps.signalblockedit;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.ColorElement;
import melberel.scienceapps.tools.ColorElementAdapter;
import melberel.scienceapps.tools.Colors;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EditSignalBlockBlink {

	/**
	 * ARGB colour handed to Notification.ledARGB when a flash starts.
	 */
	private int _color = 0;
	/**
	 * How many minutes one flash lasts before the one-shot task ends it.
	 */
	private int x_minutes = 0;
	private int offTime;
	private int onTime;
	/**
	 * Defaults used at construction and for empty fields; DEFAULT_COLOR -1 has all 32 bits set,
	 * which as ARGB is opaque white.
	 */
	public static final int DEFAULT_OFFTIME = 122;
	public static final int DEFAULT_ONTIME = 200;
	public static final int DEFAULT_DURATION = 1;
	public static final int DEFAULT_COLOR = -1;

	private Spinner color;
	private EditText offt;
	private EditText ont;
	private EditText min;
	private Context _mycontext;
    private ColorElement[] the_farben;

	/**
	 * One-shot task and its Timer for ending a flash. stopFlash replaces both, since a cancelled
	 * Timer accepts no more tasks and a TimerTask can be scheduled only once.
	 */
	private MyTimerTask mtask = new MyTimerTask();
	private Timer t = new Timer();
	private int DefaultColPosition = 0;

    /**
     * _ausloeser_now is the requested state; _ausloeser_before is the state the polling task last
     * acted on, so it reacts only to changes.
     */
    private boolean _ausloeser_now = false;
    private boolean _ausloeser_before = false;
    /**
     * Polling Timer and task, both null while no polling runs.
     */
    private Timer t_ausloeser;
    private MyTimerTaskForTrigger mtask_ausloeser;
	// LED notification ID, which enables to update or cancel the LED notification later on
	public static final int LED_NOTIFICATION_ID = 100;
	private Notification notif;
	private NotificationManager nm;

	/**
	 * context must be an Activity, because ColoredFlashLight casts it to reach the notification
	 * service.
	 */
	public EditSignalBlockBlink(Context context, View _page_views) {
		this._mycontext = context;
        offTime = DEFAULT_OFFTIME;
        onTime = DEFAULT_ONTIME;
        _color = DEFAULT_COLOR;
        x_minutes = DEFAULT_DURATION;

        offt = (EditText) _page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockBlinkDisabledMilliseconds);
        ont = (EditText) _page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockBlinkEnabledMilliseconds);
        color = (Spinner) _page_views.findViewById(R.id.spinnerAlarmDefinierenSignalBlockBlinkColor);
        min = (EditText) _page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockBlinkDurationMinutes);

        offt.setText(Integer.toString(offTime));
        ont.setText(Integer.toString(onTime));
        color.setSelection(DefaultColPosition);
        min.setText(Integer.toString(x_minutes));

        LadeFarben();
	}

	public void LadeFarben() {

        the_farben = new Colors(_mycontext).getAllColors();
        ColorElementAdapter sadapter = new ColorElementAdapter(_mycontext, R.layout.color_element, the_farben);

        sadapter.setDropDownViewResource(R.layout.color_element);
        color.setAdapter(sadapter);
    }

    public void setEnabledBlinking(boolean val)
    {
        _ausloeser_now = val;
    }

    public boolean getEnabled()
    {
        return _ausloeser_now;
    }

    /**
     * Restarting with start true replaces the polling task but keeps _ausloeser_before, so a flash
     * already shown is not started again. With no polling running, start false does nothing.
     */
    public void Activate(boolean start)
    {
        if (mtask_ausloeser != null) {
            if (start)
            {
                mtask_ausloeser.cancel();
                t_ausloeser.cancel();
                t_ausloeser.purge();

                StartAusloeser();
            }
            else
            {
                StopAusloeser();
            }
        }
        else
        {
            if (start)
            {
                StartAusloeser();
            }
        }
    }


    private void StopAusloeser()
    {
        mtask_ausloeser.cancel();
        t_ausloeser.cancel();
        t_ausloeser.purge();
        mtask_ausloeser = null;
        t_ausloeser = null;
    }

    private void StartAusloeser()
    {
        mtask_ausloeser = new MyTimerTaskForTrigger();
        t_ausloeser = new Timer();
        // Delay 0 and period 1000 run the check at once and then each second on the Timer's own
        // thread.
        t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0, 1000);
    }

    private class MyTimerTaskForTrigger extends TimerTask
    {
        /**
         * Example: after setEnabledBlinking(true) while the last acted state is false, startFlash
         * runs within about a second; later runs with the flag unchanged do nothing.
         */
        public void run()
        {
            if (_ausloeser_now != _ausloeser_before) {
                _ausloeser_before = _ausloeser_now;

                if (_ausloeser_now) {
                    startFlash();
                }
                else
                {
                    stopFlash();
                }
            }
        }
    }

	private void setColor(int col) {
		_color = col;
	}

	public boolean informationComplete() {
		// An empty field or spinner position -1, the AdapterView value for no selection, makes the
		// form incomplete.
		if (offt.getText().toString().equalsIgnoreCase("")
				|| ont.getText().toString().equalsIgnoreCase("")
				|| min.getText().toString().equalsIgnoreCase("")
                || color.getSelectedItemPosition() == -1) {
            return false;
        }

		return true;
	}

	public ArrayList<Object> DatenUebernehmen() {

		if (offt.getText().toString().equalsIgnoreCase(""))
			offt.setText(Integer.toString(DEFAULT_OFFTIME));
		if (ont.getText().toString().equalsIgnoreCase(""))
			ont.setText(Integer.toString(DEFAULT_ONTIME));
		if (min.getText().toString().equalsIgnoreCase(""))
			min.setText(Integer.toString(DEFAULT_DURATION));

		// Any running flash ends first; the new values take effect at the next startFlash. Text
		// that is not an int makes Integer.valueOf throw NumberFormatException.
		stopFlash();

		int my_offtime = Integer.valueOf(offt.getText().toString()).intValue();
		int my_ontime = Integer.valueOf(ont.getText().toString()).intValue();

        // The selected item id serves as the index into the_farben.
        int my_color = the_farben[(int) color.getSelectedItemId()].getColor();
		int my_minutes = Integer.valueOf(min.getText().toString()).intValue();

		setOffTime(my_offtime);
		setOnTime(my_ontime);
		setColor(my_color);
		FlashXMinutes(my_minutes);

		// Result order: off text, on text, spinner position as Integer, minutes text.
		ArrayList<Object> antw = new ArrayList<Object>();
		antw.add(offt.getText().toString());
		antw.add(ont.getText().toString());
		antw.add(Integer.valueOf(this.color.getSelectedItemPosition()));

		antw.add(min.getText().toString());
		return antw;
	}

	private void setOffTime(int off_time) {
		this.offTime = off_time;
	}

	private void setOnTime(int on_time) {
		this.onTime = on_time;
	}

	private void ColoredFlashLight() {

		// Each call builds a fresh notification; posting under the same ID replaces an earlier
		// one. FLAG_SHOW_LIGHTS makes the LED fields apply, by default 200 ms on and 122 ms off.
		nm = (NotificationManager) ((Activity) _mycontext)
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notif = new Notification();
		notif.icon = R.drawable.ic_launcher; // notify refuses a notification without a small icon

		notif.ledARGB = _color;
		notif.flags = Notification.FLAG_SHOW_LIGHTS;
		notif.ledOnMS = onTime;
		notif.ledOffMS = offTime;

		nm.notify(LED_NOTIFICATION_ID, notif);
	}

	private void FlashXMinutes(int x) {
		this.x_minutes = x;
	}

	private synchronized void startFlash() {
        ColoredFlashLight();
		// Delay is x_minutes * 60000 ms, so 2 minutes gives 120000. MyTimerTask runs once and
		// cancels its Timer. 0 or less falls back to DEFAULT_DURATION. Above 35791 the product
		// overflows, and a negative delay makes Timer.schedule throw.
		t.schedule(mtask, (x_minutes > 0 ? x_minutes : DEFAULT_DURATION) * 60000);
	}

	private synchronized void stopFlash() {
        // notif is set only between ColoredFlashLight and the next stopFlash, so a repeated call
        // does nothing.
        if (notif != null) {
            notif.ledOffMS = 0;
            notif.ledOnMS = 0;
            notif = null;

            t.cancel();
            t.purge();
            mtask.cancel();
            // Fresh Timer and task let the next startFlash schedule again.
            t = new Timer();
            mtask = new MyTimerTask();

            nm.cancel(LED_NOTIFICATION_ID);
        }
	}

	/**
	 * Fires after the set minutes and ends the flash through stopFlash. Cancelling t
	 * from inside its own task makes this run the last one.
	 */
	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			synchronized (EditSignalBlockBlink.this) {
				// A task replaced by stopFlash can still run if it had already started; it returns
				// here so it cannot end a later flash.
				if (mtask != this) {
					return;
				}
				stopFlash();
			}
		}

	}
}
