/*
 * Lets a user pick a launchable app and a run time in seconds, then launches the AppTask activity
 * for that app and schedules a stop timer. DatenUebernehmen reads the duration box, stores the
 * spinner's choice and starts the app at once. Activate runs a one-second poller that starts the
 * app when the trigger flag turns true and stops it when the flag turns false. Both paths meet in
 * the synchronized startFlash and stopFlash, which share the stop Timer and appIntent, and results
 * of the launched activity come back through onActivityResult with REQUEST_CODE.
 */
package melberel.scienceapps.signalblockedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.AppTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EditSignalBlockStartAnotherApp {
	/**
	 * Also the run time in seconds: the stop timer in startApplication fires after (duration+2)
	 * seconds, so 10 gives 12 s.
	 */
	public static final int DEFAULT_DURATION = 10;
	
	public static final int LED_NOTIFICATION_ID = 100;
	public static final int REQUEST_CODE = 2;//used for activity for result and intent; the hosts take 1 for the PHP sensor page
	
	//static strings for bundle and intent
	public static final String DURATION_STRING = "Duration";
	public static final String APP_STRING = "App_Name";

	private ResolveInfo app_name;

	private int duration;
	/**
	 * Stop timer and its task; once cancelled, a Timer or TimerTask cannot be scheduled again, so
	 * each cancel is followed by fresh instances.
	 */
	private MyTimerTask mtask = new MyTimerTask();
	private Timer t = new Timer();

	/**
	 * Intent of the last AppTask launch; reset to null by stopFlash and by a non-OK activity
	 * result.
	 */
	private Intent appIntent;
	//autorun
	private MyTimerTaskForTrigger mtask_ausloeser;
	private Timer t_ausloeser;
	/**
	 * The poller compares these two flags each second and acts only when they differ, so a flag
	 * set and cleared within one second goes unseen.
	 */
	private boolean _ausloeser_now = false;
	private boolean _ausloeser_before = false;

	//for context
	private Context _mycontext;

	private EditText _the_duration_box;
	private Spinner _the_apps_box;
	/**
	 * Launcher entries sorted by label; the spinner position is used directly as an index into
	 * this list.
	 */
	private List<ResolveInfo> app_names;

	/**
	 * Finds the two input views in the given page and writes the default duration into its box. It
	 * fills the spinner before attaching its listener, so app_names is set when a selection is
	 * reported. The context must be an Activity, since each PackageManager and launch call casts
	 * it.
	 */
	public EditSignalBlockStartAnotherApp(Context context,View _page_views) {
		_mycontext=context;
		_the_duration_box=(EditText) _page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockStartAppDurationMinutes);
		_the_apps_box = (Spinner) _page_views.findViewById(R.id.spinnerAlarmDefinierenSignalBlockStartAppTheApps);
		
		setDuration(DEFAULT_DURATION);
		_the_duration_box.setText(Integer.toString(duration));
		SetListView();
		SetListeners();
	}
	/**
	 * Asks the PackageManager for every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER.
	 * Each is wrapped in MyObject so it can be compared by label, then the list is sorted and
	 * unwrapped into a new list.
	 */
	private List<ResolveInfo> getAllApps(){
		PackageManager pm = ((Activity) _mycontext).getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);//because we need a launchable app
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);//because we need a launchable app
		List<ResolveInfo> pkgAppsList = pm.queryIntentActivities( mainIntent, 0);
		
		List<MyObject> theApps=new ArrayList<MyObject>();
		for(ResolveInfo ri:pkgAppsList)
		{
			MyObject addThis=new MyObject();
			addThis.setResolveInfo(ri);
			theApps.add(addThis);
		}
		
		//sort
		Collections.sort(theApps, new Comparator<MyObject>() {
	        @Override
	        public int compare(MyObject  o1,MyObject  o2) {
	            // String.compareTo is case-sensitive and compares char values, so a label "Zoo"
	            // sorts before "apple".
	            return   o1.getName().compareTo(o2.getName());
	        }});
		List<ResolveInfo> sortedAppsList=new ArrayList<ResolveInfo>();
		for(MyObject mo:theApps)
		{
			ResolveInfo at=mo.getResolveInfo();
			sortedAppsList.add(at);
		}
		
		return sortedAppsList;	
	}
	/**
	 * Builds the spinner labels in app_names order, adding a label only when its package has a
	 * launch intent, then copies them into an array for the ArrayAdapter.
	 */
	private String[] getAppNameStrings(){
		PackageManager pm = ((Activity) _mycontext).getPackageManager();
		List<String> fns = new ArrayList<String>();
		int cont = 0;
		for (ResolveInfo fn : app_names) {
			String pkg = fn.activityInfo.applicationInfo.packageName;                   
			if (pm.getLaunchIntentForPackage(pkg) != null) {
				String label = fn.activityInfo.applicationInfo.loadLabel(pm).toString();
				fns.add(cont++, label);
			}
		}	
		String[] rueck=new String[fns.size()];
		int cnt=0;
		for(String f:fns){
		   rueck[cnt++]=f;
		}	
		return rueck;
	}	
	private void SetListView(){
		//get apps
		app_names = getAllApps();
		//get apps names
		String[] file_namess = getAppNameStrings();
		ArrayAdapter<String> adapter = 
				new ArrayAdapter<String>(_mycontext, android.R.layout.simple_dropdown_item_1line, file_namess);
		
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		_the_apps_box.setAdapter(adapter);
	}
	private void SetListeners(){
		_the_apps_box.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
				// Stores the chosen entry; DatenUebernehmen and StartApp read it from here.
				app_name=app_names.get(position);
				Log.i("AnotherAppSpinner", "Item " + app_name.toString() +" selected");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				app_name=null;
				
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
 * Starts or restarts the one-second trigger poller when start is true. When start is false it
 * stops a running poller and otherwise does nothing. A restart cancels the old task and timer
 * first so only one poller runs.
 */
public void Activate(boolean start) {
	if (mtask_ausloeser != null) {
		// Aktivierung
		if (start) {
			mtask_ausloeser.cancel();
			t_ausloeser.cancel();
			t_ausloeser.purge();
			StartAusloeser();
	
		} else {// Deaktivierung
			StopAusloeser();
		}
	} else {
		if (start) {
			StartAusloeser();
		}
	}
}
/**
 * Only reached with a running poller, since Activate calls it just when mtask_ausloeser is not
 * null; nulling both fields marks the poller as stopped.
 */
private void StopAusloeser() {
	mtask_ausloeser.cancel();
	t_ausloeser.cancel();
	t_ausloeser.purge();
	mtask_ausloeser=null;
	t_ausloeser=null;	
}
private void StartAusloeser() {
	mtask_ausloeser = new MyTimerTaskForTrigger();
	t_ausloeser = new Timer();
	// The first check runs at once on the Timer's own thread, then every 1000 ms.
	t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0, 1000);
}
/**
 * Reads the duration box as seconds, stores it with the selected app, launches the app at once and
 * returns [duration as Integer, ResolveInfo]. Integer.valueOf throws NumberFormatException on an
 * empty or non-numeric box.
 */
