package melberel.scienceapps.fftandpcaanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import melberel.scienceapps.AppHost;

/** Profile jobs J1-J7, each from the launcher through the screens as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesJobsTest {

	@Test
	public void j1_startShowsLoginScreen() throws Exception {
		Activity main = AppHost.startLauncher();
		assertTrue(main instanceof HauptWindow);
		assertNotNull(main.findViewById(R.id.spinnerProfileName));
		assertNotNull(main.findViewById(R.id.editTextPassword));
		String text = AppHost.screenText(main);
		assertTrue(text, text.contains(((Button) main.findViewById(R.id.buttonProfilAnlegen)).getText()));
		assertTrue(text, text.contains(((Button) main.findViewById(R.id.buttonProfileLogin)).getText()));
	}

	@Test
	public void j2_createMasterRefusesShortNameAndDifferingPasswords() throws Exception {
		HauptWindow main = (HauptWindow) AppHost.startLauncher();
		main.findViewById(R.id.buttonProfilAnlegen).performClick();
		Intent toCreate = shadowOf(main).getNextStartedActivityForResult().intent;
		ProfilAnlegen create = Robolectric.buildActivity(ProfilAnlegen.class, toCreate).setup().get();

		fill(create, "Al", "Secret-12", "Secret-12");
		create.findViewById(R.id.buttonProfilAnlegenCreateProfile).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		fill(create, "Alice", "Secret-12", "Secret-13");
		create.findViewById(R.id.buttonProfilAnlegenCreateProfile).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		fill(create, "Alice", "Secret-12", "Secret-12");
		create.findViewById(R.id.buttonProfilAnlegenCreateProfile).performClick();
		assertEquals(main.getString(R.string.stringDialogCreatingMasterSucceed), dialogMessage());
		confirmDialog();
		assertTrue(create.isFinishing());
		shadowOf(main).receiveResult(toCreate, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		assertEquals("Alice", ((Spinner) main.findViewById(R.id.spinnerProfileName)).getSelectedItem());
	}

	@Test
	public void j3_loginOpensUebersichtWrongPasswordShowsDialog() throws Exception {
		HauptWindow main = startWithMaster("Alice", "Secret-12");
		((EditText) main.findViewById(R.id.editTextPassword)).setText("wrong");
		main.findViewById(R.id.buttonProfileLogin).performClick();
		assertEquals(main.getString(R.string.stringDialogIncorrectPassword), dialogMessage());
		assertNull(shadowOf(main).getNextStartedActivity());

		((EditText) main.findViewById(R.id.editTextPassword)).setText("Secret-12");
		main.findViewById(R.id.buttonProfileLogin).performClick();
		Intent toOverview = shadowOf(main).getNextStartedActivityForResult().intent;
		Uebersicht overview = Robolectric.buildActivity(Uebersicht.class, toOverview).setup().get();
		assertEquals("Alice", ((TextView) overview.findViewById(R.id.textViewUebersichtUser)).getText().toString());
	}

	// ---- helpers ----

	/** Creates the master through HauptWindow → ProfilAnlegen and returns a fresh launcher screen. */
	private static HauptWindow startWithMaster(String name, String pw) throws Exception {
		HauptWindow main = (HauptWindow) AppHost.startLauncher();
		main.findViewById(R.id.buttonProfilAnlegen).performClick();
		Intent toCreate = shadowOf(main).getNextStartedActivityForResult().intent;
		ProfilAnlegen create = Robolectric.buildActivity(ProfilAnlegen.class, toCreate).setup().get();
		fill(create, name, pw, pw);
		create.findViewById(R.id.buttonProfilAnlegenCreateProfile).performClick();
		confirmDialog();
		shadowOf(main).receiveResult(toCreate, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	private static void fill(Activity create, String name, String pw, String pw2) {
		((EditText) create.findViewById(R.id.editTextProfilAnlegenPassword)).setText(pw);
		((EditText) create.findViewById(R.id.editTextProfilAnlegenPassword2)).setText(pw2);
		((EditText) create.findViewById(R.id.editTextProfilAnlegenUserName)).setText(name);
		idle();
	}

	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		return shadowOf(d).getMessage().toString();
	}

	private static void confirmDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ShadowAlertDialog.reset();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
