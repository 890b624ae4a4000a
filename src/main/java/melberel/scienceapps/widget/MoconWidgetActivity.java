package melberel.scienceapps.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Bundle;

import melberel.scienceapps.fftandpcaanalysis.R;

public class MoconWidgetActivity extends Activity {
	AppWidgetManager appWidgetManager;
	

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appWidgetManager = AppWidgetManager.getInstance(this);
		// A keyguard host gets mocon_keyguard. Any other category, or a missing option (-1), gets
		// mocon_appwidget. An intent without a widget id reads the options of no widget.
		boolean isKeyguard = appWidgetManager.getAppWidgetOptions(getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID))
				.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1) == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD;

		int layout = isKeyguard? R.layout.mocon_keyguard : R.layout.mocon_appwidget;
		
		setContentView(layout);
	}
}
