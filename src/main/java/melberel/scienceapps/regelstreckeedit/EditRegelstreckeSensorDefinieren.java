/*
 * Builds the sensor page of a control-loop editor: it takes widgets from a given page View, lets
 * the user choose between a typed access link (custom mode) and a sensor read from the local
 * SQLite table sensornames, and downloads three script files to external storage. DatenUebernehmen
 * gathers the chosen link, mode, duration and sensor position for the caller. Polling uses two
 * java.util.Timer pairs: the trigger timer (Activate) runs every getDuration() ms and, when
 * _ausloeser_now changes, starts or stops the flash timer. That timer checks the AllValAtIdShow
 * connection each second and stores its content for hasNewData/getNewestData. The Context is cast
 * to Activity in several places, so it must be an Activity.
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
 * Has no layout of its own; every widget it drives is looked up in the page View passed to the
 * constructor.
 */
public class EditRegelstreckeSensorDefinieren {

	/**
	 * True in custom-link mode; set by the checkbox listener and by DatenUebernehmen, and read by
	 * CallLink and informationComplete to choose their branch.
	 */
	private boolean _custom;
	private Context _mycontext;
	/**
	 * URL handed to AllValAtIdShow; filled only by DatenUebernehmen, from the link box in custom
	 * mode or from the selected sensor's server name otherwise.
	 */
	private String _link;
	/**
	 * Trigger period in milliseconds; stays 0 until DatenUebernehmen parses the duration box.
	 */
	private int _duration;
	/**
	 * Stays null until UpdateListView runs with at least one entry; checkSelectedSensor and
	 * setSensorAusgewaehlt dereference it.
	 */
	public SensorDefinierenAdapter _sensoren_adapter;
	private EditText _duration_box, _access_link;
	private CheckBox _custom_box;
	private ListView _sensor_list;
	private Sensor _selected_sensor;
	/**
	 * _selected_sensor_position indexes both _zeilen and the adapter and starts at 0; _sensorCount
	 * is the number of rows filled by SensorEintraegeLesen.
	 */
	private int _selected_sensor_position, _sensorCount;
	/**
	 * Null-free list copy of _sensor_eintraege used as adapter content and for name lookup; null
	 * until UpdateListView has entries.
	 */
	private ArrayList<Sensor> _zeilen;
	
	// php-specific variables
	private int max_php_counter = 3, php_counter = 0;
	private ImageButton _add_inapp_sensor, _download_files;
	private LinearLayout _access_link_region;
	/**
	 * Starts as an empty array, so length checks work before any database read; replaced only when
	 * the table returns rows.
	 */
	private Sensor[] _sensor_eintraege = new Sensor[0];
	private DatabasePackage _the_dbPack;
	/**
	 * Used only to log SQLite error messages from LeseSensorenListe.
	 */
	private ErrorMessage f = new ErrorMessage();
	
	/**
	 * Id passed to each new connection and replaced by getLastId after each successful call, so
	 * the next call continues from the last id received.
	 */
	private int _last_id;
	/**
	 * The poll task and its Timer are replaced together in stopFlash, because a cancelled Timer or
	 * TimerTask cannot be scheduled again.
	 */
	private MyTimerTask mtask = new MyTimerTask();
	private Timer t = new Timer();
	/**
	 * Connection created by CallLink and read by MyTimerTask on the timer thread.
	 */
	private AllValAtIdShow c_l_conn;
	private String[][] newest_content;
	/**
	 * _ausloeser_now is the requested trigger state set from outside; _ausloeser_before is the
	 * state the trigger task last acted on, and only a difference between them starts or stops
	 * polling.
	 */
	private boolean _ausloeser_now = false, _ausloeser_before = false;
	private Boolean link_successfully_called = false;
	/**
	 * Variable descriptors: SensorLaden appends to this list and BestimmeDaten turns its entries
	 * into name/value pairs.
	 */
	private ArrayList<VariableSensorPhp> vars_array = new ArrayList<VariableSensorPhp>();
	/**
	 * Name/value pairs built by BestimmeDaten; entries are only appended, never cleared here.
	 */
	private List<NameValuePair> var_pairs = new ArrayList<NameValuePair>();
	
	/**
	 * Counts restarts made by restartFlash and is compared against its limit.
	 */
	private int call_try_counter = 0;
	/**
	 * Trigger task and timer; both are null while the trigger is not running, which is what
	 * Activate tests.
	 */
	private MyTimerTaskForTrigger mtask_ausloeser;
	private Timer t_ausloeser;
	/**
	 * Flags read by CallLink; from_id is passed to every AllValAtIdShow constructor call.
	 */
	private boolean get_method = false, post_method = true, from_id = true;
	
	/**
	 * Empty until GetSessionId runs; startFlash treats the empty string as "not computed yet".
	 */
	private String _this_session_id = "";
	
	/**
	 * Set by MyTimerTask when a call returns rows, and cleared when getNewestData hands them out.
	 */
	private boolean has_new_data = false;
	
