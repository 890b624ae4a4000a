/*
 * Manages the ring-tone part of a signal-block editor page: it fills a spinner with the device's
 * alarm tones, lets the user preview one with a play/pause button, and reads back a duration in
 * seconds. Activate(true) starts a one-second polling Timer whose task watches the volatile flag
 * set through setEnabledTrigger. A change to true plays the chosen tone and schedules MyTimerTask
 * to stop it after duration seconds. A change to false stops it at once. DatenUebernehmen must run
 * before a trigger so that duration holds the user's value, and it also stops any preview.
 */
package melberel.scienceapps.signalblockedit;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.ColorManagement;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This Class can be used to define the Alarm Ring Tone.
 */
public class EditSignalBlockRingTone {
    /**
     * mtask and t together time the automatic stop; stopFlash replaces both with fresh instances
     * because a cancelled Timer or TimerTask cannot be scheduled again.
     */
    private MyTimerTask mtask = new MyTimerTask();
    private Timer t = new Timer();
    /**
     * Written by setEnabledTrigger on the caller's thread and read by the polling Timer thread,
     * hence volatile; _ausloeser_before is touched only by the polling task and records the last
     * state it acted on.
     */
    private volatile boolean _ausloeser_now = false;
    private boolean _ausloeser_before = false;
    private  MyTimerTaskForTrigger mtask_ausloeser;
    private  Timer t_ausloeser;
    private Context _mycontext;
    private Ringtone rt;

    /**
     * Seconds used when the duration box is empty, both at construction and in DatenUebernehmen.
     */
    public static final int DEFAULT_DURATION = 30;
    private int duration;
    private Uri file_name;

    // UI Elements
    private Spinner _the_music_box;
    /**
     * Parallel to the spinner's entries: spinner position pos maps to file_names[pos].
     */
    private Uri[] file_names;
    private EditText _the_duration_box;
    private ImageButton _the_playmusic_btn;


    public static final int LED_NOTIFICATION_ID = 100;

    /**
     * This Call just receive the Activity Context.
      * @param context this is the Context where the ActivityCall comes from.
     */
    public EditSignalBlockRingTone(Context context, View _page_views){
        _mycontext = context;

        /* Get Default Ring Tones */
        Uri DEFAULT_RING_TONE = getDefaultRingTone();

        /* Get User Interface */
        _the_duration_box =  (EditText)_page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockRingtoneDurationSeconds);
        _the_music_box  = (Spinner)_page_views.findViewById(R.id.spinnerAlarmDefinierenSignalBlockRingtoneMusicFile);
        _the_playmusic_btn = (ImageButton)_page_views.findViewById(R.id.imageButtonAlarmDefinierenSignalBlockRingtonePlayMusic);
        _the_playmusic_btn.setImageResource(android.R.drawable.ic_media_play);

        /* Set Default Values */
        setDuration(DEFAULT_DURATION);
        // file_name is still null here, so setMusicFile stores the default notification Uri
        // whatever the argument is.
        setMusicFile(DEFAULT_RING_TONE);

