package melberel.scienceapps.webconnection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a JSON object from _url and exposes its "ip" value to a spinner, a list view or a string
 * array, whichever the constructor received.
 */
public class IpExternalShow {

	private Spinner sp;
	
	ArrayList<HashMap<String, String>> productsList;
	
	// url to get all products list
	private static String url_get_dt = "http://webconnect.example/Apps/Android/scripts/get_all_dts.php";

	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();
	// products JSONArray
	JSONArray products = null;
	private ListView _listview_to_set;
	private ListAdapter list_adapter;
	private Spinner _spinner_to_set;
	private String[] _string_to_set;
	private String _url="";
	private String _ip="";
	private List<NameValuePair> var_pairs;
	private String _db="";
	private boolean is_done=false;
	private Context _mycontext;

	// Progress Dialog
	private ProgressDialog pDialog;
	private ArrayAdapter<String> spinner_adapter;

	/**
	 * Each constructor starts the load at once, and none of them reads items. Only the String[]
	 * form sets var_pairs; the others pass null to the request.
	 */
	public IpExternalShow(Context context, ArrayList<Integer> items,
			ListView list, String url, String database) {
		_mycontext = context;

		_listview_to_set = list;
		_url=url;
		_db=database;
		productsList = new ArrayList<HashMap<String, String>>();
		// loading all externals in background thread
		new LoadAllContent().execute();

	}
	
	public IpExternalShow(Context context, ArrayList<Integer> items,
			String[] response, String url, List<NameValuePair> var_pairs_) {
		_mycontext = context;

		_string_to_set = response;
		_url=url;
		var_pairs=var_pairs_;
		productsList = new ArrayList<HashMap<String, String>>();
		// loading all externals in background thread
		new LoadAllContent().execute();

	}

	public IpExternalShow(Context context, ArrayList<Integer> items,
			Spinner spinner, String url, String database) {
		_mycontext = context;
		_spinner_to_set = spinner;
		_url=url;
		_db=database;
		productsList = new ArrayList<HashMap<String, String>>();
		// loading all externals in background thread
		new LoadAllContent().execute();

	}

	/**
	 * Only a mobile network counts here, so a device on Wi-Fi alone gets false.
	 */
	public final boolean isInternetOn() {
		boolean result = false;
		NetworkInfo resultat;
		// get Connectivity Manager object to check connection
		ConnectivityManager connec = (ConnectivityManager) _mycontext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connec != null) {
			// Check for a mobile network connection
			resultat = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (resultat != null && resultat.isConnectedOrConnecting()) {
				result = true;
			}
		}
		return result;
	}

	public AdapterView.OnItemClickListener ListViewClickListener(final TextView tv) {

		AdapterView.OnItemClickListener antw  = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// getting Externalid from the text view
				String pid = tv.getText().toString();
	
				// Starting new Intent
				Intent in = new Intent(_mycontext.getApplicationContext(),
						EditContent.class);

				
				// sending pid as string to next activity
				in.putExtra("ip", pid);
	
				// starting new activity
				((Activity)_mycontext).startActivityForResult(in, 100);
			}
	
		};
		if (_listview_to_set != null) {
			_listview_to_set.setOnItemClickListener(antw);
		}
		return antw;
	} 
	
	public Spinner getSpinner(final TextView textV) {
		
		ListViewClickListener(textV);
		return _spinner_to_set;
	}
	
	/**
	 * Returns an empty array until the load has filled productsList. Each element is the "ip"
	 * value of one map.
	 */
	public synchronized String[] getContent(){
		String [] rueck=new String[productsList.size()];
		int counter=0;
		for (HashMap<String, String> inh:productsList){
			rueck[counter++]=inh.get("ip").toString();
		}
		return rueck;
	}
	
	
	/**
	 * Set on the UI thread after the load, even when nothing was parsed.
	 */
	public boolean Done(){
		return is_done;
	}


	// get any key you would like to get it's values
	private String[] getKeyFromList(Object _key) {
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

	/**
	 * Stays null unless a spinner was given and the load has finished.
	 */
	public ArrayAdapter<String> getListAdapter() {
		return spinner_adapter;
	}

	/**
	 * Background Async Task to Load all product by making HTTP Request
	 * */
	public class LoadAllContent extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(_mycontext);
			pDialog.setMessage("loading");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * getting All products from url
		 * */
		protected String doInBackground(String... args) {
	 
	        // getting JSON string from URL
	        JSONObject json = jParser.makeHttpRequest(_url, "GET", var_pairs);
			// names() lists the top-level keys of the response, and only the "ip" key is kept, so
			// one load adds at most one map. A null response, or an empty object whose names() is
			// null, ends in the caught NullPointerException and leaves productsList unchanged.
			try {
				try {
					// Getting the names of the JSON object
					products = json.names();
					
					Log.i("IpExternal",products.toString());

					// looping through all names
					for (int i = 0; i < products.length(); i++) {
				
						if (products.get(i).equals(TAG_NAME)) {
							
						
						String name = json.getString(TAG_NAME);
	
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
	
						// adding each child node to HashMap key => value
						map.put(TAG_NAME, name);
	
						// adding HashList to ArrayList
						synchronized (IpExternalShow.this) {
							productsList.add(map);
						}
						
						Log.i("External IP",TAG_NAME);
						Log.i("External IP",name);
						} 
					}
					return null;
				}
				catch (NullPointerException npe){}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all products
			pDialog.dismiss();
			
			// updating UI from Background Thread
			((Activity)_mycontext).runOnUiThread(new Runnable() {
				// onPostExecute already runs on the UI thread, and this Runnable runs there too.
				// is_done is set before any adapter work, and exceptions from that work are
				// swallowed.
				public void run() {
					/**
					 * Updating parsed JSON data into ListView
					 * */
					try {

						is_done=true;
						if (_spinner_to_set != null) {

							spinner_adapter = new ArrayAdapter<String>(
									_mycontext,
									android.R.layout.simple_spinner_item,
									getKeyFromList(TAG_NAME));
							spinner_adapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							_spinner_to_set.setAdapter(spinner_adapter);
						}

						if (_listview_to_set != null) {

							list_adapter = new SimpleAdapter(
									_mycontext, productsList,
									android.R.layout.simple_list_item_1,
									new String[] { TAG_NAME }, 
									new int[] { android.R.id.text1 });

							_listview_to_set.setAdapter(list_adapter);

						}
						if (_string_to_set != null){
							// Copies the result into the array passed to the constructor, as far
							// as it fits. An empty result throws at index
							// 0, and that exception is swallowed.
							String[] keys = getKeyFromList(TAG_NAME);
							System.arraycopy(keys, 0, _string_to_set, 0, Math.min(keys.length, _string_to_set.length));
							Log.i("IPExternal",keys[0]);
						}
					} catch (Exception e) {
					}

				}
			});
		}
	}
	
	public enum RequestKind {
		GetDatabase, GetDatatables, GetColumns, GetAllValuesAtId, GetValueAtId
	};
	
		// JSON key of the external IP
		private static final String TAG_NAME = "ip";

		// JSON Node names
		private static final String TAG_PRODUCTS = "dt_list";
		private static final String TAG_SUCCESS = "";

		private int zaehler=0; 

}
