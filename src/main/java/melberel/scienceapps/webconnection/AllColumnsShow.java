/*
 * Fetches the column list of one database table from a web endpoint and shows the column names in
 * either a Spinner or a ListView, depending on which constructor was used. Construction checks
 * connectivity and offers a retry dialog when offline, then runs LoadAllContent. That task POSTs
 * the request in the background, stores each column's name and type in productsList, and on
 * completion builds the adapter for whichever view is set. getSucceed, getContent and
 * getListAdapter expose the result afterwards. The Context must be an Activity, because the UI
 * posting and the click handling cast it to one.
 */
package melberel.scienceapps.webconnection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllColumnsShow {

	private Context _mycontext;
	private Spinner _spinner_to_set;
	private ListView _listview_to_set;
	private String _url = "";
	private String _db = "";
	private String _dt = "";
	private ArrayAdapter<String> spinner_adapter;
	private ListAdapter list_adapter;
	JSONParser jParser = new JSONParser();
	 
	/**
	 * One map per column with keys "col" and "type", in server order. Writes and getContent lock
	 * on this list.
	 */
	ArrayList<HashMap<String, String>> productsList;
	 // request kind sent to the server
	private String get_columns = "get_all_columns";
	
    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PRODUCTS = "col_list";
    private static final String TAG_NAME = "col";
    private static final String TAG_TYPE = "type";
    
    JSONArray products = null;
    private ProgressDialog pDialog;
	private Spinner sp;
	/**
	 * Column types in the same order as the spinner entries, so index i of the spinner selection
	 * gives its type. Set only in Spinner mode.
	 */
	public String[] type_list;
	private int zaehler = 0;
	private boolean succeed = false;
	private NetworkInfo resultam;

	/**
	 * Only one of the two views is ever non-null, and that decides which adapter onPostExecute
	 * builds. The column_type_to_display argument is not stored.
	 */
	public AllColumnsShow(Context context, ArrayList<Integer> column_type_to_display, Spinner _spinner_to_set, String url, String database, String datatable){
		this._mycontext = context;
		this._spinner_to_set = _spinner_to_set;
		this._url = url;
		this._db = database;
		this._dt = datatable;
		productsList = new ArrayList<HashMap<String, String>>();
		Anfang();
	}
	
	public AllColumnsShow(Context context, ArrayList<Integer> column_type_to_display, ListView _listview_to_set, String url, String database, String datatable){
		this._mycontext = context;
		this._listview_to_set = _listview_to_set;
		this._url = url;
		this._db = database;
		this._dt = datatable;
		productsList = new ArrayList<HashMap<String, String>>();
		Anfang();
	}
	
	/**
	 * Starts the load only when a network is up; otherwise CheckConnection shows a dialog whose OK
	 * button calls this method again.
	 */
	private void Anfang(){
		if(CheckConnection()) 
	        new LoadAllContent().execute();
	    
	}
	
	public boolean getSucceed(){
		return succeed;
	}
	
    public class LoadAllContent extends AsyncTask<String, String, String> {
        
    	 /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            // Resetting here lets callers poll getSucceed to tell whether a load has finished.
            succeed = false;
            pDialog = new ProgressDialog(_mycontext);
            pDialog.setMessage("loading");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }
        
        @Override
		protected String doInBackground(String... arg0) {
        	// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The server reads "what" as the request kind, and "db" and "dt" as the database and
			// table names.
			params.add(new BasicNameValuePair("what", get_columns));
			params.add(new BasicNameValuePair("db", _db));
			params.add(new BasicNameValuePair("dt", _dt));
			 
			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(_url, "POST", params);
			// A null response makes json.getInt throw a NullPointerException, which the inner
			// catch swallows. The list then stays empty and onPostExecute still runs, giving the
			// view an empty adapter.
			try {
				try{
				// Checking for SUCCESS TAG
	            int success = json.getInt(TAG_SUCCESS);
				
			
	            // Any success value other than 1 leaves productsList unchanged.
	            if (success == 1){
	            	// products found
	                // Getting Array of Products
	                products = json.getJSONArray(TAG_PRODUCTS);
	                
	                // looping through All Products
	                for (int i = 0; i < products.length(); i++) {
	                    // getString throws JSONException if an entry lacks "col" or "type". That
	                    // aborts the loop, so only the earlier entries are kept.
	                    JSONObject c = products.getJSONObject(i);
	                    
	                    // Storing each json item in variable
	                    String name = c.getString(TAG_NAME);
	                    String type = c.getString(TAG_TYPE);
	 
	                    // creating new HashMap
	                    HashMap<String, String> map = new HashMap<String, String>();
	                    
	                    // adding each child node to HashMap key => value
	                    map.put(TAG_NAME, name);
	                    map.put(TAG_TYPE, type);
	                    // adding HashList to ArrayList
	                    synchronized (productsList) {
	                        productsList.add(map);
	                    }
	                }            
	            } else {
	                // no products found

	            }
				}catch(NullPointerException newHandler){
					
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			return null;
		}

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all products
            pDialog.dismiss();
            // updating UI on the UI thread
            ((Activity) _mycontext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	//Updating Data to SPINNER
            		if(_spinner_to_set!=null){
            			spinner_adapter = new ArrayAdapter<String>(
        						_mycontext,
        						android.R.layout.simple_spinner_item, 
        						getKeyFromList(TAG_NAME));

        				spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        				_spinner_to_set.setAdapter(spinner_adapter);
        				
        				// Built from the same productsList pass as the spinner items, so both
        				// arrays have equal length and order.
        				type_list = getKeyFromList(TAG_TYPE);
           			
            		}
            		if(_listview_to_set != null){
            			// Each row shows only the "col" value, through the platform's single-text
            			// row layout.
            			list_adapter = new SimpleAdapter(_mycontext,productsList,android.R.layout.simple_list_item_1, new String[] { TAG_NAME }, new int[] { android.R.id.text1 });
            			 
            	        // updating listview
            	        _listview_to_set.setAdapter(list_adapter);
            	        
            		}
            		
                }
            });
            // onPostExecute runs on the UI thread, and runOnUiThread executes immediately when
            // called from that thread. So the adapters are already set by the time succeed becomes
            // true.
            succeed = true;
        }
    }
    
    /**
     * The listener ignores which row was clicked and sends the current text of tv as the "col"
     * extra to EditContent, with request code 100. It is attached only in ListView mode but is
     * returned in both modes.
     */
    public AdapterView.OnItemClickListener ListViewClickListener(final TextView tv){
		AdapterView.OnItemClickListener antw = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String pid = tv.getText().toString();
				
				// Starting new intent
				Intent in = new Intent(_mycontext.getApplicationContext(), EditContent.class);
				in.putExtra("col", pid);
				((Activity) _mycontext).startActivityForResult(in, 100);
			}
		};
		if(_listview_to_set != null){
			_listview_to_set.setOnItemClickListener(antw);
		}
		 
		return antw;
	}
    
    
    private Spinner getSpinner(TextView _textV){
		ListViewClickListener(_textV);
		return _spinner_to_set;
	}
    
    /**
     * Builds an n×2 copy under the list lock, where row i is {name, type}. For example, three
     * columns give a 3×2 array; an empty list gives a zero-length array.
     */
    public String[][] getContent(){
		synchronized (productsList) {
			int[] d = new int[]{productsList.size(),2};
			String[][] rueck = new  String[d[0]][];
			for(int i = 0; i < d[0]; i++){
				rueck[i] = new String[d[1]];
			}
			int counter = 0;
			for(HashMap<String, String> inh:productsList){
				rueck[counter][0] = inh.get(TAG_NAME).toString();
				rueck[counter++][1] = inh.get(TAG_TYPE).toString();
			}
			return rueck;
		}
	}
    
    /**
     * Returns the value stored under _key in each map, in list order, so the output is
     * index-aligned with productsList. A map without that key contributes null.
     */
    private String[] getKeyFromList(Object _key){
		ArrayList<String> inhalt = new ArrayList<String>();
		for (HashMap<String, String> hMap : productsList) {
			inhalt.add(hMap.get(_key));
		}
		String[] rueck = new String[inhalt.size()];
		int cnt = 0;
		for (String r : inhalt) {
			rueck[cnt++] = r;
		}
		return rueck;
	}
    
    public enum RequestKind{
    	GetDatabase,GetDatatables,GetColumns,GetAllValuesAtId,GetValueAtId
    }
    
    /**
     * Returns false when offline and shows a dialog: OK calls Anfang again, which re-checks and
     * may show the dialog again, and Cancel only dismisses it.
     */
    private boolean CheckConnection(){
    	boolean erfolg = true;
    	if(!isInternetOn()){
    		erfolg = false;
			AlertDialog.Builder aldia = new AlertDialog.Builder(_mycontext)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Anfang();
					
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			})
			.setTitle(android.R.string.dialog_alert_title)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage("Please check your internet connection!");
			aldia.create().show();
    	}
    	
		return erfolg;
    }
	
	/**
	 * Queries the mobile, ethernet, mobile high-priority, WiFi and WiMAX networks in that order
	 * and returns true at the first that is connected or connecting. It returns false if none is,
	 * or if no ConnectivityManager is available.
	 */
	private boolean isInternetOn() {

		// get Connectivity Manager object to check connection
		ConnectivityManager connec = (ConnectivityManager) _mycontext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check for network connections
		if (connec != null) {
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (resultam != null)
				if (resultam.isConnectedOrConnecting()) {
					return true;
				}

			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if (resultam != null)
				if (resultam.isConnectedOrConnecting()) {
					return true;
				}

			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
			if (resultam != null)
				if (resultam.isConnectedOrConnecting()) {
					return true;
				}

			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (resultam != null)
				if (resultam.isConnectedOrConnecting()) {
					return true;
				}
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			if (resultam != null)
				if (resultam.isConnectedOrConnecting()) {
					return true;
				}
			return false;

		}
		return false;
	}
	
	/**
	 * Despite its name, returns the spinner adapter, which is null in ListView mode and before a
	 * Spinner-mode load completes.
	 */
	public ArrayAdapter<String> getListAdapter(){
		return spinner_adapter;
	}
}
