/*
 * Loads a list of names from a server by HTTP POST and shows them in either a Spinner or a
 * ListView. Each constructor stores the context, the target view, the URL and the database name,
 * then checks connectivity. With no network it shows a dialog whose OK button retries; with a
 * network it starts LoadAllContent. The background step reads the "dt_list" array when "success"
 * is 1 and appends each "dt" value to productsList under a lock. The final UI step builds an
 * adapter for whichever view was given, and getContent returns an empty array until entries
 * arrive.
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

public class AllDTsShow {
    public enum RequestKind {GetDatabase, GetDatatables, GetColumns, GetAllValuesAtId, GetValueAtId};

    /**
     * Created in LoadAllContent.onPreExecute and dismissed in onPostExecute, so each task owns the
     * dialog shown while it runs.
     */
    private ProgressDialog pDialog;
    JSONParser jParser = new JSONParser();

    // request type sent to the server
    private String get_dts = "get_all_dts";
    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PRODUCTS = "dt_list";
    /**
     * The same "dt" key is written literally in getContent, in the getKeyFromList call and in the
     * EditContent extra, so changing it here alone would make those lookups miss.
     */
    private static final String TAG_NAME = "dt";
    /**
     * Stays null until a load finishes for a Spinner instance, so getListAdapter returns null
     * before that and always for ListView instances.
     */
    private ArrayAdapter<String> spinner_adapter;
    private ListAdapter list_adapter;

    private Context _mycontext;

    // products JSONArray
    JSONArray products = null;
    private int zaehler = 0;

    // Hashmap for ListView
    ArrayList<HashMap<String, String>> productsList;
    private String _url = "";
    private String _db = "";

    /**
     * Each constructor sets only one of these two, and the null checks in onPostExecute pick the
     * adapter to build from that choice.
     */
    private Spinner _spinner_to_set;
    private ListView _listview_to_set;

    /**
     * Reused for each network type probed in isInternetOn.
     */
    private NetworkInfo resultam;
    private Spinner sp;

    /**
     * Loading starts at once, and later steps cast the context to Activity, so it must be an
     * Activity.
     */
    public AllDTsShow(Context c, ArrayList<Integer> columns, ListView lv, String url, String db) {
        _mycontext = c;
        _listview_to_set = lv;
        _url = url;
        _db = db;
        productsList = new ArrayList<HashMap<String, String>>();
        Anfang();
    }

    public AllDTsShow(Context c, ArrayList<Integer> columns, Spinner s, String url, String db) {
        _mycontext = c;
        _spinner_to_set = s;
        _url = url;
        _db = db;
        productsList = new ArrayList<HashMap<String, String>>();
        Anfang();
    }

    /**
     * Also called from the dialog's OK button, so each press checks the network again and may
     * start a new task.
     */
    private void Anfang() {
        if (CheckConnection()) {
            new LoadAllContent().execute();
        }
    }

    /**
     * Returns false as soon as the dialog is shown, because any retry happens later from the
     * button handler.
     */
    private boolean CheckConnection() {
        if (isInternetOn() == false) {
            AlertDialog.Builder aldia = new AlertDialog.Builder(_mycontext).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Anfang();
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setTitle(android.R.string.dialog_alert_title).setIcon(android.R.drawable.ic_dialog_alert).setMessage("Please check your internet connection!");
            aldia.create().show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Probes mobile, ethernet, high-priority mobile, WiFi and WiMAX in that order and returns true
     * at the first one connected or connecting; a missing manager or no match gives false.
     */
    private boolean isInternetOn() {

        // get Connectivity Manager object to check connection
        ConnectivityManager connec = (ConnectivityManager) _mycontext.getSystemService(Context.CONNECTIVITY_SERVICE);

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
        }
        return false;
    }

    /**
     * The handler reads the TextView's text at click time, not the clicked row, and starts
     * EditContent with request code 100 for the calling Activity's onActivityResult.
     */
    public AdapterView.OnItemClickListener ListViewClickListener(final TextView tv) {
        AdapterView.OnItemClickListener antw = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // getting value from the given TextView
                String pid = tv.getText().toString();

                // Starting new intent
                Intent in = new Intent(_mycontext.getApplicationContext(), EditContent.class);
                in.putExtra("dt", pid);
                ((Activity) _mycontext).startActivityForResult(in, 100);
            }
        };
        if (_listview_to_set != null) {
            _listview_to_set.setOnItemClickListener(antw);
        }
        return antw;
    }

    /**
     * Returns the Spinner from the Spinner constructor; the listener built here is attached only
     * when a ListView was given.
     */
    public Spinner getSpinner(TextView textV) {
        ListViewClickListener(textV);
        return _spinner_to_set;
    }

    /**
     * Takes the same lock as the background task and copies the "dt" values in list order; for
     * example, two loaded names give an array of length 2.
     */
    public String[] getContent() {
        synchronized (productsList) {
            String[] rueck = new String[productsList.size()];
            int counter = 0;
            for (HashMap<String, String> inh : productsList) {
                rueck[counter++] = inh.get("dt").toString();
            }
            return rueck;
        }
    }

    /**
     * Reads without the lock because it is only called from onPostExecute, after the background
     * step has ended; a map lacking the key gives a null entry.
     */
    private String[] getKeyFromList(Object _key) {
        ArrayList<String> inhalt = new ArrayList<String>();
        for (HashMap<String, String> hMap : productsList) {
            inhalt.add(hMap.get(_key));
        }
        int cnt = 0;
        String[] rueck = new String[inhalt.size()];
        for (String r : inhalt) {
            rueck[cnt++] = r;
        }
        return rueck;
    }

    public ArrayAdapter<String> getListAdapter() {
        return spinner_adapter;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs off it, so the
     * views are touched only in the first and last steps.
     */
    public class LoadAllContent extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Dialog
         */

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
         */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("what", get_dts));
            params.add(new BasicNameValuePair("db", _db));


            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(_url, "POST", params);
            try {
                // Checking for SUCCESS TAG
                try {
                    int success = json.getInt(TAG_SUCCESS);

                    // Any other value, such as 0, leaves productsList unchanged.
                    if (success == 1) {
                        // products found
                        // Getting Array of Products
                        products = json.getJSONArray(TAG_PRODUCTS);

                        // looping through All Products
                        for (int i = 0; i < products.length(); i++) {
                            JSONObject c = products.getJSONObject(i);

                            // Storing each json item in variable
                            String name = c.getString(TAG_NAME);

                            // creating new HashMap
                            HashMap<String, String> map = new HashMap<String, String>();

                            // adding each child node to HashMap key => value
                            map.put(TAG_NAME, name);

                            // adding HashList to ArrayList
                            synchronized (productsList) {
                                // The lock matches the one in getContent, so that method never
                                // reads the list while an entry is being added.
                                productsList.add(map);
                            }
                        }
                    }
                } catch (java.lang.NullPointerException ex) {
                    // no response from the server
                }
            } catch (JSONException exx) {
                // A malformed entry stops the loop, but the names added before it stay in
                // productsList.
                exx.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all products
            pDialog.dismiss();
            // updating UI
            ((Activity) _mycontext).runOnUiThread(new Runnable() {
                // onPostExecute already runs on the UI thread, so this Runnable runs at once.
                public void run() {
                    if (_spinner_to_set != null) {
                        // The array is a snapshot of productsList, so names added later would not
                        // show in the spinner.
                        spinner_adapter = new ArrayAdapter<String>(_mycontext, android.R.layout.simple_spinner_item, getKeyFromList("dt"));
                        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        _spinner_to_set.setAdapter(spinner_adapter);
                    }
                    if (_listview_to_set != null) {
                        // The adapter is backed by productsList itself and maps each entry's "dt"
                        // value to the row's text1 view.
                        list_adapter = new SimpleAdapter(_mycontext, productsList, android.R.layout.simple_list_item_1, new String[]{TAG_NAME}, new int[]{android.R.id.text1});
                        _listview_to_set.setAdapter(list_adapter);
                    }
                }
            });
        }
    }
}