	//Restriktionen
	public static final String PHP_FILE_GETACCESS_NAME = "get_access.php", TXT_FILE_GETACCESS_URL = "http://files.example/Apps/Android/scripts/get_access.txt"; 
	public static final String PHP_FILE_INAPPSENSOR_NAME = "in_app_sensor.php", TXT_FILE_INAPPSENSOR_URL = "http://files.example/Apps/Android/scripts/in_app_sensor.txt"; 
	public static final String PHP_FILE_INAPPACTUATOR_NAME = "in_app_actuator.php", TXT_FILE_INAPPACTUATOR_URL = "http://files.example/Apps/Android/scripts/in_app_actuator.txt";
	public static final String PHP_FILE_CUSTOMSENSOR_NAME = "custom_sensor.php", TXT_FILE_CUSTOMSENSOR_URL = "http://files.example/Apps/Android/scripts/custom_sensor.txt"; 
	public static final String PHP_FILE_CUSTOMACTUATOR_NAME = "custom_actuator.php", TXT_FILE_CUSTOMACTUATOR_URL = "http://files.example/Apps/Android/scripts/custom_actuator.txt";
	/**
	 * Downloaded files go to the external storage root plus FOLDER_TAG plus a subfolder tag; the
	 * sensor tag is empty, so files land directly in the MoCon folder.
	 */
	public static final String FOLDER_SENSOR_TAG = "", FOLDER_ACTUATOR_TAG = "", FOLDER_TAG = "MoCon";
	/**
	 * R_CODE_INAPPSENSOR is the request code for the sensor-management activity;
	 * DEFAULT_UPDATE_TIME (30000 ms) prefills the duration box and replaces an empty entry.
	 */
	public static final int R_CODE_INAPPSENSOR = 2, DEFAULT_DURATION = 1000, DEFAULT_TIMEOUT = 60000, MAXIMUM_TRY = 10, DEFAULT_UPDATE_TIME = 30000;
	
	//temporary
	private ScienceAppsSQLiteDatabaseInternal sensorlistDBKonstruktor;
	/**
	 * Holds the last NetworkInfo examined by isInternetOn.
	 */
	private NetworkInfo resultam;
	
	private ArrayList<HashMap<String, String>> contentsList;
	private boolean _ist_dabei = false;
	
	/**
	 * The order matters: views must be found before listeners are attached, and the list is read
	 * before the checkbox is set.
	 */
	public EditRegelstreckeSensorDefinieren(Context context, View _page_views){
		_mycontext = context;
		_duration_box = (EditText) _page_views.findViewById(R.id.editTextRegelstreckeErstellenMeasuringElementSensorDuration);
		_access_link = (EditText) _page_views.findViewById(R.id.editTextRegelstreckeErstellenMeasuringElementSensorLink);
		_custom_box = (CheckBox) _page_views.findViewById(R.id.checkBoxRegelstreckeErstellenMeasuringElementSensorCustomSensor);
		_sensor_list = (ListView) _page_views.findViewById(R.id.listViewRegelstreckeErstellenMeasuringElementSensorCustomSensors);
		_access_link_region = (LinearLayout) _page_views.findViewById(R.id.linearLayoutRegelstreckeErstellenMeasuringElementSensorUrlRegion);
		_add_inapp_sensor = (ImageButton) _page_views.findViewById(R.id.imageButtonRegelstreckeErstellenMeasuringElementSensorAddInappSensor);
		_download_files = (ImageButton) _page_views.findViewById(R.id.imageButtonRegelstreckeErstellenMeasuringElementDownloadControlling);
		//////////Set keys color///////////////
		this.TastenFarbeSetzen(_add_inapp_sensor, true, Uebersicht.TastenTypen.social);
		this.TastenFarbeSetzen(_download_files, true, Uebersicht.TastenTypen.special);
		
		// Prefills the period box so that DatenUebernehmen can parse a number even if the user
		// never edits it.
		_duration_box.setText(Integer.toString(EditRegelstreckeSensorDefinieren.DEFAULT_UPDATE_TIME));
		// The database pack is built once and reused by every LeseSensorenListe call.
		_the_dbPack = (new Connections()).BuildThePack();
		setListeners();
		SensorenListeErstellen();
		
		// Set after setListeners so that, if the box was unchecked, the change listener runs, sets
		// _custom and switches the layout to link mode.
		_custom_box.setChecked(true);
	}
	