        _the_duration_box.setText(Integer.toString(duration));
        // SetSpinner must run before SetListeners, since the selection listener indexes
        // file_names, which SetSpinner fills.
        SetSpinner();
        SetListeners();

    }

    private Uri getDefaultRingTone(){
        // The default comes from the notification type, while the spinner lists alarm-type tones.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return notification;
    }

    /**
     * Returns one Uri per alarm tone, indexed by cursor position, or null when the cursor is
     * empty; SetSpinner turns null into an empty array.
     */
    private Uri[] getAllRingTones(){
        RingtoneManager ringtoneMgr = new RingtoneManager(_mycontext);

        ringtoneMgr.setType(RingtoneManager.TYPE_ALARM);

        Cursor alarmsCursor = ringtoneMgr.getCursor();
        int alarmsCount = alarmsCursor.getCount();
        // If we have no alarms or just couldn't get the cursor, then
        // return null.
        if (alarmsCount == 0 && !alarmsCursor.moveToFirst()) {
            return null;
        }

        Uri[] alarms = new Uri[alarmsCount];
        // With three tones, moveToNext visits positions 0, 1 and 2, filling alarms[0] to
        // alarms[2], then returns false and ends the loop.
        while(!alarmsCursor.isAfterLast() && alarmsCursor.moveToNext()) {
           int currentPosition = alarmsCursor.getPosition();
           alarms[currentPosition] = ringtoneMgr.getRingtoneUri(currentPosition);
       }
        alarmsCursor.close();
        return alarms;
    }

    /**
     * Builds display labels from the last path segment of each Uri, in the same order as
     * file_names, so spinner positions line up with the array.
     */
    private String[] getFileNameStrings(){
     List<String> fns = new ArrayList<String>();
     for(Uri fn: file_names){
       fns.add(fn.getLastPathSegment());
     }
     String[] rueck = new String[fns.size()];

        int cnt = 0;
        for(String f: fns){
           rueck[cnt++] = f;
        }
        return rueck;
    }

    private void SetSpinner() {

        file_names = getAllRingTones();
        if(file_names == null) file_names = new Uri[0];
        String[] file_namess = getFileNameStrings();

        /* Populate Spinner for choosing the music file to play */
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(_mycontext, android.R.layout.simple_dropdown_item_1line, file_namess);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        _the_music_box.setAdapter(adapter);



    }

    private void SetListeners(){
        _the_music_box.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Each selection updates file_name at once, so previews follow the spinner even
                // before DatenUebernehmen runs.
                file_name = file_names[pos];
                Log.i("Spinner", "Item "+ file_name + " selected");
            }

            public void onNothingSelected(AdapterView<?> parent) {
                file_name = getDefaultRingTone();
            }

        });

        _the_playmusic_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // rt is null until the first play; afterwards the button toggles on isPlaying, so
                // a tone that finished by itself starts again on the next press.
                if(rt == null) {
                    /* Start with playing */
                    PlayRingTone();
                    ((ImageButton)v).setImageResource(android.R.drawable.ic_media_pause);
                    ((ImageButton)v).setColorFilter(ColorManagement.EuropeanColor("attention"));
                }else{
                    if(rt.isPlaying()){
                        /* Stop Playing */
                        StopRingTone();
                        ((ImageButton)v).setImageResource(android.R.drawable.ic_media_play);
                        ((ImageButton)v).setColorFilter(ColorManagement.EuropeanColor("Normal"));
                    }else{
                        /*   Start Playing */
                        PlayRingTone();
                        ((ImageButton)v).setImageResource(android.R.drawable.ic_media_pause);
                        ((ImageButton)v).setColorFilter(ColorManagement.EuropeanColor("attention"));
                    }
                }


            }
        });


    }
    public void setEnabledTrigger(boolean val){
        _ausloeser_now = val;
    }

    public boolean getEnabledTrigger(){
       return _ausloeser_now;
    }

    /**
     * start true always creates a new polling Timer, cancelling a running one first; start false
     * stops it only if one exists. _ausloeser_before is not reset, so a trigger state already
     * acted on is not repeated after a restart.
     */
    public void Activate(boolean start){

        if(mtask_ausloeser!=null) {
            if(start){
                mtask_ausloeser.cancel();
                t_ausloeser.cancel();
                t_ausloeser.purge();
                StartAusloeser();
            }else{
                StopAusloeser();
            }
        }else{
            if(start){
                StartAusloeser();
            }
        }


    }

    private void StopAusloeser(){
        mtask_ausloeser.cancel();
        t_ausloeser.cancel();
        t_ausloeser.purge();
        mtask_ausloeser = null;
        t_ausloeser = null;
    }

    private void StartAusloeser(){
        mtask_ausloeser = new MyTimerTaskForTrigger();

        // First run after y = 0ms, then every x ms
        int x = 1000;
        int y = 0;

        // A fresh Timer is needed each time because StopAusloeser cancels the old one.
        t_ausloeser = new Timer();
        t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, y, x);

    }

    public boolean informationComplete(){
        // getSelectedItemPosition returns -1 (AdapterView.INVALID_POSITION) when nothing is
        // selected, for example when there are no alarm tones, so the data then counts as
        // incomplete.
        return !(_the_duration_box.getText().toString().equalsIgnoreCase("") || (_the_music_box.getSelectedItemPosition()<0)) ;
    }


    public ArrayList<Object> DatenUebernehmen(){
        /* Wenn kein duration, dann 30 daraus machen! */
        if(_the_duration_box.getText().toString().equalsIgnoreCase("")) {
            _the_duration_box.setText(Integer.toString(DEFAULT_DURATION));
        }
        // Integer.valueOf throws NumberFormatException for text that is not a whole number, so the
        // box must hold digits; an empty box was already replaced by 30 above.
        int the_times  =  Integer.valueOf(_the_duration_box.getText().toString());
        Uri the_file = file_name;

        /* Uebernimm alle Datenwerte */
        setDuration(the_times);
        setMusicFile(the_file);

        Log.i("RingTone", "Duration: "+ Integer.toString(the_times));
        Log.i("RingTone", "Selected File: "+ file_name.toString());

        // Stops a running preview so that confirming the data leaves no tone playing.
        StopRingTone();

        // Returns the duration text first, then the spinner position.
        ArrayList<Object> antw = new ArrayList<>();
        antw.add(_the_duration_box.getText().toString());
        antw.add(_the_music_box.getSelectedItemPosition());

        return antw;
    }

    private void setDuration(int ts){
        duration = ts;
    }

    private void setMusicFile(Uri name){
        if(file_name != null) {
            file_name = name;
        }else{
            file_name = getDefaultRingTone();
        }
    }



    private void PlayRingTone(){

        // Each play creates a new Ringtone from the application context and the current file_name,
        // and stores it in rt.
        rt = RingtoneManager.getRingtone(_mycontext.getApplicationContext(), file_name);
        rt.play();
    }
    private void StopRingTone(){
        if(rt!=null)rt.stop();

    }




    /**
     * synchronized with stopFlash because the polling thread and t's own thread both call into
     * these methods.
     */
    private synchronized void startFlash(){
        PlayRingTone();
        // The stop task fires after duration seconds, for example 30 gives 30000 ms. Timer rejects
        // a negative delay, so duration must not be negative.
        t.schedule(mtask, duration * 1000);
    }
    private synchronized void stopFlash(){
        t.cancel();
        t.purge();
        mtask.cancel();
        // The cancelled Timer and task are unusable, so new ones are made ready for the next
        // startFlash.
        t = new Timer();
        mtask = new MyTimerTask();
        StopRingTone();

    }



    /**
     * Runs on t's thread after duration seconds and ends the tone through stopFlash.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            stopFlash();
        }
    }

    private class MyTimerTaskForTrigger extends TimerTask {
        @Override
        public void run() {
         // Acts only on edges: if the flag stays true for many ticks, startFlash runs once, on the
         // first tick that sees it, and stopFlash runs once when it turns false.
         if(_ausloeser_now!=_ausloeser_before) {
             _ausloeser_before = _ausloeser_now;
             if(_ausloeser_now){
               startFlash();
             }else{
                 stopFlash();
             }
         }
        }
    }



}
