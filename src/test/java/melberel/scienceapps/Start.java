package melberel.scienceapps;

import android.app.Activity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start under Robolectric, its host (README: "Start the app"): starts the launcher,
 * prints what the screen shows and writes target/start/screen.txt and screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Activity activity = AppHost.startLauncher();
		String text = AppHost.screenText(activity);
		System.out.println("== " + activity.getClass().getName() + " shows:\n" + text);
		File dir = new File(System.getProperty("start.out", "target/start"));
		dir.mkdirs();
		Files.write(new File(dir, "screen.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
		AppHost.screenshot(activity, new File(dir, "screen.png"));
	}
}
