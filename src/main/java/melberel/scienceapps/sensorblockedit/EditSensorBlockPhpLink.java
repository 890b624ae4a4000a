/*
 * Lets the user configure one sensor block in one of two modes: a custom access link typed into a
 * text field, or a sensor picked from a list read from the local sensornames table. The caller
 * collects the settings through DatenUebernehmen and the getters. A trigger timer watches the
 * enabled flag. When the flag turns on, startFlash calls the link through AllValAtIdShow and polls
 * once a second until the call succeeds, then stores the content and last id for hasNewData and
 * getNewestData. A separate button downloads three script files into a folder on external storage,
 * reading on a background thread and writing on the UI thread.
 */
package melberel.scienceapps.sensorblockedit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import melberel.scienceapps.connection.Sensor;
import melberel.scienceapps.connection.SensorenVerwaltenSimple;
import melberel.scienceapps.datenbank.Connections;
import melberel.scienceapps.datenbank.DatabasePackage;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.fftandpcaanalysis.Uebersicht;
import melberel.scienceapps.monitoring.SensorDefinierenAdapter;
import melberel.scienceapps.securitysystem.Sicherheit;
import melberel.scienceapps.tools.ColorManagement;
import melberel.scienceapps.tools.DeviceInformation;
import melberel.scienceapps.tools.ErrorMessage;
import melberel.scienceapps.webconnection.AllValAtIdShow;
import melberel.scienceapps.webconnection.VariableSensorPhp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds the page's view references, the sensor rows and two timer pairs; several methods cast
 * _mycontext to Activity, so the constructor must receive an Activity as its Context.
 */
public class EditSensorBlockPhpLink {
    //aktuellen Sensor-Block in SensorOptions ändern
	
	
	/****************************************/
	/* Class members */
	/****************************************/
	//Constants
	public static final int DEFAULT_UPDATE_TIME = 30000;
	/**
	 * Timeout in milliseconds that CallLink passes to the connection before each call.
	 */
	public static final int DEFAULT_TIMEOUT = 60000;
	/**
	 * Delay and period in milliseconds of the result-polling task, so a finished call is noticed
	 * within about one second.
	 */
	public static final int DEFAULT_DURATION = 1000;
	public static final int MAXIMUM_TRY = 10;
	/**
	 * Request code used when opening SensorenVerwaltenSimple for a result.
	 */
	public static final int R_CODE_INAPPSENSOR = 1;
	
	/**
	 * Folder created directly under the external storage root; the sub-folder tag is appended to
	 * it without a separator.
	 */
	public static final String FOLDER_TAG = "MoCon";
	public static final String FOLDER_SENSOR_TAG = "";
	/**
	 * Local file names under which the downloaded text files are saved; each pairs with the TXT
	 * URL of the same kind below.
	 */
	public static final String PHP_FILE_GETACCESS_NAME = "get_access.php";
	public static final String PHP_FILE_CUSTOMSENSOR_NAME = "custom_sensor.php";
	public static final String PHP_FILE_INAPPSENSOR_NAME = "in_app_sensor.php";
	public static final String FOLDER_ACTUATOR_TAG = "";
	public static final String PHP_FILE_CUSTOMACTUATOR_NAME = "custom_actuator.php";
	public static final String PHP_FILE_INAPPACTUATOR_NAME = "in_app_actuator.php";
	/**
	 * Remote text files fetched by plain GET in downloadFile.
	 */
	public static final String TXT_FILE_GETACCESS_URL =
			"http://downloads.example/Apps/Android/scripts/get_access.txt";
	public static final String TXT_FILE_CUSTOMSENSOR_URL =
			"http://downloads.example/Apps/Android/scripts/custom_sensor.txt";
	public static final String TXT_FILE_INAPPSENSOR_URL =
			"http://downloads.example/Apps/Android/scripts/in_app_sensor.txt";
	public static final String TXT_FILE_CUSTOMACTUATOR_URL =
			"http://downloads.example/Apps/Android/scripts/custom_actuator.txt";
	public static final String TXT_FILE_INAPPACTUATOR_URL =
			"http://downloads.example/Apps/Android/scripts/in_app_actuator.txt";
	
	//Tasks and Timer
	private MyTimerTaskForTrigger mtask_ausloeser;
	/**
	 * A cancelled TimerTask cannot be scheduled again, so stopFlash replaces both this task and
	 * flashTimer with fresh instances.
	 */
	private MyTimerTask flashTask = new MyTimerTask();
	private Timer t_ausloeser;
	private Timer flashTimer = new Timer();
	
	//ImageButtons
	private ImageButton _add_inapp_sensor;
	private ImageButton _download_files;
	
	//CheckBoxes
	private CheckBox _custom_box;
	
	//EditTexts
	private EditText _duration_box;
	private EditText _access_link;
	
	//ListViews
	private ListView _sensor_list;
	/**
	 * Rebuilt from scratch each time UpdateListView runs with entries.
	 */
	private SensorDefinierenAdapter _sensoren_adapter;

	//Other Views
	private LinearLayout _access_link_region;
	private Context _mycontext;

