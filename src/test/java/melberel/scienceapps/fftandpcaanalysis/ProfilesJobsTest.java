/*
 * Drives the profile screens end to end under Robolectric, clicking real buttons and following the
 * Intents each screen starts. Each test starts the launcher through AppHost, takes the Intent the
 * clicked screen recorded on its shadow and builds the next activity from it, so extras match what
 * the app sends. Results go back by hand with receiveResult only where the caller reads them, as
 * the launcher's name spinner does. Helpers chain the common steps: startWithMaster creates the
 * first profile, login picks a spinner entry and types a password, and createUser adds an ordinary
 * user from the overview. Dialogs are read and confirmed through ShadowAlertDialog, and idle
 * advances the main looper so posted work and spinner callbacks run before any assertion.
 */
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import melberel.scienceapps.AppHost;

/** Profile jobs, each from the launcher through the screens as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesJobsTest {

	/** Spinners tell their listener of a new selection at layout, as on a device (not at every setSelection call). */
	@Before
	public void realSpinnerSelection() {
		// Set before each test, so every screen the test builds selects that way; this is why the
		// tests call idle() after each setSelection, letting the listener run before they assert.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void restoreSpinnerSelection() {
		// Cleared after each test because a system property is global to the JVM and would
		// otherwise reach test classes that run later.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void startShowsLoginScreen() throws Exception {
		Activity main = AppHost.startLauncher();
		assertTrue(main instanceof HauptWindow);
		assertNotNull(main.findViewById(R.id.spinnerProfileName));
		assertNotNull(main.findViewById(R.id.editTextPassword));
		// The button labels are read back from the buttons themselves, so the check holds whatever
		// wording the string resources give them.
		String text = AppHost.screenText(main);
		assertTrue(text, text.contains(((Button) main.findViewById(R.id.buttonProfilAnlegen)).getText()));
		assertTrue(text, text.contains(((Button) main.findViewById(R.id.buttonProfileLogin)).getText()));
	}

	@Test
	public void createMasterRefusesShortNameAndDifferingPasswords() throws Exception {
		HauptWindow main = (HauptWindow) AppHost.startLauncher();
		main.findViewById(R.id.buttonProfilAnlegen).performClick();
		// The click only records the Intent passed to startActivityForResult; ProfilAnlegen is
		// then built from that Intent so it gets exactly the extras HauptWindow put there.
		Intent toCreate = shadowOf(main).getNextStartedActivityForResult().intent;
		ProfilAnlegen create = Robolectric.buildActivity(ProfilAnlegen.class, toCreate).setup().get();

		// A two-letter name with matching passwords must be refused before any dialog appears;
		// confirmDialog's reset in earlier steps makes the null check meaningful.
		fill(create, "Al", "Secret-12", "Secret-12");
		create.findViewById(R.id.buttonProfilAnlegenCreateProfile).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		fill(create, "Alice", "Secret-12", "Secret-13");
		create.findViewById(R.id.buttonProfilAnlegenCreateProfile).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Only a name of acceptable length with equal passwords gets the success dialog, and
		// confirming it finishes ProfilAnlegen.
		fill(create, "Alice", "Secret-12", "Secret-12");
		create.findViewById(R.id.buttonProfilAnlegenCreateProfile).performClick();
		assertEquals(main.getString(R.string.stringDialogCreatingMasterSucceed), dialogMessage());
		confirmDialog();
		assertTrue(create.isFinishing());
		// The two activities are built separately, so ProfilAnlegen's result code and data reach
		// HauptWindow only through receiveResult; HauptWindow then selects the new name.
		shadowOf(main).receiveResult(toCreate, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		assertEquals("Alice", ((Spinner) main.findViewById(R.id.spinnerProfileName)).getSelectedItem());
	}

	@Test
	public void loginOpensUebersichtWrongPasswordShowsDialog() throws Exception {
		HauptWindow main = startWithMaster("Alice", "Secret-12");
		((EditText) main.findViewById(R.id.editTextPassword)).setText("wrong");
		main.findViewById(R.id.buttonProfileLogin).performClick();
		assertEquals(main.getString(R.string.stringDialogIncorrectPassword), dialogMessage());
		// A failed login starts nothing; startWithMaster cleared the queued Intents, otherwise the
		// create screen's Intent would still be returned here.
		assertNull(shadowOf(main).getNextStartedActivity());

		EditText pw = main.findViewById(R.id.editTextPassword);
		pw.setText("Secret-12");
		pw.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH); // the keyboard's search key logs in too
		Intent toOverview = shadowOf(main).getNextStartedActivityForResult().intent;
		Uebersicht overview = Robolectric.buildActivity(Uebersicht.class, toOverview).setup().get();
		assertEquals("Alice", ((TextView) overview.findViewById(R.id.textViewUebersichtUser)).getText().toString());
	}


	@Test
	public void createUserFromUebersichtRefusesExistingName() throws Exception {
		Uebersicht overview = login(startWithMaster("Alice", "Secret-12"), "Secret-12");
		overview.findViewById(R.id.imageButtonUebersichtProfilAnlegen).performClick();
		Intent toCreate = shadowOf(overview).getNextStartedActivityForResult().intent;
		ProfilAnlegen create = Robolectric.buildActivity(ProfilAnlegen.class, toCreate).setup().get();

		// Reusing the master's name leaves the name check box unticked, and the create button then
		// shows no dialog at all.
		fill(create, "Alice", "Other-34", "Other-34");
		assertFalse(((CheckBox) create.findViewById(R.id.checkBoxProfilAnlegenName)).isChecked());
		create.findViewById(R.id.buttonProfilAnlegenCreateProfile).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		fill(create, "Bob", "Other-34", "Other-34");
		create.findViewById(R.id.buttonProfilAnlegenCreateProfile).performClick();
		assertEquals(create.getString(R.string.stringDialogCreatingUserSucceed), dialogMessage());
		confirmDialog();
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

		// A fresh launcher lists both profiles; position 1 is the user created second, as the
		// assertion on the overview's user label confirms.
		Uebersicht bob = login((HauptWindow) AppHost.startLauncher(), 1, "Other-34");
		assertEquals("Bob", ((TextView) bob.findViewById(R.id.textViewUebersichtUser)).getText().toString());
		bob.findViewById(R.id.imageButtonUebersichtProfilAnlegen).performClick();
		// A profile that is not the master gets a permission notice instead of the create screen.
		assertNull(shadowOf(bob).getNextStartedActivity());
		assertEquals(bob.getString(R.string.stringDialogPermissionInformationProfielAdd), dialogMessage());
	}

	@Test
	public void viewProfiles() throws Exception {
		Uebersicht overview = login(startWithMaster("Alice", "Secret-12"), "Secret-12");
		createUser(overview, "Bob", "Other-34");
		overview.findViewById(R.id.imageButtonUebersichtProfilSehen).performClick();
		Intent toView = shadowOf(overview).getNextStartedActivityForResult().intent;
		ProfilSehen view = Robolectric.buildActivity(ProfilSehen.class, toView).setup().get();
		Spinner names = view.findViewById(R.id.spinnerProfilSehenUserListe);
		assertEquals(2, names.getCount());
		assertEquals(view.getString(R.string.stringIsMaster), text(view, R.id.textViewProfilSehen1));

		// The second entry's details replace the master line only after idle, since the selection
		// listener fires after layout.
		names.setSelection(1);
		idle();
		assertEquals("Bob", names.getSelectedItem());
		assertEquals(view.getString(R.string.stringProfilSehenEmptyLine), text(view, R.id.textViewProfilSehen1));
		assertEquals("1", text(view, R.id.textViewProfilSehen5)); // group
		// Upper-cased so the check does not depend on how the boolean text is cased.
		assertEquals("FALSE", text(view, R.id.textViewProfilSehen6).toUpperCase()); // may write
	}

	@Test
	public void editAndDeleteProfiles() throws Exception {
		Uebersicht overview = login(startWithMaster("Alice", "Secret-12"), "Secret-12");
		createUser(overview, "Bob", "Other-34");
		createUser(overview, "Carl", "Third-56");
		overview.findViewById(R.id.imageButtonUebersichtProfilEinstellen).performClick();
		Intent toEdit = shadowOf(overview).getNextStartedActivityForResult().intent;
		ProfilEinstellen edit = Robolectric.buildActivity(ProfilEinstellen.class, toEdit).setup().get();
		Spinner names = edit.findViewById(R.id.spinnerProfilEinstellenNames);
		assertEquals(3, names.getCount());

		// the master's rights stay fixed
		CheckBox write = edit.findViewById(R.id.checkBoxProfilEinstellenCreateUsr);
		CheckBox control = edit.findViewById(R.id.checkBoxProfilEinstellenControlActu);
		assertTrue(write.isChecked());
		write.performClick();
		control.performClick();
		// idle runs pending main-looper work, so whatever the screen does after the two clicks is
		// visible to the assertions below.
		idle();
		assertTrue(write.isChecked());
		assertFalse(control.isChecked());

		// a user's right, group and name are saved; Bob is chosen after Carl, of the same group
		names.setSelection(2);
		idle();
		// Each selection is followed by idle so its listener has run before the next selection or
		// edit.
		names.setSelection(1);
		idle();
		assertEquals("Bob", ((EditText) edit.findViewById(R.id.editTextProfilEinstellenUsername)).getText().toString());
		((CheckBox) edit.findViewById(R.id.checkBoxProfilEinstellenSetAlarm)).performClick();
		((Spinner) edit.findViewById(R.id.spinnerProfilEinstellenGroup)).setSelection(0);
		idle();
		EditText name = edit.findViewById(R.id.editTextProfilEinstellenUsername);
		name.setText("Bobby");
		// The done action commits the new name; the reopened screen below shows whether it was
		// stored.
		name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		idle();

		// A second ProfilEinstellen built from the same Intent reads the stored profiles afresh,
		// so the checks below prove the edits were saved, not merely shown.
		ProfilEinstellen again = Robolectric.buildActivity(ProfilEinstellen.class, toEdit).setup().get();
		Spinner names2 = again.findViewById(R.id.spinnerProfilEinstellenNames);
		assertEquals("Bobby", names2.getItemAtPosition(1));
		names2.setSelection(1);
		idle();
		assertTrue(((CheckBox) again.findViewById(R.id.checkBoxProfilEinstellenSetAlarm)).isChecked());
		assertEquals("0", ((Spinner) again.findViewById(R.id.spinnerProfilEinstellenGroup)).getSelectedItem());

		// a non-master is deleted, the master is not
		again.findViewById(R.id.buttonProfilEinstellenDelete).performClick();
		idle();
		// The first delete removes the profile selected at position 1, so three entries become
		// two.
		assertEquals(2, names2.getCount());
		again.findViewById(R.id.buttonProfilEinstellenDelete).performClick();
		idle();
		// A second delete changes nothing, and the master is still first in the list.
		assertEquals(2, names2.getCount());
		assertEquals("Alice", names2.getItemAtPosition(0));
	}

	@Test
	public void overviewDescriptionsInfoDialogsAndSocialIntents() throws Exception {
		Uebersicht overview = login(startWithMaster("Alice", "Secret-12"), "Secret-12");
		android.view.View see = overview.findViewById(R.id.imageButtonUebersichtProfilSehen);
		// A bare ACTION_DOWN, with no click, puts the button's description into the overview's
		// description line.
		see.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(overview.getString(R.string.stringDialogButtonInformationProfileInfo),
				text(overview, R.id.textViewUebersichtTastenbeschreibung));
		// A long press shows the same description in a dialog titled Info.
		see.performLongClick();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(overview.getString(R.string.stringInfo), shadowOf(info).getTitle().toString());
		assertEquals(overview.getString(R.string.stringDialogButtonInformationProfileInfo), dialogMessage());

		// The rate button opens the store page for the app's own package id.
		assertEquals("market://details?id=melberel.scienceapps.fftandpcaanalysis",
				socialIntent(overview, R.id.imageButtonUebersichtSocialAppBewerten).getDataString());
		assertEquals(Intent.ACTION_APP_ERROR, socialIntent(overview, R.id.imageButtonUebersichtSocialsFeedback).getAction());
		Intent share = socialIntent(overview, R.id.imageButtonUebersichtSocialWeiterempfehlen);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		for (int id : new int[] { R.id.imageButtonUebersichtSocialFacebook, R.id.imageButtonUebersichtSocialTwitter,
				R.id.imageButtonUebersichtSocialGooglePlus, R.id.imageButtonUebersichtSocialYoutube }) {
			Intent web = socialIntent(overview, id);
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			// Each of these four buttons opens an https address with ACTION_VIEW.
			assertTrue(web.getDataString(), web.getDataString().startsWith("https://"));
		}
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
		// ProfilAnlegen was finished by the confirmed dialog; its result lets HauptWindow refresh
		// its profile spinner before the test logs in.
		shadowOf(main).receiveResult(toCreate, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		// Drops the recorded create Intent so later getNextStartedActivity calls see only what the
		// test does next.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}


	/**
	 * Position 0 is the master, the only profile startWithMaster creates.
	 */
	private static Uebersicht login(HauptWindow main, String pw) {
		return login(main, 0, pw);
	}

	/** Picks the profile at spinner position pos, types the password and logs in. */
	private static Uebersicht login(HauptWindow main, int pos, String pw) {
		((Spinner) main.findViewById(R.id.spinnerProfileName)).setSelection(pos);
		// idle between selecting and typing lets the selection listener finish before the password
		// is checked on the login click.
		idle();
		((EditText) main.findViewById(R.id.editTextPassword)).setText(pw);
		main.findViewById(R.id.buttonProfileLogin).performClick();
		Intent toOverview = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).clearNextStartedActivities();
		return Robolectric.buildActivity(Uebersicht.class, toOverview).setup().get();
	}

	/** Creates an ordinary user through Uebersicht → ProfilAnlegen. */
	private static void createUser(Uebersicht overview, String name, String pw) {
		overview.findViewById(R.id.imageButtonUebersichtProfilAnlegen).performClick();
		Intent toCreate = shadowOf(overview).getNextStartedActivityForResult().intent;
		ProfilAnlegen create = Robolectric.buildActivity(ProfilAnlegen.class, toCreate).setup().get();
		fill(create, name, pw, pw);
		create.findViewById(R.id.buttonProfilAnlegenCreateProfile).performClick();
		confirmDialog();
		// The overview's queue is cleared so the next button press in the test is read as the
		// first started activity.
		shadowOf(overview).clearNextStartedActivities();
	}

	/**
	 * Clicks a button and returns the Intent it started, failing the test if the click started
	 * nothing.
	 */
	private static Intent socialIntent(Activity overview, int id) {
		overview.findViewById(id).performClick();
		Intent i = shadowOf(overview).getNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void fill(Activity create, String name, String pw, String pw2) {
		((EditText) create.findViewById(R.id.editTextProfilAnlegenPassword)).setText(pw);
		((EditText) create.findViewById(R.id.editTextProfilAnlegenPassword2)).setText(pw2);
		((EditText) create.findViewById(R.id.editTextProfilAnlegenUserName)).setText(name);
		// idle lets main-looper work triggered by the field changes finish before the caller
		// clicks create.
		idle();
	}

	/**
	 * Fails when no dialog is showing; because confirmDialog resets the shadow, a dialog from an
	 * earlier step is never read here by mistake.
	 */
	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		return shadowOf(d).getMessage().toString();
	}

	private static void confirmDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		// Presses the positive button, which runs the dialog's own handler, for example finishing
		// ProfilAnlegen after a successful create.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// After the reset getLatestAlertDialog returns null until a new dialog opens, which the
		// refusal checks rely on.
		ShadowAlertDialog.reset();
	}

	private static void idle() {
		// The main looper is paused under Robolectric; idleFor advances its clock by 100 ms and
		// runs every task due in that window.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}
}
