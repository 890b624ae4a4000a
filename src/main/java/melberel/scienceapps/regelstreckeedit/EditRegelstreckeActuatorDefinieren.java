/*
 * Lets the user choose the actuator target for one page of a control-loop editor. The target is
 * either a custom access link typed into a text field or an actuator picked from a list read from
 * the local actuatornames table. The constructor binds the views, fills the list from the database
 * and switches to custom mode. DatenUebernehmen and informationComplete then hand the chosen
 * values back to the caller. A download button fetches five script files on background threads and
 * saves them to external storage. Activate starts a fixed-rate trigger timer that watches the
 * enabled flag and starts or stops a polling cycle, which calls the link through AllValAtIdShow
 * and keeps the returned content and last id for hasNewData and getNewestData.
 */
package melberel.scienceapps.regelstreckeedit;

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

import melberel.scienceapps.connection.Actuator;
import melberel.scienceapps.connection.ActuatorenVerwaltenSimple;
import melberel.scienceapps.datenbank.Connections;
import melberel.scienceapps.datenbank.DatabasePackage;
import melberel.scienceapps.datenbank.ScienceAppsSQLiteDatabaseInternal;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.fftandpcaanalysis.Uebersicht;
import melberel.scienceapps.monitoring.ActuatorDefinierenAdapter;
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

public class EditRegelstreckeActuatorDefinieren {
	/**
	 * Both the initial delay and the period, in milliseconds, of the polling task that startFlash
	 * schedules after each link call.
	 */
	public static  final int DEFAULT_DURATION = 1000;
	/**
	 * Written into the duration box by the constructor, and again by DatenUebernehmen when the box
	 * is blank; DatenUebernehmen then parses it into _duration, which becomes the trigger timer's
	 * period.
	 */
	public  static final int DEFAULT_UPDATE_TIME = 30000;
	public  static final int MAXIMUM_TRY = 10;  	 	    

	// timeout for calling links
	public static final int DEFAULT_TIMEOUT = 60*1000;

	// PHP file names
	public  static final  String PHP_FILE_GETACCESS_NAME = "get_access.php",PHP_FILE_INAPPACTUATOR_NAME = "in_app_actuator.php", PHP_FILE_CUSTOMACTUATOR_NAME = "custom_actuator.php", PHP_FILE_INAPPSENSOR_NAME = "in_app_sensor.php", PHP_FILE_CUSTOMSENSOR_NAME = "custom_sensor.php";
	/**
	 * downloadFile appends the subfolder tag directly to FOLDER_TAG with no separator, and the
	 * result is a folder directly under the external storage root.
	 */
	public  static final  String FOLDER_TAG = "MoCon", FOLDER_SENSOR_TAG = "", FOLDER_ACTUATOR_TAG = "";

	/**
	 * Request code passed to startActivityForResult for ActuatorenVerwaltenSimple; the result is
	 * delivered to the hosting activity's result callback, not to this object.
	 */
	public static final int R_CODE_INAPPACTUATOR = 3;

	// TXT file urls
	public static final  String TXT_FILE_GETACCESS_URL = "http://scripts-host.example/Apps/Android/scripts/get_access.txt", TXT_FILE_INAPPACTUATOR_URL = "http://scripts-host.example/Apps/Android/scripts/in_app_actuator.txt", TXT_FILE_CUSTOMACTUATOR_URL = "http://scripts-host.example/Apps/Android/scripts/custom_actuator.txt", TXT_FILE_INAPPSENSOR_URL = "http://scripts-host.example/Apps/Android/scripts/in_app_sensor.txt", TXT_FILE_CUSTOMSENSOR_URL = "http://scripts-host.example/Apps/Android/scripts/custom_sensor.txt";
	/**
	 * Set only through setLink, which DatenUebernehmen calls; informationComplete (in custom mode)
	 * and CallLink read it.
	 */
	private  String _link;
	private  int _duration;
	/**
	 * php_counter counts the finished downloads of one batch, whether the file was saved or
	 * storage failed; max_php_counter matches the five downloadFile calls made by the dialog.
	 */
	private int max_php_counter = 5,php_counter = 0;
	private  boolean _custom;
	/**
	 * A position of -1 means no actuator has been chosen yet; _actuatorCount holds the number of
	 * rows converted by the last database read.
	 */
	private int _selected_actuator_position = -1, _actuatorCount;
	/**
	 * The non-null entries of _actuator_eintraege, rebuilt by UpdateListView; list click positions
	 * index into this list.
	 */
	private ArrayList<Actuator> _zeilen;
	/**
	 * Starts as an empty array so that length checks work before the first database read has
	 * filled it.
	 */
	private	Actuator[] _actuator_eintraege  = new Actuator[0]; 
	/**
	 * Null until UpdateListView finds entries; it is created together with _zeilen, which lets
	 * checkSelectedActuator use both in the same loop.
	 */
	public ActuatorDefinierenAdapter _actuatoren_adapter;
	private Actuator _selected_actuator;
	private Context _mycontext;
	private ErrorMessage f = new ErrorMessage();

	/**
	 * Polling task and timer used by startFlash; stopFlash replaces both, because a cancelled
	 * Timer or TimerTask cannot be scheduled again.
	 */
	private	MyTimerTask mtask = new MyTimerTask();
	/**
	 * Trigger task and timer, both null while the trigger is stopped; Activate tests
	 * mtask_ausloeser to find out whether the trigger is running.
	 */
	private Timer t = new Timer(); private MyTimerTaskForTrigger mtask_ausloeser	;
	private Timer t_ausloeser;
	/**
	 * _ausloeser_now is the requested state, and _ausloeser_before is the last state the trigger
	 * task acted on; has_new_data is set by the polling task and cleared by getNewestData.
	 */
	private boolean _ausloeser_now = false,_ausloeser_before = false, has_new_data ;

