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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Based on processing the actual data from the internet
 *  by the given Context, the ListView or Spinner
 *  will be set
 */
public class AllContentShow
{
	public enum RequestKind
	{
		GetDatabase,
		GetDatatables,
		GetColumns,
		GetAllValuesAtId,
		GetValueAtId
	}

	JSONParser jParser = new JSONParser();

	ArrayList<HashMap<String, String>> productsList;

	private static String url_all_products 		= "http://webapp.example/Apps/Android/scripts/get_all_products.php";
	private static String url_get_dbs  			= "http://webapp.example/Apps/Android/scripts/get_all_dbs.php";
	private static String url_get_dts  			= "http://webapp.example/Apps/Android/scripts/get_all_dts.php";
	private static String url_get_columns  		= "http://webapp.example/Apps/Android/scripts/get_all_columns.php";
	private static String url_get_all_val_at_id	= "http://webapp.example/Apps/Android/scripts/get_all_val_at_id.php";
	private static String url_get_val_at_id		= "http://webapp.example/Apps/Android/scripts/get_val_at_id.php";

	private static final String TAG_SUCCESS  = "success";
	private static final String TAG_PRODUCTS = "products";
	private static final String TAG_PID 	 = "pid";
	private static final String TAG_NAME 	 = "name";

	JSONArray products = null;

	private ProgressDialog pDialog;
	private ArrayAdapter<String> spinner_adapter;
	private ListAdapter list_adapter;
	private Spinner sp;
	private NetworkInfo resultam;
	private Context _mycontext;

	private int zaehler = 0;
	private String _url = "";

	private ListView 	_listview_to_set;
	private Spinner		_spinner_to_set;

	/** The Context where the ProgressDialog and AlertDialog
	 *  will be shown and the ListView where the received data
	 *  from the internet will be shown
	 * @param context - The Context that will show the ProgressDialog and AlertDialog
	 * @param listview - The target ListView that will have the actual data
	 */
	public AllContentShow(Context context, ArrayList<Integer> list, ListView listview)
	{
		_mycontext 	 = context;
		_listview_to_set = listview;

		// Created before Anfang() because the background task started there appends to this list.
		productsList = new ArrayList<HashMap<String, String>>();
		
		// Loading starts during construction; without a connection only the alert appears and
		// nothing is loaded.
		Anfang();
	}

	/** The Context where the ProgressDialog and AlertDialog
	 *  will be shown and the Spinner where the received data
	 *  from the internet will be shown
	 * @param context - The Context that will show the ProgressDialog and AlertDialog
	 * @param spinner - The target Spinner that will have the actual data
	 */
	public AllContentShow(Context context, ArrayList<Integer> list, Spinner spinner, String url)
	{
		_mycontext 	  = context;
		_spinner_to_set = spinner;
		_url		  = url;
		
		productsList = new ArrayList<HashMap<String, String>>();
		
		Anfang();
	}
	
	/** Starts the processing 
	 */
	private void Anfang()
	{
		// The task is started only after the connection check passes; otherwise CheckConnection()
		// has already shown the alert and this simply returns.
		if (CheckConnection() == true)
		{
			new LoadAllContent().execute();
		}
	}

