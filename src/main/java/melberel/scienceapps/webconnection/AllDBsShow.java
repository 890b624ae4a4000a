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

/** Based on processing the actual data from the internet
 *  by the given Context and given URL, the ListView
 *  or Spinner will be set
 */
public class AllDBsShow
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
	
	/**
	 * Posted as the what field; the script at _url picks its action from it.
	 */
	private String get_dbs = "get_all_dbs";

	private static final String TAG_SUCCESS  = "success";
	/**
	 * The reply lists databases under db_list; each element's db value becomes the shown name and
	 * also the intent extra key.
	 */
	private static final String TAG_PRODUCTS = "db_list";
	private static final String TAG_NAME 	 = "db";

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
	public AllDBsShow(Context context, ArrayList<Integer> list, ListView listview, String url)
	{
		_mycontext 	 = context;
		_listview_to_set = listview;
		_url	 = url;
		
		// Created before Anfang() because the background task started there appends to this list.
		productsList = new ArrayList<HashMap<String, String>>();
		
		// Loading starts during construction, so _url must already be set, as the task posts to
		// it.
		Anfang();
	}

	/** The Context where the ProgressDialog and AlertDialog
	 *  will be shown and the Spinner where the received data
	 *  from the internet will be shown
	 * @param context - The Context that will show the ProgressDialog and AlertDialog
	 * @param spinner - The target Spinner that will have the actual data
	 */
	public AllDBsShow(Context context, ArrayList<Integer> list, Spinner spinner, String url)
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
					// OK repeats the check and shows this alert again while still offline.
					Anfang();
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Cancel ends the attempt and nothing is loaded.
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

		if (connec != null) 
		{
			// Types are tried in this order and the first connected or connecting one counts as
			// online.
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
	 *  the text of the given TextView as db
	 * @param tv - The TextView whose text will be sent
	 * @return Returns the method that was assigned to the AdapterView.OnItemClickListener 
	 */
	public AdapterView.OnItemClickListener ListViewClickListener(final TextView tv)
	{
		AdapterView.OnItemClickListener antw = new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Read from the TextView at click time and sent under the extra key db.
				String pid = tv.getText().toString();
				Intent in = new Intent(_mycontext.getApplicationContext(), EditContent.class);
				in.putExtra(TAG_NAME, pid);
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
			pDialog = new ProgressDialog(_mycontext);
			pDialog.setMessage("loading");
			pDialog.setIndeterminate(false);
			// Back hides the dialog only; the task continues and still sets the target.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) 
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("what" , get_dbs));

			// Posts what=get_all_dbs to the url given to the constructor. A null reply makes
			// getInt throw NullPointerException, caught below with productsList left empty.
			JSONObject json = jParser.makeHttpRequest(_url, "POST", params);

			try
			{
				// Any success value other than 1 leaves the list empty; no other screen is opened.
				if (json.getInt(TAG_SUCCESS) == 1)
				{
					products = json.getJSONArray(TAG_PRODUCTS);

					// An element without db throws JSONException and stops the loop, keeping
					// earlier names: of 4 entries with the third lacking db, two are kept.
					for (int i = 0; i < products.length(); i++) 
					{
						JSONObject c = products.getJSONObject(i);

						String name = c.getString(TAG_NAME);

						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TAG_NAME, name);

						synchronized (productsList)
						{
							productsList.add(map);
						}
					}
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
			// Runs on the UI thread, so the Runnable below executes at once.
			pDialog.dismiss();
			((Activity) _mycontext).runOnUiThread(new Runnable() 
			{
				public void run()
				{
					// choose spinner/listview
					if(_spinner_to_set != null)
					{
						// Spinner items are the db names in reply order; an empty load gives an
						// empty spinner.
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
		sp = _spinner_to_set;
		ListViewClickListener(textV);
		return sp;
	}

	/** Gets the names of all loaded databases
	 * @return Returns the names of all loaded databases
	 */
	public String[] getContent()
	{
		// Before loading finishes this returns an empty or partial array.
		synchronized (productsList)
		{
			String[] rueck = new String[productsList.size()];
			int counter = 0;
			for(HashMap<String, String> inh : productsList)
			{
				rueck[counter++] = inh.get(TAG_NAME).toString();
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
		// One entry per map, in the same order; an absent key gives null entries.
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
