/*
 * Shows the stored alarm systems as a tappable list and starts monitoring for the ones the user
 * activates, limited by the sensor count of purchased subscriptions. onCreate sets up the views,
 * which launches an AsyncTask that binds the Play billing service, waits for its binder and turns
 * each owned subscription into a PaymentPackage while summing the allowed sensors. Back on the UI
 * thread the task builds the package lists, loads the alarm files through XMLcreator into
 * MonitoringElement items and fills the list. The start button checks activation, allowance and
 * connectivity, then launches the monitoring activity and its background service with the same
 * names and package positions; onStart and onDestroy call stopService on both intents.
 */
package melberel.scienceapps.monitoring;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.paymentsystem.PaymentPackage;
import melberel.scienceapps.startedmonitoring.StartedMonitoringAlarmSystem;
import melberel.scienceapps.startedmonitoring.StartedMonitoringAlarmSystemBackground;
import melberel.scienceapps.xmlcreator.XMLcreator;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class SystemSurveillance extends Activity {
	
	
	public final static String LOG_TAG = "SystemSurveilliance";
	
	private Context _mycontext;
	private NetworkInfo resultam;
	private ImageButton _back_button;
	private ImageButton _start_monitoring;
	private TextView _the_path;
	private String _thePath;
	
	private Menu _menu;
	private MenuItem _new,_open,_save,_save_as;
	
	public static final String FILE_ROOT = "//MonitoringSystems//";
	public static final String FILE_ROOT_READ = "//AlarmsDf//";
	/**
	 * Folder whose files LadeListView loads; it is only ever assigned here, so it always equals
	 * FILE_ROOT_READ.
	 */
	private String _the_defined_alarm_path = FILE_ROOT_READ;
	/**
	 * File names from the last LadeListView call; empty until the purchase task has finished.
	 */
	private String[] all_files = new String[0];

	
	/**
	 * One element per loaded alarm system file, replaced as a whole by getMonitoringSystemArray;
	 * list taps flip each element's activation.
	 */
	private ArrayList<MonitoringElement> _monitoring_list_items  = new ArrayList<MonitoringElement>();
	
	/**
	 * These three lists share indexes: index 0 is "Basic" with an unlimited maximum, then one
	 * entry per purchased package in purchase order, so the names list also feeds the adapter's
	 * package choices.
	 */
	private ArrayList<Integer> _current_selections = new ArrayList<Integer>();
	private ArrayList<Integer> _maximum_erlaubt = new ArrayList<Integer>();
	private ArrayList<String> _package_names = new ArrayList<String>();
	
	private boolean _is_loading_purchased_items = false;
	private boolean _has_started_loading = false;
	private boolean _has_ended_loading = true;
	
	private int _selected_sensor_position;
	
	
	private long _expiration_times[] = new long[6];
	private int _purchased_sensors_counts[] = new int[6];
	private int _purchased_sensors_maxs[] = new int[6];
	
	/**
	 * Sensor allowance summed over purchased, canceled and refunded subscriptions; the start
	 * button compares it with SelectedSensorsCounter, so it stays 0 until the billing query
	 * succeeds.
	 */
	private int gesamt_erlaubte_sensors = 0;
	
	volatile IInAppBillingService mService; // volatile: the loader thread spins until the connection sets it
    /**
     * Created inside the purchase task; onDestroy unbinds only while mService is set.
     */
    ServiceConnection mServiceConnection;
    
    private ArrayList<PaymentPackage> _purchased_items;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_mycontext = this;
		
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags
		(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.system_surveilliance);
		
		
		
		
		
		// Starts the purchase loading, so the list stays empty until that task finishes.
		InitializeViews();
		
		BackButtonInitialisieren();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.alarm, menu);
		
		_menu = menu;
		
		return true;
	}
	
	private SystemSurveillanceContent sysSurvLoading;
	
	/**
	 * Both intents stay null until StarteUeberwachung runs; onStart and onDestroy use them to stop
	 * what was started.
	 */
	Intent ueberwachung_to_start;
 	Intent ueberwachung_to_start_background;
	
	private void BackButtonInitialisieren(){
		_back_button = (ImageButton)findViewById(R.id.imageButtonBack);
		_back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemSurveillance.this.finish();
			}
		});
	}
	
	private void InitializeViews(){
		_start_monitoring = (ImageButton)findViewById(R.id.imageButtonSystemSurveillanceStartMonitoring);
		_the_path = (TextView)findViewById(R.id.textViewSystemSurveillancePathContent);
		_thePath = "";
		// _thePath is empty here, so the path view starts out blank.
		TragePfadEin();
		
		SetListeners();
		
		loadItems();
	}
	
	private void loadItems()
    {
        // Load the purchased items in the background
        LoadPurchasedItems loader = new LoadPurchasedItems();
        // execute runs doInBackground off the UI thread and onPostExecute back on it.
        loader.execute();
    }
	
	@Override
	public void onStart(){
		super.onStart();
		
		// onStart also runs when the monitoring activity returns, so the activity and service
		// started by StarteUeberwachung are stopped when the user comes back here.
		if(ueberwachung_to_start_background != null)
			stopService(ueberwachung_to_start_background);
		if(ueberwachung_to_start != null)
			stopService(ueberwachung_to_start);
		
	}
	
	@Override 
	public void onDestroy() {
	    super.onDestroy();
	    if (mService != null) {
	        unbindService(mServiceConnection);
	    }
	    
	    if(ueberwachung_to_start_background != null)
			stopService(ueberwachung_to_start_background);
		if(ueberwachung_to_start != null)
			stopService(ueberwachung_to_start);
	    try {
	       finalize();
	    } catch (Throwable e) {
	       
	    }
	}
	
	/**
	 * Runs on the task thread and blocks until onServiceConnected sets mService; the volatile
	 * field makes that write from the main thread visible. It resets the allowance and the
	 * purchase list, then turns each owned subscription's JSON into a PaymentPackage.
	 */
	private ArrayList<PaymentPackage> loadPurchasedItems() throws RemoteException{
    	_is_loading_purchased_items = true;
    	_has_started_loading = true;
    	gesamt_erlaubte_sensors = 0;
    	_purchased_items = new ArrayList<PaymentPackage>();
    	ArrayList<PaymentPackage> antwo = new ArrayList<PaymentPackage>();
    	
		while(mService == null){
			
		}
		// Billing API version 3, product type "subs", no continuation token; RESPONSE_CODE 0 means
		// the query succeeded.
		Bundle ownedItems = mService.getPurchases(3, getPackageName(), "subs",  null);
		int response = ownedItems.getInt("RESPONSE_CODE");
		if (response == 0) {
		   ArrayList<String> ownedSkus =
		      ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		   
		   ArrayList<String>  purchaseDataList =
		      ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		   
		   ArrayList<String>  signatureList =
		      ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
		   
		   String continuationToken =
		      ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		   
		   // The three lists are read by the same index; a missing list leaves its value empty,
		   // and any parse error skips that one record while the loop goes on.
		   for (int i = 0; i < purchaseDataList.size(); ++i) {
		      String purchaseData = "";
		      String signature = "";
		      String sku = "";
		      if(purchaseDataList != null)
		    	  purchaseData = purchaseDataList.get(i);
		      if(signatureList != null)
		    	  signature = signatureList.get(i);
		      if(ownedSkus != null)
		    	  sku = ownedSkus.get(i);
		      
		      if(purchaseData == null)
		    	  purchaseData = "";
		      
		      try {
					JSONObject object = new JSONObject(purchaseData);
					
					// Values go through a string and Double so any numeric JSON form parses.
					int purchase_state = (int)(Double.valueOf(object.getString("purchaseState")).intValue());
					// purchaseTime is in milliseconds; dividing by 1000 gives Unix seconds.
					long expiration_time_1 = (long)(Double.valueOf(object.getString("purchaseTime")).longValue() / 1000);
					getProductTitle(object.getString("productId"));
					int paket_groesse = (int)Double.valueOf(object.getString("productId").substring(object.getString("productId").indexOf("sub")+3,object.getString("productId").indexOf("s0"))).intValue();
					String _ta = object.getString("productId");
					// The four characters before the last one of the product id, plus one, are
					// taken as days; e.g. "0029" gives 30 days, times 86400 = 2,592,000 seconds.
					long expiration_time_to_add_1 = (long)(Integer.valueOf(_ta.substring(_ta.length()-5, _ta.length()-1)).intValue() + 1);
					long expiration_time_to_add_to_days = 60L * 60L * 24L;
					long expiration_to_add = expiration_time_to_add_1 * expiration_time_to_add_to_days;
					
					expiration_time_1 += expiration_to_add;
					long current_time = System.currentTimeMillis() / 1000;
					// After subtracting the current time this holds the seconds left, negative
					// once that period has passed.
					expiration_time_1 -= current_time;
					
					String _status = "Unknown";
			        	
			        	
			        	
					// States 0 to 2 add the package size to the allowance; state 3, or any other
					// value (status stays "Unknown"), adds nothing.
					switch(purchase_state){
						case 0:/*purchased*/
							_status = "Purchased";
				        	// The size is the text between "sub" and the next 's' from index 3,
				        	// e.g. an id starting "sub005s" gives "005", so 5 sensors.
				        	gesamt_erlaubte_sensors += Double.valueOf(object.getString("productId").substring(object.getString("productId").indexOf("sub")+3,object.getString("productId").indexOf("s",3))).intValue();
							break;
						case 1:/*canceled*/
							_status = "Canceled";
				        	gesamt_erlaubte_sensors += Double.valueOf(object.getString("productId").substring(object.getString("productId").indexOf("sub")+3,object.getString("productId").indexOf("s",3))).intValue();
							break;
						case 2:/*refunded*/
							_status = "Refunded";
				        	gesamt_erlaubte_sensors += Double.valueOf(object.getString("productId").substring(object.getString("productId").indexOf("sub")+3,object.getString("productId").indexOf("s",3))).intValue();
							break;
						case 3:/*expired*/
							_status = "Expired";
							break;
					}
					
				

					// A record is built for every parsed purchase, expired ones included, so
					// SetPackages also lists them.
					PaymentPackage pp = new PaymentPackage();
					pp._google_id = object.getString("productId");
					pp._purchase_id = object.getString("orderId");
					pp._package_title = getProductTitle(object.getString("productId"));
					pp._package_size = (int)(Double.valueOf(object.getString("productId").substring(object.getString("productId").indexOf("sub")+3,object.getString("productId").indexOf("s",3))).intValue());
					pp._package_time_frame = 1;
			
			        pp._status = _status;
			        
			        
			        pp._unixtime_end = expiration_time_1;
					pp._unixtime_start = (long)(Double.valueOf(object.getString("purchaseTime")).longValue() / 1000);
					
					
					antwo.add(pp);
					
					
				} catch (NullPointerException e) {
					
				} catch (JSONException e) {
					
				} catch(Exception ex){
					
				}
		      
		      
		      
		   }

		   _purchased_items.addAll(antwo);
		   
		   continuationToken =
		      ownedItems.getString("INAPP_CONTINUATION_TOKEN");

		   if(continuationToken != null)
			   loadPurchasedItems();
		}
		
		// The flag clears only when the method returns normally; an exception leaves it set until
		// onPostExecute clears it.
		_is_loading_purchased_items = false;
		return _purchased_items;
    }
	
	/**
	 * Rebuilds the three parallel lists; e.g. purchases of sub005 and sub010 give names ["Basic",
	 * "5", "10"] and maxima [MAX_VALUE, 5, 10].
	 */
	private void SetPackages(){
		
			_current_selections = new ArrayList<Integer>();
			_maximum_erlaubt = new ArrayList<Integer>();
			_package_names = new ArrayList<String>();
		
        	_current_selections.add(0);
        	_maximum_erlaubt.add(Integer.MAX_VALUE);
        	_package_names.add("Basic");
        	
        	// With no purchases only the Basic entry exists.
        	if(_purchased_items == null || _purchased_items.size() <= 0)
        		return;
        	
        	for(PaymentPackage _the_i : _purchased_items)
	        	{
	        		// Ids are matched by substring, and each matching pattern appends its own
	        		// entry.
	        		if(_the_i._google_id.contains("sub001"))
	        		{
	        			_current_selections.add(0);
	        			_maximum_erlaubt.add(1);
	        			_package_names.add(_the_i._package_title);
	        		}
	        		if(_the_i._google_id.contains("sub005"))
	        		{
	        			_current_selections.add(0);
	        			_maximum_erlaubt.add(5);
	        			_package_names.add(_the_i._package_title);
	        		}
	        		if(_the_i._google_id.contains("sub010"))
	        		{
	        			_current_selections.add(0);
	        			_maximum_erlaubt.add(10);
	        			_package_names.add(_the_i._package_title);
	        		}
	        		if(_the_i._google_id.contains("sub020"))
	        		{
	        			_current_selections.add(0);
	        			_maximum_erlaubt.add(20);
	        			_package_names.add(_the_i._package_title);
	        		}
	        		if(_the_i._google_id.contains("sub050"))
	        		{
	        			_current_selections.add(0);
	        			_maximum_erlaubt.add(50);
	        			_package_names.add(_the_i._package_title);
	        		}
	        	}
	}
	
	/**
	 * Counts elements per package size into fixed slots: size 1 goes to index 1, 5 to 2, 10 to 3,
	 * 20 to 4 and 50 to 5; other sizes are not counted.
	 */
	private void GetPackageCount(){
		for(MonitoringElement me : _monitoring_list_items){	
			
			PaymentPackage to_analyze = me.getPaymentPackage();
			
			if(to_analyze._package_size == 1)
				_current_selections.set(1,_current_selections.get(1) + 1);
			
			if(to_analyze._package_size == 5)
				_current_selections.set(2,_current_selections.get(2) + 1);
			
			if(to_analyze._package_size == 10)
				_current_selections.set(3,_current_selections.get(3) + 1);
			
			if(to_analyze._package_size == 20)
				_current_selections.set(4,_current_selections.get(4) + 1);
			
			if(to_analyze._package_size == 50)
				_current_selections.set(5,_current_selections.get(5) + 1);
		}
		
		int value = 0;
		
		for(Integer it : _current_selections){
			value++;
		}
	}
	
	/**
	 * Gives the size digits of the id as text without leading zeros, e.g. an id starting "sub020s"
	 * gives "20"; indexOf("s",3) starts after the 's' of a leading "sub".
	 */
	private String getProductTitle(String pid) {
		int el_size = Double.valueOf(pid.substring(pid.indexOf("sub")+3,pid.indexOf("s",3))).intValue();
		return String.valueOf(el_size);
	}
	
	
	/**
	 * Counts active elements whose package position is above 0, so items left on Basic (index 0)
	 * never count against the allowance.
	 */
	private int SelectedSensorsCounter(){
		int cntr = 0;
		for(MonitoringElement to_start : _monitoring_list_items){
			
			if(to_start.getIsActivated() && to_start.getPaymentPackagePos() > 0){
				cntr++;
			}
		}
		return cntr;
	}
	
	/**
	 * Builds name and package-position arrays in list order from the active elements and sends
	 * identical copies to the foreground activity and the background service.
	 */
	private void StarteUeberwachung(){
		
		ueberwachung_to_start = new Intent(this, StartedMonitoringAlarmSystem.class);

		ArrayList<String> my_all_files = new ArrayList<String>();
		ArrayList<Integer> my_all_packs = new ArrayList<Integer>();
		for(MonitoringElement to_start : _monitoring_list_items){
			if(to_start.getIsActivated()){
				
				my_all_packs.add(to_start.getPaymentPackagePos());
				my_all_files.add(to_start.getName());
			}
		}
		
		ueberwachung_to_start.putExtra("files", my_all_files.<String>toArray(new String[my_all_files.size()]));
		// An Integer[] is Serializable, so this picks the putExtra(String, Serializable) overload.
		ueberwachung_to_start.putExtra("packs", (Serializable) my_all_packs.<Integer>toArray(new Integer[my_all_packs.size()]));
		// Request code 0; no result is read here, and onStart stops both when the user returns.
		startActivityForResult(ueberwachung_to_start,0);

		/***************************Background-Start*************************/
		
		ueberwachung_to_start_background = new Intent(this, StartedMonitoringAlarmSystemBackground.class);

		ArrayList<String> my_all_files_background = new ArrayList<String>();
		ArrayList<Integer> my_all_packs_background = new ArrayList<Integer>();
		for(MonitoringElement to_start : _monitoring_list_items){
			if(to_start.getIsActivated()){
				
				my_all_packs_background.add(to_start.getPaymentPackagePos());
				my_all_files_background.add(to_start.getName());
			}
		}
		
		ueberwachung_to_start_background.putExtra("files", my_all_files_background.<String>toArray(new String[my_all_files_background.size()]));
		ueberwachung_to_start_background.putExtra("packs", (Serializable) my_all_packs_background.<Integer>toArray(new Integer[my_all_packs_background.size()]));
		startService(ueberwachung_to_start_background);
		
	}
	
	private void SetListeners(){
		
		_start_monitoring.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Checks run in order: at least one active item, the paid selection within the
				// allowance, then connectivity.
				if(isSomeCheckBoxActivated()){
					if(SelectedSensorsCounter() > gesamt_erlaubte_sensors){
						Toast.makeText(SystemSurveillance.this, "Please check your selections!", Toast.LENGTH_LONG).show();
					}
					else{
						if(isInternetOn()){
							StarteUeberwachung();
						}
						else{
							AlertDialog.Builder aldia = new AlertDialog.Builder(_mycontext)
						    .setTitle(android.R.string.dialog_alert_title)
							.setMessage("Please check your internet-connection")
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setCancelable(true)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int whichButton) {
							        dialog.dismiss();
							        dialog.cancel();
							    }
							})
							.setNegativeButton(R.string.stringProfilSehenCanAnalyse, new DialogInterface.OnClickListener() {
								    	public void onClick(DialogInterface dialog, int whichButton) {
									        StarteUeberwachung();
									        dialog.dismiss();
									        dialog.cancel();
									    }
									});
							
							AlertDialog alert = aldia.create();
							alert.show();
						}
					}

				}
				else{
					Toast.makeText(SystemSurveillance.this, "Select at least one sensor!", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		_start_monitoring.setEnabled(true);
	}
	
	/**
	 * Checks mobile, ethernet, high-priority mobile, Wi-Fi and WiMAX in turn and returns true at
	 * the first one that is connected or connecting; false when none is, or when there is no
	 * ConnectivityManager.
	 */
	public final boolean isInternetOn() {
		// get Connectivity Manager object to check connection
		boolean connected = true;
		ConnectivityManager connec = (ConnectivityManager) _mycontext.getSystemService(CONNECTIVITY_SERVICE);
		if (connec != null) {
			// Check for mobile data
			
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (resultam != null && resultam.isConnectedOrConnecting()) {
				return connected;
			}
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if (resultam != null && resultam.isConnectedOrConnecting()) {
				return connected;
			}
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
			if (resultam != null && resultam.isConnectedOrConnecting()) {
				return connected;
			}
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (resultam != null && resultam.isConnectedOrConnecting()) {
				return connected;
			}
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			if (resultam != null && resultam.isConnectedOrConnecting()) {
				return connected;
			}
		}
		return false;
	}
	
	/**
	 * Returns false when the list view is missing or empty, even if items are marked active; any
	 * exception also ends in false.
	 */
	private boolean isSomeCheckBoxActivated(){
		
		ListView _sensor_monitoring_list = null;
		
		try{
			_sensor_monitoring_list = (ListView) this.findViewById(R.id.listViewSystemSurveillanceAlarmList);
			if (_sensor_monitoring_list == null || _sensor_monitoring_list.getCount() == 0)
				return false;
		
			for(MonitoringElement item : _monitoring_list_items)
				if (item.getIsActivated())
					return true;

		} catch (NullPointerException ex){
			
		} catch (Exception e) {
			
		}
		
		return false;
	}
	
    /**
     * Binds billing and loads purchases in the background, then builds the list on the UI thread.
     */
    private class LoadPurchasedItems extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
        	_is_loading_purchased_items = true;
        }
        
        @Override
        protected Object doInBackground(Object... args) {
        	
        	
        	// Connection callbacks arrive on the main thread, which stays free because the wait in
        	// loadPurchasedItems runs on this background thread.
        	mServiceConnection = new ServiceConnection() {
        	   @Override
        	   public void onServiceDisconnected(ComponentName name) {
        	       mService = null;
        	   }

        	   @Override
        	   public void onServiceConnected(ComponentName name, 
        	      IBinder service) {
        	       mService = IInAppBillingService.Stub.asInterface(service);
        	   }
        	};
        	// The explicit package is needed because newer Android versions refuse to bind
        	// implicit service intents; if binding fails nothing is loaded and the allowance stays
        	// 0.
        	if(bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), mServiceConnection, Context.BIND_AUTO_CREATE))
        	{
        		try {
					loadPurchasedItems();
				} catch (NullPointerException e) {
					
				} catch (RemoteException e) {
					
				} catch(Exception ex){
					
				}
        	}

        	publishProgress(args);
			
			
            
            
            return args;
        }
        
        
        
        
        @Override
        protected void onPostExecute(Object result) {
        	
        	
        	// SetPackages must run before LadeListView because the adapter gets _package_names,
        	// and GetPackageCount after it because it reads the freshly loaded items.
        	_is_loading_purchased_items = false;
        	
        	try{
        		SetPackages();
                LadeListView();
                GetPackageCount();
                
                _has_started_loading = false;
                
        	}
        	catch(NullPointerException nex){
        		_is_loading_purchased_items = false;
        		_has_started_loading = false;
        	}
        	catch(Exception ex){
        		_is_loading_purchased_items = false;
        		_has_started_loading = false;
        	}
        }
        
        @Override
        protected void onProgressUpdate(Object... values) {
        	
        	
        }
    }
	
	/**
	 * Methode um den momentanen Pfad zum Speicherort darzustellen
	 */
	private void TragePfadEin(){
		_the_path.setText(_thePath);
	}
	
	/**
	 * mkdirs' result is not checked; the File is returned whether or not the folder exists.
	 */
	public File getAlbumStorageDir(String albumName) {
	    // Get the directory for the user's public pictures directory. 
	    File file = new File(Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES), albumName);
	    file.mkdirs();
	    return file;
	}
	
	public File getAlbumStorageDir(Context context, String albumName) {
	    // Get the directory for the app's private pictures directory. 
	    File file = new File(context.getExternalFilesDir(
	            Environment.DIRECTORY_PICTURES), albumName);
	    file.mkdirs();
	    return file;
	}

	
	/**
	 * methoden um ordner anzulegen
	 */
	public File getMainStorageDir(Context context, String createDirName) {
		String sPath = context.getFilesDir().getAbsolutePath();
		File file = new File(sPath, createDirName);  
		file.mkdirs();
	    return file;
	}
	
	/**
	 * Copies each loaded content into a new MonitoringElement that starts inactive and keeps its
	 * stored package position; an exception stops the copy, keeping the elements added so far.
	 */
	private void getMonitoringSystemArray(ArrayList<MonitoringSystemContent> conts){
		_monitoring_list_items = new ArrayList<MonitoringElement>();
		
		try{
			for(MonitoringSystemContent to_get : conts){
				MonitoringElement to_add = new MonitoringElement();
				to_add.setSensorData(to_get._sensor_data);
				to_add.setAlarmData(to_get._alarm_data);
				to_add.setSignalData(to_get._signal_data);
				to_add.setIsActivated(false);
				to_add.setName(to_get._alarm_system_name);
				to_add.setPaymentPackagePos(to_get._selected_package_position);
				
				_monitoring_list_items.add(to_add);
			}
		}
		catch(NullPointerException ex){
			
		}
		catch (Exception e){
			
		}
	}
	
	/**
	 * Reads the file names under the alarm path, parses them into contents and shows them; when no
	 * element results, no adapter or click listener is set.
	 */
	private void LadeListView(){
		ListView _sensor_monitoring_list = null;
		
		_sensor_monitoring_list = (ListView) this.findViewById(R.id.listViewSystemSurveillanceAlarmList); 

		//from xmlcreator
		XMLcreator monitoringDoc = new XMLcreator(this);
		
		//die Alarmelemente werden geladen
		all_files = monitoringDoc.loadFileList(_the_defined_alarm_path); //die datei-namen des indizierten pfades werden geladen
		
		ArrayList<MonitoringSystemContent> ergebnisse;
		
		try {
			ergebnisse = monitoringDoc.loadAllAlarmSystemsForMonitoring(all_files);
			
			//now show it in list
			
			getMonitoringSystemArray(ergebnisse);
		
			if(_monitoring_list_items != null)
			{
				if(_monitoring_list_items.size() > 0)
				{
					// The adapter starts empty and then receives the same element objects, so
					// toggling one here also changes _monitoring_list_items, which the start
					// button reads.
					final MonitoringElementAdapter _myadapter = new MonitoringElementAdapter(this, R.layout.system_surveillance_listview_item, new ArrayList<MonitoringElement>(), _package_names);
					_myadapter.notifyDataSetInvalidated();
					_myadapter.addAll(_monitoring_list_items);
					_sensor_monitoring_list.setAdapter(_myadapter);
					
					_sensor_monitoring_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					    @Override
					    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					    	// Each tap flips the element's activation; tapping twice deselects it.
					    	boolean change = ((MonitoringElement) _myadapter.getItem(position)).getIsActivated();
					    	((MonitoringElement) _myadapter.getItem(position)).setIsActivated(!change);
					    	
					    }
					});
				}
			
			
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// On a parse failure the list keeps whatever it showed before.
			Toast.makeText(this, "Could not read the alarm system files!", Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Empties the element list and clears the list view's child views.
	 */
	private void ResetteAlles(){
		
		ListView _sensor_monitoring_list = null;
		
		_sensor_monitoring_list = (ListView) this.findViewById(R.id.listViewSystemSurveillanceAlarmList); 

		_monitoring_list_items = new ArrayList<MonitoringElement>();
		
		_sensor_monitoring_list.removeAllViews();
		
	}
	
	private void AddSysSurvItem(SystemSurveillanceListViewItem add_item){
		
	}
}
