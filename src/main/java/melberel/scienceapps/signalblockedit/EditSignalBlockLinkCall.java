/*
 * Binds the controls of a link-call setup page, reads them into fields through DatenUebernehmen,
 * and later calls the link with those settings. Activate starts a one-second poll that watches the
 * flag set by setEnabledTrigger. When that flag turns on, startFlash builds the request, either
 * calling the link at once or first fetching the external IP in a background task, and schedules a
 * check that retries on failure. DatenUebernehmen must run before a trigger, since it is the only
 * place link_ is set and it also fills the timeout and the external-IP flag that each call uses.
 */
package melberel.scienceapps.signalblockedit;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.DeviceInformation;
import melberel.scienceapps.webconnection.CallLinkConnection;
import melberel.scienceapps.webconnection.JSONParser;
import melberel.scienceapps.webconnection.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditSignalBlockLinkCall extends ListActivity {
	
	// JSON Node names
    private static final String TAG_NAME = "ip";
    
    // JSON parser class
	JSONParser jParser = new JSONParser();
	
	// products JSONArray
    JSONArray products = null;
    
    ArrayList<HashMap<String, String>> productsList;
    
    private LinkCallVariableAdapter vars_adapter;
	private ArrayList<Variable> vars_array = new ArrayList<Variable>();
	/**
	 * Id given to the next variable created by the add button; DatenUebernehmen resets it to the
	 * list size so new ids follow the renumbered ones.
	 */
	private int vars_list_count = 0;
	
	private Context _mycontext;
	
	/**
	 * Queried with format=JSON by GetExternalIPAddress.
	 */
	public static final String GET_JSON_IP_LINK = "http://ip2country.sourceforge.net/ip2c.php";
	public static final int LED_NOTIFICATION_ID = 100;
	/**
	 * Retry limit passed to restartFlash; with the counter reset to 0 on each trigger it allows up
	 * to ten retries after the first call, eleven calls in all.
	 */
	public static final int MAXIMUM_TRY = 10;
	/**
	 * Retry-check task and its timer, replaced together by stopFlash.
	 */
	private MyTimerTask mtask = new MyTimerTask(); 
	private Timer t = new Timer();
	
	/**
	 * Requested trigger state, set from outside by setEnabledTrigger, versus the state the poll
	 * task last acted on; the poll only acts when they differ.
	 */
	private boolean _ausloeser_now = false;
	private boolean _ausloeser_before = false;
	private MyTimerTaskForTrigger mtask_ausloeser;
	private Timer t_ausloeser;
	
	
	private ListView vars_list_box;
	private EditText link_box;
	private EditText timeout_box;	
	private CheckBox send_var_box;
	private RadioButton get_method_box;
	private RadioButton post_method_box;
	private ImageButton add_var_box;
	
	
	private String link_;
	private String timeout_string;
	private int x_seconds_timeout;
	private boolean send_var;
	private boolean get_method;
	private boolean post_method;
	
	private CallLinkConnection c_l_conn;
	/**
	 * Reset to false before each attempt and handed to every CallLinkConnection.
	 */
	private Boolean link_successfully_called = false;
	public static final int DEFAULT_TIMEOUT = 60; //in seconds
	
	/**
	 * Name/value pairs sent with the call; startFlash replaces it with an empty list for each
	 * attempt and BestimmeDaten appends to it.
	 */
	private List<NameValuePair> var_pairs = new ArrayList<NameValuePair>();
	private String ip_external_var_name;
	/**
	 * Counts retries since the last trigger; reset only in MyTimerTaskForTrigger.
	 */
	private int call_try_counter=0;
	
	private boolean var_contains_ip_external=false;
	
	/**
	 * Defaults are 60 seconds, no variables sent, and POST. Listeners are attached before the
	 * boxes are set, so any state change made by the setChecked calls at the end also updates the
	 * flags and the visibility of the method and add controls.
	 */
	public EditSignalBlockLinkCall(Context context,View _page_views) {
		_mycontext=context;
		x_seconds_timeout = DEFAULT_TIMEOUT;
		send_var = false;
		get_method = false; post_method = true;
		
		link_box = (EditText)_page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockLinkCallTheWeblink);
		timeout_box = (EditText)_page_views.findViewById(R.id.editTextAlarmDefinierenSignalBlockLinkCallTimeout);
		send_var_box = (CheckBox)_page_views.findViewById(R.id.checkBoxAlarmDefinierenSignalBlockLinkCallSendVariables);
		get_method_box = (RadioButton)_page_views.findViewById(R.id.radioAlarmDefinierenSignalBlockLinkCallSendModeGet);
		post_method_box = (RadioButton)_page_views.findViewById(R.id.radioAlarmDefinierenSignalBlockLinkCallSendModePost);
		add_var_box = (ImageButton)_page_views.findViewById(R.id.imageButtonAlarmDefinierenSignalBlockLinkCallAddVariable);
		vars_list_box = (ListView)_page_views.findViewById(R.id.listViewAlarmDefinierenSignalBlockLinkCallAddedVariables);
		
		timeout_box.setText(Integer.toString(x_seconds_timeout));
		
		setListeners();
		
		send_var_box.setChecked(send_var);
		post_method_box.setChecked(post_method);
		get_method_box.setChecked(get_method);	
	}
	
	private void setListeners() {
		send_var_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 @Override
		    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
	        	// The method radios and the add button only matter when variables are sent, so
	        	// they are shown only while the box is checked.
	        	if(isChecked){
	        		get_method_box.setVisibility(View.VISIBLE);
	        		post_method_box.setVisibility(View.VISIBLE);
	        		add_var_box.setVisibility(View.VISIBLE);
	        	}
	        	else{
	        		get_method_box.setVisibility(View.GONE);
	        		post_method_box.setVisibility(View.GONE);
	        		add_var_box.setVisibility(View.GONE);
	        	}
	        	send_var = isChecked;
		    }
		});
		
		get_method_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
	        	// Each radio writes both flags, so the two stay opposite; switching fires both
	        	// listeners, one unchecked and one checked, and they agree.
	        	get_method = isChecked;
	        	post_method = !isChecked;
		    }
		});
		
		post_method_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
	        	get_method = !isChecked;
	        	post_method = isChecked;
		    }
		});
		
		add_var_box.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Erstelle eine neue Variable
	        	Variable to_add = new Variable(_mycontext,vars_list_count++);
	        	
	        	vars_array.add(to_add);
	        	UpdateListView();
	        } 
		});
		
		// If the box started checked, unchecking it here hides the method radios and the add
		// button through the listener above.
		send_var_box.setChecked(false);
	}
	
	/**
	 * Assigns the caller's list itself rather than a copy; that list is then pruned and shown.
	 */
	public void setVarsArray(ArrayList<Variable> _my_vars_array){
		vars_array = _my_vars_array;
		UpdateListView();
	}
	
	private void UpdateListView(){
		// Drops every variable flagged getCanDelete. The index advances only when nothing was
		// removed, so the element shifted into the slot is still checked; e.g. flags
		// [true,true,false] remove index 0 twice and keep the last. An empty list skips this and
		// keeps the current adapter.
		if(vars_array.size()>0){
			int counter=0;
			while(counter<vars_array.size()){
				if(vars_array.get(counter).getCanDelete()){
					vars_array.remove(counter);
				}
				else{
					counter++;
				}
			}
			// Casts the context to Activity, so this page must be built with an Activity context.
			vars_adapter =  new LinkCallVariableAdapter((Activity) _mycontext, R.layout.alarm_definieren_signal_block_link_call_variable_item, vars_array);
			vars_list_box.setAdapter(vars_adapter); 
			vars_list_box.setItemsCanFocus(true);
		}
		
		vars_list_box.invalidate();
	}

	public void setEnabledTrigger(boolean val){
    	_ausloeser_now = val;
    }
    
    public boolean getEnabled(){
    	return _ausloeser_now;
    }
    
    /**
     * With a poll already running, start=true cancels it and starts a fresh one, and start=false
     * stops it; with none running, start=false does nothing.
     */
    public void Activate(boolean start){
    	if(mtask_ausloeser!=null){
    		if(start){
    			mtask_ausloeser.cancel();
    			t_ausloeser.cancel(); 
    			t_ausloeser.purge();
    			StartAusloeser();
    		}
    		else{
    			StopAusloeser();
    		}
    	}
    	else if(start){
    		StartAusloeser();
    	}
    }
    
    /**
     * Only called when mtask_ausloeser is non-null; nulling both fields lets Activate tell that no
     * poll is running.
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
        // Polls every 1000 ms with no initial delay.
        t_ausloeser.scheduleAtFixedRate(mtask_ausloeser,0,1000);
    }
    
    public ArrayList<Variable> getVariables(){
    	return vars_array;
    }
    
    public String getLink(){
    	return link_;
    }
    
    public String getTimeoutString(){
    	return timeout_string;
    }
    
    public int getTimeout(){
    	return x_seconds_timeout;
    }
    
    public boolean getSendingVariable()
    {
    	return send_var;
    }
    
    public boolean getGETmethod()
    {
    	return get_method;
    }
    
    public boolean getPOSTmethod()
    {
    	return post_method;
    }
    
    public boolean informationComplete(){
    	// Returns false for an empty link or timeout. With variables switched on it also prunes
    	// unnamed variables and refreshes the external-IP flag through BereinigeDaten, and it
    	// fails if none remain.
    	if(link_box.getText().toString().equalsIgnoreCase("") == true){
    		return false;
    	}
    	else if(timeout_box.getText().toString().equalsIgnoreCase("") == true){
    		return false;
    	}
    	else if(send_var_box.isChecked()){
    		BereinigeDaten();
    		if(vars_array.size()<=0){
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    public ArrayList<Object> DatenUebernehmen(){
    	// Stops any pending retry check before the settings are replaced.
    	stopFlash();
        	
        /*Bereinige Daten*/
    	if(timeout_box.getText().toString().equalsIgnoreCase("") == true){
    		timeout_box.setText(Integer.toString(DEFAULT_TIMEOUT));
    	}
    	
        link_ = link_box.getText().toString();
        timeout_string = timeout_box.getText().toString();
        x_seconds_timeout = Integer.valueOf(timeout_string);
        send_var = send_var_box.isChecked();
        get_method = get_method_box.isChecked();
        post_method = post_method_box.isChecked();
        
        //Bereinige Variables Ids
        BereinigeDaten();
        vars_list_count = vars_array.size();
        /************************/
        
        ArrayList<Object> antw = new ArrayList<Object>();
        antw.add(link_);
    	antw.add(timeout_string);
    	antw.add(x_seconds_timeout);
    	antw.add(send_var);
    	antw.add(get_method);
    	antw.add(post_method);
    	antw.add(vars_list_count);
    	antw.add(var_contains_ip_external);
    	antw.add(vars_array);
        return antw;
    }
    
    /**
     * When several variables have type IP_external, the name of the last one is kept.
     */
    private boolean checkHasExternalIp(){
    	var_contains_ip_external=false;
    	for(Variable vr : vars_array){
			if(vr.getType().equals("IP_external")==true){
				ip_external_var_name = vr.getName();
				var_contains_ip_external = true;
				
			}
		}
		return var_contains_ip_external;
    }
    
    /**
     * Removes variables with null or empty names, using the same index-advance rule as
     * UpdateListView, then refreshes the external-IP flag and renumbers ids; e.g. names
     * ["a","","b"] become ["a","b"] with ids 0 and 1.
     */
    private void BereinigeDaten(){
    	
    	int counter=0;
    	while(counter<vars_array.size()) {
    		Variable vr = vars_array.get(counter);
    		if(vr.getName()==null){
    			vars_array.remove(counter);
    		}
    		else if("".equals(vr.getName())){
    			vars_array.remove(counter);
    		}
    		else{
    			counter++;
    		}
    	}

    	checkHasExternalIp();

    	counter=0;
    	for(Variable vr : vars_array){
			vr.setId(counter++);
    	}
    }
    
    /**
     * Appends one pair per variable to var_pairs, taking each value from DeviceInformation by the
     * variable's type. IP_external adds no pair here because its value arrives later in
     * onPostExecute. A type string that is not a VarTypeConstants name makes valueOf throw
     * IllegalArgumentException.
     */
    private void BestimmeDaten(){
    	var_contains_ip_external=false;
    	for(Variable vr : vars_array){
			Variable.VarTypeConstants vt_c = Variable.VarTypeConstants.valueOf(vr.getType());
			DeviceInformation dv_inf = new DeviceInformation(_mycontext);
			switch(vt_c){
				case True:
					var_pairs.add(new BasicNameValuePair(vr.getName(),"True"));
					break;
				case False:
					var_pairs.add(new BasicNameValuePair(vr.getName(), "False"));
					break;
				case Current_time:
					var_pairs.add(new BasicNameValuePair(vr.getName(),dv_inf.GetCurrentTime()));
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
				case IP_internal:
					var_pairs.add(new BasicNameValuePair(vr.getName(),dv_inf.GetRealIPAddress(true)));
					break;
				case IP_external:
					ip_external_var_name = vr.getName();
					var_contains_ip_external = true;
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
			}
		}
    }
    
 // returns true whenever a ConnectivityManager is available
 	public final boolean isInternetOn() {
 		boolean connected = false;
 		// Casts the context to Activity to reach the connectivity service.
 		ConnectivityManager connec = (ConnectivityManager) ((Activity)_mycontext).getSystemService(Context.CONNECTIVITY_SERVICE);
 		if (connec != null) {
 			NetworkInfo result = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
 			if (result != null && result.isConnectedOrConnecting()) {
 			}
 			// the state of the mobile network does not change the result
 			connected = true;
 		}
 		return connected;
 	}
    
    /**
     * Latest external address, written by doInBackground and read by onPostExecute.
     */
    private String _ip;
    private List<NameValuePair> my_var_pairs;
 	
    /**
     * Runs the IP lookup in the background; the link itself is called from onPostExecute once the
     * address is known.
     */
    private void CallLinkExtraForIp(){
    	new GetExternalIPAddress().execute();
	}
    
    //Klasse zum speichern der IP-Addresse welche zu einem externen Dump Backen auf dem Internet ausgelesen werden muss.
    public class GetExternalIPAddress extends AsyncTask<String, String, String> {
    	public String getIp(){
    		return _ip;
    	}
    	
        @Override
        protected void onPreExecute() {
        }

        /**
         * Reads the external IP address from the JSON service
         * */
        protected String doInBackground(String... args) {
        	// Stays "Error" when offline, when the response lacks an "ip" key or when parsing
        	// fails, and that text is then sent as the variable's value.
        	String ip="Error";
        	if(isInternetOn()==true){
        		try{
	        		my_var_pairs = new ArrayList<NameValuePair>();
	    			my_var_pairs.add(new BasicNameValuePair("format", "JSON"));
	    			
	
	    			JSONObject json = jParser.makeHttpRequest(GET_JSON_IP_LINK, "GET", my_var_pairs);
	    			
	    			try {
	                        // Storing each json item in variable
	                    products = json.names();
	                    Log.i("IpExternal",products.toString());
	                    for(int i1=0;i1<products.length();i1++){
	                    	if(products.get(i1).equals(TAG_NAME))
	                    		ip = json.getString(TAG_NAME);
	                    }
	                        
	                }catch (NullPointerException ne) { 
	                }  
	                 catch (JSONException e) {
	                    e.printStackTrace();
	                }
	    			Log.i("ExternalIpNeu",ip);
	    			
	        	}catch (NullPointerException ne) { 
                } catch (Exception ex) {
        		}
        	}
        	// The result goes to the outer _ip field, not to the return value, which is always
        	// null.
        	_ip=ip;
        	return null;
        }

        /**
         * After completing background task
         * call the link with the external IP added
         * **/
        protected void onPostExecute(String file_url) {
			Log.i("ExternalIpNeu", _ip);
        	var_pairs.add(new BasicNameValuePair(ip_external_var_name,_ip));
        	//Later call link with all var_pairs. 
        	
        	if(send_var){
        		if(getGETmethod()){// Get-Methode
        			BestimmeDaten();
        			c_l_conn = new CallLinkConnection(_mycontext,link_,var_pairs,CallLinkConnection.CallMethod.GET,link_successfully_called);
        		}
        		else{//Post-Methode
        			BestimmeDaten();
        			c_l_conn = new CallLinkConnection(_mycontext,link_,var_pairs,CallLinkConnection.CallMethod.POST,link_successfully_called);
        		}
        	}
        	else{//simple call of link
        		c_l_conn = new CallLinkConnection(_mycontext,link_,link_successfully_called);
        	}
        	
        	c_l_conn.setTimeout(x_seconds_timeout);
        	c_l_conn.call_link();
        }

    }
    
    /**
     * Uses GET or POST with the pairs from BestimmeDaten when variables are sent, and otherwise
     * calls the bare link; each call gets the current timeout in seconds.
     */
    private void CallLink(){
    	
    	if(send_var){
    		if(getGETmethod()){// Get-Methode
    			BestimmeDaten();
    			c_l_conn = new CallLinkConnection(_mycontext,link_,var_pairs,CallLinkConnection.CallMethod.GET,link_successfully_called);
    		}
    		else{//Post-Methode
    			BestimmeDaten();
    			c_l_conn = new CallLinkConnection(_mycontext,link_,var_pairs,CallLinkConnection.CallMethod.POST,link_successfully_called);
    		}
    	}
    	else{//simple call of link
    		c_l_conn = new CallLinkConnection(_mycontext,link_,link_successfully_called);
    	}
    	
    	c_l_conn.setTimeout(x_seconds_timeout);
    	c_l_conn.call_link();
    }
    
    private class MyTimerTask extends TimerTask{
		@Override
		public void run() {  // Calls everytime when time is up
		    // A Timer thread has no Looper of its own. Preparing one lets calls made from this
		    // task that need a Looper run here. Each retry goes through stopFlash, so it runs on a
		    // new Timer thread where prepare is called only once. The looper is told to quit before
		    // Looper.loop() below, so the loop returns and the thread is free.
		    Looper.prepare();
		    // Checks the connection made by the last startFlash; on failure restartFlash tries
		    // again until the limit.
		    if(c_l_conn.getCallingSucceeded()){
		    	Log.i("CallLink","Link successfully called!");
		    	stopFlash();
		    }
		    else{
		    	Log.e("CallLink","Calling link again....");
		    	restartFlash(MAXIMUM_TRY);
		    }
		    Looper.myLooper().quit();
		    Looper.loop();
		}
		
	}
    
    /**
     * With limit 10, counter values 0 through 9 pass and restart; the check with counter 10 fails,
     * raises it to 11 and leaves the timer stopped.
     */
    private synchronized void restartFlash(int i){
    	stopFlash();
       	if(call_try_counter++<i){
       		startFlash();
       	}
    }
    
    /**
     * Synchronized with stopFlash and restartFlash because the trigger poll and the retry check
     * run on separate timer threads.
     */
    private synchronized void startFlash()
	{
		link_successfully_called = false;
		var_pairs = new ArrayList<NameValuePair>();
		if(var_contains_ip_external)
			CallLinkExtraForIp();		
		else
			CallLink();
	    // A timeout of 0 or less falls back to 60; e.g. 30 s schedules the first success check
	    // 30000 ms after the call.
	    int period = x_seconds_timeout > 0 ? x_seconds_timeout : DEFAULT_TIMEOUT;
	    t.schedule(mtask, period*1000, period*1000);
	}
    
    private synchronized void stopFlash()
	{
	    // Cancelling discards the scheduled tasks; a new Timer and task are needed because
	    // cancelled ones cannot be scheduled again.
	    t.cancel();
	    t.purge();
	    mtask.cancel();
	    t = new Timer();
	    mtask = new MyTimerTask();    
	}
    
    private class MyTimerTaskForTrigger extends TimerTask{
		@Override
		public void run() {  // Calls everytime when time is up
			// Acts only on a change of state: turning on resets the retry counter and starts a
			// call, and turning off stops any pending retry check.
			if(_ausloeser_now != _ausloeser_before){
		    	_ausloeser_before = _ausloeser_now;
		    	if(_ausloeser_now)
		    	{
		    		call_try_counter = 0;
		    		startFlash();
			    }	
			    else{
			    	stopFlash();
			    }
			}
		}
	}
    
}
