/*
 * Launches another installed app by its launcher label or package name and closes it after a set
 * time. onCreate gets the ActivityManager and calls startApp, which reads the "App_Name" and
 * "Duration" extras, lists the launcher entries, starts the matching activity in a new task and
 * schedules the timer. When the timer fires, its task kills the package's background processes
 * through the stored launchIntent, clears the intents, cancels the timer and finishes this
 * activity.
 */
package melberel.scienceapps.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppTask extends Activity {

	public static final int REQUEST_CODE = 1;
	private ActivityManager am;
	private Intent launchIntent;
	private Intent appIntent;
	private List<ResolveInfo> app_names;
	private MyTimerTask t_task;
	private Timer timer;
	private String the_app_name;
	private int seconds_length;

	/**
	 * Values given here are overwritten in startApp from the intent extras and the launcher query;
	 * both constructors create the timer and task because startApp schedules them.
	 */
	public AppTask(String AppName, int duration, List<ResolveInfo> apps) {
		super();
		the_app_name = AppName;
		app_names = apps;
		seconds_length = duration;
		t_task = new MyTimerTask();
		timer = new Timer();
	}

	public AppTask() {
		super();
		t_task = new MyTimerTask();
		timer = new Timer();
	}

	/**
	 * Each setResult call replaces the previous one, so appIntent is the data returned with
	 * RESULT_CANCELED.
	 */
	public void finish() {
		android.util.Log.i("AppTaskProgramm", "Programm-Ende wird bearbeitet in AppTask!");
		this.setResult(RESULT_CANCELED, launchIntent);
		this.setResult(RESULT_CANCELED, appIntent);
		System.gc();
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// am must be set before startApp, because the process lookup and kill helpers return -1 or
		// false while it is null.
		am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		startApp();
	}

	/**
	 * After the first call both fields are null, so a repeated call throws a NullPointerException,
	 * which is ignored.
	 */
	private void EndTimer() {
		try {
			timer.purge();
			timer.cancel();
			t_task.cancel();
			timer = null;
			t_task = null;
		} catch (NullPointerException e) {
		} catch (Exception e) {
			android.util.Log.e("AppTaskTimerBeenden", "Fehlerhafte Beendigungsfolge!");
		}
	}

	private void stopApp() {
		try {
			stopApplication();
		} catch (NullPointerException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private List<ResolveInfo> getAllApps() {
		PackageManager pm = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
		return pkgAppsList;
	}

	private void startApp() {
		try {
			app_names = getAllApps();
			// A missing App_Name gives null, which makes startApplication throw and silently catch
			// a NullPointerException, so nothing starts but the timer is still scheduled.
			the_app_name = getIntent().getStringExtra("App_Name");
			seconds_length = getIntent().getIntExtra("Duration", 30);
			startApplication(the_app_name);
			android.util.Log.i("AppTaskStart", "Dauer = " + Integer.toString(seconds_length));
			// The first run and each later run come after seconds_length seconds, e.g. 30 gives
			// 30000 ms; the task cancels the timer during its first run. A Duration of 0 or less
			// makes scheduleAtFixedRate throw IllegalArgumentException, which neither catch here
			// handles.
			timer.scheduleAtFixedRate(t_task, seconds_length*1000, seconds_length*1000);
		} catch (NullPointerException e) {
		} catch (ActivityNotFoundException activityException) {
			android.util.Log.e("AppTaskStart", "Starting App failed", activityException);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Scans the running processes for one whose name equals packagename, ignoring case, and
	 * returns the first pid found, or -1 when none matches or am is null.
	 */
	private int findPIDbyPackageName(String packagename) {
		int result = -1;
		if (am != null) {
			for (ActivityManager.RunningAppProcessInfo pi :
					am.getRunningAppProcesses()) {
				if (pi.processName.equalsIgnoreCase(packagename)) {
					result = pi.pid;
				}
				if (result != -1) {
					return result;
				}
			}
			return result;
		}
		return -1;
	}

	private boolean isPackageRunning(String packagename) {
		return findPIDbyPackageName(packagename) != -1;
	}


	/**
	 * Returns true only when, after killBackgroundProcesses, no process with that name is still
	 * listed; returns false when am is null.
	 */
	private  boolean killPackageProcesses(String packagename) {
		boolean result = false;
		if (am != null) {
			am.killBackgroundProcesses(packagename);
			if (isPackageRunning(packagename)) {
				result = false;
			}
			else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * If no app was launched, launchIntent is null and the NullPointerException is only logged,
	 * skipping the rest, including the finish calls here.
	 */
	private void stopApplication() {
		try {
			// the_app_name is the launcher label; the process to kill is named by the package started.
			if (!killPackageProcesses(launchIntent.getComponent().getPackageName())) {
				android.util.Log.w("stopAppTask", "App is still running");
			}
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			launchIntent.setComponent(null);
			launchIntent.removeCategory("android.intent.category.LAUNCHER");
			launchIntent.removeCategory("android.intent.category.MAIN");
			// No stopService here: with no component and no package these intents name no service,
			// and Android refuses them ("Service Intent must be explicit"), which skipped the finish.
			appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			appIntent.setComponent(null);
			appIntent.removeCategory("android.intent.category.LAUNCHER");
			appIntent.removeCategory("android.intent.category.MAIN");
			super.moveTaskToBack(true);
			// this.finish runs the overriding finish, which sets the result and calls super.finish
			// again.
			super.finish();
			moveTaskToBack(true);
			this.finish();
			appIntent = null;
			launchIntent = null;
		} catch (NullPointerException e) {
			android.util.Log.e("stopAppTask", "NullPointerException" );
		} catch (Exception e) {
			if (e != null && e.getMessage() != null) {
				android.util.Log.e("stopAppTask", e.getMessage() );
			}
		}
	}

	/**
	 * Starts the first launcher entry whose app label or package equals packageName exactly, case included.
	 * If nothing matches, only a log line is written.
	 */
	private void startApplication(String packageName) {
		try {
			appIntent = new Intent(Intent.ACTION_MAIN);
			appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			appIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			android.util.Log.i("AppTask", "Zu startende Applikation: " + packageName);
			PackageManager pam = this.getPackageManager();
			for (ResolveInfo info : app_names) {
				String the_label = (String)(info.activityInfo.applicationInfo.loadLabel(pam)).toString();
				// For example, with packageName "Notes" an entry labelled "Notes" matches, while
				// "notes" matches neither the label nor the package.
				if (packageName.equals(the_label) || packageName.equals(info.activityInfo.packageName)) {
					android.util.Log.i("AppTask", "App wurde gefunden ==> " + the_label);
					launchComponent(info.activityInfo.packageName, info.activityInfo.name);
					return;
				}
				else {
					android.util.Log.i("AppTask", "App zu pr\u00fcfen: " + the_label + " ist ungleich " + packageName);
				}
			}
			android.util.Log.i("AppTask", "App wurde NICHT gefunden");
		} catch (NullPointerException e) {
		} catch (Exception e) {
			// Other failures, such as ActivityNotFoundException from startActivity, show a long
			// toast and a log line.
			android.widget.Toast.makeText(this, "Application " + packageName + " was not found!", Toast.LENGTH_LONG).show();
			android.util.Log.i("AppTask", "App wurde NICHT gefunden");
		}
	}

	/**
	 * Starts the exact activity by component in a new task and keeps the intent in launchIntent,
	 * which stopApplication reads to find the package to kill.
	 */
	private void launchComponent(String packageName, String name) {
		launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setComponent(new ComponentName(packageName, name));
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      	startActivity(launchIntent);
	}

	// Stops the launched app once the configured duration has elapsed.
	private class MyTimerTask extends TimerTask {

		/**
		 * Runs on the Timer's background thread, not the UI thread; EndTimer cancels the timer
		 * from inside its own task, so no second run follows.
		 */
		@Override
		public void run() {
			Log.i("AppTaskTimer", "App wird beendet!");
			stopApp();
			EndTimer();
			finish();
			Log.i("AppTaskTimer", "App wurde in AppTask beendet!");
		}
	}
}
