/*
 * Holds the form for a background-colour signal: red, green and blue fields, three seek bars and a
 * palette spinner, kept in step with each other. Touching a control installs listeners for that
 * kind of input and clears the spinner or bar listeners. Values that code writes into one input
 * then do not set off the others in a loop. FindAndSetColor moves the spinner to a palette entry
 * matching the components. DatenUebernehmen stores the components and takes the selected palette
 * colour into _color. Activate starts a one-second polling Timer that watches the flag from
 * setEnabledTrigger and, on each change, paints a layout in _color or back to black on the UI
 * thread.
 */
package melberel.scienceapps.signalblockedit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.ColorElement;
import melberel.scienceapps.tools.ColorElementAdapter;
import melberel.scienceapps.tools.Colors;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EditSignalBlockChangeColor {

    /**
     * ARGB colour painted on a rising trigger. It starts as default_background_color, so a trigger
     * before DatenUebernehmen paints black.
     */
    private int _color = 0;
    /**
     * Initial texts of the three component fields.
     */
    public static final int DEFAULT_RED = 255;
    public static final int DEFAULT_GREEN = 255;
    public static final int DEFAULT_BLUE = 255;
    public static final int DEFAULT_COLOR = 0xff616161;


    /**
     * Components stored by DatenUebernehmen; the painted colour comes from _color, not from these.
     */
    private int redVal, greenVal, blueVal;
    private Spinner color;
    private EditText red_edit, green_edit, blue_edit;
    private SeekBar red_bar, green_bar, blue_bar;
    private Context _mycontext;
    private ColorElement[] the_farben;
    /**
     * Opaque black, used as the starting _color and restored by stopFlash.
     */
    private int default_background_color = 0xff000000;
    private int DefaultColPosition = 0;

    /**
     * _ausloeser_now is the requested state; _ausloeser_before is the state the polling task last
     * acted on, so it reacts only to changes.
     */
    private boolean _ausloeser_now = false;
    private boolean _ausloeser_before = false;
    private Timer t_ausloeser;
    private MyTimerTaskForTrigger mtask_ausloeser;
    public static final int LED_NOTIFICATION_ID = 100;

    /**
     * No spinner listener is attached yet when setSelection runs, so the initial selection does
     * not overwrite the 255 texts with palette values.
     */
    public EditSignalBlockChangeColor(Context context, View _page_views) {
        this._mycontext = context;
        redVal = DEFAULT_RED;
        greenVal = DEFAULT_GREEN;
        _color = default_background_color;
        blueVal = DEFAULT_BLUE;

        red_edit = (EditText) _page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockChangeColorRedColor);
        green_edit = (EditText) _page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockChangeColorGreenColor);
        blue_edit = (EditText) _page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockChangeColorBlueColor);

        red_bar = (SeekBar) _page_views.findViewById(R.id.seekBarAlarmDefinierenSignalBlockChangeColorRedColor);
        green_bar = (SeekBar) _page_views.findViewById(R.id.seekBarAlarmDefinierenSignalBlockChangeColorGreenColor);
        blue_bar = (SeekBar) _page_views.findViewById(R.id.seekBarAlarmDefinierenSignalBlockChangeColorBlueColor);

        color = (Spinner) _page_views.findViewById(R.id.spinnerAlarmDefinierenSignalBlockChangeColorFarbe);

        red_edit.setText(Integer.toString(redVal));
        green_edit.setText(Integer.toString(greenVal));
        blue_edit.setText(Integer.toString(blueVal));

        LadeFarben();
        setTouchListeners();

        color.setSelection(DefaultColPosition);
    }

    private void setTouchListeners()
    {
        // Each touch listener acts only on ACTION_DOWN and returns false, so the spinner, field or
        // bar still receives the event and behaves as usual.
        color.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        color.requestFocus();

                        // Spinner touch attaches the spinner listener and clears the bar
                        // listeners. A chosen entry then fills fields and bars without the bars
                        // calling FindAndSetColor back.
                        SetSpinnerListener();
                        UnSetEditListeners();
                        UnSetBarListeners();
                    }
                }
                return false;
            }
        });

        red_edit.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {

                        // Field touch clears the spinner and bar listeners and sets focus
                        // listeners on all three fields; a field's value is applied when it loses
                        // focus.
                        UnSetSpinnerListener();
                        SetEditListeners();
                        UnSetBarListeners();


                        break;
                    }
                }
                return false;
            }
        });

        green_edit.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {

                        UnSetSpinnerListener();
                        SetEditListeners();
                        UnSetBarListeners();

                        break;
                    }
                }
                return false;
            }
        });

        blue_edit.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {

                        UnSetSpinnerListener();
                        SetEditListeners();
                        UnSetBarListeners();

                        break;
                    }
                }
                return false;
            }
        });

        red_bar.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        // Passing focus through the three fields in turn makes any field that held
                        // focus lose it. Its focus listener, if set, then applies the typed value
                        // before the bar listeners are installed.
                        red_edit.requestFocus();
                        green_edit.requestFocus();
                        blue_edit.requestFocus();

                        UnSetSpinnerListener();
                        UnSetEditListeners();
                        SetBarListeners();


                        break;
                    }
                }
                return false;
            }
        });

        green_bar.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        red_edit.requestFocus();
                        green_edit.requestFocus();
                        blue_edit.requestFocus();

                        UnSetSpinnerListener();
                        UnSetEditListeners();
                        SetBarListeners();

                        break;
                    }
                }
                return false;
            }
        });

        blue_bar.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        red_edit.requestFocus();
                        green_edit.requestFocus();
                        blue_edit.requestFocus();

                        UnSetSpinnerListener();
                        UnSetEditListeners();
                        SetBarListeners();

                        break;
                    }
                }
                return false;
            }
        });
    }

    private void UnSetSpinnerListener()
    {
        color.setOnItemSelectedListener(null);
    }

    private void UnSetEditListeners()
    {
        red_edit.setOnEditorActionListener(null);
        green_edit.setOnEditorActionListener(null);
        blue_edit.setOnEditorActionListener(null);
    }

    private void UnSetBarListeners()
    {
        red_bar.setOnSeekBarChangeListener(null);
        green_bar.setOnSeekBarChangeListener(null);
        blue_bar.setOnSeekBarChangeListener(null);

    }

    private void SetSpinnerListener()
    {
        // Example: an entry with red 255, green 128 and blue 0 writes 255, 128 and 0 into the
        // fields and bars. Color.red, green and blue read the component bytes and ignore alpha.
        color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                int my_col = the_farben[position].getColor();

                red_edit.setText(Integer.toString(Color.red(my_col)));
                green_edit.setText(Integer.toString(Color.green(my_col)));
                blue_edit.setText(Integer.toString(Color.blue(my_col)));

                // These setProgress calls reach no FindAndSetColor while the bar listeners stay
                // cleared by the spinner touch.
                red_bar.setProgress(Color.red(my_col));
                green_bar.setProgress(Color.green(my_col));
                blue_bar.setProgress(Color.blue(my_col));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void SetEditListeners()
    {
        red_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                {
                    // Runs when the field loses focus. Empty or non-numeric text leaves the bar
                    // and colour as they are. FindAndSetColor receives the typed value as is,
                    // not the bar's progress.
                    try {
                        int red_col = Integer.valueOf(red_edit.getText().toString()).intValue();

                        red_bar.setProgress(red_col);
                        FindAndSetColor(red_col, green_bar.getProgress(), blue_bar.getProgress());
                    } catch (NumberFormatException e) {
                    }
                }
            }
        });

        // Same as the red field: the typed green value and the other two bars' progress go to
        // FindAndSetColor.
        green_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                {
                    try {
                        int green_col = Integer.valueOf(green_edit.getText().toString()).intValue();

                        green_bar.setProgress(green_col);
                        FindAndSetColor(red_bar.getProgress(), green_col, blue_bar.getProgress());
                    } catch (NumberFormatException e) {
                    }
                }

            }
        });

        // Same as the red field, with the typed blue value.
        blue_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                {
                    try {
                        int blue_col = Integer.valueOf(blue_edit.getText().toString()).intValue();

                        blue_bar.setProgress(blue_col);
                        FindAndSetColor(red_bar.getProgress(), green_bar.getProgress(), blue_col);
                    } catch (NumberFormatException e) {
                    }
                }

            }
        });
    }

    private void SetBarListeners()
    {
        // onProgressChanged runs for user drags and for setProgress calls alike, since fromUser is
        // not checked. It mirrors the value into the field and looks up a matching palette entry.
        // Example: red 128 with green and blue at 0 looks for 0xFF800000.
        red_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int red_col = seekBar.getProgress();

                red_edit.setText(Integer.toString(red_col));
                FindAndSetColor(red_col, green_bar.getProgress(), blue_bar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Same pattern for green, paired with the red and blue bars' progress.
        green_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int green_col = seekBar.getProgress();

                green_edit.setText(Integer.toString(green_col));
                FindAndSetColor(red_bar.getProgress(), green_col, blue_bar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Same pattern for blue, paired with the red and green bars' progress.
        blue_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int blue_col = seekBar.getProgress();

                blue_edit.setText(Integer.toString(blue_col));
                FindAndSetColor(red_bar.getProgress(), green_bar.getProgress(), blue_col);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    /**
     * Builds an opaque ARGB int from the three components: (255, 0, 0) gives 0xFFFF0000. The
     * spinner moves only when R, G and B match, and with no match the selection stays. The palette
     * entries carry alpha FE (Colors.getAllColors), so their alpha is raised to FF to compare. The spinner listener is
     * detached while bars or fields drive this, so the new selection does not write back into
     * them.
     */
    private void FindAndSetColor(int r, int g, int b)
    {
        int vergl_col = Color.argb(255, r, g, b);
        int zaehler = 0;
        for (ColorElement one_color: the_farben)
        {
            int _its_color = one_color.getColor();
            if (vergl_col == (_its_color | 0xFF000000))
            {
                color.setSelection(zaehler);
            }
            else {
                zaehler++;
            }
        }
    }

    /**
     * The spinner listener reads the_farben at the spinner position, so the adapter and this array
     * must stay in the same order.
     */
    public void LadeFarben() {

        the_farben = new Colors(_mycontext).getAllColors();
        ColorElementAdapter sadapter = new ColorElementAdapter(_mycontext, R.layout.color_element, the_farben);

        sadapter.setDropDownViewResource(R.layout.color_element);
        color.setAdapter(sadapter);
    }

    public void setEnabledTrigger(boolean val)
    {
        _ausloeser_now = val;
    }

    public boolean getEnabledTrigger()
    {
        return _ausloeser_now;
    }

    /**
     * Restarting with start true replaces the polling task but keeps _ausloeser_before, so a
     * colour already painted is not painted again. With no polling running, start false does
     * nothing.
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


    /**
     * Called only when a task exists; nulling both tells Activate that no polling runs.
     */
    private void StopAusloeser()
    {
        mtask_ausloeser.cancel();
        t_ausloeser.cancel();
        t_ausloeser.purge();
        mtask_ausloeser = null;
        t_ausloeser = null;
    }

    /**
     * Delay 0 and period 1000 run the check at once and then each second on the Timer's own
     * thread.
     */
    private void StartAusloeser()
    {
        mtask_ausloeser = new MyTimerTaskForTrigger();
        t_ausloeser = new Timer();
        t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0, 1000);
    }

    private class MyTimerTaskForTrigger extends TimerTask
    {
        /**
         * A false-to-true change paints _color, a true-to-false change paints the default black,
         * and an unchanged flag does nothing.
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
        if (red_edit.getText().toString().equalsIgnoreCase("")
                || green_edit.getText().toString().equalsIgnoreCase("")
                || blue_edit.getText().toString().equalsIgnoreCase("")
                || color.getSelectedItemPosition() < 0) {
            return false;
        }

        return true;
    }

    /**
     * Blank fields become 0 before parsing. Other non-numeric text throws NumberFormatException.
     * _color receives the palette colour at the selected item id, the ARGB value that
     * SetBackGroundColor shows. Returns the red, green and blue texts, then the spinner
     * position as an Integer.
     */
    public ArrayList<Object> DatenUebernehmen() {

        if (red_edit.getText().toString().equalsIgnoreCase(""))
            red_edit.setText(Integer.toString(0));
        if (green_edit.getText().toString().equalsIgnoreCase(""))
            green_edit.setText(Integer.toString(0));
        if (blue_edit.getText().toString().equalsIgnoreCase(""))
            blue_edit.setText(Integer.toString(0));

        int my_red = Integer.valueOf(red_edit.getText().toString()).intValue();
        int my_green = Integer.valueOf(green_edit.getText().toString()).intValue();
        // The selected item id serves as the index into the_farben.
        int my_color = (int) color.getSelectedItemId();
        int my_blue = Integer.valueOf(blue_edit.getText().toString()).intValue();


        setRed(my_red);
        setGreen(my_green);
        setColor(the_farben[my_color].getColor());
        setBlue(my_blue);
        ArrayList<Object> antw = new ArrayList<Object>();

        antw.add(red_edit.getText().toString());
        antw.add(green_edit.getText().toString());
        antw.add(blue_edit.getText().toString());
        antw.add(Integer.valueOf(color.getSelectedItemPosition()));

        return antw;
    }

    private void setRed(int rd) {
        redVal = rd;
    }

    private void setGreen(int gr) {
        greenVal = gr;
    }

    private void setBlue(int bl) {
        blueVal = bl;
    }

    /**
     * startFlash and stopFlash only post a background change and keep no timer, so the colour
     * stays until the flag changes again.
     */
    private void startFlash() {
        SetBackGroundColor(_color);
    }

    private void stopFlash() {
        SetBackGroundColor(default_background_color);
    }

    /**
     * The argument is an ARGB colour. It is set on the UI thread, because the trigger task calls
     * this from its Timer thread. The context must be an Activity holding
     * linearLayoutSystemSurveilliance; otherwise the cast throws or findViewById returns null.
     */
    private void SetBackGroundColor(final int _the_color)
    {
        ((Activity) _mycontext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout sys_sur = (RelativeLayout) ((Activity) _mycontext)
                        .findViewById(R.id.linearLayoutSystemSurveilliance);
                sys_sur.setBackgroundColor(_the_color);
            }
        });
    }

}
