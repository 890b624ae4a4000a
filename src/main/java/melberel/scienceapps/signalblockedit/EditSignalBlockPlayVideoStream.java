/*
 * Shows a video stream from a web link in a dialog when a trigger flag turns on, and stops it when
 * the flag turns off. DatenUebernehmen reads the link and a loading timeout in seconds from two
 * boxes. Activate starts a one-second timer whose task watches the flag set by setEnabledBlinking.
 * On a rising edge, startFlash posts ShowVideo to the UI thread. ShowVideo opens a dialog holding
 * a frame, shows a progress dialog, schedules the timeout timer and adds a VideoView that starts
 * playing once prepared. Preparing in time cancels the timeout; otherwise the timeout task closes
 * the progress dialog.
 */
package melberel.scienceapps.signalblockedit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EditSignalBlockPlayVideoStream {
	private EditText link;
	private EditText seconds;
	/**
	 * Loading timeout in seconds; 30 until DatenUebernehmen reads the box.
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
	private Timer t_ausloeser;
	private MyTimerTaskForTrigger mtask_ausloeser;
	/**
	 * Requested trigger state and the state the trigger task last acted on.
	 */
	private boolean _ausloeser_now = false;
	private boolean _ausloeser_before = false;
	public final static int DEFAULT_TIMEOUT = 30;
	public static final int LED_NOTIFICATION_ID = 100;
	/**
	 * Frame inside the video dialog that receives the VideoView.
	 */
	private FrameLayout videoFrame;
	private LayoutInflater inflater;
	private AlertDialog.Builder vidBuilder;
	private LayoutInflater factorys;
	private View videoContainerViews;
	private AlertDialog alDia;
	private VideoView video;
	private MediaController videoMediaController;
	private Context vcvContext;
	private Uri vidUri;
	
	/**
	 * Finds both boxes, pre-fills the timeout with 30 and registers the keyboard listeners.
	 */
	public EditSignalBlockPlayVideoStream(Context context, View _page_views){
		t = new Timer();
		x_seconds = 0;
		_mycontext = context;
		x_seconds = DEFAULT_TIMEOUT;
		link = (EditText)_page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockPlayVideoStreamTheWeblink);
		seconds = (EditText)_page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockPlayVideoStreamTimeout);
		seconds.setText(Integer.toString(x_seconds));
		setListeners();
	}
	
	private void setListeners(){
    	// In either box, the search action of the soft keyboard hides the keyboard and counts as
    	// handled; other actions return false and get the default handling.
    	link.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		@Override
    		public boolean onEditorAction(TextView v, int actionId,
    				KeyEvent event) {
    			boolean handled = false;
    			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
    				InputMethodManager imm = (InputMethodManager) ((Activity)_mycontext)
    						.getSystemService(_mycontext.INPUT_METHOD_SERVICE);
    				imm.hideSoftInputFromWindow(link.getWindowToken(), 0);
    				handled = true;
    			}
    			return handled;
    		}
    	});
    	seconds.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		@Override
    		public boolean onEditorAction(TextView v, int actionId,
    				KeyEvent event) {
    			boolean handled = false;
    			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
    				InputMethodManager imm = (InputMethodManager) ((Activity)_mycontext)
    						.getSystemService(_mycontext.INPUT_METHOD_SERVICE);
    				imm.hideSoftInputFromWindow(seconds.getWindowToken(), 0);
    				handled = true;
    			}
    			return handled;
    		}
    	});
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
		// Any current video is stopped first, so a changed link or timeout only applies from the
		// next start.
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
    	ArrayList<Object> antw = new ArrayList<Object>();
    	// Returns the link as read and the timeout text, which holds 30 if the box was empty.
    	antw.add(my_link);
    	antw.add(seconds.getText().toString());
        return antw;
    }
	
	private void setLink(String lnk){
		the_link = lnk;
	}
	
	private void setTimeout(int _time){
		x_seconds = _time;
	}
	
	private void CreateVideoContainer(){
		// Builds a non-cancelable dialog around the inflated frame layout; the frame is looked up
		// in the inflated view after the dialog is shown.
		vidBuilder = new AlertDialog.Builder(_mycontext);
        vidBuilder.setCancelable(false);
        factorys = LayoutInflater.from(_mycontext);
        videoContainerViews = factorys.inflate(R.layout.alarm_definieren_signal_block_vid_stream_videoframe_layout, null);
    	vidBuilder.setIcon(android.R.drawable.ic_menu_save);
        vidBuilder.setView(videoContainerViews);
    	vidBuilder.setIcon(android.R.drawable.ic_menu_view);
        alDia = vidBuilder.create();
        vidBuilder.setPositiveButton(android.R.string.ok,
        		new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,
    				int whichButton) {
    			dialog.dismiss();
    		}
    	});
        // show() on the builder creates and shows a dialog from its current settings, which
        // include the OK button added after create().
        vidBuilder.show();
        // ShowVideo casts this view context to Activity to get the inflater, and builds the
        // progress dialog and media controller on it.
        vcvContext = videoContainerViews.getContext();
        videoFrame = (FrameLayout)videoContainerViews.findViewById(R.id.videoFrameLayoutAlarmDefinierenSignalBlockPlayVideoStreamLayout);
	}
	
	private void ShowVideo(){
		try{
	        // With the_link still null, Uri.parse throws NullPointerException, which the outer
	        // catch ignores, so nothing is shown.
	        vidUri = Uri.parse(the_link);
	        
	        CreateVideoContainer();
	        // "layout_inflater" is the name of the layout inflater system service.
	        inflater = ((LayoutInflater)((Activity)vcvContext).getSystemService("layout_inflater"));
	    	mProgressDialog = new ProgressDialog(vcvContext);
	    	mProgressDialog.setMessage("Loading video! Please wait...");
	    	mProgressDialog.setIndeterminate(true);
	    	mProgressDialog.setCancelable(false);
	    	mProgressDialog.show();
	    	Log.i("ShowVideo","Loading video...");
	    	t.cancel();
	    	t = new Timer();
        	mtask = new MyTimerTask();
        	// Fires after x_seconds if the video has not become ready, then repeats at that
        	// interval. With 30, the timeout path runs 30 s after loading starts. A timeout of 0
        	// throws IllegalArgumentException, which the outer catch logs and closes the progress
        	// dialog, and no video view is created.
        	t.schedule(mtask, x_seconds * 1000, x_seconds * 1000);
	    	// The VideoView is inflated without a parent and added to videoFrame below, after its
	    	// controller, URI and prepared listener are set.
	    	video = ((VideoView)inflater.inflate(R.layout.alarm_definieren_signal_block_vid_stream_videoframe_element,null));
	    	videoMediaController = new MediaController(vcvContext);
	        videoMediaController.setMediaPlayer(video);
	        videoMediaController.setAnchorView(video);     
	        video.setMediaController(videoMediaController);
		    video.setVideoURI(vidUri);
		    video.requestFocus();
		    // If preparing finishes before the timeout, the timeout timer is cancelled so its task
		    // never runs, the progress dialog closes and playback starts.
		    video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

	            public void onPrepared(MediaPlayer mp) {
	           	 t.cancel();
	        		t.purge();
	        		mtask.cancel();
	        		Log.i("ShowVideo","Video loaded");
	        		mProgressDialog.dismiss();
	        		Log.i("ShowVideo","starting Video");
	        		mp.start();
	        		videoMediaController.startViewTransition(videoContainerViews);
			        video.start();
			        Log.i("ShowVideo","video started");
	            }
	        });    
		    // If adding fails with anything but NullPointerException, the progress dialog is
		    // closed here; after a NullPointerException it stays open until the timeout task
		    // closes it.
		    try{
	        	videoFrame.addView(video);
	        }catch(NullPointerException ex){
	        	
	        }catch(Exception ex){
	        	mProgressDialog.dismiss();
	        	
	        }
		}catch(NullPointerException ex){
			
		}catch(Exception ex){
			if (mProgressDialog != null) mProgressDialog.dismiss();
			Log.e("ShowVideo", ex.getMessage());
		}
	}
	
	private void startFlash(){
		// ShowVideo builds dialogs and views, so it runs on the UI thread; the trigger's Timer
		// thread has no Looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ShowVideo();
			}
		});
	}
	
	/**
	 * A playing or still loading video is stopped. The timer and task are then replaced, because a
	 * cancelled Timer or TimerTask cannot be scheduled again.
	 */
	private void stopFlash(){
	    	Log.i("ShowVideo","stoping Video");
	    	if (video != null){
	    		Log.i("ShowVideo","Video stopped");
	    		video.stopPlayback();
	    		video = null;
	    		if (mProgressDialog != null) mProgressDialog.dismiss();
	    	}
	    	t.cancel();
	    	t.purge();
	    	mtask.cancel();
	    	t = new Timer();
	    	mtask = new MyTimerTask();
	}
	
	private class MyTimerTask extends TimerTask {

	    public void run() {
	    	// The first run closes the progress dialog and cancels its own timer and task, so the
	    	// repeat set in ShowVideo never comes; ZeigeFehler is then called.
	    	mProgressDialog.dismiss();
    		t.cancel();
    		t.purge();
    		mtask.cancel();
    		ZeigeFehler();
	    }
	};
	
	private void ZeigeFehler(){
		
	}
	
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