	//Booleans
	private boolean _ausloeser_now = false;
	/**
	 * Trigger state seen on the previous run of MyTimerTaskForTrigger; the task acts only when
	 * _ausloeser_now differs from it.
	 */
	private boolean _ausloeser_before = false;
	private boolean _ist_dabei = false;
	private boolean _custom;
	private Boolean link_successfully_called = false;
	/**
	 * Both request-method flags are fixed here, and both branches of CallLink build the same
	 * connection.
	 */
	private boolean get_method = false;
	private boolean post_method = true;
	/**
	 * Set by MyTimerTask after a successful call that returned rows; cleared by getNewestData.
	 */
	private boolean has_new_data = false;
	/**
	 * Passed unchanged into every AllValAtIdShow the class builds.
	 */
	private boolean from_id = true;
	
	//Other Objects
	private AllValAtIdShow c_l_conn;
	private NetworkInfo resultam;
	private ErrorMessage errorMessage = new ErrorMessage();
	
	/**
	 * Built once in the constructor and handed to each database helper that LeseSensorenListe
	 * opens.
	 */
	private DatabasePackage _the_dbPack;
	private ScienceAppsSQLiteDatabaseInternal sensorlistDBKonstruktor;
	/**
	 * Non-null rows of _sensor_eintraege; stays null until UpdateListView runs with at least one
	 * entry, and is indexed by _selected_sensor_position.
	 */
	private ArrayList<Sensor> _zeilen;
	/**
	 * Starts as an empty array so the length checks work before any database read; it is replaced
	 * only when the query returns rows.
	 */
	private Sensor[] _sensor_eintraege = new Sensor[0];

	/**
	 * Equals the number of downloadFile calls made by the download dialog, so the completion
	 * dialog appears after the third write.
	 */
	private int max_php_counter =3;
	/**
	 * Counts finished write attempts of the current download batch; reset to 0 before each batch.
	 */
	private int php_counter = 0;
	private ArrayList<HashMap<String, String>> contentsList;
	private Sensor _selected_sensor;
	/**
	 * Post-incremented by restartFlash to limit how often polling is restarted.
	 */
	private int call_try_counter =0;
	private int _sensorCount;
	/**
	 * Index into _zeilen and the adapter; it defaults to 0, so the first row counts as selected
	 * until something sets it.
	 */
	private int _selected_sensor_position;
	private String[][] newest_content;
	/**
	 * Id returned by the last successful call; it is sent as the ID variable and passed into the
	 * next connection.
	 */
	private int _last_id;
	/**
	 * Period in milliseconds of the trigger timer; values of zero or less fall back to
	 * DEFAULT_UPDATE_TIME.
	 */
	private int _duration;
	private String _link;
	private ArrayList<VariableSensorPhp> vars_array = new
			ArrayList<>();
	/**
	 * Name/value pairs added by BestimmeDaten, one per entry of vars_array.
	 */
	private List<NameValuePair> var_pairs = new ArrayList<>();

	/**
	 * Empty until GetSessionId runs; startFlash uses the empty value to decide whether to compute
	 * it.
	 */
	private String _this_session_id= "";

	/****************************************/
	/* Constructor */
	/****************************************/
	public EditSensorBlockPhpLink (Context context, View _page_views){
		// Finds all child views first, because the listeners and the list build below use them.
		_mycontext = context;
		_duration_box = (EditText)
                _page_views.findViewById(R.id.editTextAlarmDefinierenSensorBlockPhplinkDuration);
		_access_link = (EditText)
                _page_views.findViewById(R.id.editTextAlarmDefinierenSensorBlockPhplinkLink);
		_custom_box = (CheckBox)
                _page_views.findViewById(R.id.checkBoxAlarmDefinierenSensorBlockPhplinkCustomSensor);
		_sensor_list = (ListView)
                _page_views.findViewById(R.id.listViewAlarmDefinierenSensorBlockPhplinkCustomSensors);
		_access_link_region = (LinearLayout)
                _page_views.findViewById(R.id.linearLayoutAlarmDefinierenSensorBlockPhplinkUrlRegion);
		_add_inapp_sensor = (ImageButton)
                _page_views.findViewById(R.id.imageButtonAlarmDefinierenSensorBlockPhplinkAddInappSensor);
		_download_files =	(ImageButton) _page_views.findViewById(
						R.id.imageButtonAlarmDefinierenSensorBlockPhplinkDownloadControlling);

		TastenFarbeSetzen(_add_inapp_sensor,true, Uebersicht.TastenTypen.social);
		TastenFarbeSetzen(_download_files,true, Uebersicht.TastenTypen.special);

		// Pre-fills the update period in milliseconds, 30000.
		_duration_box.setText(Integer.toString(DEFAULT_UPDATE_TIME));
		_the_dbPack = (new Connections()).BuildThePack();

		// Listeners
		setListeners();
		// Listeners are attached before the list is built, so UpdateListView's item listener
		// replaces the one set in setListeners whenever rows exist.
		SensorenListeErstellen();
		// CompoundButton notifies its listener only on a real state change, so this applies the
		// custom-link layout and sets _custom only if the box was unchecked before.
		_custom_box.setChecked(true);
	}