public ArrayList<Object> DatenUebernehmen(){
	//used for all changes
	int the_times = Integer.valueOf(_the_duration_box.getText().toString());
	ResolveInfo the_file=app_name;
	
	setDuration(the_times);
	setAppFile(the_file);
	Log.i("AnotherAppDatenUebernehmen", "Selected File: " + app_name.toString());
	startFlash();
	
	ArrayList<Object> antw=new ArrayList<Object>();
	antw.add(the_times);
	antw.add(the_file);
	
	return antw;
}
	private void setDuration(int ts){
		duration = ts;
	}

	private void setAppFile(ResolveInfo name){
		app_name = name;
	}	
	
	
	/**
	 * Passes the app's label, not its package name, to startApplication, which sends it to AppTask
	 * under APP_STRING.
	 */
	private void StartApp(){
		PackageManager pm = ((Activity) _mycontext).getPackageManager();
		
		String label =app_name.activityInfo.applicationInfo.loadLabel(pm).toString();
		startApplication(label);
		
	}
	/**
	 * Although scheduled at a fixed rate, this runs once, because stopFlash cancels the timer it
	 * runs on and swaps in a new one.
	 */
	private class MyTimerTask extends TimerTask {
		public void run() {
			stopFlash();
		}
	}

	private class MyTimerTaskForTrigger extends TimerTask {
		public void run() {
			// Acts only on a change of the trigger flag: false to true launches the app, and true
			// to false stops it.
			if (_ausloeser_now != _ausloeser_before) {
				_ausloeser_before = _ausloeser_now;
				if (_ausloeser_now) {
					startFlash();
				} else {
					stopFlash();
				}
			}
		}
	}
	/**
	 * Synchronized with stopFlash on this instance, so a launch and a stop from the UI and timer
	 * threads do not interleave.
	 */
	private synchronized void startFlash(){
		StartApp();
	}
	private synchronized void stopFlash(){
		//here we have to stop the Application
		try{
				// Cancel first, then replace t and mtask so a later startApplication has a usable
				// timer.
				t.cancel();
				t.purge();
				mtask.cancel();
				t = new Timer();
				mtask = new MyTimerTask();
	
				// appIntent names the AppTask activity, not a service, so this returns false.
				((Activity) _mycontext).stopService(appIntent);
	
				appIntent = null;
		}catch(NullPointerException e){
			Log.e("stopFlash", "NullPointerException");
		}catch(Exception e){
			if(e != null && e.getMessage() != null)
				Log.e("stopFlash", e.getMessage());
		}
	}

