package melberel.scienceapps.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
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
		int[] ids = {1, 2};
		for (int id : ids) {
			widgets.bindAppWidgetId(id, provider);
			assertNull(widgets.getViewFor(id));
		}
		// the system's update broadcast to the provider
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
		shadowOf(Looper.getMainLooper()).idle();
		// the system creates and starts the service the provider asked for
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(MoconAppWidgetProvider.MoconUpdateService.class, service).create().startCommand(0, 1);

		for (int id : ids) {
			View widget = widgets.getViewFor(id);
			assertNotNull(widget.findViewById(R.id.listViewWidget));
			widget.findViewById(R.id.buttonWidgetPCA).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(MoconWidgetActivity.class.getName(), opened.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(MoconWidgetActivity.class, opened).setup().get();
			assertFalse(activity.isFinishing());
		}
	}

	@Test
	public void notificationActivityListsLauncherAppsAndStartsAppTaskWithTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		Activity notification = Robolectric.buildActivity(NotificationActivity.class,
				new Intent(app, NotificationActivity.class)).setup().get();
		assertEquals("0. App: melberel.scienceapps.fftandpcaanalysis", ShadowLog.getLogsForTag("PackageList").get(0).msg);
		Intent started = shadowOf(notification).getNextStartedActivity();
		assertEquals(AppTask.class.getName(), started.getComponent().getClassName());
		assertEquals("melberel.scienceapps.fftandpcaanalysis", started.getStringExtra("App_Name"));
		Activity task = Robolectric.buildActivity(AppTask.class, started).setup().get();
		Intent launched = shadowOf(task).getNextStartedActivity();
		assertEquals(HauptWindow.class.getName(), launched.getComponent().getClassName());
	}
}
