package melberel.scienceapps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import com.android.vending.billing.UnpaidBillingService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** The host's part: starts the program as a launcher would and reads what its screen shows. */
public final class AppHost {
	private AppHost() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Binds the Play Store's billing stand-in (answers unpaid) to the billing intent the app binds. */
	public static void bindBillingStandIn() {
		Intent bind = new Intent(UnpaidBillingService.BIND_ACTION).setPackage(UnpaidBillingService.PLAY_STORE_PACKAGE);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(UnpaidBillingService.PLAY_STORE_PACKAGE, "BillingService"), new UnpaidBillingService());
	}

	/** Does the host's part (the billing stand-in), resolves the launcher activity from the manifest and starts it. */
	public static Activity startLauncher() throws ClassNotFoundException {
		bindBillingStandIn();
		Context ctx = context();
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		return Robolectric.buildActivity(cls, launch).setup().visible().get();
	}

	/** The texts of every visible TextView (buttons and edit fields included), one a line. */
	public static String screenText(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Lays the window out at 1080x1920 and draws it into a PNG file. */
	public static void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
	}
}