	/** Checks if a connection to the internet exists
	 * @return	true, if a connection is established, or false
	 */
	private boolean CheckConnection()
	{
		AlertDialog.Builder aldia;

		// INTERNET CHECK
		if(!isInternetOn())
		{
			aldia = new AlertDialog.Builder(_mycontext)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// OK runs the whole check again, so the alert reappears for as long as no
					// network is up.
					Anfang();
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Cancel ends the attempt; productsList stays empty.
					dialog.dismiss();
				}
			})
			.setTitle(android.R.string.dialog_alert_title)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage("Please check your internet connection!");

			aldia.create().show();
			return false;
		}
		else 
		{
			return true;
		}
	}

	/** Checks, if connection to the internet exists
	 * @return true, if connection is established, or false
	 */
	private boolean isInternetOn()
	{
		ConnectivityManager connec = null;
		connec = (ConnectivityManager)_mycontext.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A missing ConnectivityManager counts as offline.
		if (connec != null) 
		{
			// The first network type that is connected or still connecting wins; a connecting
			// network counts as online, so the request itself may still fail.
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (resultam != null && resultam.isConnectedOrConnecting()) 
			{
				return true;
			}
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if (resultam != null && resultam.isConnectedOrConnecting()) 
			{
				return true;
			}
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
			if (resultam != null && resultam.isConnectedOrConnecting()) 
			{
				return true;
			}
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
			if (resultam != null && resultam.isConnectedOrConnecting()) 
			{
				return true;
			}
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			if (resultam != null && resultam.isConnectedOrConnecting()) 
			{
				return true;
			}
		}
		return false;
	}

	/** Click event to open the EditContent activity and sending 
	 *  the text of the given TextView as pid
	 * @param tv - The TextView whose text will be sent
	 * @return Returns the method that was assigned to the AdapterView.OnItemClickListener 
	 */
	public AdapterView.OnItemClickListener ListViewClickListener(final TextView tv)
	{
		AdapterView.OnItemClickListener antw = new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The pid is read from the TextView when the click happens, not taken from the
				// clicked row.
				String pid = tv.getText().toString();
				Intent in = new Intent(_mycontext.getApplicationContext(), EditContent.class);
				in.putExtra(TAG_PID, pid);
				((Activity) _mycontext).startActivityForResult(in, 100);
			}
		};
		if (_listview_to_set != null)
		{
			_listview_to_set.setOnItemClickListener(antw);
		}
		return antw;
	}

	/** Class to get the data from the internet
	 */
	public class LoadAllContent extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground; the dialog is dismissed again in
			// onPostExecute.
			pDialog = new ProgressDialog(_mycontext);
			pDialog.setMessage("Loading ... Please wait...");
			pDialog.setIndeterminate(false);
			// Back closes the dialog but does not stop the task; onPostExecute still fills the
			// target.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) 
		{
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// No form fields are posted. If json is null, getInt below throws
			// NullPointerException, which is caught and leaves productsList empty.
			JSONObject json = jParser.makeHttpRequest(_url.length() > 0 ? _url : url_all_products, "POST", params);

			try
			{
				// Only a success value of exactly 1 fills the list; any other number opens
				// NewProductActivity instead. A missing or non-numeric success field throws
				// JSONException.
				if (json.getInt(TAG_SUCCESS) == 1)
				{
					products = json.getJSONArray(TAG_PRODUCTS);

					// A missing pid or name throws JSONException and ends the loop, keeping
					// earlier entries: with 3 products whose second lacks name, productsList holds
					// only the first.
					for (int i = 0; i < products.length(); i++) 
					{
						JSONObject c = products.getJSONObject(i);

						String id   = c.getString(TAG_PID);
						String name = c.getString(TAG_NAME);

						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TAG_PID,  id);
						map.put(TAG_NAME, name);

						// Every map holds exactly the keys pid and name, which getContent() and
						// getKeyFromList() rely on.
						synchronized (productsList)
						{
							productsList.add(map);
						}
					}
				}
				else 
				{
					Intent i = new Intent(_mycontext.getApplicationContext(), NewProductActivity.class);
					// CLEAR_TOP closes any activities above an existing NewProductActivity in the
					// back stack.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					((Activity) _mycontext).startActivity(i);
				}
			}
			catch(NullPointerException e)
			{

			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) 
		{
			// onPostExecute already runs on the UI thread, so the Runnable below executes at once,
			// after the dialog is gone.
			pDialog.dismiss();
			((Activity) _mycontext).runOnUiThread(new Runnable() 
			{
				public void run()
				{
					// choose spinner/listview
					if(_spinner_to_set != null)
					{
						// Items follow productsList order; an empty or failed load gives an empty
						// spinner.
						spinner_adapter =  new ArrayAdapter<String>(_mycontext, android.R.layout.simple_spinner_item, getKeyFromList(TAG_NAME));
						spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						_spinner_to_set.setAdapter(spinner_adapter);
					}
					if(_listview_to_set != null)
					{
						list_adapter = new SimpleAdapter(_mycontext, productsList,
								android.R.layout.simple_list_item_1, new String[] { TAG_NAME }, new int[] { android.R.id.text1 });
						_listview_to_set.setAdapter(list_adapter);
					}
				}
			});
		}
	}

	/** Assigns the Spinner the given TextView
	 * @param textV - The target TextView
	 * @return Returns the filled Spinner
	 */
	public Spinner getSpinner(TextView textV)
	{
		ListViewClickListener(textV);
		return _spinner_to_set;
	}

	/** Gets the names of all loaded entries
	 * @return Returns the names of all loaded entries
	 */
	public String[] getContent()
	{
		// Loading is asynchronous, so before onPostExecute this can return an empty or partial
		// array. Every stored map has a name key, so the value is never null here.
		synchronized (productsList)
		{
			String[] rueck = new String[productsList.size()];
			int counter = 0;
			for(HashMap<String, String> inh : productsList)
			{
				rueck[counter++] = inh.get("name").toString();
			}
			return rueck;
		}
	}

	/** Collects the values of the given key from all loaded entries
	 * @param _key - the key whose values are collected
	 * @return Returns the collected values
	 */
	private String[] getKeyFromList(Object _key)
	{
		// Returns one entry per loaded map in the same order; a key absent from the maps yields
		// null at each position, e.g. two maps and an unknown key give [null, null].
		ArrayList<String> inhalt = new ArrayList<String>();
		for(HashMap<String, String> hMap : productsList)
		{
			inhalt.add(hMap.get(_key));
		}
		String[] rueck = new String[inhalt.size()];
		int cnt = 0;
		for(String r : inhalt)
		{
			rueck[cnt++] = r;
		}
		return rueck;
	}
	
	/** Getter for the filled ArrayAdapter<String>
	 * @return Returns the filled ArrayAdapter
	 */
	public ArrayAdapter<String> getListAdapter()
	{
		// Null until onPostExecute has run for an instance built with a Spinner.
		return spinner_adapter;
	}
}
