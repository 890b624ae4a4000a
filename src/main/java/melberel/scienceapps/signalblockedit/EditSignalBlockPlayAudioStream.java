/*
 * Plays an audio stream from a web link when a trigger flag turns on, and stops it when the flag
 * turns off or a timeout passes. DatenUebernehmen reads the link and the timeout in seconds from
 * two boxes. Activate starts a one-second timer whose task watches the flag set by
 * setEnabledBlinking and calls startFlash or stopFlash on each change. PlaySound prepares a
 * MediaPlayer and schedules a second timer that calls stopFlash after the timeout. The player, the
 * dialog and the timeout timer are shared between the UI thread and both timer threads.
 */
package melberel.scienceapps.signalblockedit;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EditSignalBlockPlayAudioStream {
	private EditText link;
	private EditText seconds;
	/**
	 * Playback timeout in seconds; 30 until DatenUebernehmen reads the box.
	 */
	private int x_seconds;
	private Context _mycontext;
	private String the_link;
	private ProgressDialog mProgressDialog;
	/**
	 * Timeout timer and task, recreated after each cancel because cancelled ones cannot be
	 * scheduled again.
	 */
	private Timer t;
	private MyTimerTask mtask = new MyTimerTask();
	private MediaPlayer player;
	private Timer t_ausloeser;
	private MyTimerTaskForTrigger mtask_ausloeser;
	/**
	 * Requested trigger state and the state the trigger task last acted on.
	 */
	private boolean _ausloeser_now = false;
	private boolean _ausloeser_before = false;
	public final static int DEFAULT_TIMEOUT = 30;
	public static final int LED_NOTIFICATION_ID = 100;
	
	public EditSignalBlockPlayAudioStream(Context context, View _page_views){
		t = new Timer();
		x_seconds = 0;
		_mycontext = context;
		x_seconds = DEFAULT_TIMEOUT;
		link = (EditText)_page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockPlayAudioStreamTheWeblink);
		seconds = (EditText)_page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockPlayAudioStreamTimeout);
		seconds.setText(Integer.toString(x_seconds));
	}
	
	public void setEnabledBlinking(boolean val){
		_ausloeser_now = val;
	}
	
	public boolean getEnabled(){
		return _ausloeser_now;
	}
	
	/**
	 * With a trigger task running, start replaces it with a fresh timer and task and stop tears it
	 * down; with none running, only start has an effect.
	 */
	public void Activate(boolean start){
		if (mtask_ausloeser != null){
			if (start){
		    	this.mtask_ausloeser.cancel();
		    	this.t_ausloeser.cancel();
		    	this.t_ausloeser.purge();
		    	StartAusloeser();
		    }else{
		    	StopAusloeser();
		    }
		}else{
			if (start){
				StartAusloeser();
			}
		}
	}
	
	private void StopAusloeser(){
	    this.mtask_ausloeser.cancel();
	    this.t_ausloeser.cancel();
	    this.t_ausloeser.purge();
	    mtask_ausloeser = null;
	    t_ausloeser = null;
	}
	
	private void StartAusloeser(){
	    mtask_ausloeser = new MyTimerTaskForTrigger();
	    this.t_ausloeser = new Timer();
	    this.t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0, 1000);
	}
	
	/**
	 * True only when both the link box and the timeout box hold text.
	 */
	public boolean informationComplete(){
		if (!link.getText().toString().equalsIgnoreCase(""))
			if (!seconds.getText().toString().equalsIgnoreCase(""))
				return true;
		return false;
	}
	
	public ArrayList<Object> DatenUebernehmen(){
		// Any current playback is stopped first, so a changed link or timeout only applies from
		// the next start.
		this.stopFlash();
    	if (seconds.getText().toString().equalsIgnoreCase("")){
    		seconds.setText(Integer.toString(DEFAULT_TIMEOUT));
    	}
		String my_link = link.getText().toString();
		// Integer.valueOf throws NumberFormatException for non-numeric text, and nothing here
		// catches it.
		int my_timeout = Integer.valueOf(seconds.getText().toString()).intValue();
		setTimeout(my_timeout);
		setLink(my_link);
    	// Returns the link and the timeout text as strings.
    	ArrayList<Object> antw = new ArrayList<Object>();
    	antw.add(link.getText().toString());
    	antw.add(seconds.getText().toString());
        return antw;
    }
	
	private void setLink(String lnk){
		the_link = lnk;
	}
	
	private void setTimeout(int _time){
		x_seconds = _time;
	}
	
	private void PlaySound(){
		try{
	        // Uri.parse throws NullPointerException for a null link, as before DatenUebernehmen
	        // has run, and that is caught below.
	        Uri uri = Uri.parse(the_link);
	        player = new MediaPlayer();
	        // The dialog is built on the UI thread; the trigger's Timer thread has no Looper.
	        new Handler(Looper.getMainLooper()).post(new Runnable() {
	            @Override
	            public void run() {
	    	        mProgressDialog = new ProgressDialog(_mycontext);
	    	        mProgressDialog.setMessage("Loading audio-stream! Please wait...");
	    	        mProgressDialog.setIndeterminate(true);
	    	        mProgressDialog.setCancelable(false);
	    	        mProgressDialog.show();
	            }
	        });
	        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        player.setDataSource(_mycontext, uri);
	        // prepare() blocks the trigger timer's thread until the stream is ready or fails. An
	        // IOException is logged, releases the player and closes the dialog.
	        player.prepare();
	        // With x_seconds 30, the timeout task first runs 30000 ms after prepare returns. A
	        // timeout of 0 makes scheduleAtFixedRate throw IllegalArgumentException, which the
	        // generic catch handles by aborting playback.
	        t.cancel();
	        t = new Timer();
        	mtask = new MyTimerTask();
        	t.scheduleAtFixedRate(mtask, x_seconds * 1000, x_seconds * 1000);		
	        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

	            @Override
	            public void onPrepared(MediaPlayer mp) {
	           	 try{
	            		player.start();
	            		mProgressDialog.dismiss();
	           	 }catch(NullPointerException ex){
	        	    	
	           	 }catch(IllegalStateException e){
	        		   Log.e("PlaySound", e.getMessage());
	           	 }
	            }
	        });
		}catch(NullPointerException ex){
			abortPlayback();
		}catch(IOException e)
    	{
      	  abortPlayback();
      	  Log.e("PlaySound", e.getMessage());
    	}catch(Exception e)
    	{
        	  abortPlayback();
        	  Log.e("PlaySound", e.getMessage());
    	}
	}

	/**
	 * Releases the player and closes the dialog. The dismiss is posted behind the post that
	 * builds the dialog, so it finds it.
	 */
	private void abortPlayback(){
		stopFlash();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null) mProgressDialog.dismiss();
			}
		});
	}
	
	private void startFlash(){
		PlaySound();
	}
	
	/**
	 * Playback is stopped while it is playing, and the player is always released. The timer and
	 * task are then replaced, because a cancelled Timer or TimerTask cannot be scheduled again.
	 */
	private void stopFlash(){
	    	if (player != null){
	    		if (player.isPlaying()){
	    			player.stop();
	    		}
	    		player.release();
	    		player = null;
	    	}
	    	t.cancel();
	    	t.purge();
	    	mtask.cancel();
	    	t = new Timer();
	    	mtask = new MyTimerTask();
	}
	
	private class MyTimerTask extends TimerTask {

	    public void run() {
	    	// stopFlash swaps in a new timer and task, so the cancels after it act on those fresh
	    	// objects; PlaySound replaces the timer again before its next schedule.
	    	EditSignalBlockPlayAudioStream.this.stopFlash();
	    	mProgressDialog.dismiss();
	    	t.cancel();
			t.purge();
			mtask.cancel();
	    }
	};
	
	private class MyTimerTaskForTrigger extends TimerTask {
		public void run() {
			// Acts only when the flag differs from the last state handled, so repeated equal
			// values do nothing, and a change undone within one tick is never seen.
			if (_ausloeser_now != _ausloeser_before){
				_ausloeser_before = _ausloeser_now;
				if (_ausloeser_now){
					startFlash();
				}else{
					stopFlash();
				}
			}
		}
	}

}
