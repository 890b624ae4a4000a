package melberel.scienceapps.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.ErrorMessage;

/**
 * onUpdate stores the manager and ids in fields and starts the service that reads them.
 */
public class MoconAppWidgetProvider extends AppWidgetProvider {
	
	static ErrorMessage errorMessage = new ErrorMessage();
	

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		errorMessage.Log("Starte onUpdate() bei MoconAppWidgetProvider");
		_context = context;
		_appWidgetManager = appWidgetManager;
		_appWidgetIds = appWidgetIds;
		context.startService(new Intent(context, MoconUpdateService.class));
	}

	/**
	 * These fields are set in onUpdate, or by the service when it starts before onUpdate.
	 */
	static Context _context;
	static AppWidgetManager _appWidgetManager;
	static int[] _appWidgetIds;

	public static class MoconUpdateService extends Service {
		
		public MoconUpdateService () {
			super();
			errorMessage.Log("HEHEHE VIELE SCHÖNE GUTE SACHE!!!! LOL");
		}
		
		static private final String TAG = "WordWidget.UpdateService";
		
		@Override
		public void onStart(Intent intent, int startId) {
			errorMessage.Log("Starte onStart() bei MoconAppWidgetProvider");
			// Builds one RemoteViews per widget id, each with a button that opens
			// MoconWidgetActivity. After a restart in a new process, before any onUpdate, the
			// fields are read from the manager.
			if (_appWidgetIds == null) {
				_context = this;
				_appWidgetManager = AppWidgetManager.getInstance(this);
				_appWidgetIds = _appWidgetManager.getAppWidgetIds(new ComponentName(this, MoconAppWidgetProvider.class));
			}
			final int N = _appWidgetIds.length;

			for (int i = 0; i < N; i++) {
				int appWidgetId = _appWidgetIds[i];

                Intent _intent = new Intent(_context, MoconWidgetActivity.class);
                // Request code 0 and flags 0 give equal intents, so all widgets share one
                // PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(_context, 0, _intent, 0);
                RemoteViews views = new RemoteViews(_context.getPackageName(), R.layout.mocon_appwidget);
                views.setOnClickPendingIntent(R.id.buttonWidgetPCA, pendingIntent);
                
                _appWidgetManager.updateAppWidget(appWidgetId, views);
			} 

		
			RemoteViews updateViews = buildUpdate(this);

			Log.d(TAG, "update built");

			// Push update for this widget to the home screen
			ComponentName thisWidget = new ComponentName(this,
					MoconAppWidgetProvider.class);
			
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			// This update targets every instance of this provider, replacing the views set per id
			// above with the same layout and button.
			manager.updateAppWidget(thisWidget, updateViews);
			
			Log.d(TAG, "widget updated");
		}

		@Override
		public IBinder onBind(Intent intent) {
			errorMessage.Log("onBind bei MoconAppWidgetProvider");
			// We don't need to bind to this service
			return null;
		}
		
		public RemoteViews buildUpdate (Context context) {
			errorMessage.Log("buildUpdate bei MoconAppWidgetProvider");
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.mocon_appwidget);
			// The update for every instance keeps the button that opens MoconWidgetActivity.
			views.setOnClickPendingIntent(R.id.buttonWidgetPCA, PendingIntent.getActivity(context, 0, new Intent(context, MoconWidgetActivity.class), 0));
			return views;
		}
	}
}