	/**
	 * Checks mobile, ethernet, mobile high-priority, Wi-Fi and WiMAX in that order, and returns
	 * true at the first one that is connected or connecting. It returns false when no such network
	 * exists or the connectivity service is unavailable.
	 */
	public final boolean isInternetOn() {
        boolean rueck = true;
        //Checking of trying to connect with the internet through various ways
        ConnectivityManager connec = null;
        if ((connec = (ConnectivityManager) _mycontext.getSystemService(Context.CONNECTIVITY_SERVICE)) != null){
	        // ARE WE CONNECTED TO THE NET
	        if ( (resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)) != null && resultam.isConnectedOrConnecting()) {
	                // MOBILE
	        	rueck = true;
	        } else if ( (resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET)) != null && resultam.isConnectedOrConnecting()) {
	                // ETHERNET
	        	rueck = true;
	        } else if ( (resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI)) != null && resultam.isConnectedOrConnecting()) {
	                // MOBILE HIPRI
	        	rueck = true;
	        } else if ( (resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) != null && resultam.isConnectedOrConnecting()) {
	                // WIFI
	        	rueck = true;
	        }else if ( (resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_WIMAX)) != null && resultam.isConnectedOrConnecting()) {
	                // WIMAX
	        	rueck = true;
	        } else{rueck = false;}
        }else{rueck = false;}
        return rueck;
    }
	
	private void setListeners(){
		_download_files.setOnClickListener(this.DateienDownloadenSensor(true));
		// The result comes back through the Activity's onActivityResult with request code 2;
		// nothing here receives it.
		_add_inapp_sensor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//start activity for result
				Intent inappsensorIntent = new Intent(_mycontext, SensorenVerwaltenSimple.class);
				((Activity)_mycontext).startActivityForResult(inappsensorIntent, EditRegelstreckeSensorDefinieren.R_CODE_INAPPSENSOR);
			}
		});
		
		_access_link.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
				// Typing any non-empty link switches the page back into custom mode.
				if(!_access_link.getText().toString().equals("")){_custom_box.setChecked(true);}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
		});
		
		_access_link.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean rueck = false;
				// Only the search action hides the keyboard and consumes the event; other actions
				// return false and keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) { 
					InputMethodManager imm = (InputMethodManager)((Activity)_mycontext).getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(_access_link.getWindowToken(), 0);
					rueck = true;
				}
				return rueck;
			}
		});
		
		_custom_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// _custom follows the box; unchecked shows the stored sensor list and the add
				// button, checked shows the link field instead.
				setCustom(isChecked);
				if(!isChecked){
					//set lists
					_sensor_list.setVisibility(View.VISIBLE);
					_access_link_region.setVisibility(View.GONE);
					_add_inapp_sensor.setVisibility(View.VISIBLE);
					// Warns when switching to list mode while no sensors were read from the
					// database.
					if(_sensor_eintraege.length == 0){
						Toast.makeText(_mycontext, "Your sensors-list is empty! Please create at least one sensor!", Toast.LENGTH_LONG).show();
					}
				}else{
					_sensor_list.setVisibility(View.GONE);
					_access_link_region.setVisibility(View.VISIBLE);
					_add_inapp_sensor.setVisibility(View.GONE);
				}
			}
		});
		
		_sensor_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Active only until UpdateListView installs its own click listener, which sets the
				// position without calling SensorLaden.
				setSensor(_zeilen.get(arg2));
				SensorLaden();
			}
		});
		
		_sensor_list.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2,int arg3) {}
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {UpdateEntries();}
		});
	}
	
	////////////////////////////////////////////////////////////////////////////
	////////////////////Tasten-Fraben/////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	private void TastenFarbeSetzen(ImageButton _button, boolean isAllowed, Uebersicht.TastenTypen special){
		// Picks the color filter from ColorManagement by button type and isAllowed; any other type
		// leaves the button unchanged.
		ImageButton myButt = (ImageButton) _button;
		switch(special){
		case normal:
			myButt.setColorFilter(_mycontext.getResources().getColor(ColorManagement.UebersichtBooleanColor(isAllowed)));
			break;
		case special:
			myButt.setColorFilter(_mycontext.getResources().getColor(ColorManagement.UebersichtSpecialBooleanColor(isAllowed)));
			break;
		case social:
			myButt.setColorFilter(_mycontext.getResources().getColor(ColorManagement.UebersichtSocialBooleanColor(isAllowed)));
			break;
		default:
			break;
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
	////////////////Button Event-Methode Dateien-Download////////////////////
	////////////////////////////////////////////////////////////////////////////
	private View.OnClickListener DateienDownloadenSensor(boolean darf){
		// The context is cast to Activity once here so the dialogs built in the listener can use
		// it.
		final Activity this_activity = (Activity) _mycontext;
		View.OnClickListener antw = 
			new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// When offline, shows an alert instead of asking about the download.
					if(isInternetOn() == true){
						final AlertDialog aldia = new AlertDialog.Builder(this_activity)
								.setTitle("Download files")
					    		.setMessage(_mycontext.getResources().getString(R.string.stringDialogDownloadFilesForMonitoring))
					    		.setPositiveButton(android.R.string.yes, 
					    				new DialogInterface.OnClickListener() {
			    					@Override
			    					public void onClick(DialogInterface dialog, int which){
			    						try{
			    							// Reset before the three downloads; each successful
			    							// save increments the counter, and the success dialog
			    							// appears when it reaches max_php_counter, which is 3
			    							// to match the three calls.
			    							php_counter = 0;
			    							// Each call runs on its own thread, so the three files
			    							// may finish in any order.
			    							downloadFile(TXT_FILE_GETACCESS_URL, PHP_FILE_GETACCESS_NAME, FOLDER_SENSOR_TAG);
		    								downloadFile(TXT_FILE_INAPPSENSOR_URL, PHP_FILE_INAPPSENSOR_NAME, FOLDER_SENSOR_TAG);
		    								downloadFile(TXT_FILE_CUSTOMSENSOR_URL, PHP_FILE_CUSTOMSENSOR_NAME, FOLDER_SENSOR_TAG);
			    						}catch(NullPointerException n_p){Toast.makeText(this_activity, "There was an error! The files weren't downloaded. NullPointer Error", Toast.LENGTH_LONG).show();} 
			    						catch(Exception e){}
			    					}
					    		})
					    		.setNegativeButton(android.R.string.no, 
					    				new DialogInterface.OnClickListener(){
					    					@Override
					    					public void onClick(DialogInterface dialog, int which){
					    						
					    					}
					    				}
					    		)
					    		.setIcon(android.R.drawable.ic_dialog_alert).show();
				    	}else{
				    		final AlertDialog.Builder aldia = new AlertDialog.Builder(_mycontext)
							.setTitle(android.R.string.dialog_alert_title)
							.setMessage(_mycontext.getResources().getString(R.string.stringDialogCheckInternetConnection))
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setCancelable(true)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
								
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
	 * Downloads path on a background thread and saves it as outputFileName under the MoCon folder
	 * plus subFolder. The whole response is buffered in memory, then file writing and every dialog
	 * run on the UI thread.
	 */
	private void downloadFile(final String path, final String outputFileName, final String subFolder){
		final Activity this_activity = (Activity) this._mycontext;
		try {
		    Thread t = new Thread() {
		
				@Override
				public void run() {
				    try {
				        URL u = new URL(path);
				        HttpURLConnection c = (HttpURLConnection) u.openConnection();
				        try {
				        c.setRequestMethod("GET");
				        c.connect();
		
				        InputStream in = c.getInputStream();
				        final ByteArrayOutputStream bo = new ByteArrayOutputStream();
				        final byte[] puffer = new byte[4096];
		
				        // read until the stream ends
				        int n;
				        try {
				        // Copies the stream in chunks of up to 4096 bytes until read returns -1,
				        // the end of the stream.
				        while ((n = in.read(puffer)) != -1) {
				        	bo.write(puffer, 0, n);
				        }
				        } finally {
				        	in.close();
				        }
		
				        // Copied into a final array so the UI-thread runnable can write it after
				        // this thread moves on.
				        final byte[] buffer = bo.toByteArray();
				        
				        this_activity.runOnUiThread(
						new Runnable(){
					
							@Override
							public void run(){
						        try {
						        	bo.close();
						        	// Save the downloaded file on external storage
						            if (isExternalStorageWritable()) {
						            	String file_name = outputFileName;
						            	File sdDir = Environment.getExternalStorageDirectory();
						            	// With an empty subFolder this is just the MoCon folder
						            	// under external storage.
						            	File folder = new File(sdDir + File.separator + FOLDER_TAG + subFolder);
						            	boolean success = true;
						            	if (!folder.exists()) {
						            	    // mkdir creates only the last level, so the external
						            	    // storage root must already exist.
						            	    success = folder.mkdir();
						            	}
						            	if (success) {
						            		File file = new File(sdDir + File.separator + FOLDER_TAG + subFolder + File.separator + file_name);
						            		file.setWritable(true, false);
						            		// createNewFile returns false for an existing file;
						            		// FileOutputStream overwrites it anyway.
						            		file.createNewFile();
						            		FileOutputStream ostream = new FileOutputStream(file);
						            		try {
						    			
						            		ostream.write(buffer);
						    			
						            		ostream.flush();
						            		} finally {
						            		ostream.close();
						            		}
						            		
						            		// The increment runs on the UI thread, so the
						            		// increments from the three download threads happen
						            		// one at a time.
						            		php_counter++;
						            		
						            		// Appears only after three successful saves; if any
						            		// download fails, the counter never reaches 3 and this
						            		// dialog is not shown.
						            		if(php_counter == max_php_counter){
							            		SpannableString s = new SpannableString(new StringBuilder(EditRegelstreckeSensorDefinieren.this._mycontext.getResources().getString(R.string.stringDialogDownloadSuccessfullMonitoringMessagePartOne))
						            				.append(EditRegelstreckeSensorDefinieren.this._mycontext.getResources().getString(R.string.stringDialogDownloadSuccessfullMonitoringMessagePartTwo))
						            				.append(EditRegelstreckeSensorDefinieren.this._mycontext.getResources().getString(R.string.stringDialogDownloadSuccessfullMonitoringMessagePartThree))
						            				.append(EditRegelstreckeSensorDefinieren.this._mycontext.getResources().getString(R.string.stringDialogDownloadSuccessfullMonitoringMessagePartFour))
						            				.append(EditRegelstreckeSensorDefinieren.this._mycontext.getResources().getString(R.string.stringDialogDownloadSuccessfullMonitoringMessagePartFive))
						            				.append(EditRegelstreckeSensorDefinieren.this._mycontext.getResources().getString(R.string.stringDialogDownloadSuccessfullMonitoringMessagePartSix))
						            				.toString());
							            		// Linkify marks web URLs in the message; the
							            		// movement method is set after show(), because only
							            		// then does the dialog's message view exist.
							            		Linkify.addLinks(s, Linkify.WEB_URLS);
								            	
								    			final AlertDialog d = new AlertDialog.Builder(this_activity)
														.setTitle("Download package")
											    		.setMessage(s)
											    		.setPositiveButton(android.R.string.yes, 
											    				new DialogInterface.OnClickListener() {
							                    					@Override
							                    					public void onClick(DialogInterface dialog, int which){}
									    						}
											    		)
											    		.setIcon(android.R.drawable.ic_dialog_info).create();
								    			d.show();
								    			((TextView)d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
						            		}
						            	}else{
									    	// Reached when the MoCon folder is missing and mkdir
									    	// fails.
									    	final AlertDialog aldia = new AlertDialog.Builder(this_activity)
													.setTitle("Download package")
										    		.setMessage("Writing on external storage failed!" )
										    		.setPositiveButton(android.R.string.yes, 
										    				new DialogInterface.OnClickListener() {
						                    					@Override
						                    					public void onClick(DialogInterface dialog, int which){}
								    						}
										    		)
										    		.setIcon(android.R.drawable.ic_dialog_info).show();
						            	}
						            }
						        }catch(NullPointerException n_p){} 
						        catch (IOException ioe) {ioe.printStackTrace();
							    	final AlertDialog aldia = new AlertDialog.Builder(this_activity)
											.setTitle("Download files")
								    		.setMessage("Downloading failed! The system sent back an error with this message: "+ioe.getMessage())
								    		.setPositiveButton(android.R.string.yes, 
								    				new DialogInterface.OnClickListener() {
				                    					@Override
				                    					public void onClick(DialogInterface dialog, int which){}
						    						}
								    		)
								    		.setIcon(android.R.drawable.ic_dialog_alert)
								    		.show();
						        }
							    
						    }
						}
				        );
				        } finally {
				        	// Runs as soon as the bytes are buffered, even before the UI runnable
				        	// has written them.
				        	c.disconnect();
				        }
				    } catch (MalformedURLException e) {e.printStackTrace();
				    } catch (ProtocolException e) {e.printStackTrace();
				    } catch (final IOException e) {e.printStackTrace();
				    	// dialogs must be shown on the UI thread
				    	this_activity.runOnUiThread(new Runnable(){
				    		@Override
				    		public void run(){
						    	final AlertDialog aldia = new AlertDialog.Builder(this_activity)
										.setTitle("Download files")
							    		.setMessage("Downloading failed! The system sent back an error with this message: "+e.getMessage())
							    		.setPositiveButton(android.R.string.yes, 
							    				new DialogInterface.OnClickListener() {
						                    		@Override
						                    		public void onClick(DialogInterface dialog, int which){}
						    					}
							    		)
							    		.setIcon(android.R.drawable.ic_dialog_alert).show();
				    		}
				    	});
				    }
				}
				
		    };
		    t.start();
		}
		catch(NullPointerException nullpe){}
		catch(Exception e){}
		
	}
	
	/* Checks if external storage is available for read and write */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Writable only in the MEDIA_MOUNTED state; read-only or removed storage returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
	
	////////////////////////////////////////////////////////////////////////////
	////////////////setters////////////////////
	////////////////////////////////////////////////////////////////////////////
	public void setDuration(int dur){_duration = dur;}
	public void setLink(String aLink){_link = aLink;}
	public void setCustom(boolean c){_custom=c;}
	
	/**
	 * Finds the first sensor in _zeilen whose name equals name and stores its index; if none
	 * matches, the previous position stays. Every sensor is then told the position and the visible
	 * rows are synced. It requires _zeilen to be filled by UpdateListView.
	 */
	public int setSelection(String name){
		int counter = 0;
		for(Sensor to_get: _zeilen){
			if(to_get.getName().equals(name)){
				_selected_sensor_position = counter;
				break;
			}
			counter++;
		}
		if(Integer.valueOf(_selected_sensor_position) != null){
			for(Sensor to_get: _zeilen){to_get.setSelected(_selected_sensor_position);}
		}
		checkSelectedSensor();
		return _selected_sensor_position;
	}
	/**
	 * Sets the index and syncs models and visible checkboxes; the index is used as given.
	 */
	public void setSelection(int pos){_selected_sensor_position = pos; checkSelectedSensor();}
	
	private void setSensor(Sensor s){_selected_sensor = s;}
	
	////////////////////////////////////////////////////////////////////////////
	///////////////getters////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	public int getDuration(){return _duration;}
	public String getLink(){return _link;}
	public boolean getCustom(){return _custom;}
	public Sensor getSensor(){return _selected_sensor;}
	
	////////////////////////////////////////////////////////////////////////////
	/////////Sensor-Auswahl///////////////////////
	////////////////////////////////////////////////////////////////////////////
	private boolean SensorAusgewaehlt(){
		// Scans _sensor_eintraege for the first entry whose getIsSelected is true and stores it
		// and its index. It returns false and leaves both unchanged when no entry is selected or
		// the array is empty.
		int counter = 0;
		boolean rueck = false;
		if(_sensor_eintraege != null){
			if(_sensor_eintraege.length != 0){
				for(Sensor check_sensor : _sensor_eintraege){
					if(check_sensor.getIsSelected() == true){
						_selected_sensor = check_sensor;
						_selected_sensor_position = counter;
						rueck = true;
						break;
					}
					counter++;
				}
			}
		}
		return rueck;
	}
	
	/**
	 * Re-reads the table, marks the adapter item at the current position and refreshes the list.
	 * The second scan runs against the newly read array, not the adapter items.
	 */
	public void setSensorAusgewaehlt(){
		if(_selected_sensor_position >= 0){
			if(SensorAusgewaehlt() == true){
				LeseSensorenListe();
				_sensoren_adapter.getItem(_selected_sensor_position).setSelected(_selected_sensor_position);
				_sensoren_adapter.notifyDataSetChanged();
				SensorAusgewaehlt();
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
	////////////////////Data-Section///////////////////
	////////////////////////////////////////////////////////////////////////////
	public ArrayList<?> DatenUebernehmen(){
		// Returns [link, custom flag, duration text, position, name of the sensor at that
		// position]; the name is left out when _zeilen is null. Example: custom mode, link "x",
		// box "30000", position 0 gives ["x", true, "30000", 0, first sensor's name].
		SensorAusgewaehlt();
		// An empty box is reset to 30000 so the Integer.valueOf below has a number to parse.
		if(_duration_box.getText().toString().equalsIgnoreCase("")){_duration_box.setText(Integer.toString(DEFAULT_UPDATE_TIME));}
		// Custom mode takes the typed link; otherwise the selected sensor's server name; with no
		// selection it tries to recover one from the list.
		if(_custom_box.isChecked()){setLink(_access_link.getText().toString());}
		else if(_selected_sensor != null){setLink(_selected_sensor.getServerName());}
		else{setSensorAusgewaehlt(); checkSelectedSensor();}
		setCustom(_custom_box.isChecked());
		// A non-numeric entry makes Integer.valueOf throw NumberFormatException.
		setDuration(Integer.valueOf(_duration_box.getText().toString()));
		ArrayList<Object> antw = new ArrayList<Object>();
		antw.add(getLink());antw.add(Boolean.valueOf(_custom_box.isChecked()));antw.add(_duration_box.getText().toString());antw.add(Integer.valueOf(_selected_sensor_position));if(_zeilen != null){antw.add(_zeilen.get(_selected_sensor_position).getName());}
		return antw;
	}
	
	////////////////////////////////////////////////////////////////////////////
	////////////////Others-Section///////////////////
	////////////////////////////////////////////////////////////////////////////
	public void setEnabledTrigger(boolean val){_ausloeser_now = val;}
	public boolean getEnabled(){return _ausloeser_now;}
	///Starts (or restarts) the trigger timer, or stops it
	public void Activate(boolean start){
		// When the trigger is already running, start cancels the old task and timer and schedules
		// fresh ones, so a changed duration takes effect; stop clears it. When it is not running,
		// only start does anything.
		if(mtask_ausloeser != null){
			if(start == true){
				mtask_ausloeser.cancel();
				t_ausloeser.cancel();
				t_ausloeser.purge();
				StartAusloeser();
			}else{StopAusloeser();}
		}else{if(start == true){StartAusloeser();}}
	}
	/**
	 * Assumes both objects exist; Activate calls it only when mtask_ausloeser is non-null.
	 */
	private void StopAusloeser(){mtask_ausloeser.cancel();t_ausloeser.cancel();t_ausloeser.purge(); mtask_ausloeser = null; t_ausloeser = null;}
	/**
	 * Runs at once and then every getDuration() ms; Timer rejects a period of 0 or less, so
	 * DatenUebernehmen must have set a positive duration first.
	 */
	private void StartAusloeser(){mtask_ausloeser = new MyTimerTaskForTrigger(); t_ausloeser = new Timer(); t_ausloeser.scheduleAtFixedRate(mtask_ausloeser,0,getDuration());}
	
	/**
	 * Uses the _custom field, not the checkbox: sensor mode needs an entry flagged as selected,
	 * and custom mode needs a non-empty _link.
	 */
	public boolean informationComplete(){
		boolean rueck = false;
		if(getCustom() == false){
			SensorAusgewaehlt();
			if(_selected_sensor != null){if(SensorAusgewaehlt() == true){rueck = true;}}
		}else{if(_link != null){if(!_link.equalsIgnoreCase("")){rueck = true;}}}
		return rueck;
	}
	
	////////////////////////////////////////////////////////////////////////////
	///////////////Sensorenliste/////////////
	////////////////////////////////////////////////////////////////////////////
	
	public void SensorenListeErstellen(){
		// The list view is rebuilt only when rows were read; an empty table leaves the current
		// view as it is.
		LeseSensorenListe();
		if(_sensorCount > 0){UpdateListView();}
	}
	
	/**
	 * Sizes the array by the cursor's row count and fills one Sensor per row from the id, name,
	 * server, database, datatable, column and graphics columns. _sensorCount records how many rows
	 * were filled.
	 */
	public Sensor[] SensorEintraegeLesen(Cursor _mycur){
		int zaehl = _mycur.getCount();
		Sensor rueck[] = new Sensor[zaehl];
		zaehl = 0;
			if(_mycur.moveToFirst()){
				do{
					rueck[zaehl] = new Sensor((Activity) EditRegelstreckeSensorDefinieren.this._mycontext);
					rueck[zaehl].setId(_mycur.getInt(_mycur.getColumnIndex("id")));
					rueck[zaehl].setName(_mycur.getString(_mycur.getColumnIndex("name")));
					rueck[zaehl].setServerName(_mycur.getString(_mycur.getColumnIndex("server")));
					rueck[zaehl].setDatabaseName(_mycur.getString(_mycur.getColumnIndex("database")));
					rueck[zaehl].setDatatableName(_mycur.getString(_mycur.getColumnIndex("datatable")));
					rueck[zaehl].setColumnName(_mycur.getString(_mycur.getColumnIndex("column")));
					
					// If setGraphicss throws, the same column goes through setGraphics; either way
					// zaehl advances, so every row gets a slot.
					try{rueck[zaehl].setGraphicss(_mycur.getInt(_mycur.getColumnIndex("graphics")));	zaehl++;}
					catch(Exception e){rueck[zaehl].setGraphics(_mycur.getInt(_mycur.getColumnIndex("graphics"))); zaehl++;}
				}while(_mycur.moveToNext());
			}
		_sensorCount = zaehl;
		return rueck;
	}
	
	/**
	 * Opens a new database helper on each call and reads every row of sensornames. The array is
	 * replaced only when rows exist, so an empty table keeps the previous entries; then the cursor
	 * and helper handles are closed.
	 */
	private void LeseSensorenListe(){
		sensorlistDBKonstruktor = new ScienceAppsSQLiteDatabaseInternal((Context)  _mycontext, null, _the_dbPack);
		try{Cursor cursor = sensorlistDBKonstruktor.getWritable().rawQuery("SELECT * FROM sensornames;", null);
			if(cursor.getCount() > 0){
				_sensor_eintraege = SensorEintraegeLesen(cursor);
			}
			cursor.close();
		}catch(NullPointerException n_p){}
		catch(SQLiteException sql_e){f.Log(sql_e.getMessage());}
		sensorlistDBKonstruktor.closeReadable();
		sensorlistDBKonstruktor.closeWritable();
		sensorlistDBKonstruktor.close();
	}
	
	public boolean sollAendern(){
		boolean antw = true;
		return antw;
	}
	
	public void UpdateEntries(){
		checkSelectedSensor();
	}
	
	/**
	 * Tells every model and adapter item the selected position, then checks only the visible row
	 * whose adapter position equals it. Example: first visible position 5 and selection 7 checks
	 * child 2. Rows must contain the checkbox with this id.
	 */
	public void checkSelectedSensor(){
		int anz = _zeilen == null ? 0 : _zeilen.size();
		for(int j=0;j<anz;j++){
			_zeilen.get(j).setSelected(_selected_sensor_position);
			_sensoren_adapter.getItem(j).setSelected(_selected_sensor_position);
		}
		for(int j=0; j<_sensor_list.getChildCount();j++){
			((CheckBox)_sensor_list.getChildAt(j).findViewById(R.id.checkBoxSensorDefinedElementPhpLinkSelect)).setChecked((j == _selected_sensor_position-_sensor_list.getFirstVisiblePosition()));
			_sensor_list.setItemChecked(j + _sensor_list.getFirstVisiblePosition(), j == _selected_sensor_position-_sensor_list.getFirstVisiblePosition());
		}
		_ist_dabei = false;
	}
	
	/**
	 * Rebuilds _zeilen without null entries and installs a new adapter filled with it. It replaces
	 * the item-click listener, so later clicks only store the position and sync the checkboxes.
	 */
	public void UpdateListView(){
		Log.i("EditSensor", "UpdateListView");
		if(_sensor_eintraege != null){
			if(_sensor_eintraege.length > 0){
				//Ausgabelist erstellen
				_zeilen = getArrayListFromArray(_sensor_eintraege);
				_sensoren_adapter = new SensorDefinierenAdapter(
						(Activity) _mycontext,
						R.layout.alarm_definieren_sensor_defined_listview_element,
						new ArrayList<Sensor>());
				_sensoren_adapter.notifyDataSetInvalidated();
				_sensoren_adapter.addAll(_zeilen);
				_sensor_list.setAdapter(_sensoren_adapter);
				_sensor_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){
						_selected_sensor_position = arg2;
						Log.i("ItemSelection", "Item " + _selected_sensor_position + " selected!");
						Log.i("SensorList", "Position 10");
						checkSelectedSensor();
					}
				});
			}else{
				// An empty array clears the list view, but _zeilen keeps its old contents.
				_sensor_list.setAdapter(null);
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
	/////////////////Sensorenliste/////////////////////
	////////////////////////////////////////////////////////////////////////////
	public ArrayList<Sensor> getArrayListFromArray(Sensor[] array)
	{
		// Copies the non-null entries in order, so [a, null, b] becomes [a, b] and later indexes
		// shift relative to the array.
		ArrayList<Sensor> rueck = new ArrayList<Sensor>();
		int anzahl = array.length, i;
		for(i=0;i<anzahl;i++)
		{
			if(array[i] != null){
				rueck.add((Sensor) array[i]);
			}
		}
		return rueck;
	}
	
	////////////////////////////////////////////////////////////////////////////
	////////////////PHP-Section////////////////////
	////////////////////////////////////////////////////////////////////////////
	public boolean getGETmethod(){return get_method;}
	public boolean getPOSTmethod(){return post_method;}
	
	/**
	 * Replacing the variables also rebuilds the sensor list view.
	 */
	public void setVarsArray(ArrayList<VariableSensorPhp> v_arr){vars_array = v_arr; UpdateListView();}
	
	/**
	 * Appends one VariableSensorPhp for each enum constant except True, False, Latitude, Longitude
	 * and Height, numbered from 0, with the constant's name as both name and type. Each call adds
	 * a new set after any existing entries.
	 */
	private void SensorLaden(){
		VariableSensorPhp.VarTypeConstants[] vtcs = VariableSensorPhp.VarTypeConstants.values();
		int vars_list_count = 0;
		for(VariableSensorPhp.VarTypeConstants vc: vtcs){
			if(	(vc != VariableSensorPhp.VarTypeConstants.True)&&
				(vc != VariableSensorPhp.VarTypeConstants.False)&&
				(vc != VariableSensorPhp.VarTypeConstants.Latitude)&&
				(vc != VariableSensorPhp.VarTypeConstants.Longitude)&&
				(vc != VariableSensorPhp.VarTypeConstants.Height)){
					VariableSensorPhp to_add = new VariableSensorPhp(vars_list_count, vc.name(), vc.name());
					vars_list_count++;
					vars_array.add(to_add);
			}
		}
	}
	
	/**
	 * Turns each variable into a name/value pair whose value comes from the selected sensor,
	 * _last_id, device information or the session id. The type string must match an enum constant
	 * name or valueOf throws IllegalArgumentException, and sensor-based types need
	 * _selected_sensor to be non-null.
	 */
	private void BestimmeDaten(){
		for(VariableSensorPhp vr: vars_array){
			
			VariableSensorPhp.VarTypeConstants vt_c = VariableSensorPhp.VarTypeConstants.valueOf(vr.getType());
			
			DeviceInformation dv_inf = new DeviceInformation(_mycontext);
			
			switch(vt_c){
			case Database: 	var_pairs.add(new BasicNameValuePair(vr.getName(), _selected_sensor.getDatabaseName()));break;//Db
			case Datatable: var_pairs.add(new BasicNameValuePair(vr.getName(), _selected_sensor.getDatatableName()));break;//Dt
			case Column: 	var_pairs.add(new BasicNameValuePair(vr.getName(), _selected_sensor.getColumnName()));break;//Cl
			case ID: 		var_pairs.add(new BasicNameValuePair(vr.getName(), Integer.toString(_last_id)));break;//ID
			case Current_time: var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetCurrentTime()));break;//Current time
			case True:		var_pairs.add(new BasicNameValuePair(vr.getName(), "True"));break;	//True
			case False: 	var_pairs.add(new BasicNameValuePair(vr.getName(), "False"));break;	//False;
			case Longitude: var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetLongitude()));break;//Longitude;
			case Latitude: 	var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetLatitude()));break;//Latitude;
			case Height: 	var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetHeight()));break;//Height;
			case IP_internal: var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetRealIPAddress(true)));break;//IP internal
			case IP_external: var_pairs.add(new BasicNameValuePair(vr.getName(), ""));break;//IP external
			case IP_phone_network: var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetIPphoneNetwork()));break;//IP phone network
			case MAC: 		var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetMAC()));break;//MAC address of device
			case Device_name: var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetDeviceName()));break;//Device name
			case SessionID: var_pairs.add(new BasicNameValuePair(vr.getName(), _this_session_id));break;//session-id
			// Constants without a case add no pair.
			default: continue;
			}
		}
	}
	
	/**
	 * Hashes with md5 the MAC, an empty external IP, the phone-network IP, the device name, the
	 * internal IP and the device name again, in that order; any change in order or input gives a
	 * different id.
	 */
	private void GetSessionId(){
		DeviceInformation dv_inf = new DeviceInformation(_mycontext);
		Sicherheit sec = new Sicherheit();
		String dev_name = dv_inf.GetDeviceName();
		String ip_int = dv_inf.GetRealIPAddress(true), ip_ext = "";
		String ip_phone_network = dv_inf.GetIPphoneNetwork();
		String mac = dv_inf.GetMAC();
		_this_session_id = sec.md5(mac+ip_ext+ip_phone_network+dev_name+ip_int+dev_name);
	}
	
	/**
	 * In sensor mode the connection gets the selected sensor's database, table and column plus
	 * _last_id; both method branches build the same object. Custom mode passes only the link and
	 * id. The 60000 ms timeout equals DEFAULT_TIMEOUT.
	 */
	private void CallLink(){
		if(_custom == false){
			if(getGETmethod() == true){
				BestimmeDaten();
				c_l_conn = new AllValAtIdShow(_mycontext, _link, _selected_sensor.getDatabaseName(), _selected_sensor.getDatatableName(), _selected_sensor.getColumnName(), "", _last_id, from_id);
			}else{BestimmeDaten();
				c_l_conn = new AllValAtIdShow(_mycontext, _link, _selected_sensor.getDatabaseName(), _selected_sensor.getDatatableName(), _selected_sensor.getColumnName(), "", _last_id, from_id);
			}
		}else{c_l_conn = new AllValAtIdShow(_mycontext, _link, _last_id, from_id);}
		c_l_conn.setTimeout(60000);
		c_l_conn.call_link();
	}
	
	/**
	 * Post-increment: with i = 10, startFlash runs for counter values 0 through 9, so ten restarts
	 * and then none.
	 */
	private void restartFlash(int i){
		stopFlash();
		if(call_try_counter++ < i){startFlash();}
	}
	
	public boolean hasNewData(){return has_new_data;}
	/**
	 * Reading the data clears the flag, so hasNewData stays false until the next successful call.
	 */
	public String[][] getNewestData(){has_new_data = false; return newest_content;}
	
	/**
	 * Synchronized with stopFlash because both the trigger timer thread and the poll timer thread
	 * call them. The session id is computed once, before the first call; the poll task then runs
	 * first after 1 s and then every second.
	 */
	private synchronized void startFlash(){
		if(informationComplete() == true){
			link_successfully_called = false;
			if(_this_session_id.equalsIgnoreCase("")){
				GetSessionId();
				CallLink();
			}else{CallLink();}
			t.schedule(mtask,1000, 1000);
		}
	}
	
	private synchronized void stopFlash(){
		// Cancelling from inside MyTimerTask.run is allowed; the new Timer and task let the next
		// startFlash schedule again.
		t.cancel();
		t.purge();
		mtask.cancel();
		t = new Timer();
		mtask = new MyTimerTask();
	}
	
	////////////////////////////////////////////////////////////////////////////
	////////////////////My-Timer-Task////////////////////
	////////////////////////////////////////////////////////////////////////////
	private class MyTimerTask extends TimerTask{
		/**
		 * Runs every second until the connection reports success. It then copies the content and
		 * last id, sets the new-data flag and ends polling through stopFlash. Nothing here limits
		 * how long it polls.
		 */
		@Override
		public void run(){
			if(c_l_conn.getCallingSucceeded() == true){
				Log.i("CallLink", "Link successfully called!");
				newest_content = c_l_conn.getContent();
				_last_id = c_l_conn.getLastId();
				// An empty result counts as no new data.
				if(newest_content.length == 0){has_new_data = false;}else{has_new_data = true;}
				stopFlash();
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
	///////////////Trigger////////////////////////
	////////////////////////////////////////////////////////////////////////////
	private class MyTimerTaskForTrigger extends TimerTask{
		/**
		 * Acts only when the requested state changes: false to true starts one poll cycle and true
		 * to false stops it. While the state stays the same, each tick does nothing.
		 */
		@Override
		public void run(){
			if(_ausloeser_now != _ausloeser_before){
				_ausloeser_before = _ausloeser_now;
				if(_ausloeser_now == true){
					if(informationComplete() == true){startFlash();}
				}else{stopFlash();}
			}
		}
	}
}
