/*
 * Drives the app widget flow under Robolectric. An update broadcast to MoconAppWidgetProvider
 * leads to a started MoconUpdateService, which puts a layout on every bound widget. That layout's
 * PCA button opens MoconWidgetActivity, and the activity picks its layout from the widget's host
 * category. A second test clears the provider's static fields and checks that the service still
 * finds the widgets through AppWidgetManager. The third test checks that NotificationActivity logs
 * the launcher apps and passes the app's package to AppTask, which then starts HauptWindow.
 */
package melberel.scienceapps.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import melberel.scienceapps.fftandpcaanalysis.HauptWindow;
import melberel.scienceapps.fftandpcaanalysis.NotificationActivity;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.AppTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

	@Test
	public void widgetUpdatePutsTheLayoutWhoseButtonOpensMoconWidgetActivity() {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName provider = new ComponentName(app, MoconAppWidgetProvider.class);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Two ids, so the check below shows that every bound widget gets its own view, not just
		// the first.
		int[] ids = {1, 2};
		for (int id : ids) {
			widgets.bindAppWidgetId(id, provider);
			// No view exists before the update, so any view found later came from this broadcast
			// and service.
			assertNull(widgets.getViewFor(id));
		}
		// the system's update broadcast to the provider
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
		// Runs the queued broadcast so the provider's update handling executes and asks for the
		// service.
		shadowOf(Looper.getMainLooper()).idle();
		// the system creates and starts the service the provider asked for
		Intent service = shadowOf(app).getNextStartedService();
		// Robolectric only records started services, so the test creates the service from that
		// recorded intent and delivers one start (flags 0, start id 1).
		Robolectric.buildService(MoconAppWidgetProvider.MoconUpdateService.class, service).create().startCommand(0, 1);

		for (int id : ids) {
			View widget = widgets.getViewFor(id);
			assertNotNull(widget.findViewById(R.id.listViewWidget));
			// The click fires the button's pending intent; idling the looper then lets the
			// resulting activity start be recorded.
			widget.findViewById(R.id.buttonWidgetPCA).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(MoconWidgetActivity.class.getName(), opened.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(MoconWidgetActivity.class, opened).setup().get();
			// Not finishing means the activity accepted the intent and stayed open.
			assertFalse(activity.isFinishing());
			assertNotNull("the chosen layout shows", activity.findViewById(R.id.buttonWidgetPCA));
		}
		// a host that names a keyguard widget gets the keyguard layout
		Bundle keyguard = new Bundle();
		keyguard.putInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD);
		// Only widget 2 gets the keyguard category; the activity below is given that id and must
		// show the keyguard layout.
		AppWidgetManager.getInstance(app).updateAppWidgetOptions(2, keyguard);
		Activity activity = Robolectric.buildActivity(MoconWidgetActivity.class, new Intent(app, MoconWidgetActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 2)).setup().get();
		assertNotNull(activity.findViewById(R.id.buttonKeyguard));
	}

	/** The system restarts the service in a new process, before any onUpdate there. */
	@Test
	public void restartedUpdateServiceReadsTheWidgetsFromTheManager() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		widgets.bindAppWidgetId(7, new ComponentName(app, MoconAppWidgetProvider.class));
		// Clearing all three statics mimics a fresh process where onUpdate never ran, so the
		// service has to ask AppWidgetManager for the bound ids itself.
		MoconAppWidgetProvider._context = null;
		MoconAppWidgetProvider._appWidgetManager = null;
		MoconAppWidgetProvider._appWidgetIds = null;
		// Started without any intent, as after a restart by the system.
		Robolectric.buildService(MoconAppWidgetProvider.MoconUpdateService.class).create().startCommand(0, 1);
		assertNotNull(widgets.getViewFor(7).findViewById(R.id.buttonWidgetPCA));
	}

	@Test
	public void notificationActivityListsLauncherAppsAndStartsAppTaskWithTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		Activity notification = Robolectric.buildActivity(NotificationActivity.class,
				new Intent(app, NotificationActivity.class)).setup().get();
		// Entry 0 of the log under tag "PackageList" is expected to name this app's own package.
		assertEquals("0. App: melberel.scienceapps.fftandpcaanalysis", ShadowLog.getLogsForTag("PackageList").get(0).msg);
		Intent started = shadowOf(notification).getNextStartedActivity();
		assertEquals(AppTask.class.getName(), started.getComponent().getClassName());
		// The package name is handed to AppTask in the "App_Name" extra.
		assertEquals("melberel.scienceapps.fftandpcaanalysis", started.getStringExtra("App_Name"));
		Activity task = Robolectric.buildActivity(AppTask.class, started).setup().get();
		// AppTask starts the activity for the package it was given, which for this app is
		// HauptWindow.
		Intent launched = shadowOf(task).getNextStartedActivity();
		assertEquals(HauptWindow.class.getName(), launched.getComponent().getClassName());
	}
}