public class MyObject implements Comparable<MyObject>{
	private ResolveInfo inf;

	public String getName() {
		PackageManager pm = ((Activity) _mycontext).getPackageManager();
		String label =inf.activityInfo.applicationInfo.loadLabel(pm).toString();
		
		return label;
	}

	public ResolveInfo getResolveInfo() {
		return inf;
	}

	public void setResolveInfo(ResolveInfo i) {
		this.inf = i;
	}


	@Override
	public int compareTo(MyObject O1) {
	    return   getName().compareTo( O1.getName());
	}
}

/**
 * Handles only REQUEST_CODE results. RESULT_OK with a "result" extra shows a toast and stops
 * appIntent. Any other result code shows a manual-close toast, stops appIntent and clears it.
 */
protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    switch (requestCode) {
        case REQUEST_CODE:
            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("result")) {
                	Toast.makeText((Activity) _mycontext, "Application closed", Toast.LENGTH_LONG).show();
            		((Activity) _mycontext).stopService(appIntent); 

                }
                
            } else {
            	Toast.makeText((Activity) _mycontext, "Application manually closed", Toast.LENGTH_LONG).show();
            	((Activity) _mycontext).stopService(appIntent);
            	appIntent = null; 
            }
            
        break;
    }
}
private void startApplication(String packageName) {
	// Any exception while building the intent or launching is swallowed: a NullPointerException
	// silently, others logged.
	try{
		// appIntent carries the label under APP_STRING and the duration in seconds under
		// DURATION_STRING.
		appIntent = new Intent((Activity) _mycontext, AppTask.class);
		appIntent.putExtra(APP_STRING, packageName);
		appIntent.putExtra(DURATION_STRING, duration );
		
		//more than the exact time
		mtask=new MyTimerTask();
		t.cancel();
		t=new Timer();
		// Fires two seconds after the requested run time, e.g. duration 10 gives a first run at
		// 12000 ms, which then calls stopFlash.
		t.scheduleAtFixedRate(mtask, (duration+2)*1000,(duration+2)*1000);
		((Activity) _mycontext).startActivityForResult(appIntent, REQUEST_CODE);
	}catch(NullPointerException e){
		
	}catch(Exception e){
		Log.i("AnotherApp", "in EditSignalBlockStartAnotherApp --> Error: " + e.getMessage());
		
	}

}

}
