/*
 * Runs as a widget configuration screen that finishes right away. It reads the widget id from the
 * launching intent, gives that widget the mocon_appwidget layout and returns RESULT_OK with the
 * id. It sets RESULT_CANCELED first, so the host gets a cancel result if onCreate stops before the
 * final setResult. ErrorMessage logs each step.
 */
package melberel.scienceapps.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.ErrorMessage;

public class MoconAppWidgetConfigure extends Activity  {
	/**
	 * Stays 0, the default for an int field, when the intent has no extras. It becomes
	 * INVALID_APPWIDGET_ID when the extras lack the id key.
	 */
	int mAppWidgetId;
	ErrorMessage errorMessage = new ErrorMessage();
	
	public MoconAppWidgetConfigure () {
	}
	
	public MoconAppWidgetConfigure(Context context) {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		errorMessage.Log("Starte MoconAppWidgetConfigure()");
		Intent startupIntent = getIntent();
		
		errorMessage.Log("intent gelesen!");
		setResult(RESULT_CANCELED, startupIntent);
		errorMessage.Log("Status auf Cancel gesetzt!");
		

		Bundle extras = startupIntent.getExtras();

		errorMessage.Log("Bundle eingelesen");
		if (extras != null) {
			errorMessage.Log("bundle ist nicht leer");
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);
			errorMessage.Log("Widget Id eingelesen!");
        
        }
        
		errorMessage.Log("lege einen AppWidgetManager an!");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		errorMessage.Log("Lege Remoteviews ein!");
        RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.mocon_appwidget);
		errorMessage.Log("starte update des appWidgetManagers");
        // The views carry only the layout; no click handler is attached here.
        appWidgetManager.updateAppWidget(mAppWidgetId, views);
        
        // Fertig, gebe das Ergebnis an den Launcher zurück
		errorMessage.Log("lege neues leeres Intent an!");
        Intent resultValue = new Intent();
		errorMessage.Log("füge den Manager in die neue leere intent ein!");
        // The host reads the widget id from this extra to know which widget finished its
        // configuration.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

        // Setze das Ergebnis auf RESULT_OK, um den Startprozess des Widgets zu beenden
		errorMessage.Log("setze Konfigurationsergebnis auf ok");
        setResult(RESULT_OK, resultValue);
		errorMessage.Log("beende die Konfiguration");
        // finish takes effect after onCreate returns, so the log line below still runs.
        finish();
		errorMessage.Log("Konfiguration beendet!");
	}
}
