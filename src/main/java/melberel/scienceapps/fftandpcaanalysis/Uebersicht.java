/*
 * Drives the app's main overview screen: it takes a user profile, account and security object from
 * the launching intent, loads the stored profiles from the internal SQLite database and wires
 * image buttons to the other screens. Each button gets a touch hint, a long-press popup and a
 * click that passes through ZeigeSeite to Initialisiere, which checks a permission of _user and
 * then starts the target activity for a result or shows an error dialog. UebersichtAendern turns
 * mytype into boolean flags that UebersichtSetzen, called after it, applies as visibility. The
 * download buttons fetch script packages on background threads into external storage and share a
 * completion counter.
 */
package melberel.scienceapps.fftandpcaanalysis;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ApplicationErrorReport;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import melberel.scienceapps.connection.ActuatorenVerwaltenSimple;
import melberel.scienceapps.connection.DatenbankVerwalten;
import melberel.scienceapps.connection.DatentabelleVerwalten;
import melberel.scienceapps.connection.SensorenVerwalten;
import melberel.scienceapps.connection.SensorenVerwaltenSimple;
import melberel.scienceapps.connection.ServerVerwaltung;
import melberel.scienceapps.controlling.RegelstreckeErstellen;
import melberel.scienceapps.controlling.SystemControl;
import melberel.scienceapps.datenbank.DatabasePackage;
import melberel.scienceapps.datenbank.ProfileDatabasePack;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.monitoring.AlarmDefinieren;
import melberel.scienceapps.monitoring.AlarmDefinierenSimple;
import melberel.scienceapps.monitoring.AlarmKreieren;
import melberel.scienceapps.monitoring.SystemSurveillance;
import melberel.scienceapps.paymentsystem.AddNewPayment;
import melberel.scienceapps.securitysystem.Sicherheit;
import melberel.scienceapps.tools.Account;
import melberel.scienceapps.tools.ColorManagement;
import melberel.scienceapps.tools.Profile;
import melberel.scienceapps.tools.SerializableArray;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * Expects its extras under the KEY_STRING_* keys; without any extras onCreate skips every view
 * lookup, so only the back button and the developer-setting check are set up.
 */
public class Uebersicht extends Activity {
	/**
	 * Profile read from the extras; its permission getters (read, write, master, alarm, analyse,
	 * control, control-create) decide button tint and whether Initialisiere opens a page or shows
	 * an error dialog.
	 */
	private Profile _user;
	/**
	 * Selection index taken from the extras and handed on unchanged to the profile editing and
	 * profile viewing screens.
	 */
	private int _usr_selection;
	/**
	 * All profile rows as parsed by GetEintragNamen; it is refreshed before the profile viewing
	 * screen opens and sent along wrapped in a SerializableArray.
	 */
	private Profile[] _users;
	/**
	 * Account object from the extras, passed on to the profile creation and profile editing
	 * screens.
	 */
	private Account _acc;
	private LinearLayout ActionBereich, ProfilBereich, ConnectionBereich,
			MonitoringBereich, SocialMediaBereich;
	private TextView ActionTitle, ProfileTitle, ConnectionTitle,
			MonitoringTitle, SocialMediaTitle;
	/**
	 * Database description rebuilt on every GetEintragNamen call and handed to the database helper
	 * constructor.
	 */
	private DatabasePackage _the_dbPack;
	/**
	 * Database helper that exists only while GetEintragNamen is reading; CloseAll releases it and
	 * sets the field back to null.
	 */
	public ScienceAppsSQLiteDatabaseInternal userDBKonstruktor;
	/**
	 * Cursor over the profile table; GetEintragNamen closes it after parsing.
	 */
	public Cursor cursor;
	/**
	 * Visibility flags, one per overview button; UebersichtAendern writes them from mytype and
	 * UebersichtSetzen reads them, so they mean nothing until UebersichtAendern has run.
	 */
	public boolean _profil_anlegen, _profil_einstellen, _add_new_person,
			_profil_sehen, _server_verwalten, _db_verwalten, _dt_verwalten,
			_sensor_verwalten_simple, _actuator_verwalten_simple,
			_alarm_kreieren, _alarm_definieren, _alarm_definieren_simple,
			_analysieren, _monitoring, _auto_control,
			_regelstrecke_definieren_simple, _actuator_verwalten,
			_sensor_verwalten;
	/**
	 * Current overview mode, starting at Simple; only the radio group listener changes it, and
	 * that group is set to GONE during button setup.
	 */
	private UebersichtTypen mytype = UebersichtTypen.Simple;
	private ImageButton ButtonProfilSehen, ButtonProfilEditieren,
			ButtonProfilAnlegen, ButtonProfilGruppe, ButtonProfilBezahlung,
			ButtonServer, ButtonDatabase, ButtonDatatable, ButtonClient,
			ButtonSensor, ButtonActuator, ButtonSensorSimple,
			ButtonActuatorSimple, ButtonAlarm, ButtonAlarmDefinition,
			ButtonAlarmDefinitionSimple, ButtonMonitoring, ButtonAnalyse,
			ButtonDownloadSensorPhp, ButtonControlAutomatic,
			ButtonCreateControledSystem, ButtonDownloadActuatorPhp;
	private ImageButton ButtonSocialMediaBewerten, ButtonSocialMediaFeedback,
			ButtonSocialMediaEmpfehlen;
	private ImageButton ButtonSocialMediaFacebook, ButtonSocialMediaTweet,
			ButtonSocialMediaGooglePlus, ButtonSocialMediaYoutube;
	/**
	 * Mode selector; its checked-change listener sets mytype and reapplies flags and visibility.
	 */
	private RadioGroup UebersichtGruppe;
	private RadioButton ButtonSimple, ButtonAdvanced, ButtonProfessional;
	private Menu m;
	private TextView benutzer, beschreibung;

	/**
	 * Request codes for startActivityForResult, one distinct value per launched screen, running
	 * from 10 to 25.
	 */
	public static final int PROFIL_ANLEGEN_REQUEST = 10;
	public static final int PROFIL_EINSTELLEN_REQUEST = 11;
	public static final int BEZAHLSEITE_REQUEST = 12;
	public static final int PROFIL_SEHEN_REQUEST = 13;
	public static final int SERVER_VERWALTUNG_SEITE_REQUEST = 14;
	public static final int DB_VERWALTUNG_SEITE_REQUEST = 15;
	public static final int DT_VERWALTUNG_SEITE_REQUEST = 16;
	public static final int SENSOR_MANAGEMENT_SEITE_REQUEST = 17;
	public static final int ALARM_ERSTELLUNG_SEITE_REQUEST = 18;
	public static final int ALARM_DEFINITION_SEITE_REQUEST = 19;
	public static final int SENSOR_MANAGEMENT_SEITE_SIMPEL_REQUEST = 20;
	public static final int ACTUATOR_MANAGEMENT_SEITE_SIMPEL_REQUEST = 21;
	public static final int ALARM_DEFINITION_SEITE_SIMPEL_REQUEST = 22;
	public static final int UEBERWACHUNG_REQUEST = 23;
	public static final int REGELSTRECKE_ERSTELLEN_REQUEST = 24;
	public static final int SYSTEM_CONTROL_REQUEST = 25;

	/**
	 * Extra keys shared with the launched screens; onCreate reads USER, SELECTION, ACCOUNT and
	 * SECURITY, while USERS is only written when a screen is started.
	 */
	public static final String KEY_STRING_USER = "TheUser";
	public static final String KEY_STRING_USERS = "TheUsers";
	public static final String KEY_STRING_SELECTION = "Selection";
	public static final String KEY_STRING_ACCOUNT = "Account";
	public static final String KEY_STRING_SECURITY = "Security";

	/**
	 * Folder name created directly under the external storage root; the sensor and actuator tags
	 * are appended straight after it with no separator to form the download folder.
	 */
	public static final String FOLDER_TAG = "MoCon";
	public static final String FOLDER_SENSOR_TAG = "";
	public static final String FOLDER_ACTUATOR_TAG = "";

	/**
	 * Local file names under which the downloaded texts are saved.
	 */
	public static final String PHP_FILE_CUSTOMSENSOR_NAME = "custom_sensor.php";
	public static final String PHP_FILE_INAPPSENSOR_NAME = "in_app_sensor.php";
	public static final String PHP_FILE_CUSTOMACTUATOR_NAME = "custom_actuator.php";
	public static final String PHP_FILE_INAPPACTUATOR_NAME = "in_app_actuator.php";
	public static final String PHP_FILE_GETACCESS_NAME = "get_access.php";
	/**
	 * Remote text sources fetched by downloadFile; each one is paired with one of the local names
	 * above by the download listeners.
	 */
	public static final String TXT_FILE_CUSTOMSENSOR_URL = "http://files.example/Apps/Android/scripts/custom_sensor.txt";
	public static final String TXT_FILE_INAPPSENSOR_URL = "http://files.example/Apps/Android/scripts/in_app_sensor.txt";
	public static final String TXT_FILE_CUSTOMACTUATOR_URL = "http://files.example/Apps/Android/scripts/custom_actuator.txt";
	public static final String TXT_FILE_INAPPACTUATOR_URL = "http://files.example/Apps/Android/scripts/in_app_actuator.txt";
	public static final String TXT_FILE_GETACCESS_URL = "http://files.example/Apps/Android/scripts/get_access.txt";

	/**
	 * Completion counting for one download package: the listener resets php_counter to 0 and sets
	 * max_php_counter to the package size (3 or 5); each finished write adds one, and the summary
	 * dialog appears when the count reaches the maximum.
	 */
	private int max_php_counter = 3;
	private int php_counter = 0;