	// Connection-class
	private AllValAtIdShow c_l_conn;
	/**
	 * Filled from the connection's content after a successful call, and handed out by
	 * getNewestData.
	 */
	private String[][] newest_content;
	private Boolean link_successfully_called = false; 

	// Calling
	private ArrayList<VariableSensorPhp> vars_array = new ArrayList<VariableSensorPhp>();
	/**
	 * Rebuilt from vars_array on every BestimmeDaten call.
	 */
	private List<NameValuePair> var_pairs = new ArrayList<NameValuePair>();
	private int call_try_counter = 0;
	/**
	 * CallLink branches on get_method; both branches build the same connection.
	 */
	private boolean get_method=false, post_method = true;
	/**
	 * An empty id makes startFlash compute one with GetSessionId before the first call.
	 */
	private String _this_session_id = "";
	/**
	 * Updated from the connection after each successful call and passed into the next call
	 * together with from_id.
	 */
	private int _last_id;
	private boolean from_id = true;

	// Database
	private DatabasePackage _the_dbPack;
	private ArrayList<HashMap<String,String>> contentsList;
	/**
	 * A new helper is created on each LeseActuatorenListe call and closed again at its end.
	 */
	private ScienceAppsSQLiteDatabaseInternal actuatorlistDBKonstruktor;

	// Network
	private NetworkInfo resultam;

	// diverses
	private boolean _ist_dabei = false;;

	// GUI
	private EditText _duration_box, _access_link;
	private CheckBox _custom_box;
	private ListView  _actuator_list; 
	private LinearLayout _access_link_region;
	private ImageButton _inapp_actuator, _download_files;

	/**
	 * The context must be an Activity, because later code casts it for dialogs, runOnUiThread and
	 * startActivityForResult, and _page_views must contain every id looked up below.
	 */
	public EditRegelstreckeActuatorDefinieren(Context context,  View _page_views)
	{
		super();
		_mycontext = context;
		_duration_box = (EditText) _page_views.findViewById(R.id.editTextRegelstreckeErstellenActuatorDuration);
		_access_link = (EditText) _page_views.findViewById(R.id.editTextRegelstreckeErstellenActuatorLink);
		_custom_box =	(CheckBox) _page_views.findViewById(R.id.checkBoxRegelstreckeErstellenActuatorCustomSensor);
		_actuator_list =  (ListView) _page_views.findViewById(R.id.listViewRegelstreckeErstellenActuatorCustomSensors);
		_access_link_region = (LinearLayout) _page_views.findViewById(R.id.linearLayoutRegelstreckeErstellenActuatorUrlRegion);
		_inapp_actuator =  (ImageButton) _page_views.findViewById(R.id.imageButtonRegelstreckeErstellenActuatorAddInapp);
		_download_files =  (ImageButton) _page_views.findViewById(R.id.imageButtonRegelstreckeErstellenActuatorDownloadControlling);
		// Set colors
		TastenFarbeSetzen(_inapp_actuator,true,Uebersicht.TastenTypen.social);
		TastenFarbeSetzen(_download_files,true,Uebersicht.TastenTypen.special);

		_duration_box.setText(Integer.toString(DEFAULT_UPDATE_TIME));
		// Built once here and reused by every database read that LeseActuatorenListe makes.
		_the_dbPack = new Connections().BuildThePack() ;

		// Listeners are set before setChecked(true), so that if checking changes the box's state,
		// the listener sets _custom and shows the link region while hiding the list.
		setListeners();
		// If the table is empty, no adapter is built and the list view keeps no adapter.
		ActuatorenListeErstellen();
		_custom_box.setChecked(true);
	}