	/****************************************/
	/* Private Methods */
	/****************************************/
    public final boolean isInternetOn() {
        // Checks mobile, ethernet, mobile high-priority, Wi-Fi and WiMAX in that order and returns
        // true on the first that is connected or connecting. It returns false when none is, or
        // when there is no ConnectivityManager. The last NetworkInfo inspected is left in
        // resultam.
        boolean internet_on = true;
        ConnectivityManager connec = (ConnectivityManager) _mycontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connec != null) {

            // ARE WE CONNECTED TO THE NET
            resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (resultam != null && resultam.isConnectedOrConnecting()) {
                return internet_on;
            }
            resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (resultam != null && resultam.isConnectedOrConnecting()) {
                return internet_on;
            }
            resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
            if (resultam != null && resultam.isConnectedOrConnecting()) {
                return internet_on;
            }
            resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (resultam != null && resultam.isConnectedOrConnecting()) {
                return internet_on;
            }
            resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
            if (resultam != null && resultam.isConnectedOrConnecting()) {
                return internet_on;
            }
        }
        return false;
    }

	/**
	 * Wires every interactive view; each handler writes to the shared fields that DatenUebernehmen
	 * and checkSelectedSensor later read.
	 */
	private void setListeners(){
		_download_files.setOnClickListener(
				DateienDownloadenSensor(true));
		// Opens the in-app sensor screen for a result under R_CODE_INAPPSENSOR; this class does
		// not handle the result.
		_add_inapp_sensor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent inappsensorIntent =
						new Intent(_mycontext,SensorenVerwaltenSimple.class);
				((Activity) _mycontext).startActivityForResult(inappsensorIntent, R_CODE_INAPPSENSOR);
			}
		});

		// Any non-empty link text switches to custom mode by checking the box, which in turn runs
		// the checked-change listener below.
		this._access_link.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(!_access_link.getText().toString().equals("")){
					_custom_box.setChecked(true);
				}
			}
		});

		// Only the search action is consumed, after hiding the keyboard; other actions return
		// false and keep their default handling.
		this._access_link.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) ((Activity) _mycontext).
							getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(_access_link.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});

		// Checked shows the URL region and hides the list and add button; unchecked does the
		// opposite and shows a toast when no sensors were read.
		this._custom_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setCustom(isChecked);
				if(!isChecked){
					_sensor_list.setVisibility(View.VISIBLE);
					_access_link_region.setVisibility(View.GONE);
					_add_inapp_sensor.setVisibility(View.VISIBLE);
					if (_sensor_eintraege.length == 0) {
						Toast.makeText(_mycontext,
								_mycontext.getResources().
								getString(R.string.stringDialogMonitoringinappSensorEmptyList),
								Toast.LENGTH_LONG).show();
					}
				}
				else {
					_sensor_list.setVisibility(View.GONE);
					_access_link_region.setVisibility(View.VISIBLE);
					_add_inapp_sensor.setVisibility(View.GONE);
				}
			}
		});
		// Stores the tapped row as the selected sensor and appends the variable list via
		// SensorLaden.
		_sensor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setSensor(_zeilen.get(position));
				SensorLaden();
			}
		});

		// Re-applies the selection during scrolling because list rows are reused and their check
		// boxes would otherwise show stale states.
		_sensor_list.setOnScrollListener(new ListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
				// Called after each layout too: rows drawn after a restore show and keep the chosen sensor.
				UpdateEntries();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs the same refresh when scrolling starts or stops.
				UpdateEntries();
			}

		});
	}

	/**
	 * Builds the download button's handler. With a connection it asks for confirmation and then
	 * starts the three downloads; without one it only shows a dialog asking the user to check the
	 * connection.
	 */
	private View.OnClickListener DateienDownloadenSensor(boolean darf){
		final Activity this_activity = (Activity) _mycontext;
		View.OnClickListener antw = new View.OnClickListener() {
			public void onClick(View arg0) {
				if(isInternetOn()) {
					new AlertDialog.Builder(this_activity)
							.setTitle("Download files")
							.setMessage(_mycontext.getResources().
									getString(R.string.stringDialogDownloadFilesForMonitoring))
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									try {
										
										// Resets the counter so that the completion dialog belongs
										// to this batch of three files.
										php_counter = 0;
										// Each call starts its own thread, so the three files can
										// finish in any order; php_counter, not call order,
										// decides when the batch is done.
										downloadFile(TXT_FILE_GETACCESS_URL,PHP_FILE_GETACCESS_NAME,
												FOLDER_SENSOR_TAG);
										downloadFile(TXT_FILE_INAPPSENSOR_URL, 
												PHP_FILE_INAPPSENSOR_NAME,FOLDER_SENSOR_TAG);
										downloadFile(TXT_FILE_CUSTOMSENSOR_URL, 
												PHP_FILE_CUSTOMSENSOR_NAME,FOLDER_SENSOR_TAG);
									}
									catch (NullPointerException ne) {
								    	Toast.makeText(this_activity, "There was an error! " +
										"The files weren't downloaded. NullPointer Error",
										Toast.LENGTH_LONG).show();
									}
									catch (Exception ne) { }
								 
								}
							})
							.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {

								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
				}
				else{
					// Shown when isInternetOn finds no connected network; OK just closes it.
					AlertDialog.Builder aldia = new AlertDialog.Builder(_mycontext)
							.setTitle(android.R.string.dialog_alert_title)
							.setMessage(_mycontext.getResources().
									getString(R.string.stringDialogCheckInternetConnection))
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setCancelable(true)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									dialog.cancel();
								}
							});
					aldia.create().show();
										}

			}
		};
		return antw;
	}

	/**
	 * Tints the button with a color chosen by ColorManagement from the button type and the allowed
	 * flag; each of the three types has its own color method.
	 */
	private void TastenFarbeSetzen(ImageButton _button, boolean isAllowed, Uebersicht.TastenTypen special) {
		ImageButton myButt = _button;
		switch (special){
			case normal:
				myButt.setColorFilter(_mycontext.getResources().
						getColor(ColorManagement.UebersichtBooleanColor(isAllowed)));
				break;
			case social:
				myButt.setColorFilter(_mycontext.getResources().
						getColor(ColorManagement.UebersichtSocialBooleanColor(isAllowed)));
				break;
			case special:
				myButt.setColorFilter(_mycontext.getResources().
						getColor(ColorManagement.UebersichtSpecialBooleanColor(isAllowed)));
				break;
		}
	}
	
	/**
	 * Reads the whole response on a new thread, then switches to the UI thread to write the file
	 * and show dialogs. The method returns as soon as the thread has started.
	 */
	private void downloadFile(final String path, final String outputFileName, final String subFolder){
		final Activity this_activity = (Activity) _mycontext;

		try{  

		Thread thread = new Thread() {
    	    @Override
    	    public void run() {
    	    	HttpURLConnection c = null;
    	    	InputStream in = null;
    	    	try {
    	            // A plain GET request; the response body is saved byte for byte under
    	            // outputFileName.
    	            URL u = new URL(path);
    	            c = (HttpURLConnection) u.openConnection();
    	            c.setRequestMethod("GET");
    	            c.connect(); 
    	            in = c.getInputStream();
    	            final ByteArrayOutputStream bo = new ByteArrayOutputStream();
    	            byte[] chunk = new byte[4096];
    	            // Read the whole response, a single read may return only part of it
    	            int read;
    	            while ((read = in.read(chunk)) != -1) {
    	                bo.write(chunk, 0, read);
    	            }
    	            // Copied into a final array so the UI-thread Runnable can use it after the
    	            // network thread moves on.
    	            final byte[] buffer = bo.toByteArray();
    	            this_activity.runOnUiThread(new Runnable() {
    	                public void run() {
							try {
								bo.close();
								FileOutputStream ostream;
								// When storage is not mounted read-write, nothing is written and
								// php_counter is not advanced, so that file never counts toward
								// the completion dialog.
								if (isExternalStorageWritable()) {
									File file = null;
									String file_name = outputFileName;
									boolean success = true;
									File sdDir = Environment.getExternalStorageDirectory();
									// The path is the storage root, a separator, FOLDER_TAG and
									// then subFolder, appended with no separator in between.
									File folder = new File(sdDir + File.separator + FOLDER_TAG + subFolder);
									if (!folder.exists()) {
										// mkdir creates only the last path level; if it fails,
										// success turns false and the failure branch below runs
										// instead.
										success = folder.mkdir();
									}
									if (success) {
										file = new File(sdDir+File.separator+FOLDER_TAG + subFolder,
												file_name);
										file.setWritable(true, false);
										// createNewFile returns false for an existing file, and
										// the FileOutputStream below then overwrites it, so
										// repeated downloads replace old copies.
										file.createNewFile();
										ostream = new FileOutputStream(file);
										try {
											ostream.write(buffer);
											ostream.flush();
										} finally {
											ostream.close();
										}
										// Counts this finished write. For example, three
										// successful writes give 1, 2, 3, and the link dialog
										// opens on the third.
										php_counter++;
										if (php_counter == max_php_counter) {
											// Joins six string resources into one message; Linkify
											// then turns the web addresses in it into URL spans.
											SpannableString s = new SpannableString(_mycontext.getResources().
														getString(R.string.stringDialogDownloadSuccessfullMonitoringMessagePartOne) +
														_mycontext.getResources().
														getString(R.string.stringDialogDownloadSuccessfullMonitoringMessagePartTwo) +
														_mycontext.getResources().
														getString(R.string.stringDialogDownloadSuccessfullMonitoringMessagePartThree) +
														_mycontext.getResources().
														getString(R.string.stringDialogDownloadSuccessfullMonitoringMessagePartFour) +
														_mycontext.getResources().
														getString(R.string.stringDialogDownloadSuccessfullMonitoringMessagePartFive) +
														_mycontext.getResources().
														getString(R.string.stringDialogDownloadSuccessfullMonitoringMessagePartSix) );
											Linkify.addLinks(s, Linkify.WEB_URLS);
											AlertDialog d = new AlertDialog.Builder(this_activity)
													.setTitle(_mycontext.getResources().
													getString(R.string.stringDialogDownloadPackage) )
													.setMessage(s)
													.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) { }
													})
													.setIcon(android.R.drawable.ic_dialog_info)
													.create();
											d.show();
											// The message view only exists once the dialog is
											// shown; setting LinkMovementMethod on it makes the
											// linked addresses clickable.
											TextView tv = (TextView)d.findViewById(android.R.id.message);
											tv.setMovementMethod(LinkMovementMethod.getInstance());
										}
									}
									else {
										// Counts a failed folder creation like a finished file,
										// and uses >= so the failure dialog still appears once the
										// third attempt ends.
										php_counter++;
										if (php_counter >= max_php_counter) {
											new AlertDialog.Builder(this_activity)
												.setTitle(_mycontext.getResources().
												getString(R.string.stringDialogDownloadPackage) )
												.setMessage(_mycontext.getResources().
												getString(R.string.stringDialogWritingFailedExternalStorage) )
												.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) { }
												})
												.setIcon(android.R.drawable.ic_dialog_info)
												.show();
									
										}
									}
									}
							}catch (NullPointerException ne) {

							}
							catch (IOException io){
								// A write error shows a dialog with the exception message appended
								// to the failure text.
								io.printStackTrace();
								new AlertDialog.Builder(this_activity)
									.setTitle(_mycontext.getResources().
										getString(R.string.stringDialogDownloadFiles) )
									.setMessage(_mycontext.getResources().
										getString(R.string.stringDialogDownloadFailedErrorMessage)+
										io.getMessage() )
									.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) { }
									})
									.setIcon(android.R.drawable.ic_dialog_alert)
									.show();
							}
    	                }
    	            });
    	        } catch (MalformedURLException e1) {
    	            // Malformed URLs and protocol errors are only logged; only the IOException
    	            // branch below informs the user.
    	            e1.printStackTrace();
    	        }  catch (ProtocolException e2) {
	                e2.printStackTrace();
	            }  catch (final IOException e2) {
	            	e2.printStackTrace();
	            	// Dialogs must be shown on the UI thread
	            	this_activity.runOnUiThread(new Runnable() {
	            		public void run() {
		    				new AlertDialog.Builder(this_activity)
								.setTitle(_mycontext.getResources().
									getString(R.string.stringDialogDownloadFiles) )
								.setMessage(_mycontext.getResources().
									getString(R.string.stringDialogDownloadFailedErrorMessage)+
									e2.getMessage() )
							.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) { }
							})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
	            		}
	            	});
	            } finally {
	            	// Closes the stream and disconnects whether the download succeeded or not.
	            	if (in != null) {
	            		try { in.close(); } catch (IOException ignored) { }
	            	}
	            	if (c != null) {
	            		c.disconnect();
	            	}
	            }
    	    }
    	};
    	thread.start();
    	}catch (NullPointerException ne){
	    	
	    }
	    catch (Exception ie){
	    	
	    }
	}

	/**
	 * Returns true only for the MEDIA_MOUNTED state; a read-only mount counts as not writable.
	 */
	private boolean isExternalStorageWritable() {
		boolean externalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			externalStorageAvailable = true;
		}
		return externalStorageAvailable;

	}

	/****************************************/
	/* Public Methods */
	/****************************************/
	public void setDuration(int dur){
		_duration = dur;
	}

	public void setLink(String aLink){
		_link = aLink;
	}

	public void setCustom(boolean custom){
		// Called both by the check box listener and by DatenUebernehmen, so it always mirrors the
		// box after either runs.
		_custom = custom;
	}
	
	public void setSelection(String name){
		// Finds the first row whose name matches exactly; with no match the previous position is
		// kept. It then passes the position to every row and refreshes the check boxes. _zeilen
		// must already have been built.
		int counter = 0;
		for (Sensor to_get : _zeilen){
			if(to_get.getName().equals(name)){
				_selected_sensor_position = counter;
				break;
			}
			counter++;
		}
		if (Integer.valueOf(_selected_sensor_position) != null) {
			for( Sensor to_get : _zeilen){
				to_get.setSelected(_selected_sensor_position);
			}
		}
		checkSelectedSensor();
	}
	
	public void setSelection(int pos){
		// Sets the index without a range check; it must be a valid index into _zeilen for later
		// lookups.
		_selected_sensor_position = pos;
		checkSelectedSensor();
	}

	private void setSensor(Sensor sensor){
		_selected_sensor = sensor;
	}
	
	public int getDuration(){
		return _duration;
	}

	public String getLink(){
		return _link;
	}

	public boolean getCustom(){
		return _custom;
	}

	public Sensor getSensor(){
		return _selected_sensor;
	}
	
	/**
	 * Scans the entries for the first one marked selected, stores it and its index, and returns
	 * true. It returns false when none is marked, leaving the previous selection untouched.
	 */
	private boolean SensorAusgewaehlt(){
		boolean found = false;
		if (_sensor_eintraege != null) {
			if (_sensor_eintraege.length > 0) {
				int counter = 0;
				for (Sensor check_sensor : _sensor_eintraege){
					if (check_sensor.getIsSelected()){
						_selected_sensor = check_sensor;
						_selected_sensor_position = counter;
						return true;
					}
					counter++;
				}
			}
		}
		return found;
	}
	
	/**
	 * Returns, in order, the link, the custom flag, the duration text and the selected position,
	 * plus the selected row's name when the rows exist. It also copies these into the fields that
	 * informationComplete and the timers read.
	 */
	public ArrayList<?> DatenUebernehmen(){
		SensorAusgewaehlt();
		if(_duration_box.getText().toString().equalsIgnoreCase("")){
			// An empty duration box is refilled with 30000 before parsing; non-numeric text still
			// makes Integer.valueOf throw NumberFormatException.
			_duration_box.setText(Integer.toString(DEFAULT_UPDATE_TIME));
		}
		if (_custom_box.isChecked()){
			setLink(_access_link.getText().toString());
		}
		else{
			// In list mode the link is the selected sensor's server name, or an empty string when
			// nothing is selected.
			setLink(_selected_sensor != null ? _selected_sensor.getServerName() : "");
		}
		setCustom(_custom_box.isChecked());
		setDuration(Integer.valueOf(_duration_box.getText().toString()));
	 	ArrayList<Object> antw = new ArrayList<>();
		antw.add(getLink());
		antw.add(_custom_box.isChecked());
		antw.add(_duration_box.getText().toString());
		antw.add(_selected_sensor_position);
		if (_zeilen != null){
			antw.add(_zeilen.get(_selected_sensor_position).getName());
		}
		return antw;
	}
	
	public void setEnabledTrigger(boolean val){
		// Only stores the flag; MyTimerTaskForTrigger picks up the change on its next run, up to
		// one period later.
		_ausloeser_now = val;
	}
	
	public boolean getEnabled(){
		return _ausloeser_now;
	}
	
	/**
	 * Starting while a trigger task exists cancels it and builds a new one, so a changed duration
	 * takes effect. Stopping with no task does nothing.
	 */
	public void Activate(boolean start){
		if (mtask_ausloeser != null) {
			if (start){
				mtask_ausloeser.cancel();
				t_ausloeser.cancel();
				t_ausloeser.purge();
				StartAusloeser();
			}
			else{
				StopAusloeser();
			}
		}
		else {
			if(start){
				StartAusloeser();
			}
		}
	}
	
	/**
	 * Nulls both references so Activate can tell that no trigger is running; the polling timer is
	 * not touched.
	 */
	private void StopAusloeser(){
		mtask_ausloeser.cancel();
		t_ausloeser.cancel();
		t_ausloeser.purge();
		mtask_ausloeser = null;
		t_ausloeser = null;
	}
	
	private void StartAusloeser(){
		mtask_ausloeser = new MyTimerTaskForTrigger();
		t_ausloeser = new Timer();
		// The first run happens immediately (delay 0), then every getDuration milliseconds; for
		// example, a duration of 0 gives a 30000 ms period.
		t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0,
				getDuration() > 0 ? getDuration() : DEFAULT_UPDATE_TIME);

	}
	
	/**
	 * List mode is complete when a row is marked selected; custom mode when _link is non-empty.
	 * _link is set only through setLink, for example by DatenUebernehmen, so typed text counts
	 * only after that call.
	 */
	public boolean informationComplete(){
		if (!getCustom()){
			SensorAusgewaehlt();
			if (_selected_sensor != null){
				return SensorAusgewaehlt();
			}
		}
		else{
			if (_link != null){
				if(!_link.equalsIgnoreCase("")){
					return true;
				}
			}
		}
		return false;
	}
	
	public void SensorenListeErstellen(){
		// The list view is rebuilt only when the last read produced at least one row.
		LeseSensorenListe();
		if (_sensorCount > 0) {
			UpdateListView();
		}
	}
	
	/**
	 * Builds one Sensor per cursor row from columns looked up by name. Graphics is set through
	 * setGraphicss, with setGraphics used when that throws. _sensorCount ends equal to the number
	 * of rows read.
	 */
	public Sensor[] SensorEintraegeLesen(Cursor _mycur){
		int zaehl = _mycur.getCount();
		Sensor[] rueck = new Sensor[zaehl];
		zaehl = 0;
			if (_mycur.moveToFirst()) {
				do {
					rueck[zaehl] = new Sensor((Activity) _mycontext);
						rueck[zaehl].setId(_mycur.getInt(_mycur
								.getColumnIndex("id")));
						rueck[zaehl].setName(_mycur.getString(_mycur
								.getColumnIndex("name")));
						rueck[zaehl].setServerName(_mycur.getString(_mycur
								.getColumnIndex("server")));
						rueck[zaehl].setDatabaseName(_mycur.getString(_mycur
								.getColumnIndex("database")));				
						rueck[zaehl].setDatatableName(_mycur.getString(_mycur
								.getColumnIndex("datatable")));
						rueck[zaehl].setColumnName(_mycur.getString(_mycur
								.getColumnIndex("column")));
						try {
							rueck[zaehl].setGraphicss(_mycur.getInt(_mycur
								.getColumnIndex("graphics")));
							zaehl++;
						}
						catch (Exception exc) {
							rueck[zaehl].setGraphics(_mycur.getInt(_mycur
								.getColumnIndex("graphics")));
							zaehl++;
						}
				
				} while (_mycur.moveToNext());
			}
		_sensorCount = zaehl;
		return rueck;
	}
	
	private void LeseSensorenListe(){
		// Opens a fresh database helper on each call and closes readable, writable and helper
		// afterwards, whatever the query result. A NullPointerException is ignored and SQLite
		// errors are logged through errorMessage.
		sensorlistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(_mycontext, null, _the_dbPack);
		try {
			Cursor cursor = sensorlistDBKonstruktor.getWritable()
					.rawQuery("SELECT * FROM sensornames;", null);
			if (cursor.getCount() > 0) {
				_sensor_eintraege = SensorEintraegeLesen(cursor);
			}
			cursor.close();
		}
		catch (NullPointerException ne) {
		}
		catch(SQLiteException se){
			errorMessage.Log(se.getMessage());
		}
		sensorlistDBKonstruktor.closeReadable();
		sensorlistDBKonstruktor.closeWritable();
		sensorlistDBKonstruktor.close();
	}
	
	public boolean sollAendern(){
		return true;
	}
	
	public void UpdateEntries(){
		checkSelectedSensor();
	}
	
	/**
	 * Applies the position to the model rows, then to the adapter items, and then to the visible
	 * row views. Child j shows adapter position j plus the first visible position: with first
	 * visible 5 and selection 7, only child 2 is checked.
	 */
	public void checkSelectedSensor(){
		int anz = _sensor_eintraege.length;
		for (int j = 0;j < anz;j++){
			_zeilen.get(j).setSelected(_selected_sensor_position);
		}
		for (int j = 0; j < anz; j++){
			_sensoren_adapter.getItem(j).setSelected(_selected_sensor_position);
		}
		for (int j = 0; j < _sensor_list.getChildCount(); j++) {
			CheckBox cb =
					(CheckBox) _sensor_list.getChildAt(j).
							findViewById(R.id.checkBoxSensorDefinedElementPhpLinkSelect);
			cb.setChecked(j == (_selected_sensor_position - _sensor_list.getFirstVisiblePosition()));
			_sensor_list.setItemChecked(j, j == (_selected_sensor_position - _sensor_list.getFirstVisiblePosition()));
		}
		this._ist_dabei = false;
	}
	
	/**
	 * Creates the adapter empty and then adds the rows. Its item listener only records the
	 * position and refreshes the check boxes. An empty entry array clears the list instead.
	 */
	public void UpdateListView(){
		Log.i("EditSensor", "UpdateListView");
		if (_sensor_eintraege != null) {
			if (_sensor_eintraege.length > 0) {
				_zeilen = getArrayListFromArray(_sensor_eintraege);
				_sensoren_adapter =
			 			new SensorDefinierenAdapter((Activity) _mycontext,
			 					R.layout.alarm_definieren_sensor_defined_listview_element,
			 					new ArrayList<Sensor>());
				_sensoren_adapter.notifyDataSetInvalidated();
			 	_sensoren_adapter.addAll(_zeilen);
			 	_sensor_list.setAdapter(_sensoren_adapter);
			 	_sensor_list.
			 		setOnItemClickListener(new AdapterView.OnItemClickListener(){
				 		@Override
				 		public void onItemClick(AdapterView<?> parent, View contextView, int pos, long id) {
				 			_selected_sensor_position = pos;
				 			Log.i("ItemSelection", (new StringBuilder("Item "). append(_selected_sensor_position).
				 					append(" selected!")).toString());
				 			Log.i("SensorList", "Position 10");
				 			checkSelectedSensor();
				 		}
				 	});
			}
			else{
				_sensor_list.setAdapter(null);
			}
		}
	}
	
	/**
	 * Skips null slots, so the result can be shorter than the array.
	 */
	public ArrayList<Sensor> getArrayListFromArray(Sensor[] array){
		ArrayList<Sensor> rueck = new ArrayList<Sensor>();
		int anzahl = array.length;
		for (int i = 0; i < anzahl; i++) {
			if (array[i] != null) {
				rueck.add(array[i]);
			}
		}
		return rueck;
	}
	
	public boolean getGETmethod(){
		
		return this.get_method;
	}
	
	public boolean getPOSTmethod(){
		
		return this.post_method;
	}

	/**
	 * Replaces the variable list and redraws the sensor list.
	 */
	public void setVarsArray(ArrayList<VariableSensorPhp> v_arr){
		this.vars_array = v_arr;
		UpdateListView();
	}

	/**
	 * Appends one variable per VarTypeConstants value except True, False, Latitude, Longitude and
	 * Height, using the constant's name as both name and type. The index restarts at 0 on each
	 * call while the entries are added to the existing list.
	 */
	private void SensorLaden(){
		int vars_list_count = 0;
		for (VariableSensorPhp.VarTypeConstants vc : VariableSensorPhp.VarTypeConstants.values()){
			if(vc == VariableSensorPhp.VarTypeConstants.True ||
					vc == VariableSensorPhp.VarTypeConstants.False ||
					vc == VariableSensorPhp.VarTypeConstants.Latitude ||
					vc == VariableSensorPhp.VarTypeConstants.Longitude ||
					vc == VariableSensorPhp.VarTypeConstants.Height) {
				continue;
			}
			VariableSensorPhp to_add = new VariableSensorPhp(vars_list_count,
					vc.name(), vc.name());
			vars_array.add(to_add);
			vars_list_count++;
		}
	}

	/**
	 * Maps each variable's type string back to its constant with valueOf, which throws
	 * IllegalArgumentException for an unknown name, and adds one pair with the matching value. The
	 * database, table and column cases read _selected_sensor, so a sensor must be selected first.
	 */
	private void BestimmeDaten(){
		ArrayList<VariableSensorPhp> vars_used =  this.vars_array;
		for (VariableSensorPhp vr : vars_used){
			VariableSensorPhp.VarTypeConstants vt_c = VariableSensorPhp.VarTypeConstants.
					valueOf(vr.getType());
			DeviceInformation dv_inf = new DeviceInformation(_mycontext);
			switch (vt_c){
				case Database:
					var_pairs.add(new BasicNameValuePair(vr.getName(), _selected_sensor.getDatabaseName()));
					break;
				case Datatable:
					var_pairs.add(new BasicNameValuePair(vr.getName(),  _selected_sensor.getDatatableName()));
					break;
				case Column:
					var_pairs.add(new BasicNameValuePair(vr.getName(),  _selected_sensor.getColumnName()));
					break;
				case ID:
					var_pairs.add(new BasicNameValuePair(vr.getName(),   Integer.toString(_last_id)));
					break;
				case Current_time:
					var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetCurrentTime()));
					break;
				case True:
					var_pairs.add(new BasicNameValuePair(vr.getName(), "True"));
					break;
				case False:
					var_pairs.add(new BasicNameValuePair(vr.getName(), "False"));
					break;
				case Longitude:
					var_pairs.add(new BasicNameValuePair(vr.getName(),  dv_inf.GetLongitude()));
					break;
				case Latitude:
					var_pairs.add(new BasicNameValuePair(vr.getName(),  dv_inf.GetLatitude()));
					break;
				case Height:
					var_pairs.add(new BasicNameValuePair(vr.getName(),  dv_inf.GetHeight()));
					break;
				case IP_internal:
					var_pairs.add(new BasicNameValuePair(vr.getName(),  dv_inf.GetRealIPAddress(true)));
					break;
				case IP_external:
					var_pairs.add(new BasicNameValuePair(vr.getName(),  ""));
					break;
				case IP_phone_network:
					var_pairs.add(new BasicNameValuePair(vr.getName(),
							dv_inf.GetIPphoneNetwork()));
					break;
				case MAC:
					var_pairs.add(new BasicNameValuePair(vr.getName(),  dv_inf.GetMAC()));
					break;
				case Device_name:
					var_pairs.add(new BasicNameValuePair(vr.getName(),dv_inf.GetDeviceName()));
					break;
				case SessionID:
					var_pairs.add(new BasicNameValuePair(vr.getName(), _this_session_id));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Hashes the concatenated MAC, network addresses and device name with Sicherheit.md5; the
	 * device name is included twice. The result is stored and reused for every later call.
	 */
	private void GetSessionId(){
		DeviceInformation dv_inf = new DeviceInformation(_mycontext);
		Sicherheit sec = new Sicherheit();
		String dev_name = "";
		String ip_int = "";
		String ip_ext = "";
		String ip_phone_network = "";
		String mac = "";

		dev_name = dv_inf.GetDeviceName();
		ip_int = dv_inf.GetRealIPAddress(true);
		ip_ext = "";
		ip_phone_network = dv_inf.GetIPphoneNetwork();
		mac = dv_inf.GetMAC();

		this._this_session_id = sec.md5(mac + ip_ext + ip_phone_network +
				dev_name + ip_int + dev_name);
	}
	
	/**
	 * In list mode it fills var_pairs and builds a connection from the selected sensor's database,
	 * table and column; both method branches build it the same way. In custom mode only the link
	 * and last id are passed. In both modes the timeout is set before call_link.
	 */
	private void CallLink(){
 	    if (!_custom) {
 	    	if (getGETmethod()) {
				BestimmeDaten();
				c_l_conn = new AllValAtIdShow(_mycontext, _link, _selected_sensor.getDatabaseName(),
 	    			_selected_sensor.getDatatableName(), _selected_sensor.getColumnName(),
					"",_last_id, from_id);
 	    	}
 	    	else{ 
 	    		BestimmeDaten();
				c_l_conn = new AllValAtIdShow(_mycontext, _link, _selected_sensor.getDatabaseName(), 
						_selected_sensor.getDatatableName(), _selected_sensor.getColumnName(),
						"",_last_id, from_id);
 	    	}
 	    }
 	    else {
			c_l_conn = new AllValAtIdShow(_mycontext, _link, _last_id, from_id);
 	    }
 	   c_l_conn.setTimeout(EditSensorBlockPhpLink.DEFAULT_TIMEOUT);
 	    c_l_conn.call_link();
	}
	
	/**
	 * Always stops polling first, then restarts only while the counter is below maxTries. With a
	 * limit of 10, restarts happen for counter values 0 through 9.
	 */
	private void restartFlash(int maxTries){
		stopFlash();
		if(call_try_counter++ < maxTries ){
			startFlash();
		}
	}

	public boolean hasNewData(){
		return this.has_new_data;
	}

	/**
	 * Clears the flag on read, so hasNewData stays false until the next successful call, although
	 * the same array is still returned.
	 */
	public String[][] getNewestData(){
		this.has_new_data = false;
		return this.newest_content;
	}
		
	/**
	 * Does nothing unless informationComplete is true. It computes the session id only on the
	 * first use and schedules flashTask, which must be a fresh, unscheduled instance of the kind
	 * stopFlash creates.
	 */
	private synchronized void startFlash(){
		if (informationComplete()){
			this.link_successfully_called = false;
			if (this._this_session_id.equalsIgnoreCase("")){
				GetSessionId();
				CallLink();
			}
			else{
				CallLink();
			}
			flashTimer.schedule(flashTask,DEFAULT_DURATION,DEFAULT_DURATION);
		}
	}
	
	/**
	 * Timer and task cannot be reused after cancel, so both are replaced; this lets the next
	 * startFlash schedule without an IllegalStateException.
	 */
	private synchronized void stopFlash(){
		flashTimer.cancel();
    	flashTimer.purge();
    	flashTask.cancel();
    	flashTimer = new Timer();
    	flashTask = new MyTimerTask();
	}
	

	/****************************************/
	/* Nested Classes */
	/****************************************/

	private class MyTimerTaskForTrigger extends TimerTask{

		/**
		 * Acts only on changes of the trigger flag. For example, false to true starts polling when
		 * the settings are complete, true to true does nothing, and true to false stops polling.
		 */
		@Override
		public void run(){
			if (_ausloeser_now != _ausloeser_before){
				_ausloeser_before = _ausloeser_now;
				if (_ausloeser_now){
					if (informationComplete()){
						startFlash();
					}
				}
				else{
					stopFlash();
				}
			}
		}
	}

    private class MyTimerTask extends TimerTask{
		@Override

		public void run() {
			// Polls the connection each second; on success it copies the content and last id, sets
			// has_new_data only when rows came back, and stops its own timer. Until then it keeps
			// polling.
			if (c_l_conn.getCallingSucceeded()){
				Log.i("CallLink", "Link successfully called!");
				newest_content = c_l_conn.getContent();
				_last_id = c_l_conn.getLastId();
				if (newest_content.length == 0){
					has_new_data = false;
				}
				else{
					has_new_data = true;
				}
				stopFlash();
			}
		}
	}
}