	/**
	 * Security object from the extras, forwarded to the profile creation and profile editing
	 * screens.
	 */
	public Sicherheit sicur;
	public ProfilAnlegen profilAnlegenSeite;
	public ProfilEinstellen profilEinstellenSeite;
	public AddNewPayment bezahlseite;
	public ProfilSehen profilSehenSeite;
	public ServerVerwaltung serverVerwaltungSeite;
	public DatenbankVerwalten dbVerwaltungSeite;
	public DatentabelleVerwalten dtVerwaltungSeite;
	public SensorenVerwalten sensorManagementSeite;
	public SensorenVerwaltenSimple sensorManagementSeiteSimple;
	public AlarmDefinieren alarmDefinitionsSeite;
	public AlarmKreieren alarmErstellungsSeite;

	/**
	 * Account helper used only to turn the profile cursor into a Profile array.
	 */
	public Account logs = new Account();
	private int ErrorPosition = 0;
	private ImageButton _back_button;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * The options menu is inflated from a resource and the reference kept in a field; returning
	 * true makes the menu shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.haupt_window, menu);
		m = menu;
		InitializeMenu();
		return true;
	}

	/**
	 * Extras are read before any view setup because InitializeOtherViews and
	 * InitializeUebersichtButtons dereference _user; UebersichtAendern must come before
	 * UebersichtSetzen, and UebersichtSetzen must come after the buttons are looked up, or it
	 * meets null fields.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle _bunds) {
		super.onCreate(_bunds);
		setContentView(R.layout.uebersicht);

		// getExtras returns null when the launching intent carried no extras, which is why the
		// whole setup is guarded.
		Bundle _bund = this.getIntent().getExtras();
		if (_bund != null) {
			_user = (Profile) _bund.get(KEY_STRING_USER);
			_usr_selection = _bund.getInt(KEY_STRING_SELECTION);
			_acc = (Account) _bund.get(KEY_STRING_ACCOUNT);
			sicur = (Sicherheit) _bund.get(KEY_STRING_SECURITY);
			// Profiles are loaded here so the editing screen can receive them without another
			// database read.
			_users = GetEintragNamen();
			InitializeOtherViews();
			InitializeUebersichtButtons();
			// Turns the initial Simple mode into flags; the next call applies them to the buttons.
			UebersichtAendern();
			UebersichtSetzen();
		}

		// The back button and the setting check run even without extras, so the screen can always
		// be left.
		BackButtonInitialisieren();
		GuckEinstellung();
	}

	/**
	 * Shows a warning dialog only when isAlwaysFinishActivitiesOptionEnabled reports the setting
	 * on; OK opens the developer settings, Cancel just dismisses, and the dialog can also be
	 * cancelled with back.
	 */
	@SuppressLint("NewApi")
	private void GuckEinstellung() {
		if (isAlwaysFinishActivitiesOptionEnabled()) {
			AlertDialog.Builder aldia = new Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(true)
					.setTitle(android.R.string.dialog_alert_title)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									showDeveloperOptionsScreen();
									dialog.dismiss();
								}
							})
					.setMessage(
							getResources().getString(
									R.string.stringDialogDeactivateAlwaysFinishActivity))
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			aldia.create().show();
		}
	}

	/**
	 * Opens the system developer settings through their intent action string;
	 * FLAG_ACTIVITY_NO_HISTORY keeps that settings screen off the back stack once the user leaves
	 * it.
	 */
	private void showDeveloperOptionsScreen() {
		Intent intent = new Intent(
				"android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}

	/**
	 * Reads the system setting with a default of 0, so a device that has never stored the key
	 * counts as disabled.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private boolean isAlwaysFinishActivitiesOptionEnabled() {
		/**
		 * Checks if the "Don't keep activities/Immediately destroy all activities" 
		 * option in development settings is enabled
		 */
		final String ALWAYS_FINISH_ACTIVITIES = "always_finish_activities";
		int alwaysFinishActivitiesInt;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			alwaysFinishActivitiesInt = Settings.System
					.getInt(getApplicationContext().getContentResolver(),
							ALWAYS_FINISH_ACTIVITIES, 0);
		} else {
			alwaysFinishActivitiesInt = Settings.System.getInt(
					getApplicationContext().getContentResolver(),
					ALWAYS_FINISH_ACTIVITIES, 0);
		}
		// Only the stored value 1 counts as enabled; 0, the default, or any other number gives
		// false.
		return alwaysFinishActivitiesInt == 1 ? true : false;
	}

	/**
	 * The back button finishes this activity, returning to whatever started it.
	 */
	private void BackButtonInitialisieren() {
		_back_button = (ImageButton) this.findViewById(R.id.imageButtonBack);
		// The activity is captured in a final local so the anonymous listener can call finish on
		// it.
		final Activity uebersicht = this;
		_back_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				uebersicht.finish();
			}
		});
	}

	/**
	 * Fonts are loaded from the assets folder; createFromAsset throws at runtime if a named asset
	 * file is absent.
	 */
	private void InitializeOtherViews() {
		benutzer = (TextView) this.findViewById(R.id.textViewUebersichtUser);
		// The two literals are joined into one asset path before the lookup.
		Typeface myFont = Typeface.createFromAsset(getAssets(),
				"Fonts/NEUROPOLX" + "FREE.TTF");
		// Needs a non-null _user; text size 24 is in scaled pixels, the unit of the
		// single-argument setTextSize.
		benutzer.setText(_user.getUsername());
		benutzer.setTypeface(myFont);
		benutzer.setTextSize(24);

		beschreibung = (TextView) this
				.findViewById(R.id.textViewUebersichtTastenbeschreibung);
		Typeface beschFont = Typeface.createFromAsset(getAssets(),
				"Fonts/GABRIOLA.TTF");
		beschreibung.setTypeface(beschFont);
		beschreibung.setTextSize(24);
	}

	/**
	 * Setup runs in a fixed order: look up views, hide a few, then attach touch, long-click and
	 * click listeners, tint by permission, and finally hook the mode selector. The permission
	 * values given to the listeners and tints are read from _user now and are not refreshed later.
	 */
	public void InitializeUebersichtButtons() {
		// Objekte
		ButtonProfilSehen = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtProfilSehen);
		ButtonProfilEditieren = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtProfilEinstellen);
		ButtonProfilAnlegen = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtProfilAnlegen);
		ButtonProfilGruppe = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtProfileGroupCreate);
		ButtonProfilBezahlung = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtProfilBezahlung);
		ButtonServer = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtServerCreate);
		ButtonDatabase = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtDatabaseCreate);
		ButtonDatatable = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtDatatableCreate);
		ButtonClient = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtClientCreate);
		ButtonSensor = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtSensorCreate);
		ButtonActuator = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtActuatorCreate);
		ButtonSensorSimple = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtSensorCreateSimple);
		ButtonActuatorSimple = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtActuatorCreateSimple);
		ButtonAlarm = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtAlarmCreate);
		ButtonAlarmDefinition = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtAlarmSystemCreate);
		ButtonAlarmDefinitionSimple = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtAlarmSystemCreateSimple);
		ButtonMonitoring = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtActionSurveilliance);
		ButtonDownloadSensorPhp = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtDownloadMonitoring);
		ButtonControlAutomatic = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtActionsControl);
		ButtonCreateControledSystem = (ImageButton) this.findViewById(R.id.imageButtonUebersichtActionsCreateControlSystem);
		ButtonDownloadActuatorPhp = (ImageButton) this.findViewById(R.id.imageButtonUebersichtDownloadControlling);

		// Gruppe und zugehörige Objekte
		UebersichtGruppe = (RadioGroup) this
				.findViewById(R.id.radioGroupUebersichtModus);
		ButtonSimple = (RadioButton) this
				.findViewById(R.id.radio0SimpleUebersicht);
		ButtonAdvanced = (RadioButton) this
				.findViewById(R.id.radio1AdvancedUebersicht);
		ButtonProfessional = (RadioButton) this
				.findViewById(R.id.radio2ProfessionalUebersicht);

		// Versteckte Objekte
		ButtonAlarm.setVisibility(View.GONE);
		ButtonDownloadSensorPhp.setVisibility(View.GONE);
		ButtonDownloadActuatorPhp.setVisibility(View.GONE);

		// Layout Objekte
		ProfilBereich = (LinearLayout) this
				.findViewById(R.id.linearLayoutUebersichtProfileBereich);
		ConnectionBereich = (LinearLayout) this
				.findViewById(R.id.linearLayoutUebersichtConnectionsBereich);
		MonitoringBereich = (LinearLayout) this
				.findViewById(R.id.linearLayoutUebersichtSurveillanceBereich);
		ActionBereich = (LinearLayout) this
				.findViewById(R.id.linearLayoutUebersichtActionBereich);

		// Layout Titel
		ProfileTitle = (TextView) this
				.findViewById(R.id.textViewUebersichtProfileLayoutTitle);
		ConnectionTitle = (TextView) this
				.findViewById(R.id.textViewUebersichtConnectionsLayoutTitle);
		MonitoringTitle = (TextView) this
				.findViewById(R.id.textViewUebersichtSurveillianceLayoutTitle);
		ActionTitle = (TextView) this
				.findViewById(R.id.textViewUebersichtActionsLayoutTitle);

		// Standard Werte
		ConnectionBereich.setVisibility(View.GONE);
		ConnectionTitle.setVisibility(View.GONE);

		// Objekte Social
		ButtonSocialMediaBewerten = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtSocialAppBewerten);
		ButtonSocialMediaFeedback = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtSocialsFeedback);
		ButtonSocialMediaEmpfehlen = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtSocialWeiterempfehlen);
		ButtonSocialMediaFacebook = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtSocialFacebook);
		ButtonSocialMediaTweet = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtSocialTwitter);
		ButtonSocialMediaGooglePlus = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtSocialGooglePlus);
		ButtonSocialMediaYoutube = (ImageButton) this
				.findViewById(R.id.imageButtonUebersichtSocialYoutube);
		SocialMediaBereich = (LinearLayout) this
				.findViewById(R.id.linearLayoutUebersichtSocialBereich);
		SocialMediaTitle = (TextView) this
				.findViewById(R.id.textViewUebersichtSocialLayoutTitle);

		// OnTouch Listener
		ButtonProfilSehen.setOnTouchListener(ZeigeInformationText(getResources()
				.getString(R.string.stringDialogButtonInformationProfileInfo)));
		ButtonProfilEditieren
				.setOnTouchListener(ZeigeInformationText(getResources()
						.getString(
								R.string.stringDialogButtonInformationProfileEdit)));
		ButtonProfilAnlegen
				.setOnTouchListener(ZeigeInformationText(getResources()
						.getString(
								R.string.stringDialogButtonInformationProfileAdd)));
		ButtonProfilGruppe.setOnTouchListener(ZeigeInformationText("Create a new group"));
		ButtonProfilBezahlung
				.setOnTouchListener(ZeigeInformationText(getResources()
						.getString(
								R.string.stringDialogButtonInformationProfilePayment)));
		ButtonServer
				.setOnTouchListener(ZeigeInformationText("Create a new server access"));
		ButtonDatabase
				.setOnTouchListener(ZeigeInformationText("Create a new database access"));
		ButtonDatatable
				.setOnTouchListener(ZeigeInformationText("Create a new datatable access"));
		ButtonClient
				.setOnTouchListener(ZeigeInformationText("Create a new stream-client"));
		ButtonSensor.setOnTouchListener(ZeigeInformationText("Define a sensor"));
		ButtonActuator.setOnTouchListener(ZeigeInformationText("Define an actuator"));
		ButtonSensorSimple
				.setOnTouchListener(ZeigeInformationText("Define a sensor"));
		ButtonActuatorSimple.setOnTouchListener(ZeigeInformationText("Define an actuator"));
		ButtonAlarm.setOnTouchListener(ZeigeInformationText("Create an alarm"));
		ButtonAlarmDefinition
				.setOnTouchListener(ZeigeInformationText(getResources()
						.getString(
								R.string.stringDialogButtonInformationMonitoringAlarmDefinieren)));
		ButtonAlarmDefinitionSimple
				.setOnTouchListener(ZeigeInformationText(getResources()
						.getString(
								R.string.stringDialogButtonInformationMonitoringAlarmDefinieren)));
		ButtonMonitoring
				.setOnTouchListener(ZeigeInformationText(getResources()
						.getString(
								R.string.stringDialogButtonInformationMonitoringStarten)));
		ButtonDownloadSensorPhp
				.setOnTouchListener(ZeigeInformationText("Download php-files for sensors on to your device!"));
		ButtonControlAutomatic
				.setOnTouchListener(ZeigeInformationText(getResources()
						.getString(
								R.string.stringDialogButtonInformationControllingStarten)));
		ButtonCreateControledSystem.setOnTouchListener(ZeigeInformationText(getResources()
				.getString(R.string.stringDialogButtonInformationControllingSystemDefinieren)));
		ButtonDownloadActuatorPhp
				.setOnTouchListener(ZeigeInformationText("Download php-files for actuators on to your device!"));
		ButtonSocialMediaBewerten
				.setOnTouchListener(ZeigeInformationText(getResources()
						.getString(
								R.string.stringDialogButtonInformationSocialMediaBewerten)));
		ButtonSocialMediaFeedback
				.setOnTouchListener(ZeigeInformationText(getResources()
						.getString(
								R.string.stringDialogButtonInformationSocialMediaFeedback)));
		ButtonSocialMediaEmpfehlen
				.setOnTouchListener(ZeigeInformationText(getResources()
						.getString(
								R.string.stringDialogButtonInformationSocialMediaShare)));
		ButtonSocialMediaFacebook
				.setOnTouchListener(ZeigeInformationText(getResources()
						.getString(
								R.string.stringDialogButtonInformationSocialMediaFacebook)));
		ButtonSocialMediaTweet
				.setOnTouchListener(ZeigeInformationText(getResources()
						.getString(
								R.string.stringDialogButtonInformationSocialMediaTwitter)));
		ButtonSocialMediaGooglePlus.setOnTouchListener(ZeigeInformationText(getResources()
				.getString(R.string.stringDialogButtonInformationSocialMediaGooglePlus)));
		ButtonSocialMediaYoutube
				.setOnTouchListener(ZeigeInformationText(getResources()
						.getString(
								R.string.stringDialogButtonInformationSocialMediaYoutube)));

		// OnLongClick Listener
		ButtonProfilSehen
				.setOnLongClickListener(ZeigeInformation(getResources()
						.getString(
								R.string.stringDialogButtonInformationProfileInfo)));
		ButtonProfilEditieren
				.setOnLongClickListener(ZeigeInformation(getResources()
						.getString(
								R.string.stringDialogButtonInformationProfileEdit)));
		ButtonProfilAnlegen
				.setOnLongClickListener(ZeigeInformation(getResources()
						.getString(
								R.string.stringDialogButtonInformationProfileAdd)));
		ButtonProfilGruppe
				.setOnLongClickListener(ZeigeInformation("Create a new group with specific authorizations! Accessible only for master"));
		ButtonProfilBezahlung
				.setOnLongClickListener(ZeigeInformation(getResources()
						.getString(
								R.string.stringDialogButtonInformationProfilePayment)));
		ButtonServer
				.setOnLongClickListener(ZeigeInformation("Create a new Server! Accessible if allowed!"));
		ButtonDatabase
				.setOnLongClickListener(ZeigeInformation("Create a new database for a previously created Server! Accessible if allowed!"));
		ButtonDatatable
				.setOnLongClickListener(ZeigeInformation("Create a new datatable for a previously created database! Accessible if allowed!"));
		ButtonClient
				.setOnLongClickListener(ZeigeInformation("Create a new client! Accessible if allowed"));
		ButtonSensor
				.setOnLongClickListener(ZeigeInformation("Define a sensor either as a client or as the values of a column of a data-table of an external or a internal database!"));
		ButtonActuator
				.setOnLongClickListener(ZeigeInformation("Define an actuator controlled by the values of a certain column of a certain data-table of an internal or external database!"));
		ButtonSensorSimple
				.setOnLongClickListener(ZeigeInformation("Define a sensor as the values of a column of a data-table of an external database!"));
		ButtonActuatorSimple.setOnLongClickListener(ZeigeInformation("Define an actuator controlled by the values of a certain column of a certain data-table of an external database!"));
		ButtonAlarm
				.setOnLongClickListener(ZeigeInformation("Create an alarm object with indefinite values!"));
		ButtonAlarmDefinition
				.setOnLongClickListener(ZeigeInformation(getResources()
						.getString(
								R.string.stringDialogButtonInformationMonitoringAlarmDefinieren)));
		ButtonAlarmDefinitionSimple
				.setOnLongClickListener(ZeigeInformation(getResources()
						.getString(
								R.string.stringDialogButtonInformationMonitoringAlarmDefinieren)));
		ButtonMonitoring
				.setOnLongClickListener(ZeigeInformation(getResources()
						.getString(
								R.string.stringDialogButtonInformationMonitoringStarten)));
		ButtonDownloadSensorPhp.setOnLongClickListener(ZeigeInformation("Download php-files for your sensors on your local device. Copy and paste them on your server to communicate with MoCon."));
		ButtonCreateControledSystem.setOnLongClickListener(ZeigeInformation(getResources().getString(R.string.stringDialogButtonInformationControllingSystemDefinieren)));
		ButtonControlAutomatic.setOnLongClickListener(ZeigeInformation(getResources().getString(R.string.stringDialogButtonInformationControllingStarten)));
		ButtonDownloadActuatorPhp.setOnLongClickListener(ZeigeInformation("Download php-files for your actuators on your local device. Copy and paste them on your server to communicate with MoCon."));
		ButtonSocialMediaBewerten
				.setOnLongClickListener(ZeigeInformation(getResources()
						.getString(
								R.string.stringDialogButtonInformationSocialMediaBewerten)));
		ButtonSocialMediaFeedback
				.setOnLongClickListener(ZeigeInformation(getResources()
						.getString(
								R.string.stringDialogButtonInformationSocialMediaFeedback)));
		ButtonSocialMediaEmpfehlen
				.setOnLongClickListener(ZeigeInformation(getResources()
						.getString(
								R.string.stringDialogButtonInformationSocialMediaShare)));
		ButtonSocialMediaFacebook
				.setOnLongClickListener(ZeigeInformation(getResources()
						.getString(
								R.string.stringDialogButtonInformationSocialMediaFacebook)));
		ButtonSocialMediaTweet
				.setOnLongClickListener(ZeigeInformation(getResources()
						.getString(
								R.string.stringDialogButtonInformationSocialMediaTwitter)));
		ButtonSocialMediaGooglePlus
				.setOnLongClickListener(ZeigeInformation(getResources()
						.getString(
								R.string.stringDialogButtonInformationSocialMediaGooglePlus)));
		ButtonSocialMediaYoutube
				.setOnLongClickListener(ZeigeInformation(getResources()
						.getString(
								R.string.stringDialogButtonInformationSocialMediaYoutube)));

		// Tasten
		ButtonProfilSehen.setOnClickListener(ZeigeSeite(
				R.layout.profil_sehen,
				_user.getCanRead(), m, R.menu.haupt_window));
		ButtonProfilEditieren.setOnClickListener(ZeigeSeite(
				R.layout.profil_einstellen,
				_user.getCanWrite(), m, R.menu.haupt_window));
		ButtonProfilAnlegen.setOnClickListener(ZeigeSeite(
				R.layout.profil_anlegen,
				_user.getCanWrite(), m, R.menu.haupt_window));
		ButtonProfilGruppe.setOnClickListener(ZeigeSeite(
				R.layout.profil_gruppe,
				_user.getCanWrite(), m, R.menu.haupt_window));
		ButtonProfilBezahlung.setOnClickListener(ZeigeSeite(
				R.layout.profil_bezahlung, _user.getMaster(),
				m, R.menu.haupt_window));
		ButtonServer.setOnClickListener(ZeigeSeite(
				R.layout.server_verwalten,
				_user.getCanAlarm(), m, R.menu.haupt_window));
		ButtonDatabase.setOnClickListener(ZeigeSeite(
				R.layout.datenbanken_verwalten,
				_user.getCanAlarm(), m, R.menu.haupt_window));
		ButtonDatatable.setOnClickListener(ZeigeSeite(
				R.layout.datentabellen_verwalten,
				_user.getCanAlarm(), m, R.menu.haupt_window));
		ButtonClient.setOnClickListener(ZeigeSeite(
				R.layout.clients_verwalten,
				_user.getCanAlarm(), m, R.menu.haupt_window));
		ButtonSensor.setOnClickListener(ZeigeSeite(
				R.layout.sensoren_verwalten,
				_user.getCanAlarm(), m, R.menu.haupt_window));
		ButtonActuator.setOnClickListener(ZeigeSeite(
				R.layout.actuatoren_verwalten, _user
						.getCanControlCreate(), m, R.menu.haupt_window));
		ButtonSensorSimple.setOnClickListener(ZeigeSeite(
				R.layout.sensoren_verwalten_simple,
				_user.getCanAlarm(), m, R.menu.haupt_window));
		ButtonActuatorSimple.setOnClickListener(ZeigeSeite(
				R.layout.actuatoren_verwalten_simple, _user
						.getCanControlCreate(),
				m, R.menu.haupt_window));
		
		ButtonAlarm.setOnClickListener(ZeigeSeite(
				R.layout.alarm_kreieren,
				_user.getCanAlarm(), m, R.menu.alarm));
		ButtonAlarmDefinition.setOnClickListener(ZeigeSeite(
				R.layout.alarm_definieren,
				_user.getCanAlarm(), m, R.menu.alarm));
		ButtonAlarmDefinitionSimple.setOnClickListener(ZeigeSeite(
				R.layout.alarm_definieren_simple,
				_user.getCanAlarm(), m, R.menu.alarm));
		ButtonMonitoring.setOnClickListener(ZeigeSeite(
				R.layout.system_surveilliance,
				_user.getCanAnalyse(),
				m, R.menu.alarm));
		ButtonDownloadSensorPhp.setOnClickListener(DateienDownloadenSensor(_user
				.getMaster()));
		ButtonCreateControledSystem.setOnClickListener(ZeigeSeite(R.layout.regelstrecke_erstellen,_user.getCanControlCreate(), m, R.menu.haupt_window));
		ButtonControlAutomatic.setOnClickListener(ZeigeSeite(
				R.layout.systemregelung_auswahl_einaus,
				_user.getCanControl(), m, R.menu.haupt_window));
		ButtonDownloadActuatorPhp.setOnClickListener(DateienDownloadenActuator(_user
				.getMaster()));
		// Social buttons use the small page keys 1 to 7, which Initialisiere maps to outside
		// intents; generated layout ids are large values, so these keys do not clash with them.
		ButtonSocialMediaBewerten.setOnClickListener(ZeigeSeite(1,
				_user.getMaster(), m, R.menu.haupt_window));
		ButtonSocialMediaFeedback.setOnClickListener(ZeigeSeite(6,
				_user.getMaster(), m, R.menu.haupt_window));
		ButtonSocialMediaEmpfehlen.setOnClickListener(ZeigeSeite(7, _user
				.getMaster(), m, R.menu.haupt_window));
		ButtonSocialMediaFacebook.setOnClickListener(ZeigeSeite(2, _user
				.getMaster(), m, R.menu.haupt_window));
		ButtonSocialMediaTweet.setOnClickListener(ZeigeSeite(3, _user
				.getMaster(), m, R.menu.haupt_window));
		ButtonSocialMediaGooglePlus.setOnClickListener(ZeigeSeite(4, _user
				.getMaster(), m, R.menu.haupt_window));
		ButtonSocialMediaYoutube.setOnClickListener(ZeigeSeite(5, _user
				.getMaster(), m, R.menu.haupt_window));

		// Button Farbe
		TastenFarbeSetzen(ButtonProfilSehen, _user.getCanRead(),
				TastenTypen.normal);
		TastenFarbeSetzen(ButtonProfilEditieren, _user.getCanWrite(),
				TastenTypen.normal);
		TastenFarbeSetzen(ButtonProfilAnlegen, _user.getCanWrite(),
				TastenTypen.normal);
		TastenFarbeSetzen(ButtonProfilGruppe, _user.getCanWrite(),
				TastenTypen.normal);
		TastenFarbeSetzen(ButtonProfilBezahlung, _user.getMaster(),
				TastenTypen.special);
		TastenFarbeSetzen(ButtonServer, _user.getCanAlarm(),
				TastenTypen.normal);
		TastenFarbeSetzen(ButtonDatabase, _user.getCanAlarm(),
				TastenTypen.normal);
		TastenFarbeSetzen(ButtonDatatable, _user.getCanAlarm(),
				TastenTypen.normal);
		TastenFarbeSetzen(ButtonClient, _user.getCanAlarm(),
				TastenTypen.normal);
		TastenFarbeSetzen(ButtonSensor, _user.getCanAlarm(),
				TastenTypen.normal);
		TastenFarbeSetzen(ButtonActuator, _user.getCanControlCreate(),
				TastenTypen.normal);
		TastenFarbeSetzen(ButtonSensorSimple, _user.getCanAlarm(),
				TastenTypen.normal);
		TastenFarbeSetzen(ButtonActuatorSimple, _user.getCanControlCreate(),
				TastenTypen.normal);
		TastenFarbeSetzen(ButtonAlarm, _user.getCanAlarm(),
				TastenTypen.normal);
		TastenFarbeSetzen(ButtonAlarmDefinition, _user.getCanAlarm(),
				TastenTypen.normal);
		TastenFarbeSetzen(ButtonAlarmDefinitionSimple, _user.getCanAlarm(),
				TastenTypen.normal);
		TastenFarbeSetzen(ButtonMonitoring, _user.getCanAnalyse(),
				TastenTypen.normal);
		TastenFarbeSetzen(ButtonDownloadSensorPhp, _user.getMaster(),
				TastenTypen.special);
		TastenFarbeSetzen(ButtonCreateControledSystem, _user.getCanControlCreate(), TastenTypen.normal);
		TastenFarbeSetzen(ButtonControlAutomatic, _user.getCanControl(), TastenTypen.normal);
		TastenFarbeSetzen(ButtonDownloadActuatorPhp, _user.getMaster(),
				TastenTypen.special);

		TastenFarbeSetzen(ButtonSocialMediaBewerten, _user.getMaster(),
				TastenTypen.social);
		TastenFarbeSetzen(ButtonSocialMediaFeedback, _user.getMaster(),
				TastenTypen.social);
		TastenFarbeSetzen(ButtonSocialMediaEmpfehlen, _user.getMaster(),
				TastenTypen.social);
		TastenFarbeSetzen(ButtonSocialMediaFacebook, _user.getMaster(),
				TastenTypen.social);
		TastenFarbeSetzen(ButtonSocialMediaTweet, _user.getMaster(),
				TastenTypen.social);
		TastenFarbeSetzen(ButtonSocialMediaGooglePlus, _user.getMaster(),
				TastenTypen.social);
		TastenFarbeSetzen(ButtonSocialMediaYoutube, _user.getMaster(),
				TastenTypen.social);

		// OnCheckedChangeListener
		UebersichtGruppe.setVisibility(View.GONE);
		UebersichtGruppe
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						group.getCheckedRadioButtonId();
						// Three separate tests; an id that matches none of them, such as -1 when
						// the group is cleared, leaves mytype as it was, but flags and visibility
						// are still reapplied.
						if (checkedId == ButtonSimple.getId()) {
							mytype = UebersichtTypen.Simple;
						}
						if (checkedId == ButtonAdvanced.getId()) {
							mytype = UebersichtTypen.Advanced;
						}
						if (checkedId == ButtonProfessional.getId()) {
							mytype = UebersichtTypen.Professional;
						}
						// Flags first, then visibility, the same order onCreate uses.
						UebersichtAendern();
						UebersichtSetzen();
					}
				});
	}

	/**
	 * Writes the bytes as text into a private app file, each byte as its signed decimal value
	 * followed by the platform line separator; MODE_PRIVATE replaces any existing file of that
	 * name. Returns 1 when all bytes were written and the writer closed cleanly, otherwise 0.
	 */
	public int writeFileToInternalStorage(String filename, byte[] value) {
		BufferedWriter writer = null;
		int byte_counter = 0;
		int antw = 0;
		// On a system whose separator is a newline, the bytes 65 and -1 become the text 65,
		// newline, -1, newline.
		String eol = System.getProperty("line.separator");
		try {
			writer = new BufferedWriter(new OutputStreamWriter(
					openFileOutput(filename, Context.MODE_PRIVATE)));
			// Byte plus String concatenates the number as text, so no raw bytes reach the file.
			for (byte data : value) {
				writer.write(data + eol);
				byte_counter++;
			}
			antw = 1;
		} catch (Exception e) {
			e.printStackTrace();
			antw = 0;
		} finally {
			if (writer != null) {
				try {
					writer.close();
					// The result only counts if the file was closed cleanly
					return antw;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached when the file could not be opened, leaving the writer null, or when closing
		// threw.
		return 0;
	}

	/**
	 * Downloads one remote file and saves it under external storage. Network reading runs on a new
	 * thread, since Android rejects network access on the main thread; saving, counting and
	 * dialogs are posted to the UI thread. Returns at once; several calls run in parallel and
	 * finish in any order.
	 */
	private void downloadFile(final String path, final String outputFileName,
			final String subFolder) {
		try {
			final Activity uebersicht = this;
			// The background thread captures path, output name and subfolder; all three are final
			// so the anonymous classes can read them.
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						URL u = new URL(path);
						HttpURLConnection c = (HttpURLConnection) u
								.openConnection();
						final ByteArrayOutputStream bo = new ByteArrayOutputStream();
						InputStream in = null;
						try {
							c.setRequestMethod("GET");
							c.connect();
							in = c.getInputStream();
							// getContentLength is -1 when the server sends no length, which
							// switches the loop below to read until end of stream.
							final int length = c.getContentLength();
							// Reading goes through an 8192-byte chunk into an in-memory buffer, so
							// the whole file is held in memory before saving.
							final byte[] chunk = new byte[8192];
							// Read from the stream until the announced length or the end is reached
							int offset = 0;
							int count;
							// With a known length of 20000 the reads ask for 8192, 8192 and then
							// min(8192, 20000 - 16384) = 3616 bytes, stopping at offset 20000;
							// with an unknown length each read asks for a full chunk until read
							// returns -1.
							while ((length < 0 || offset < length)
									&& (count = in.read(chunk, 0,
											length < 0 ? chunk.length : Math.min(
													chunk.length, length - offset))) != -1) {
								bo.write(chunk, 0, count); // Write Into Buffer.
								offset += count;
							}
						} finally {
							if (in != null) {
								in.close();
							}
							c.disconnect();
						}
						// The finished bytes are copied into an array that the UI-thread runnable
						// writes out.
						final byte[] buffer = bo.toByteArray();
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									bo.close();
									// Only a mounted, writable medium is used; otherwise nothing
									// is written, the counter does not move and no dialog appears.
									if (isExternalStorageWritable()) {
										String file_name = outputFileName;
										File sdDir = Environment
												.getExternalStorageDirectory();
										// Folder path is the external root, a separator,
										// FOLDER_TAG and the subfolder; mkdir creates only that
										// last level, so its parent must already exist.
										File folder = new File(sdDir
												+ File.separator
												+ FOLDER_TAG + subFolder);
										boolean success = true;
										// When the folder already exists success stays true and
										// writing proceeds.
										if (!folder.exists()) {
											success = folder.mkdir();
										}
										if (success) {
											File file = new File(sdDir
													+ File.separator
													+ FOLDER_TAG + subFolder
													+ File.separator
													+ file_name);
											// The file is made writable for all users;
											// createNewFile just returns false if the file exists,
											// and FileOutputStream then truncates it, so a second
											// download overwrites the first.
											file.setWritable(true, false);
											file.createNewFile();
											FileOutputStream ostream = new FileOutputStream(
													file);
											try {
												ostream.write(buffer);
												ostream.flush();
											} finally {
												ostream.close();
											}
											// php_counter is changed only inside runnables on the
											// UI thread, so parallel downloads never update it at
											// the same moment; the summary appears once the count
											// equals the package size, for example on the third
											// saved file of the sensor package.
											php_counter = php_counter + 1;
											if (php_counter == max_php_counter) {
												// The folder shown is the file path cut before its
												// last slash: a file saved as
												// /storage/MoCon/get_access.php is reported in
												// /storage/MoCon.
												SpannableString s = new SpannableString(
														max_php_counter
																+ " files were successfully saved in the folder \""
																+ file.getAbsoluteFile().toString().substring(
																		0, file.getAbsoluteFile().toString().lastIndexOf("/"))
																+ "\" in your external storage.\n"
																+ "Copy them to your server in any directory, that you want and rename them as you like. Don't forget to change the database-information in those files. For more information read the header in those files or watch on http://www.youtube.com/watch?v=EXAMPLEVIDEO a tutorial on how to use them.");
												// Web addresses in the message text become clickable
												// spans.
												Linkify.addLinks(s,
														Linkify.WEB_URLS);
												AlertDialog d = new AlertDialog.Builder(
														uebersicht)
														.setTitle(
																"Download package")
														.setMessage(
																s)
														.setPositiveButton(
																android.R.string.yes,
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																	}
																})

														.setIcon(
																android.R.drawable.ic_dialog_info)
														.create();
												// The message view is looked up after show, once the
												// dialog content exists, and given
												// LinkMovementMethod so the link spans react to
												// taps.
												d.show();
												((TextView) d
														.findViewById(android.R.id.message))
														.setMovementMethod(LinkMovementMethod
																.getInstance());
											}
										} else {
											// A failed folder creation still counts toward the
											// package, using greater-or-equal; if all three sensor
											// files fail, the third failure reaches 3 and shows
											// the failure dialog.
											php_counter = php_counter + 1;
											if (php_counter >= max_php_counter) {
												new AlertDialog.Builder(
														uebersicht)
														.setTitle(
																"Download package")
														.setMessage(
																"Writing on external storage failed!")
														.setPositiveButton(
																android.R.string.yes,
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																	}
																})

														.setIcon(
																android.R.drawable.ic_dialog_info)
														.show();
											}
										}
									}
								} catch (NullPointerException e) {
								} catch (final IOException e) {
									e.printStackTrace();
									new AlertDialog.Builder(uebersicht)
											.setTitle("Download files")
											.setMessage(
													"Downloading failed! The system sent back an error with this message: "
															+ e.getMessage())
											.setPositiveButton(
													android.R.string.yes,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													})

											.setIcon(
													android.R.drawable.ic_dialog_alert)
											.show();
								}
							}
						});
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (ProtocolException e) {
						e.printStackTrace();
					} catch (final IOException e) {
						e.printStackTrace();
						// Dialogs can only be shown on the UI thread
						runOnUiThread(new Runnable() {
							public void run() {
								new AlertDialog.Builder(uebersicht)
										.setTitle("Download files")
										.setMessage(
												"Downloading failed! The system sent back an error with this message: "
														+ e.getMessage())
										.setPositiveButton(android.R.string.yes,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												})

										.setIcon(android.R.drawable.ic_dialog_alert)
										.show();
							}
						});
					}
				}
			};
			// The calling thread returns immediately after starting the download; results arrive
			// only through the UI-thread runnables.
			t.start();
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts as writable; a read-only mount, a removed card or any other state
	 * gives false.
	 */
	private boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the click listener for the sensor package; the permission flag is fixed when the
	 * listener is created. A permitted user confirms a dialog that starts three downloads; anyone
	 * else sees a refusal dialog.
	 */
	private OnClickListener DateienDownloadenSensor(final boolean darf) {
		final Activity uebersicht = this;
		OnClickListener antw = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (darf) {
					new AlertDialog.Builder(uebersicht)
							.setTitle("Download files")
							.setMessage(
									"Do you want to download the package of the php-files for monitoring on to your device?")
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The counter is reset and the package size set before
											// any download starts, because the downloads'
											// callbacks increment the same fields.
											php_counter = 0;
											max_php_counter = 3;
											try {
												// Three separate threads start here; they all save
												// into the folder named by FOLDER_TAG plus
												// FOLDER_SENSOR_TAG.
												downloadFile(TXT_FILE_GETACCESS_URL,
														PHP_FILE_GETACCESS_NAME,
														FOLDER_SENSOR_TAG);
												downloadFile(
														TXT_FILE_INAPPSENSOR_URL,
														PHP_FILE_INAPPSENSOR_NAME,
														FOLDER_SENSOR_TAG);
												downloadFile(
														TXT_FILE_CUSTOMSENSOR_URL,
														PHP_FILE_CUSTOMSENSOR_NAME,
														FOLDER_SENSOR_TAG);
											} catch (NullPointerException e) {
												Toast.makeText(
														uebersicht,
														"There was an error! The files weren't downloaded. NullPointer Error",
														Toast.LENGTH_LONG)
														.show();
											} catch (Exception e) {
											}
										}
									})
							.setNegativeButton(android.R.string.no,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setIcon(android.R.drawable.ic_dialog_alert).show();
				} else {
					new AlertDialog.Builder(uebersicht)
							.setTitle("Attention!")
							.setMessage(
									"Only the master is allowed to download files!")
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setIcon(android.R.drawable.ic_dialog_alert).show();
				}
			}

		};
		return antw;
	}

	/**
	 * Same flow as the sensor listener, but the actuator package has five files, including the
	 * access script and both sensor scripts.
	 */
	private OnClickListener DateienDownloadenActuator(final boolean darf) {
		final Activity uebersicht = this;
		OnClickListener antw = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (darf) {
					new AlertDialog.Builder(uebersicht)
							.setTitle("Download files")
							.setMessage(
									"Do you want to download the package of the php-files for controlling on to your device?")
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											php_counter = 0;
											// Five matches the number of downloadFile calls below,
											// so the summary dialog waits for the fifth saved
											// file.
											max_php_counter = 5;
											try {
												downloadFile(TXT_FILE_GETACCESS_URL,
														PHP_FILE_GETACCESS_NAME,
														FOLDER_ACTUATOR_TAG);
												downloadFile(
														TXT_FILE_INAPPACTUATOR_URL,
														PHP_FILE_INAPPACTUATOR_NAME,
														FOLDER_ACTUATOR_TAG);
												downloadFile(
														TXT_FILE_CUSTOMACTUATOR_URL,
														PHP_FILE_CUSTOMACTUATOR_NAME,
														FOLDER_ACTUATOR_TAG);
												downloadFile(
														TXT_FILE_INAPPSENSOR_URL,
														PHP_FILE_INAPPSENSOR_NAME,
														FOLDER_ACTUATOR_TAG);
												downloadFile(
														TXT_FILE_CUSTOMSENSOR_URL,
														PHP_FILE_CUSTOMSENSOR_NAME,
														FOLDER_ACTUATOR_TAG);
											} catch (NullPointerException e) {
												Toast.makeText(
														uebersicht,
														"There was an error! The files weren't downloaded. NullPointer Error",
														Toast.LENGTH_LONG)
														.show();
											} catch (Exception e) {
											}
										}
									})
							.setNegativeButton(android.R.string.no,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setIcon(android.R.drawable.ic_dialog_alert).show();
				} else {
					new AlertDialog.Builder(uebersicht)
							.setTitle("Attention!")
							.setMessage(
									"Only the master is allowed to download files!")
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setIcon(android.R.drawable.ic_dialog_alert).show();
				}
			}

		};
		return antw;
	}

	private void ShowUebersicht() {

	}

	/**
	 * Returns a click listener that remembers the page key and passes it to Initialisiere; the
	 * menu and menu layout arguments are accepted but the listener does not use them.
	 */
	private OnClickListener ZeigeSeite(final int layout,
			final boolean isAllowed, final Menu menu, final int menu_layout) {
		final int seite = layout;
		final boolean _isallowed = isAllowed;
		OnClickListener antwort = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Initialisiere re-reads the permissions of _user at click time, so whether a page
				// opens or an error dialog appears is decided there.
				if (_isallowed) {
					Initialisiere(seite);
					ShowUebersicht();
				} else
					Initialisiere(seite);
			}
		};
		return antwort;
	}

	/**
	 * Tints the button image with setColorFilter; ColorManagement picks a colour resource id from
	 * the permission flag and getColor turns it into a colour value.
	 */
	private void TastenFarbeSetzen(ImageButton _button, boolean isAllowed,
			TastenTypen special) {
		ImageButton myButt = _button;
		switch (special) {
		case normal:
			myButt.setColorFilter(getResources().getColor(
					ColorManagement.UebersichtBooleanColor(isAllowed)));
			break;
		case special:
			myButt.setColorFilter(getResources().getColor(
					ColorManagement
							.UebersichtSpecialBooleanColor(isAllowed)));
			break;
		case social:
			myButt.setColorFilter(getResources().getColor(
					ColorManagement.UebersichtSocialBooleanColor(isAllowed)));
			break;
		}
	}

	/**
	 * Dispatches a page key: 1 to 7 start outside intents, layout ids check the matching
	 * permission and then launch a screen or show an error dialog. Layout ids can serve as case
	 * labels because generated R fields are compile-time constants. Keys with no case do nothing.
	 */
	private void Initialisiere(int site) {
		switch (site) {
		case 1:
			// bewerten macht nur was im market
			getMarket();
			break;
		case 2:
			getFacebook();
			break;
		case 3:
			getTwitter();
			break;
		case 4:
			getGooglePlus();
			break;
		case 5:
			getYoutube();
			break;
		case 6:
			// Any Throwable from building or sending the report, such as ActivityNotFoundException
			// when nothing handles the intent, is printed instead of ending the app; the sharing
			// case below discards such errors silently.
			try {
				getFeedback();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		case 7:
			try {
				getShare();
			} catch (Throwable e) {

			}
			break;
		// Each layout case re-checks the same permission getter that tinted its button.
		case R.layout.profil_anlegen:
			if (_user.getCanWrite())
				ZeigeProfilAnlegen(_user.getCanWrite());
			else {
				FehlerMeldung(getResources().getString(
						R.string.stringDialogPermissionInformationProfielAdd));
			}
			break;
		case R.layout.profil_einstellen:
			if (_user.getCanWrite())
				ZeigeProfilEinstellen(_user.getCanWrite());
			else {
				FehlerMeldung(getResources().getString(
						R.string.stringDialogPermissionInformationProfileEdit));
			}
			break;
		case R.layout.profil_bezahlung:
			if (_user.getMaster()) {
				ZeigeProfilBezahlung(_user.getMaster());
			} else {
				FehlerMeldung(getResources()
						.getString(
								R.string.stringDialogPermissionInformationProfilePayment));
			}
			break;
		// The profile viewing screen opens without a check; the read permission travels to it as
		// the Allowed extra.
		case R.layout.profil_sehen:
			ZeigeProfilsehen(_user.getCanRead());
			break;
		case R.layout.server_verwalten:
			if (_user.getCanAlarm())
				ZeigeServerVerwaltung(_user.getCanAlarm());
			else {
				FehlerMeldung("You are not allowed to manage servers!");
			}
			break;
		case R.layout.datenbanken_verwalten:
			if (_user.getCanAlarm())
				ZeigeDatenbankVerwalten(_user.getCanAlarm());
			else {
				FehlerMeldung("You are not allowed to manage databases!");
			}
			break;
		case R.layout.datentabellen_verwalten:
			if (_user.getCanAlarm())
				ZeigeDatentabelleVerwalten(_user.getCanAlarm());
			else {
				FehlerMeldung("You are not allowed to manage datatables!");
			}
			break;
		// The client, surveillance-design and group cases only show an error when the permission
		// is missing and otherwise take no action.
		case R.layout.clients_verwalten:
			if (!_user.getCanAlarm())
				FehlerMeldung("You are not allowed to manage the clients!");
			break;
		case R.layout.sensoren_verwalten:
			if (_user.getCanAlarm())
				ZeigeSensorenVerwalten();
			else {
				FehlerMeldung("You are not allowed to create and manage sensors!");
			}
			break;
		case R.layout.sensoren_verwalten_simple:
			if (_user.getCanAlarm())
				ZeigeSensorenVerwaltenSimple();
			else {
				FehlerMeldung("You are not allowed to create and manage sensors!");
			}
			break;
		case R.layout.actuatoren_verwalten_simple:
			if (_user.getCanControlCreate())
				ZeigeActuatorenVerwaltenSimple();
			else {
				FehlerMeldung("You are not allowed to create and manage actuators!");
			}
			break;
		case R.layout.alarm_kreieren:
			if (_user.getCanAlarm())
				ZeigeAlarmKreieren();
			else {
				FehlerMeldung("Your are not allowed to create any alarms!");
			}
			break;
		case R.layout.alarm_definieren:
			if (_user.getCanAlarm())
				ZeigeAlarmDefinieren();
			else {
				FehlerMeldung(getResources()
						.getString(
								R.string.stringDialogPermissionInformationMonitroingAlarmDefinieren));
			}
			break;
		case R.layout.alarm_definieren_simple:
			if (_user.getCanAlarm())
				ZeigeAlarmDefinierenSimple();
			else {
				FehlerMeldung(getResources()
						.getString(
								R.string.stringDialogPermissionInformationMonitroingAlarmDefinieren));
			}
			break;
		case R.layout.system_surveilliance:
			if (_user.getCanAnalyse())
				ZeigeUeberwachung();
			else {
				FehlerMeldung(getResources()
						.getString(
								R.string.stringDialogPermissionInformationMonitoringStarten));
			}
			break;
		case R.layout.system_surveillance_entwerfen:
			if (!_user.getCanAnalyse()) {
				FehlerMeldung("You are not allowed to design a surveilliance system!");
			}
			break;
		case R.layout.regelstrecke_erstellen:
			if (_user.getCanControlCreate()) {
				ZeigeRegelstreckeErstellen();
			} else {
				FehlerMeldung(getResources().getString(R.string.stringDialogPermissionInformationControllingSystemDefinieren));
			}
			break;
		case R.layout.systemregelung_auswahl_einaus:
			if (_user.getCanControl()) {
				ZeigeSystemControl();
			} else {
				FehlerMeldung(getResources().getString(R.string.stringDialogPermissionInformationControllingStarten));
			}
			break;
		case R.layout.profil_gruppe:
			if (!_user.getCanWrite()) {
				FehlerMeldung("You are not allowed to manage groups!");
			}
			break;
		}
	}

	/**
	 * Reads the profile table: a database description is built, a helper opened, all rows of
	 * ProfileData fetched with the columns from Account.SetSpalten ordered by the created column,
	 * parsed into _users, and cursor and helper closed. Any exception is swallowed and the method
	 * returns whatever _users held before, which may be null.
	 */
	private Profile[] GetEintragNamen() {
		try {
			_the_dbPack = new ProfileDatabasePack().BuildThePack();
			userDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(
					this, null, _the_dbPack);
			// Null selection arguments mean no filter, so every stored profile row comes back.
			cursor = userDBKonstruktor.getWritable().query(
					"ProfileData",
					Account.SetSpalten(), null, null, null, null, "created");

			if (cursor != null) {
				// Parsing happens before the cursor closes, since a closed cursor can no longer be
				// read.
				_users = logs.ProfilEintraegeLesen(cursor);
				int i = _users.length;
				cursor.close();
				CloseAll();
			} else {
				cursor.close();
				CloseAll();
			}
			// Calling CloseAll again does nothing because the first call already set the helper to
			// null.
			CloseAll();
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}
		// Returns the field itself, so the caller's assignment and this method's own assignment
		// refer to the same array.
		return _users;
	}

	private void getMarket() {
		final String appPackageName = getPackageName(); // Getting the package
														// name of current app
		try {
			// Getting application details from Google Play if available on
			// Google Play
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			// In case Google Play is not installed on user's device, take the
			// user to the glimpse of application in browser
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://play.google.com/store/apps/details?id="
							+ appPackageName)));
		}
	}

	/**
	 * Opens a fixed social page with ACTION_VIEW, letting the system pick the browser or app that
	 * handles the address; the next three methods do the same for their own fixed pages.
	 */
	private void getFacebook() {
		String pageid = "0000000000000000";
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
				"https://www.facebook.com/pages/ExamplePage/" + pageid));
		startActivity(browserIntent);
	}

	private void getTwitter() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://twitter.com/ExampleAccount"));
		startActivity(browserIntent);
	}

	private void getGooglePlus() {
		Intent browserIntent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("https://groups.google.com/forum/#!forum/example-group"));
		startActivity(browserIntent);
	}

	private void getYoutube() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
		startActivity(browserIntent);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void getFeedback() {
		// Provokes an exception so that a report can be sent as feedback
		try {
			int i = 3 / 0;
		} catch (Exception e) {
			// Fills a crash-type report for this package with the current time and the caught
			// exception: class name, message, full stack trace and the top stack frame.
			ApplicationErrorReport report = new ApplicationErrorReport();
			report.packageName = report.processName = getApplication()
					.getPackageName();
			report.time = System.currentTimeMillis();
			report.type = ApplicationErrorReport.TYPE_CRASH;
			report.systemApp = false;
			ApplicationErrorReport.CrashInfo crash = new ApplicationErrorReport.CrashInfo();
			// For the provoked division the class name is ArithmeticException and the top frame
			// names getFeedback in this class.
			crash.exceptionClassName = e.getClass().getSimpleName();
			crash.exceptionMessage = e.getMessage();
			StringWriter writer = new StringWriter();
			PrintWriter printer = new PrintWriter(writer);
			e.printStackTrace(printer);
			crash.stackTrace = writer.toString();
			StackTraceElement stack = e.getStackTrace()[0];
			crash.throwClassName = stack.getClassName();
			crash.throwFileName = stack.getFileName();
			crash.throwLineNumber = stack.getLineNumber();
			crash.throwMethodName = stack.getMethodName();
			report.crashInfo = crash;
			// ACTION_APP_ERROR carrying the report as EXTRA_BUG_REPORT hands it to the system's
			// error-report screen; ApplicationErrorReport exists from API 14, which the TargetApi
			// annotation marks.
			Intent intent = new Intent(Intent.ACTION_APP_ERROR);
			intent.putExtra(Intent.EXTRA_BUG_REPORT, report);
			startActivity(intent);
		}
	}

	/**
	 * Shares the app's store page as plain text with a fixed subject line.
	 */
	private void getShare() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "https://play.google.com/store/apps/details?id=melberel.scienceapps.fftandpcaanalysis";
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
				"The best automation app ever");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		// createChooser makes the system ask which app to share with each time instead of using a
		// saved default.
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	/**
	 * Releases the helper: writable database, readable database, then the helper itself, and
	 * clears the field so later calls are harmless.
	 */
	public void CloseAll() {
		if (userDBKonstruktor != null) {
			if (userDBKonstruktor.getWritable() != null) {
				userDBKonstruktor.closeWritable();
			}
			if (userDBKonstruktor.getReadable() != null) {
				userDBKonstruktor.closeReadable();
			}
			// This check repeats the outer one and holds here, so the helper is always closed at
			// this point.
			if (userDBKonstruktor != null) {
				userDBKonstruktor.close();
			}
			// Clearing the field is what lets GetEintragNamen call this method several times.
			userDBKonstruktor = null;
		}
	}

	/**
	 * Opens the profile creation screen with account, security and the current profile; the
	 * boolean parameter is not read.
	 */
	private void ZeigeProfilAnlegen(boolean isAllowed) {
		Intent click_int = new Intent(this, ProfilAnlegen.class);
		Bundle senden = new Bundle();
		senden.putSerializable(KEY_STRING_ACCOUNT, _acc);
		senden.putSerializable(KEY_STRING_SECURITY, sicur);
		// isUeber is set to true for every launch from this screen.
		senden.putBoolean("isUeber", true);
		senden.putSerializable(KEY_STRING_USER, _user);
		click_int.putExtras(senden);
		startActivityForResult(click_int, PROFIL_ANLEGEN_REQUEST);
	}

	/**
	 * Opens the profile editing screen with the profile, selection, account and security in one
	 * bundle.
	 */
	public void ZeigeProfilEinstellen(boolean isAllowed) {
		Intent click_int = new Intent(this, ProfilEinstellen.class);
		Bundle senden = new Bundle();
		senden.putSerializable(KEY_STRING_USER, _user);
		senden.putInt(KEY_STRING_SELECTION, _usr_selection);
		senden.putSerializable(KEY_STRING_ACCOUNT, _acc);
		senden.putSerializable(KEY_STRING_SECURITY, sicur);
		click_int.putExtras(senden);
		// The profile list goes as a separate extra, wrapped in SerializableArray, and reflects
		// the last GetEintragNamen call.
		SerializableArray arr = new SerializableArray(_users);
		click_int.putExtra(KEY_STRING_USERS, arr);
		startActivityForResult(click_int, PROFIL_EINSTELLEN_REQUEST);
	}

	public void ZeigeProfilBezahlung(boolean isAllowed) {
		Intent click_int = new Intent(this, AddNewPayment.class);
		startActivityForResult(click_int, BEZAHLSEITE_REQUEST);
	}

	/**
	 * Opens the profile viewing screen with the profile, selection and the Allowed flag.
	 */
	public void ZeigeProfilsehen(boolean isAllowed) {
		Intent click_int = new Intent(this, ProfilSehen.class);
		Bundle senden = new Bundle();
		senden.putSerializable(KEY_STRING_USER, _user);
		senden.putInt(KEY_STRING_SELECTION, _usr_selection);
		senden.putBoolean("Allowed", isAllowed);
		click_int.putExtras(senden);
		// Profiles are reloaded just before launch so the viewing screen gets the database's
		// current rows.
		_users = GetEintragNamen();
		SerializableArray arr = new SerializableArray(_users);
		click_int.putExtra(KEY_STRING_USERS, arr);
		startActivityForResult(click_int, PROFIL_SEHEN_REQUEST);
	}

	/**
	 * The server, database and datatable screens receive only the current profile.
	 */
	public void ZeigeServerVerwaltung(boolean isAllowed) {
		Intent click_int = new Intent(this, ServerVerwaltung.class);
		Bundle senden = new Bundle();
		senden.putSerializable(KEY_STRING_USER, _user);
		click_int.putExtras(senden);
		startActivityForResult(click_int, SERVER_VERWALTUNG_SEITE_REQUEST);
	}

	public void ZeigeDatenbankVerwalten(boolean isAllowed) {
		Intent click_int = new Intent(this, DatenbankVerwalten.class);
		Bundle senden = new Bundle();
		senden.putSerializable(KEY_STRING_USER, _user);
		click_int.putExtras(senden);
		startActivityForResult(click_int, DB_VERWALTUNG_SEITE_REQUEST);
	}

	public void ZeigeDatentabelleVerwalten(boolean isAllowed) {
		Intent click_int = new Intent(this, DatentabelleVerwalten.class);
		Bundle senden = new Bundle();
		senden.putSerializable(KEY_STRING_USER, _user);
		click_int.putExtras(senden);
		startActivityForResult(click_int, DT_VERWALTUNG_SEITE_REQUEST);
	}

	/**
	 * The sensor, actuator, alarm, surveillance and control screens are started with no extras at
	 * all.
	 */
	public void ZeigeSensorenVerwalten() {
		Intent click_int = new Intent(this, SensorenVerwalten.class);
		startActivityForResult(click_int, SENSOR_MANAGEMENT_SEITE_REQUEST);
	}

	public void ZeigeSensorenVerwaltenSimple() {
		Intent click_int = new Intent(this, SensorenVerwaltenSimple.class);
		startActivityForResult(click_int,
				SENSOR_MANAGEMENT_SEITE_SIMPEL_REQUEST);
	}

	public void ZeigeActuatorenVerwaltenSimple() {
		Intent click_int = new Intent(this, ActuatorenVerwaltenSimple.class);
		startActivityForResult(click_int,
				ACTUATOR_MANAGEMENT_SEITE_SIMPEL_REQUEST);
	}

	public void ZeigeAlarmKreieren() {
		Intent click_int = new Intent(this, AlarmKreieren.class);
		startActivityForResult(click_int, ALARM_ERSTELLUNG_SEITE_REQUEST);
	}

	public void ZeigeAlarmDefinieren() {
		Intent click_int = new Intent(this, AlarmDefinieren.class);
		startActivityForResult(click_int, ALARM_DEFINITION_SEITE_REQUEST);
	}

	public void ZeigeAlarmDefinierenSimple() {
		Intent click_int = new Intent(this, AlarmDefinierenSimple.class);
		startActivityForResult(click_int,
				ALARM_DEFINITION_SEITE_SIMPEL_REQUEST);
	}

	public void ZeigeUeberwachung() {
		Intent click_int = new Intent(this, SystemSurveillance.class);
		startActivityForResult(click_int, UEBERWACHUNG_REQUEST);
	}

	public void ZeigeRegelstreckeErstellen() {
		Intent click_int = new Intent(this, RegelstreckeErstellen.class);
		startActivityForResult(click_int, REGELSTRECKE_ERSTELLEN_REQUEST);
	}
	
	public void ZeigeSystemControl() {
		Intent click_int = new Intent(this, SystemControl.class);
		startActivityForResult(click_int, SYSTEM_CONTROL_REQUEST);
	}

	/**
	 * Builds a touch listener that shows the given hint in the description text; it runs for every
	 * touch event of a gesture, so one tap restarts the animation at least twice.
	 */
	private OnTouchListener ZeigeInformationText(final String info) {
		final String myinfo = info;
		final Activity uebersicht = this;
		OnTouchListener antwort = new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// A fresh fade-in animation is loaded per event so restarting never reuses an
				// already running instance.
				final Animation animation = AnimationUtils.loadAnimation(
						uebersicht, android.R.anim.fade_in);
				animation.reset();
				animation.setRepeatMode(Animation.REVERSE);
				// Repeat count 10 plays the fade 11 times, reversing each pass; at 10 ms per pass
				// the flicker lasts about 110 ms.
				animation.setRepeatCount(10);
				animation.setDuration(10);
				beschreibung.setAnimation(animation);
				beschreibung.setText(myinfo);
				beschreibung.startAnimation(animation);
				// Returning false leaves the event to the button, so pressing and clicking still
				// work.
				return false;
			}
		};
		return antwort;
	}

	/**
	 * Builds a long-click listener that shows the given text in an info popup.
	 */
	private OnLongClickListener ZeigeInformation(final String info) {
		final String myinfo = info;
		OnLongClickListener antwort = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ZeigePopupFenster(myinfo);
				// Not consuming the long press lets the normal click follow on release.
				return false;
			}
		};
		return antwort;
	}

	/**
	 * Shows an info dialog that cannot be cancelled by back or an outside tap, so only its OK
	 * button closes it.
	 */
	public void ZeigePopupFenster(String text) {
		Builder Meldung = new AlertDialog.Builder(this);
		// setCancelable(false) is what forces the OK button.
		Meldung.setCancelable(false)
				.setTitle(R.string.stringInfo)
				.setMessage(text)
				.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
		final AlertDialog melder = Meldung.create();
		melder.show();
	}

	/**
	 * Shows a long toast with row and position; for row 3 and message msg it reads: Error in row 3
	 * on position 0 : msg, since ErrorPosition keeps its initial 0.
	 */
	public void FehlerMeldung(String errorMessage, int row) {
		Toast.makeText(
				this,
				"Error in row " + Integer.toString(row) + " on position "
						+ Integer.toString(ErrorPosition) + " : "
						+ errorMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows a cancellable alert dialog with the standard alert title and icon; OK dismisses it.
	 */
	public void FehlerMeldung(String errorMessage) {
		new AlertDialog.Builder(this)
				.setTitle(android.R.string.dialog_alert_title)
				.setMessage(errorMessage)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setIcon(android.R.drawable.ic_dialog_alert)
				.create().show();
	}

	public void Log(int pos) {
	}

	public void Log(String message) {
	}

	/**
	 * Maps the current mode to the visibility flags; UebersichtSetzen has to run afterwards for
	 * the screen to change.
	 */
	@SuppressLint("NewApi")
	public void UebersichtAendern() {
		switch (mytype) {
		// Simple shows the simple sensor, actuator and alarm pages and hides the full versions and
		// the server, database and datatable pages.
		case Simple:
			this._profil_anlegen = true;
			this._profil_einstellen = true;
			this._add_new_person = true;
			this._profil_sehen = true;
			this._server_verwalten = false;
			this._db_verwalten = false;
			this._dt_verwalten = false;
			this._sensor_verwalten = false;
			this._actuator_verwalten = false;
			this._sensor_verwalten_simple = true;
			this._actuator_verwalten_simple = true;
			this._alarm_kreieren = false;
			this._alarm_definieren = false;
			this._alarm_definieren_simple = true;
			this._analysieren = true;
			this._monitoring = true;
			_auto_control = true;
			_regelstrecke_definieren_simple = true;
			break;
		// Advanced swaps the simple sensor, actuator and alarm pages for the full ones and adds
		// alarm creation.
		case Advanced:
			this._profil_anlegen = true;
			this._profil_einstellen = true;
			this._add_new_person = true;
			this._profil_sehen = true;
			this._server_verwalten = false;
			this._db_verwalten = false;
			this._dt_verwalten = false;
			this._sensor_verwalten = true;
			this._actuator_verwalten = true;
			this._sensor_verwalten_simple = false;
			this._actuator_verwalten_simple = false;
			this._alarm_kreieren = true;
			this._alarm_definieren = true;
			this._alarm_definieren_simple = false;
			this._analysieren = true;
			this._monitoring = true;
			_auto_control = true;
			_regelstrecke_definieren_simple = true;
			break;
		// Professional keeps the Advanced set and also shows server, database and datatable
		// management.
		case Professional:
			this._profil_anlegen = true;
			this._profil_einstellen = true;
			this._add_new_person = true;
			this._profil_sehen = true;
			this._server_verwalten = true;
			this._db_verwalten = true;
			this._dt_verwalten = true;
			this._sensor_verwalten = true;
			this._actuator_verwalten = true;
			this._sensor_verwalten_simple = false;
			this._actuator_verwalten_simple = false;
			this._alarm_kreieren = true;
			this._alarm_definieren = true;
			this._alarm_definieren_simple = false;
			this._analysieren = true;
			this._monitoring = true;
			_auto_control = true;
			_regelstrecke_definieren_simple = true;
			break;
		}
	}

	/**
	 * Each flag is passed twice to ioVisibility, so every button here ends up only VISIBLE or
	 * GONE, never INVISIBLE; the download and social buttons are not touched here.
	 */
	public void UebersichtSetzen() {
		ButtonProfilSehen.setVisibility(ioVisibility(_profil_sehen,
				_profil_sehen));
		ButtonProfilEditieren.setVisibility(ioVisibility(_profil_einstellen,
				_profil_einstellen));
		ButtonProfilAnlegen.setVisibility(ioVisibility(_profil_anlegen,
				_profil_anlegen));
		// The group and client buttons are forced GONE in every mode.
		ButtonProfilGruppe.setVisibility(ioVisibility(false, false));
		ButtonProfilBezahlung.setVisibility(ioVisibility(_add_new_person,
				_add_new_person));
		ButtonServer.setVisibility(ioVisibility(_server_verwalten,
				_server_verwalten));
		ButtonDatabase.setVisibility(ioVisibility(_db_verwalten, _db_verwalten));
		ButtonDatatable.setVisibility(ioVisibility(_dt_verwalten, _dt_verwalten));
		ButtonClient.setVisibility(ioVisibility(false,false));
		ButtonSensor.setVisibility(ioVisibility(_sensor_verwalten,_sensor_verwalten));
		ButtonActuator.setVisibility(ioVisibility(_actuator_verwalten,_actuator_verwalten));
		ButtonSensorSimple.setVisibility(ioVisibility(_sensor_verwalten_simple,_sensor_verwalten_simple));
		ButtonActuatorSimple.setVisibility(ioVisibility(_actuator_verwalten_simple,_actuator_verwalten_simple));
		ButtonAlarm.setVisibility(ioVisibility(_alarm_kreieren,_alarm_kreieren));
		ButtonAlarmDefinition.setVisibility(ioVisibility(_alarm_definieren,_alarm_definieren));
		ButtonAlarmDefinitionSimple.setVisibility(ioVisibility(_alarm_definieren_simple,_alarm_definieren_simple));
		ButtonMonitoring.setVisibility(ioVisibility(_monitoring,_monitoring));
		ButtonControlAutomatic.setVisibility(ioVisibility(_auto_control,_auto_control));
		ButtonCreateControledSystem.setVisibility(ioVisibility(_regelstrecke_definieren_simple,_regelstrecke_definieren_simple));
	}

	/**
	 * Combines two booleans into a view visibility: both true gives VISIBLE, exactly one true
	 * gives INVISIBLE, which keeps the layout space, and both false gives GONE, which frees it.
	 * For example (true, false) gives INVISIBLE.
	 */
	public int ioVisibility(boolean visible, boolean show) {
		if (visible && show) {
			return View.VISIBLE;
		} else if ((!visible && show) || (visible && !show)) {
			return View.INVISIBLE;
		} else
			return View.GONE;
	}

	private void InitializeMenu() {
	}

	/**
	 * Chooses the colour pair in TastenFarbeSetzen: normal for most buttons, special for payment
	 * and the downloads, social for the social buttons.
	 */
	public enum TastenTypen {
		normal, special, social,

	}

	/**
	 * Overview modes; each has its own set of flags in UebersichtAendern.
	 */
	public enum UebersichtTypen {
		Simple, Advanced, Professional
	}
}