	/** Überprüfung auf Internetverbindung **/
	public	final boolean						isInternetOn() 
	{
		// Checks a fixed series of network types in turn and returns true at the first one that is
		// connected or connecting; the last NetworkInfo checked stays in resultam. Returns false
		// if the connectivity service is missing or no listed type is up.
		boolean antw = true;
		// ARE WE CONNECTED TO THE NET
		ConnectivityManager connec 	=(ConnectivityManager) 	_mycontext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if ( connec != null ) 
		{
			// MOBILE
			resultam =connec.getNetworkInfo(0);
			if(resultam != null && resultam.isConnectedOrConnecting())
				return antw;
			// ETHERNET
			resultam = connec.getNetworkInfo(9);
			if(resultam != null && resultam.isConnectedOrConnecting())
				return antw;
			// MOBILE_HIPRI
			resultam = connec.getNetworkInfo(5);
			if(resultam != null && resultam.isConnectedOrConnecting())
				return antw;
			// WIFI
			resultam = connec.getNetworkInfo(1);
			if(resultam != null && resultam.isConnectedOrConnecting())
				return antw;
			// WIMAX
			resultam = connec.getNetworkInfo(6);
			if(resultam != null && resultam.isConnectedOrConnecting())
				return antw;
		}
		return false;
	}
	// Setzt alle Click-Listener
	private void setListeners()
	{
		// Typing any text into the link field switches to custom mode; the checkbox listener then
		// hides the list and shows the link region.
		_access_link.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(!_access_link.getText().toString().equals("") && _custom_box.isChecked() == false)
				{
					_custom_box.setChecked(true);
				}
			}
		});

		// Only the search action is consumed, by hiding the keyboard and returning true; other
		// actions return false so their default handling still runs.
		_access_link.setOnEditorActionListener(new TextView.OnEditorActionListener() {   

			@Override
			public boolean onEditorAction(TextView v, int actionId,   
					KeyEvent event) {  

				boolean back = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					// Hide Keyboard
					InputMethodManager imm = (InputMethodManager)((Activity)_mycontext).getSystemService(		    
							Context.INPUT_METHOD_SERVICE);	    
					imm.hideSoftInputFromWindow(_access_link.getWindowToken(), 0);
					back = true;
				}
				return back;
			}   
		});

		// Keeps _custom in step with the box. Unchecked shows the database list and the add
		// button, with a toast if no entries were read; checked shows the link field instead.
		_custom_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				EditRegelstreckeActuatorDefinieren.this.setCustom(isChecked);
				if(!isChecked)
				{
					_actuator_list.setVisibility(View.VISIBLE);
					_access_link_region.setVisibility(View.GONE);
					_inapp_actuator.setVisibility(View.VISIBLE);
					if(_actuator_eintraege.length == 0)
						Toast.makeText(_mycontext, _mycontext.getResources().getString(R.string.stringDialogControlinappActuatorEmptyList), Toast.LENGTH_LONG).show();
				}
				else
				{
					_actuator_list.setVisibility(View.GONE);
					_access_link_region.setVisibility(View.VISIBLE);
					_inapp_actuator.setVisibility(View.GONE);
				}
			}
		});

		// UpdateListView installs its own click listener, which replaces this one and also records
		// the clicked position.
		_actuator_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				EditRegelstreckeActuatorDefinieren.this.setActuator(_zeilen.get(position));
				EditRegelstreckeActuatorDefinieren.this.ActuatorLaden();
			}
		});

		// Rows that scroll into view have their own checkbox state, so each scroll state change
		// re-applies the selection marks to the visible rows.
		_actuator_list.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {}

			@Override
			public void onScrollStateChanged(AbsListView v, int arg1) 
			{
				UpdateEntries();
			}
		});

		_inapp_actuator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent inappactuatorIntent = new Intent(_mycontext,ActuatorenVerwaltenSimple.class);
				((Activity)_mycontext).startActivityForResult(inappactuatorIntent, R_CODE_INAPPACTUATOR);
			}
		});

		_download_files.setOnClickListener(DateienDownloadenActuator(true));
	}
	// Colors the button according to its type and whether it is allowed
	@SuppressWarnings("deprecation")
	private void TastenFarbeSetzen(ImageButton _button,
			boolean isAllowed, Uebersicht.TastenTypen special) {
		// Each button type uses its own colour set from ColorManagement, chosen by isAllowed; a
		// type without a case is left unfiltered.
		ImageButton myButt = _button;
		// Set Color
		switch (special)
		{
		case  normal:
			myButt.setColorFilter(
					_mycontext.getResources().getColor(ColorManagement.UebersichtBooleanColor
							(isAllowed)));
			break;
		case  special:
			myButt.setColorFilter(
					_mycontext.getResources().getColor(ColorManagement.UebersichtSpecialBooleanColor
							(isAllowed)));
			break;
		case  social:
			myButt.setColorFilter(
					_mycontext.getResources().getColor(ColorManagement.UebersichtSocialBooleanColor
							(isAllowed)));
			break;
		default:
			break;
		}

	}
	// Returns a listener that asks for and downloads the script files, or tells the user to check the internet connection
	private View.OnClickListener DateienDownloadenActuator(final boolean darf) 
	{
		final Activity  this_activity = (Activity) _mycontext;


		View.OnClickListener antw  = new View.OnClickListener() {                   
			@Override
			public void onClick(View v) 
			{

				if(isInternetOn())
				{
					new AlertDialog.Builder(this_activity)
					.setTitle("Download files")
					.setMessage(_mycontext.getResources().getString(R.string.stringDialogDownloadFilesForControlling))
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							try
							{
								// Reset before the batch so that the completion checks in
								// downloadFile count only these five downloads.
								php_counter = 0;
								downloadFile(TXT_FILE_GETACCESS_URL,PHP_FILE_GETACCESS_NAME, FOLDER_ACTUATOR_TAG);
								downloadFile(TXT_FILE_INAPPACTUATOR_URL,PHP_FILE_INAPPACTUATOR_NAME, FOLDER_ACTUATOR_TAG);
								downloadFile(TXT_FILE_CUSTOMACTUATOR_URL,PHP_FILE_CUSTOMACTUATOR_NAME, FOLDER_ACTUATOR_TAG);
								downloadFile(TXT_FILE_INAPPSENSOR_URL,PHP_FILE_INAPPSENSOR_NAME, FOLDER_SENSOR_TAG);
								downloadFile(TXT_FILE_CUSTOMSENSOR_URL,PHP_FILE_CUSTOMSENSOR_NAME, FOLDER_SENSOR_TAG);
							}
							catch (NullPointerException	 e)
							{
								Toast.makeText(this_activity, "There was an error! The files weren't downloaded. NullPointer Error" , Toast.LENGTH_LONG).show();
							}
							catch (Exception e) {}

						}

					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();
				}
				else
				{
					AlertDialog.Builder aldia = new AlertDialog.Builder(_mycontext)
					.setTitle(android.R.string.dialog_alert_title)
					.setMessage(_mycontext.getResources().getString( R.string.stringDialogCheckInternetConnection))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(true)
					.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
						@Override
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
	 * Reads the whole response into memory on a new thread, then writes the file and shows any
	 * dialog on the UI thread. Saved files and storage failures each increment php_counter, so the
	 * completion or failure dialog appears once the counter reaches max_php_counter.
	 */
	private void downloadFile(final String path, final String outputFileName, final String subFolder)
	{
		final Activity  this_activity = (Activity) _mycontext;

		try
		{
			new Thread()
			{
				public void run()   {
					InputStream in = null; ByteArrayOutputStream bo; HttpURLConnection c = null;
					try{
						URL u = new URL(path);
						c = (HttpURLConnection)u.openConnection();
						c.setRequestMethod("GET");
						c.connect();
						in = c.getInputStream();
						bo = new ByteArrayOutputStream();
						// The response is copied in 4096-byte chunks until read returns -1 at the
						// end of the stream.
						final byte[] chunk = new byte[4096];
						// Read until the stream ends.
						int read;
						while((read = in.read(chunk, 0, chunk.length)) != -1)
							bo.write(chunk, 0, read); // Write Into Buffer.
						final byte[] buffer = bo.toByteArray();
						// Copied into final variables so that the UI-thread Runnable can use them.
						final ByteArrayOutputStream bo_final = bo;
						this_activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								byte[] response;
								FileOutputStream ostream;
								File file;
								try {
									bo_final.close();
									response = buffer;
									// Save to file
									if(isExternalStorageWritable())
									{
										String file_name = outputFileName;
								         // Get the root directory of the external storage.
								         File sdDir = Environment.getExternalStorageDirectory();
								         // Search for the folder. If it isn't there, create it.				
								         File folder = new File(sdDir + File.separator + FOLDER_TAG + subFolder); boolean success = true;
								         // mkdir creates only the last folder level; if it returns
								         // false, the write is skipped and the else branch below
								         // counts the failure.
								         if(!folder.exists())
											{ success = folder.mkdir(); }
								         // Now define the file-path and its writing process
								         if(success)
								         {
									         file = new File(sdDir + File.separator + FOLDER_TAG + subFolder + File.separator +file_name);
									         // FileOutputStream replaces the contents of an
									         // existing file, so downloading again overwrites the
									         // earlier copy.
									         file.setWritable(true,false);
									         file.createNewFile();
									         ostream = new FileOutputStream(file);
									         try {
									         ostream.write(response);
											 ostream.flush();
									         } finally {
											 ostream.close();
									         }

											// Counts a saved file. Example: once all five
											// downloads are saved, the fifth increment makes the
											// counter 5 and the success dialog is shown.
											php_counter++;
								        	 
											// The equality test means only the call that brings
											// the count to exactly max_php_counter shows the
											// dialog. A download that fails in the network stage
											// never increments the counter, so in that case the
											// dialog does not appear.
											if(php_counter == max_php_counter)
											{
												// show alert box,that everything is ready
												SpannableString s = new SpannableString(new StringBuilder(String.valueOf(_mycontext.getResources().getString( R.string.stringDialogDownloadSuccessfullMonitoringMessagePartOne))).append(_mycontext.getResources().getString( R.string.stringDialogDownloadSuccessfullMonitoringMessagePartTwo)).append(_mycontext.getResources().getString( R.string.stringDialogDownloadSuccessfullMonitoringMessagePartThree))
								        				.append(_mycontext.getResources().getString( R.string.stringDialogDownloadSuccessfullMonitoringMessagePartFour)).append(_mycontext.getResources().getString( R.string.stringDialogDownloadSuccessfullMonitoringMessagePartFive)).append(_mycontext.getResources().getString( R.string.stringDialogDownloadSuccessfullMonitoringMessagePartSix)).toString());
												// Turns web addresses in the assembled message into
												// clickable spans.
												Linkify.addLinks(s, Linkify.WEB_URLS);
												AlertDialog d = new AlertDialog.Builder(this_activity)
							        				.setTitle(_mycontext.getResources().getString( R.string.stringDialogDownloadPackage))
							        				.setMessage(s)
							        				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							        	
							        					public void onClick(DialogInterface dialog, int which) {
							        						// do nothing
							        					}
							        				})
							        				.setIcon(android.R.drawable.ic_dialog_info)
							        				.create();
							
													// The message view is looked up after show, when the
													// dialog's views exist; LinkMovementMethod makes the
													// linkified spans respond to taps.
													d.show();
													((TextView)d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
										
											}
										} else {
											// The folder could not be created: the file still
											// counts toward the batch, and the storage-failure
											// dialog appears once the count reaches
											// max_php_counter.
											php_counter++;
											if (php_counter >= max_php_counter) {
												new AlertDialog.Builder(this_activity)
										        	.setTitle(_mycontext.getResources().getString( R.string.stringDialogDownloadPackage))
										        	.setMessage(_mycontext.getResources().getString( R.string.stringDialogWritingFailedExternalStorage))
										        	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

										        		public void onClick(DialogInterface dialog, int which) {
											        		// do nothing
											        	}
											        })
											        .setIcon(android.R.drawable.ic_dialog_info)
											        .show();
											}
										}
									} else if (++php_counter >= max_php_counter) {
										// Storage is not mounted: the pre-increment counts this
										// file, so the failure dialog appears at most once per
										// batch, when the count reaches max_php_counter.
										new AlertDialog.Builder(this_activity)
								        	.setTitle(_mycontext.getResources().getString( R.string.stringDialogDownloadPackage))
								        	.setMessage(_mycontext.getResources().getString( R.string.stringDialogWritingFailedExternalStorage))
								        	.setPositiveButton(android.R.string.yes, null)
								        	.setIcon(android.R.drawable.ic_dialog_info)
								        	.show();
									}
								} catch (NullPointerException e)
								{}
								catch (IOException e) {
									// A write error shows the exception message and does not
									// increment php_counter.
									e.printStackTrace();
									new AlertDialog.Builder(this_activity)
						        		.setTitle(_mycontext.getResources().getString(R.string.stringDialogDownloadFiles))
						        		.setMessage(new StringBuilder(String.valueOf(_mycontext.getResources().getString(R.string.stringDialogDownloadFailedErrorMessage))).append(e.getMessage()).toString())
						        		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						        			public void onClick(DialogInterface dialog, int which) {
									        	// do nothing
									        	}
									        })
									        .setIcon(android.R.drawable.ic_dialog_alert)
									        .show();
								}	        	 

							}
						});



					} catch (MalformedURLException e2) {
						// Malformed-URL and protocol errors are only logged, with no dialog.
						e2.printStackTrace();
					} catch (ProtocolException e2) {
						e2.printStackTrace();
					} catch (final IOException e2) {
						// Network-stage I/O errors arrive on the worker thread, so the error
						// dialog is posted to the UI thread.
						e2.printStackTrace();
						// Dialogs must be shown on the UI thread
						this_activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new AlertDialog.Builder(this_activity)
							        .setTitle(_mycontext.getResources().getString(R.string.stringDialogDownloadFiles))
							        .setMessage(new StringBuilder(String.valueOf(_mycontext.getResources().getString(R.string.stringDialogDownloadFailedErrorMessage))).append(e2.getMessage()).toString())
							        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

							        	public void onClick(DialogInterface dialog, int which) {
								        	// do nothing
								        	}
								        })
								        .setIcon(android.R.drawable.ic_dialog_alert)
								        .show();
							}
						});
					}               
					finally {
						// Runs on both success and failure, closing the stream and releasing the
						// connection.
						if (in != null) { try { in.close(); } catch (IOException e3) {} }
						if (c != null) c.disconnect();
					}
				}
			}.start();
		}
		catch (NullPointerException	 e)
		{
		}
		catch (Exception e) {
		}

	}
	/* Checks if external storage is available for read and write */
	private boolean isExternalStorageWritable() {
		// Returns true only for the mounted state; a read-only mount or a missing medium gives
		// false.
		String state = Environment.getExternalStorageState();
		boolean antw = false;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			antw = true;
		}
		return antw;
	}  

	// Getter + Setter
	public  void		setDuration(int dur)
	{
		_duration = dur;
	}
	public 	void		setLink(String aLink)
	{
		_link = aLink;
	}
	public	void		setCustom(boolean c)
	{
		_custom = c;
	}
	/**
	 * Searches _zeilen by name and takes the first match; if nothing matches, the previous
	 * position is kept. All entries are then marked with that position and the visible checkboxes
	 * refreshed. Returns the position, which is -1 if none was ever set. _zeilen must be non-null
	 * here.
	 */
	public  int			setSelection(String name)
	{
		int counter = 0;
		for(Actuator to_get:_zeilen)
		{
			if(to_get.getName().equals(name))
			{
				_selected_actuator_position = counter;
				break;
			}
			counter ++;
		}
		// Mark the selected backgroundcolor
		if(Integer.valueOf(_selected_actuator_position) != null)
		{
			for(Actuator to_get:_zeilen)
				to_get.setSelected(_selected_actuator_position);
		}
		checkSelectedActuator();
		return _selected_actuator_position;
	}
	/**
	 * No range check is made: a position outside the list simply leaves every visible checkbox
	 * unchecked.
	 */
	public  void		setSelection(int pos)
	{
		_selected_actuator_position = pos;
		checkSelectedActuator();
	}
	private void		setActuator(Actuator s)
	{
		_selected_actuator = s;
	}

	public  int			getDuration()
	{
		return _duration;
	}
	public 	String		getLink()
	{
		return _link;
	}
	public	boolean		getCustom()
	{
		return _custom;
	}
	/* Returns the selected Actuator (an object of the ActuatorClass) for the other classes */
	public Actuator getActuator()
	{
		return _selected_actuator;
	}

	// Prüft, ob ein Actuator ausgewählt wurde. Falls ja, wird der Actuator übernommen.
	private boolean ActuatorAusgewaehlt()
	{
		boolean rueck = false;
		if(_actuator_eintraege != null && _actuator_eintraege.length != 0)
		{
			int counter = 0;
			for(Actuator check_sensor:_actuator_eintraege) {
				if(check_sensor.getIsSelected())
				{
					_selected_actuator = check_sensor;
					_selected_actuator_position = counter;
					return true;
				}
				counter++;
			}
		}
		return rueck;
	}
	/**
	 * Acts only when a position is set and a flagged entry exists. Re-reading the database
	 * replaces _actuator_eintraege with fresh objects, so the final scan runs over the new array.
	 */
	public void			setActuatorAusgewaehlt()
	{
		if(_selected_actuator_position >= 0 && ActuatorAusgewaehlt())
		{
			LeseActuatorenListe();
			_actuatoren_adapter.getItem(_selected_actuator_position).setSelected(_selected_actuator_position);
			_actuatoren_adapter.notifyDataSetChanged();
			ActuatorAusgewaehlt();
		}

	}
	// Übernahme der Daten aus dem Spinner und Textfeld. Zurückgeliefert wird ein ArrayList<Object>, der folgendermaßen zu behandeln ist (ArrayList als Zurückgabewert entspricht den üblichen Kommunikationswerten): 
	// ArrayList<Object> index 0 = Server(link); index 1 = custom (Boolean); index 2 = duration (String oder int); index 3 = Spinner-Index; index 4 = Spinner-Name (der Wert, der im Spinner als String ausgewählt ist)
	public ArrayList<?> DatenUebernehmen()
	{
		ActuatorAusgewaehlt();

		// Ist nichts angegeben, wird die Prüfrate standardmäßig auf 30 Sekunden gesetzt
		if(_duration_box.getText().toString().equalsIgnoreCase(""))
			_duration_box.setText(Integer.toString(DEFAULT_UPDATE_TIME));

		if(_custom_box.isChecked())
		{
			setLink(_access_link.getText().toString());	
		}
		else if(_selected_actuator != null)
		{
			setLink(_selected_actuator.getServerName());
		}
		else
		{
			setActuatorAusgewaehlt();
			checkSelectedActuator();
		}
		setCustom(_custom_box.isChecked());
		// Integer.valueOf throws NumberFormatException if the box holds non-numeric text.
		setDuration(Integer.valueOf(_duration_box.getText().toString()));

		ArrayList<Object> antw = new ArrayList<Object>();
		antw.add(getLink());
		antw.add(_custom_box.isChecked());
		antw.add(_duration_box.getText().toString());
		antw.add(_selected_actuator_position);
		if(_zeilen != null && _selected_actuator_position >= 0)
		{
			antw.add(_zeilen.get(_selected_actuator_position).getName());
		}
		return antw;
	}

	/**
	 * Only stores the flag; the trigger task acts on a change at its next tick.
	 */
	public void setEnabledTrigger(boolean val)
	{
		_ausloeser_now = val;
	}

	public boolean getEnabled()
	{
		return _ausloeser_now;
	}


	/////////////////////////// Ausloeser
	public void Activate(boolean start) {
		if(mtask_ausloeser != null) {
			if(start)
			{
				mtask_ausloeser.cancel();
				t_ausloeser.cancel();
				t_ausloeser.purge();
				// _ausloeser_before belongs to this object, not to the task, so a restart does not
				// start polling again unless the enabled flag has changed since the last tick.
				StartAusloeser();
			}
			else {StopAusloeser();}
		}
		else if(start) StartAusloeser();
	}

	/**
	 * Fields are set to null so that Activate sees the trigger as stopped; a polling cycle already
	 * running is not stopped here.
	 */
	private void StopAusloeser() {
		mtask_ausloeser.cancel();
		t_ausloeser.cancel();
		t_ausloeser.purge();
		mtask_ausloeser = null;
		t_ausloeser = null;	
	}

	private void StartAusloeser()
	{
		mtask_ausloeser = new MyTimerTaskForTrigger();
		t_ausloeser = new Timer();
		// A delay of zero makes the first check run at once; later checks follow every getDuration
		// milliseconds.
		t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0, getDuration());
	}

	/**
	 * Depends on _custom and _link, which are set by DatenUebernehmen or the checkbox listener.
	 * Non-custom mode is complete only when some entry is flagged as selected; custom mode needs a
	 * non-empty link.
	 */
	public boolean informationComplete()
	{
		// Wenn Custom: Überprüfen, ob link nicht leer ist
		// Wenn nicht Custom: Überprüfung, ob ein Actuator ausgewählt ist
		if(!getCustom())
		{
			// The first call refreshes _selected_actuator; the second returns whether a flagged
			// entry exists.
			ActuatorAusgewaehlt();
			if(_selected_actuator != null)
				return ActuatorAusgewaehlt();
		}
		// Wenn Link custom ist, dann muss lediglich der Link vorhanden sein.
		else if(_link != null &&!_link.equalsIgnoreCase(""))
			return true;
		return false;
	}
	// Prüft selbst, ob ActuatorWerte vorhanden sind und befüllt selbst den Adapter
	public void ActuatorenListeErstellen()
	{
		// The adapter is built only when the last read converted at least one row.
		LeseActuatorenListe();
		if(_actuatorCount > 0)
			UpdateListView();
	}
	// Liest die Daten aus der DB und erstellt ein Arrary von Typ Actuator und gibt dieses zurück
	public Actuator[] ActuatorEintraegeLesen(Cursor _mycur)
	{
		Actuator[] rueck = new Actuator[_mycur.getCount()];

		int zaehl = 0;
		if (_mycur.moveToFirst()) {
			do {  
				rueck[zaehl] = new Actuator((Activity)_mycontext);
				rueck[zaehl].setId(_mycur.getInt(_mycur.getColumnIndex("id")));
				rueck[zaehl].setName(_mycur.getString(_mycur.getColumnIndex("name")));
				rueck[zaehl].setServerName(_mycur.getString(_mycur.getColumnIndex("server")));
				rueck[zaehl].setDatabaseName(_mycur.getString(_mycur.getColumnIndex("database")));
				rueck[zaehl].setDatatableName(_mycur.getString(_mycur.getColumnIndex("datatable")));
				rueck[zaehl].setColumnName(_mycur.getString(_mycur.getColumnIndex("column")));
				// Falls setGraphicss fehlschlägt, wird setGraphics verwendet
				try { rueck[zaehl].setGraphicss(_mycur.getInt(_mycur.getColumnIndex("graphics")));
				zaehl++;}
				catch(Exception e) { rueck[zaehl].setGraphics(_mycur.getInt(_mycur.getColumnIndex("graphics"))); zaehl++;}
			} while (_mycur.moveToNext());					
		}
		_actuatorCount = zaehl;
		return rueck;
	}

	// Sofern schon Eintraege in der Tabelle vorhanden sind, werden diese ausgelesen.
	private void		LeseActuatorenListe()
	{
		actuatorlistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal(_mycontext,null,_the_dbPack);
		try
		{
			Cursor cursor = actuatorlistDBKonstruktor.getWritable().rawQuery("SELECT * FROM actuatornames;", null);

			if(cursor.getCount() > 0)
			{
				_actuator_eintraege = ActuatorEintraegeLesen(cursor);
			}
			// Mach zu und gib frei, damit der Geräteverbrauch geringer wird
			cursor.close();
		}
		catch (NullPointerException e){}
		catch (SQLiteException ex)
		{
			f.Log(ex.getMessage());
		}

		actuatorlistDBKonstruktor.closeReadable();
		actuatorlistDBKonstruktor.closeWritable();
		actuatorlistDBKonstruktor.close();
	}


	public boolean sollAendern()
	{
		return true;
	}


	// Aktualisiert die Auswahl in der Liste
	public void UpdateEntries()
	{
		checkSelectedActuator();
	}

	// Completes the uncomplete ckeckings with cbBox
	public void checkSelectedActuator()
	{
		// First for the adpater
		// Now for intern list (for setting global)
		int anz = _zeilen == null ? 0 : _zeilen.size();
		for(int i = 0; i<anz;i++)
		{
			_zeilen.get(i).setSelected(_selected_actuator_position);
			_actuatoren_adapter.getItem(i).setSelected(_selected_actuator_position);
		}
		// Only the visible list elements are children of the list view

		for(int i = 0; i< _actuator_list.getChildCount();i++)
		{

			((CheckBox)_actuator_list.getChildAt(i).findViewById(R.id.checkBoxSensorDefinedElementPhpLinkSelect)).setChecked(i == _selected_actuator_position - _actuator_list.getFirstVisiblePosition());
			_actuator_list.setItemChecked(i + _actuator_list.getFirstVisiblePosition(), i == _selected_actuator_position - _actuator_list.getFirstVisiblePosition());
		}
		_ist_dabei = false;
	}

	/**
	 * Builds a fresh adapter from the non-null entries each time and replaces the item click
	 * listener; an empty entry array removes the adapter.
	 */
	public void UpdateListView() {
		Log.i("EditActuator","UpdateListView");
		if(_actuator_eintraege != null) {
			if(_actuator_eintraege.length > 0)
			{
				_zeilen = getArrayListFromArray(_actuator_eintraege);
				_actuatoren_adapter = new ActuatorDefinierenAdapter((Activity)_mycontext, R.layout.alarm_definieren_sensor_defined_listview_element, new ArrayList<Actuator>());
				_actuatoren_adapter.notifyDataSetInvalidated();
				_actuatoren_adapter.addAll(_zeilen);

				_actuator_list.setAdapter(_actuatoren_adapter);

				// Stores the clicked actuator and position, loads the variable list, and refreshes
				// the selection marks.
				_actuator_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View view,
							int position, long id) 
					{
						EditRegelstreckeActuatorDefinieren.this.setActuator(_zeilen.get(position));
						EditRegelstreckeActuatorDefinieren.this.ActuatorLaden();
						_selected_actuator_position = position;
						Log.i("ItemSelection","Item " + _selected_actuator_position + " selected!");
						Log.i("ActuatorList","Position 10");
						checkSelectedActuator();
					}
				});
			}
			else _actuator_list.setAdapter(null);
		}
	}
	/**
	 * Null entries are skipped, so positions in the result shift past any null slot of the array.
	 */
	public ArrayList<Actuator> getArrayListFromArray(Actuator[] array)
	{
		ArrayList<Actuator> rueck = new ArrayList<Actuator>();
		int anzahl = array.length;
		for(int i =0; i<anzahl;i++)
		{
			if(array[i]!=null)
				rueck.add(array[i]);
		}

		return rueck;
	}

	///////////////////////////////// Kommunikation mit dem web-server //////////////////////////////////
	public boolean getGETmethod()
	{
		return get_method;
	}
	public boolean getPOSTmethod()
	{
		return post_method;
	}

	/**
	 * Replaces the variable list and then rebuilds the list view from the current entries.
	 */
	public void setVarsArray(ArrayList<VariableSensorPhp> v_arr)
	{
		vars_array = v_arr;
		UpdateListView();
	}

	/**
	 * Adds one VariableSensorPhp for each VarTypeConstants value except True, False, Latitude,
	 * Longitude and Height. Each gets a running index from 0 and the constant's name as both name
	 * and type; BestimmeDaten later parses that type with valueOf.
	 */
	private void ActuatorLaden() {
		int vars_list_count = 0;
		VariableSensorPhp.VarTypeConstants[] vtcs = VariableSensorPhp.VarTypeConstants.values();

		for(VariableSensorPhp.VarTypeConstants vc : vtcs)
		{
			if(vc!=VariableSensorPhp.VarTypeConstants.True && vc!=VariableSensorPhp.VarTypeConstants.False && vc!=VariableSensorPhp.VarTypeConstants.Latitude && vc!=VariableSensorPhp.VarTypeConstants.Longitude && vc!=VariableSensorPhp.VarTypeConstants.Height)
			{
				VariableSensorPhp to_add = new VariableSensorPhp(vars_list_count,vc.name(),vc.name());
				vars_array.add(to_add);
				vars_list_count++;
			}
		}
	}

	/**
	 * Clears and rebuilds var_pairs with one name/value pair per variable, chosen by its type. The
	 * Database, Datatable and Column cases need _selected_actuator to be non-null. valueOf throws
	 * IllegalArgumentException if a type string matches no constant name.
	 */
	private void BestimmeDaten()
	{
		var_pairs.clear();
		// Alle Variablen werden abgefragt!
		for(VariableSensorPhp vr : vars_array)
		{
			VariableSensorPhp.VarTypeConstants vt_c = VariableSensorPhp.VarTypeConstants.valueOf(vr.getType());
			DeviceInformation dv_inf = new DeviceInformation(_mycontext);
			switch(vt_c)
			{
			case ID:
				var_pairs.add(new BasicNameValuePair(vr.getName(),Integer.toString(_last_id)));
				break;
			case SessionID:
				var_pairs.add(new BasicNameValuePair(vr.getName(),_this_session_id));

				break;
			case Longitude:
				var_pairs.add(new BasicNameValuePair(vr.getName(),dv_inf.GetLongitude()));
				break;
			case Latitude:
				var_pairs.add(new BasicNameValuePair(vr.getName(),dv_inf.GetLatitude()));
				break;
			case Height:
				var_pairs.add(new BasicNameValuePair(vr.getName(),dv_inf.GetHeight()));
				break;
			case Current_time:
				var_pairs.add(new BasicNameValuePair(vr.getName(),dv_inf.GetCurrentTime()));
				break;
			case IP_internal:
				var_pairs.add(new BasicNameValuePair(vr.getName(),dv_inf.GetRealIPAddress(true)));
				break;
			case IP_external:
				var_pairs.add(new BasicNameValuePair(vr.getName(),""));
				break;
			case IP_phone_network:
				var_pairs.add(new BasicNameValuePair(vr.getName(),dv_inf.GetIPphoneNetwork()));
				break;
			case MAC:
				var_pairs.add(new BasicNameValuePair(vr.getName(),dv_inf.GetMAC()));
				break;
			case Device_name:
				var_pairs.add(new BasicNameValuePair(vr.getName(),dv_inf.GetDeviceName()));
				break;
			case Database:
				var_pairs.add(new BasicNameValuePair(vr.getName(),_selected_actuator.getDatabaseName()));
				break;
			case Datatable:
				var_pairs.add(new BasicNameValuePair(vr.getName(),_selected_actuator.getDatatableName()));
				break;
			case Column:
				var_pairs.add(new BasicNameValuePair(vr.getName(),_selected_actuator.getColumnName()));
				break;
			case True:
				var_pairs.add(new BasicNameValuePair(vr.getName(),"True"));
				break;
			case False:
				var_pairs.add(new BasicNameValuePair(vr.getName(),"False"));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Concatenates the MAC, the external IP, the phone-network IP, the device name, the internal
	 * IP and the device name again, then hashes the string with Sicherheit.md5 into
	 * _this_session_id.
	 */
	private void GetSessionId()
	{
		DeviceInformation dv_inf = new DeviceInformation(_mycontext);
		Sicherheit sec = new Sicherheit();
		String dev_name = dv_inf.GetDeviceName();
		String ip_int = dv_inf.GetRealIPAddress(true);
		String ip_ext = "";

		String ip_phone_network = dv_inf.GetIPphoneNetwork();
		String mac = dv_inf.GetMAC();

		_this_session_id = sec.md5(new StringBuilder(String.valueOf(mac)).append(ip_ext).append(ip_phone_network).append(dev_name).append(ip_int).append(dev_name).toString());
	}

	// wenn von einer id ausgegangen wird, dann holt er sich nur alle neuen daten, die nach der ID kommen. Andernfalls werden alle geholt.
	private void CallLink()
	{
		if(!_custom) /* Wenn das Tool-Programm verwendet wird */
		{
			if(getGETmethod()) // In_app bestimmen, von welchem Datenpunkt die Daten kommen sollen
			{
				BestimmeDaten();
				c_l_conn = new AllValAtIdShow(_mycontext,_link,_selected_actuator.getDatabaseName(),_selected_actuator.getDatatableName(),_selected_actuator.getColumnName(),"",_last_id,from_id);
			}
			else
			{ 
				BestimmeDaten();
				c_l_conn = new AllValAtIdShow(_mycontext,_link,_selected_actuator.getDatabaseName(),_selected_actuator.getDatatableName(),_selected_actuator.getColumnName(),"",_last_id,from_id);
			}
		}
		else
		{
			c_l_conn = new AllValAtIdShow(_mycontext,_link,_last_id,from_id);
		}
		c_l_conn.setTimeout(DEFAULT_TIMEOUT);
		c_l_conn.call_link();
	}



	/**
	 * Post-increment: with i = 3, restarts happen while the counter goes through 0, 1 and 2,
	 * giving three restarts in total.
	 */
	private void restartFlash(int i) {
		stopFlash();
		if(call_try_counter++ < i)
			startFlash();
		// Wenn die i-te aufgabe abgelaufen ist, hört er auf.

	}

	public boolean hasNewData()
	{
		return has_new_data;
	}

	/**
	 * Clears the flag, so a following hasNewData returns false until the next successful call.
	 */
	public String[][] getNewestData()
	{
		has_new_data = false; 
		return newest_content;
	}

	/**
	 * Synchronized with stopFlash because the trigger and polling tasks call these methods from
	 * their timer threads. Does nothing unless informationComplete holds.
	 */
	private synchronized void startFlash() {
		if(informationComplete())
		{
			link_successfully_called = false;
			if(!_this_session_id.equalsIgnoreCase(""))
				CallLink();
			else
			{
				// denn falls session_id fehlt, sollte es geholt werden.
				GetSessionId();
				CallLink();
			}

			// Polls for the result every 1000 ms, starting 1000 ms after the call.
			t.schedule(mtask, DEFAULT_DURATION, DEFAULT_DURATION);	
		}
	}

	/**
	 * A cancelled Timer accepts no more tasks, so a new timer and task are created for the next
	 * startFlash.
	 */
	private synchronized void stopFlash() {
		t.cancel(); t.purge(); mtask.cancel();
		t = new Timer();
		mtask = new MyTimerTask();
	}

	/**
	 * Runs on the polling timer's thread. Once the connection reports success, it stores the
	 * content and last id and stops its own timer through stopFlash; until then it keeps polling
	 * at each tick.
	 */
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() { 
			if(c_l_conn.getCallingSucceeded())
			{
				Log.i("CallLink","Link successfully called!");
				newest_content = c_l_conn.getContent();
				_last_id = c_l_conn.getLastId();
				// An empty content array means the call succeeded but returned nothing new.
				if(newest_content.length == 0)
					has_new_data = false; 
				else
					has_new_data = true;
				stopFlash();
			}
			// anderenfalls Aufgabe fortsetzen
		}
	}


	/**
	 * Acts only on a change in the enabled flag since the last tick: a rising edge starts a
	 * polling cycle when the information is complete, and a falling edge stops it. Example: with a
	 * period of 30000, setEnabledTrigger(true) starts polling within 30 seconds.
	 */
	private class MyTimerTaskForTrigger extends TimerTask {
		@Override
		public void run() {	
			if(_ausloeser_now != _ausloeser_before)
			{
				_ausloeser_before = _ausloeser_now;
				if(_ausloeser_now)
				{
					if(informationComplete())
						startFlash();
				}
				else
					stopFlash();
			}
		}
	}
}
