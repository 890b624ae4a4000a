/*
 * Fetches rows from a web endpoint by HTTP POST and turns the JSON reply into string columns. A
 * constructor fixes the POST parameters once. call_link checks connectivity, offering a retry
 * dialog, and then starts a LoadAllContent task. Its doInBackground parses the reply into one map
 * per row in contentsList, and its onPostExecute on the UI thread builds all_content with one
 * array per tag and records the highest id. The fields THE_TAG_ARRAY, THE_POST_TAG_ARRAY,
 * contentsList and _darf_laden carry state from the background step to the post step, and
 * getContent, getLastId and getCallingSucceeded expose the result once the task has ended.
 */
package melberel.scienceapps.webconnection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Spinner;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Liefert alle Einträge der Datenbankspalten ab einer Id
 * als String Array (String[][])
 * enthält data- id- und addition-Werte
 */

public class AllValAtIdShow {
    /**
     * Cleared by call_link and set to true on every path through onPostExecute, so it signals that
     * a started task has finished rather than that rows arrived; it stays false when the
     * connection check fails.
     */
    private volatile boolean succeed;

    /**
     * Performs the POST request in LoadAllContent.doInBackground.
     */
    private JSONParser jParser = new JSONParser();
    private JSONParser jParserCol = new JSONParser();

    /**
     * Tag names for the columns as sent by the server: first the id_column value, then the data
     * value, then the columns_namesN values; after parsing it is replaced by the reordered list
     * that keys the row maps.
     */
    private ArrayList<String> THE_TAG_ARRAY;
    /**
     * Becomes the same list object as THE_TAG_ARRAY during parsing, not a copy; onPostExecute uses
     * its size and entries for logging.
     */
    private ArrayList<String> THE_POST_TAG_ARRAY;
    /**
     * Sent as the what parameter by every constructor.
     */
    private String get_all_val_at_id = "get_all_vals_at_id";

    private static final String TAG_CONTENTS = "contents";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PRODUCTS = "col_list";
    private static final String TAG_COLUMNS = "columns";
    private static final String TAG_COLUMNS_NAMES = "columns_names";
    private static final String TAG_COLUMN_DATA = "data";
    private static final String TAG_COLUMN_ID = "id_column";
    private static final String TAG_COLUMN_ADDITION = "addition";
    private static final String TAG_NAME = "col";
    private static final String TAG_TYPE = "type";
    private static final String TAG_EXTRA = "extra";

    private JSONArray contents = null;
    private JSONArray products = null;

    /**
     * One map per received row, keyed by tag name; it is never cleared, so a second call_link on
     * the same instance appends to the rows of the first.
     */
    private ArrayList<HashMap<String, String>> contentsList;
    ArrayList<HashMap<String, String>> productsList;
    private List<NameValuePair> vars;
    private String _url = "";
    private String _db = "";
    private String _dt = "";
    private String _cl = "";
    private String _id_col = "";
    private int _id = 0;
    private boolean _fido = true;    // from this id on or set on one Id (true or false)
    /**
     * Indexed as [tag][row]; it is only replaced when onPostExecute builds it without an
     * exception.
     */
    public String[][] all_content;
    private int _time_out = 120; // Timeout pro Verbindung


    /**
     * Holds the JSON key name of the data value from the last parsed row.
     */
    private String _RELEVANT_TAG = "";

    /**
     * Keeps the last network info queried by isInternetOn.
     */
    private NetworkInfo resultam;

    private Spinner sp;

    private Context _mycontext;

    /**
     * Leaves database, table and column empty, so the request sends empty strings for them and
     * carries no IdColumn parameter; vars becomes the POST body for every later call_link.
     */
    public AllValAtIdShow(Context context, String url, int id, boolean from_id_on) {
        // A 0x0 array, so getContent returns an empty array rather than null before any load
        // completes.
        int[] is = {0, 0};
        all_content = new String[is[0]][is[1]];

        _mycontext = context;
        _url = url;
        _id = id;
        _fido = from_id_on;

        contentsList = new ArrayList<HashMap<String, String>>();
        productsList = new ArrayList<HashMap<String, String>>();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("what", get_all_val_at_id));
        params.add(new BasicNameValuePair("Database", _db));
        params.add(new BasicNameValuePair("Datatable", _dt));
        params.add(new BasicNameValuePair("Column", _cl));
        params.add(new BasicNameValuePair("ID", Integer.toString(_id)));
        params.add(new BasicNameValuePair("fid", Boolean.toString(_fido)));

        vars = params;
    }

    /**
     * Like the first constructor but with database and table; Column is always sent empty, and
     * IdCol must not be null because isEmpty is called on it.
     */
    public AllValAtIdShow(Context context, String url, String database, String datatable, String IdCol, int id, boolean from_id_on) {
        int[] is = {0, 0};
        all_content = new String[is[0]][is[1]];

        _mycontext = context;
        _url = url;
        _db = database;
        _dt = datatable;
        _cl = "";
        _id = id;
        _fido = from_id_on;

        contentsList = new ArrayList<HashMap<String, String>>();
        productsList = new ArrayList<HashMap<String, String>>();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("what", get_all_val_at_id));
        params.add(new BasicNameValuePair("Database", _db));
        params.add(new BasicNameValuePair("Datatable", _dt));
        params.add(new BasicNameValuePair("Column", _cl));
        params.add(new BasicNameValuePair("ID", Integer.toString(_id)));
        params.add(new BasicNameValuePair("fid", Boolean.toString(_fido)));

        // Both branches add an IdColumn pair whose value equals IdCol, so an empty IdCol sends an
        // empty value.
        if (IdCol.isEmpty()) {
            _id_col = "";
            params.add(new BasicNameValuePair("IdColumn", _id_col));
        } else {
            _id_col = IdCol;
            params.add(new BasicNameValuePair("IdColumn", _id_col));
        }

        vars = params;
    }

    /**
     * Fills every parameter; IdColumn is handled as in the constructor before it.
     */
    public AllValAtIdShow(Context context, String url, String database, String datatable, String column, String IdCol, int id, boolean from_id_on) {
        int[] is = {0, 0};
        all_content = new String[is[0]][is[1]];


        _mycontext = context;
        _url = url;
        _db = database;
        _dt = datatable;
        _cl = column;
        _id = id;
        _fido = from_id_on;

        contentsList = new ArrayList<HashMap<String, String>>();
        productsList = new ArrayList<HashMap<String, String>>();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("what", get_all_val_at_id));
        params.add(new BasicNameValuePair("Database", _db));
        params.add(new BasicNameValuePair("Datatable", _dt));
        params.add(new BasicNameValuePair("Column", _cl));
        params.add(new BasicNameValuePair("ID", Integer.toString(_id)));
        params.add(new BasicNameValuePair("fid", Boolean.toString(_fido)));

        if (IdCol.isEmpty()) {
            _id_col = "";
            params.add(new BasicNameValuePair("IdColumn", _id_col));
        } else {
            _id_col = IdCol;
            params.add(new BasicNameValuePair("IdColumn", _id_col));
        }

        vars = params;
    }
    /**
     * Highest id seen across loads, or the id passed to the constructor when a load yields nothing
     * usable.
     */
    private int _the_last_id = 0;
    /**
     * Written by doInBackground and read by onPostExecute to decide whether to build all_content.
     */
    private boolean _darf_laden = false;

    /**
     * Returns true when a network is up; otherwise shows an alert whose OK button calls call_link
     * again, which repeats the check and may show another dialog, and returns false so no task
     * starts. Because it builds a dialog, it must run on the UI thread with a context able to show
     * one.
     */
    private boolean CheckConnection() { // Timer für Verbindungsabbruch?
        if (!isInternetOn()) {
            AlertDialog.Builder aldia = new AlertDialog.Builder(_mycontext)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    call_link();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setTitle(android.R.string.dialog_alert_title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(
                            "Please check your internet connection!");

            aldia.create().show();
            return false;
        } else
            return true;


    }

    /**
     * Tries the network types in the order mobile, ethernet, bluetooth, WiFi, WiMax and returns
     * true at the first one that is connected or connecting; a missing service or no match returns
     * false.
     */
    private boolean isInternetOn() {

        ConnectivityManager connec = (ConnectivityManager) _mycontext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connec != null) {
            // 0 Mobile 2G, 3G, 4G
            resultam = connec.getNetworkInfo(0);
            if (resultam != null && resultam.isConnectedOrConnecting()) {
                return true;
            }
            // 9 ethernet
            resultam = connec.getNetworkInfo(9);
            if (resultam != null && resultam.isConnectedOrConnecting()) {
                return true;
            }
            // 5 bluetooth
            resultam = connec.getNetworkInfo(5);
            if (resultam != null && resultam.isConnectedOrConnecting()) {
                return true;
            }
            // 1 WiFi
            resultam = connec.getNetworkInfo(1);
            if (resultam != null && resultam.isConnectedOrConnecting()) {
                return true;
            }
            // 6 WiMax
            resultam = connec.getNetworkInfo(6);
            if (resultam != null && resultam.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;

    }

    /**
     * Collects the value under _key from each map of productsList in list order; a map without the
     * key contributes null, so the result has one slot per map.
     */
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
     * Same as the one-argument form but over the given list; onPostExecute uses it to turn
     * contentsList into one column array per tag.
     */
    private String[] getKeyFromList(Object _key, ArrayList<HashMap<String, String>> hmap) {
        ArrayList<String> inhalt = new ArrayList<String>();
        for (HashMap<String, String> hMap : hmap) {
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
     * Meaningful only after a task has finished; within a successful load it only grows, starting
     * from its previous value.
     */
    public int getLastId() {
        return _the_last_id;
    }

    public void setTimeout(int t) {
        _time_out = t;
    }

    public int getTimeout() {
        return _time_out;
    }

    /**
     * Holt alle Spalten-Spezifikationen.
     *
     * @return je Spalte:<br>
     * 1. Die Spaltenbezeichnung<br>
     * 2. Der Datentyp<br>
     * 3. Zusatzinformationen<br>
     */
    public String[][] getColumnContent() {
        // Each map must hold the col, type and extra keys, or get returns null and toString throws
        // NullPointerException; an empty productsList gives an empty array.
        String[][] rueck = new String[productsList.size()][3];
        int counter = 0;
        for (HashMap<String, String> inh : productsList) {
            rueck[counter][0] = inh.get(TAG_NAME).toString();
            rueck[counter][1] = inh.get(TAG_TYPE).toString();
            rueck[counter][2] = inh.get(TAG_EXTRA).toString();
            counter++;
        }
        return rueck;
    }

    /**
     * Returns the current all_content, indexed [tag][row]; until a load succeeds this is the empty
     * array from the constructor.
     */
    public String[][] getContent() {
        try {
            return all_content;
        } catch (NullPointerException npe) {

        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return null;
    }

    /**
     * Starts a fresh LoadAllContent each time, because an AsyncTask instance runs only once. It
     * returns false in every case, so the outcome is read from getCallingSucceeded and getContent
     * after onPostExecute.
     */
    public boolean call_link() {
        // Cleared before the check so that a failed connection check leaves it false.
        succeed = false;
        if (CheckConnection() && _url != null) {
            if (vars != null) {
                LoadAllContent load_cont = new LoadAllContent();
                load_cont.execute();
            } else {
                LoadAllContent load_cont = new LoadAllContent();
                load_cont.execute();
            }
        }
        return false;
    }

    public Boolean getCallingSucceeded() {
        return succeed;
    }

    private void AnalyzeResponse(HttpResponse response) {

        if (response.getStatusLine().getStatusCode() == 200) {
            succeed = true;
        } else {
            succeed = false;
        }
        Log.i("CallLink", "Succeed = " + Boolean.toString(succeed));
        Log.i("CallLink", "Http Response: " + response.toString());
    }

    /**
     * Inner task that reads and writes the outer fields directly; doInBackground runs on a worker
     * thread and onPostExecute runs afterwards on the UI thread.
     */
    public class LoadAllContent extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            // Vor dem starten dieses Tasks
            Log.d("Call-URL", "PreExecute-Start");
            Log.d("Call-URL", "PreExecute-End");
        }

        protected String doInBackground(String... args) {
            Log.d("Call-URL", "doInBackground-Start");
            // Reset per task because the same instance can run call_link again.
            _darf_laden = false;
            // A null reply makes json.getInt throw NullPointerException, which is caught below.
            JSONObject json = jParser.makeHttpRequest(_url, "POST", vars);
            try {
                int success = json.getInt(TAG_SUCCESS);
                if (success == 1) {
                    contents = json.getJSONArray(TAG_CONTENTS);
                    JSONArray colContents = json
                            .getJSONArray(TAG_COLUMNS);
                    THE_TAG_ARRAY = new ArrayList();
                    // indizes counts the keys of the first column object, two of which are
                    // id_column and data. So indizes - 2 columns_namesN entries are read: for
                    // example, 5 keys give columns_names0 to columns_names2. An empty columns
                    // array throws JSONException here.
                    int indizes = colContents.getJSONObject(0).length();
                    String[] ERSATZ_TAG_ARRAY = new String[indizes];

                    //  wir müssen die tags mitlesen
                    THE_TAG_ARRAY.add(colContents.getJSONObject(0)
                            .getString(TAG_COLUMN_ID).toString());
                    THE_TAG_ARRAY.add(colContents.getJSONObject(0)
                            .getString(TAG_COLUMN_DATA).toString());
                    for (int zd = 0; zd < indizes - 2; zd++) {
                        THE_TAG_ARRAY.add(colContents.getJSONObject(0)
                                .getString(TAG_COLUMNS_NAMES + String.valueOf(zd))
                                .toString());
                        Log.w("ReadJSON", "Spalte " + zd + " >>> "
                                + THE_TAG_ARRAY.get(zd));
                    }

                    // Key positions are always taken from the names of row 0, so every row is
                    // expected to carry the same keys as the first one.
                    for (int i = 0; i < contents.length(); i++) {
                        JSONObject c = contents.getJSONObject(i);
// Hier werden jetzt 2D-Vergleichreihen erzeugt, sie stehen für Name, Index,
// Position

                        String[] const_tags = new String[THE_TAG_ARRAY.size()];
                        // const_tags holds the fixed JSON keys in order, one per tag: id_column,
                        // data, addition0, addition1 and so on.
                        const_tags[0] = TAG_COLUMN_ID;
                        const_tags[1] = TAG_COLUMN_DATA;
                        for (int sv = 2; sv < THE_TAG_ARRAY.size(); sv++) {
                            const_tags[sv] = TAG_COLUMN_ADDITION + Integer.toString(sv - 2);
                        }
                        // Row 1 holds const_tags, row 2 holds as strings the positions of those
                        // keys in the first row's names, and row 0 places the server's tag names
                        // at those positions.
                        String[][] vergleichs_reihe = new String[3][THE_TAG_ARRAY.size()];

                        vergleichs_reihe[1] = const_tags;

                        // The position of const_tags[b] in the first row's names is stored at slot
                        // n - 1 - b. Example with n = 3 and names [addition0, data, id_column]:
                        // id_column (b 0) is found at 2 and goes to slot 2, data at 1 goes to slot
                        // 1, and addition0 at 0 goes to slot 0, giving row 2 = 0,1,2. A key that
                        // is not found leaves its slot null, and Integer.valueOf later throws
                        // NumberFormatException; fewer than n names throws JSONException.
                        int brCounter = 0;
                        int vrCounter = 0;
                        for (String ct : const_tags) {
                            vrCounter = 0;
                            for (String s : const_tags) {
                                if (ct.equals(contents
                                        .getJSONObject(0)
                                        .names()
                                        .get(vrCounter)
                                        .toString())) {
                                    vergleichs_reihe[2][const_tags.length - brCounter - 1] = String
                                            .valueOf(vrCounter);
                                }
                                vrCounter++;
                            }
                            brCounter++;
                        }
                        // Row 0 gets each server tag at the position stored in row 2 for its
                        // index; with row 2 = 0,1,2 from the example, row 0 equals THE_TAG_ARRAY.
                        vrCounter = 0;
                        for (String _THE_TAG : THE_TAG_ARRAY) {
                            vergleichs_reihe[0][Integer.valueOf(vergleichs_reihe[2][vrCounter]).intValue()] = _THE_TAG;
                            vrCounter++;
                        }
                        // The same list object is assigned, so the set calls below rewrite
                        // THE_TAG_ARRAY while it is being iterated; set does not change the size,
                        // so the iteration continues.
                        THE_POST_TAG_ARRAY = THE_TAG_ARRAY;
                        // Overwritten on every row, so the row maps and the final THE_TAG_ARRAY
                        // use the order from the last row processed.
                        ERSATZ_TAG_ARRAY = vergleichs_reihe[0];
                        // tagCounter walks const_tags and advances only in the three branches
                        // below, each const_tags entry matching one of them; subCounter and
                        // postarraycounter count the additions.
                        int subCounter = 0;
                        int tagCounter = 0;
                        int postarraycounter = 2;
                        String[] values = new String[THE_TAG_ARRAY.size()];
                        for (String s : THE_TAG_ARRAY) {

                            String[] to_check = new String[3];
                            // to_check[2] is set before the lookups, so a failed lookup leaves only
                            // the value or the key name null for this row.
                            to_check[2] = vergleichs_reihe[1][tagCounter];
                            try {
            /* [0] = Wert , [1] = Schlüssel , [2] = Auch Schlüssel */
                                to_check[0] = c.getString(vergleichs_reihe[1][tagCounter]);
                                // The key name is read from this row's own names at the position
                                // found in row 0, so it matches only if this row lists its keys in
                                // the same order.
                                to_check[1] = c.names().getString(Integer.valueOf(vergleichs_reihe[2][tagCounter]));
                            } catch (Exception e) {
                                Log.w("JSONReader", "Key missing in row " + i + ": " + to_check[2]);
                            }


                            // The id check comes before the addition check; the value goes to
                            // values[0], and the row 0 tag at that key's position becomes entry 0
                            // of THE_POST_TAG_ARRAY.
                            if (to_check[2].equals(TAG_COLUMN_ID)) {
                                Log.i("JSONReader", "ID-Tag found: " + colContents.getJSONObject(0)
                                        .names().get(tagCounter));
                                values[0] = to_check[0];
                                THE_POST_TAG_ARRAY.set(0, vergleichs_reihe[0][Integer.valueOf(vergleichs_reihe[2][tagCounter])]);
                                tagCounter++;
                            } else if (to_check[2].equals(TAG_COLUMN_DATA)) {
                                Log.i("JSONReader", "Data-Tag found: " + colContents.getJSONObject(0)
                                        .names().get(tagCounter));
                                // Keeps the key name of the data value; it is overwritten for each
                                // row.
                                _RELEVANT_TAG = to_check[1];
                                values[1] = to_check[0];
                                THE_POST_TAG_ARRAY.set(1, vergleichs_reihe[0][Integer.valueOf(vergleichs_reihe[2][tagCounter])]);
                                tagCounter++;
                            } else if (to_check[2].contains(TAG_COLUMN_ADDITION)) {
                                Log.i("JSONReader", "Addition" + subCounter
                                        + " Tag found: "
                                        + colContents.getJSONObject(0).names()
                                        .get(tagCounter));
                                values[subCounter + 2] = to_check[0];
                                THE_POST_TAG_ARRAY.set(postarraycounter, vergleichs_reihe[0][Integer.valueOf(vergleichs_reihe[2][tagCounter])]);
                                tagCounter++;
                                subCounter++;
                                postarraycounter++;
                            }
                        }

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap();
                        // Keys come in row 0 order and values in const_tags order, so key k pairs
                        // with values[k]; with row 2 = 0,1,2 from the example, the first server
                        // tag gets the id value, the second the data value and the third
                        // addition0.
                        subCounter = 0;
                        for (String _THE_TAG : ERSATZ_TAG_ARRAY) {
                            // adding each child node to HashMap key => value
                            map.put(_THE_TAG, values[subCounter++]);
                        }
                        // adding HashMap to ArrayList
                        contentsList.add(map);

                    }
                    // onPostExecute reads the maps through this list; with an empty contents array
                    // it is a list of indizes nulls taken from the unfilled initial array.
                    THE_TAG_ARRAY = new ArrayList(
                            Arrays.asList(ERSATZ_TAG_ARRAY));

                    // The list was just created, so a success reply that parses without exception
                    // always enables the build in onPostExecute.
                    _darf_laden = THE_TAG_ARRAY != null;
                } else {
                    _darf_laden = false;
                }
            } catch (NullPointerException npe) {
                // No catch sets _darf_laden. It was cleared when the task started, so it stays
                // false here.
                Log.e("Call-URL", "NullPointerException");
            } catch (JSONException e) {
                Log.d("Call-URL", "doInBackground: " + e.getMessage());
            } catch (NumberFormatException nfe) {
                // Raised by Integer.valueOf on a null row 2 slot when a fixed key is missing from
                // the first row.
                Log.e("Call-URL", "NumberFormatException");
            }

            Log.d("Call-URL", "doInBackground-End");
            return null;
        }

        /**
         * Nach der doInBackground-Methode
         */
        protected void onPostExecute(String file_url) {
            Log.d("Call-URL", "PostExecute-Start **** is allowed?! "
                    + _darf_laden);


            // Runs on the UI thread after doInBackground has finished, so the fields it reads were
            // written before this point.
            if (_darf_laden) {
                try {
                    // For each tag this holds the values of that key across contentsList, with
                    // null where a map lacks the key.
                    String[][] all_contenti = new String[THE_TAG_ARRAY.size()][];
                /* relevant tag is irrelevant for that action */
                    int counter = 0;
                    for (String _THE_TAG : THE_TAG_ARRAY) {
                        all_contenti[counter++] = getKeyFromList(_THE_TAG, contentsList);
                    }

                    // Die höchste gelieferte Id merken
                    for (String zahl : all_contenti[0]) {
                        // The first tag's column is parsed as ids and the maximum is kept,
                        // starting from the previous _the_last_id: ids 3, 7 and 5 with a previous
                        // 4 give 7. A null or non-numeric entry throws NumberFormatException,
                        // which is caught below, and all_content is then left unchanged.
                        if (Integer.valueOf(zahl).intValue() > _the_last_id) {
                            _the_last_id = Integer.valueOf(zahl).intValue();
                        }
                    }


                    // Logs every row with the tags of THE_POST_TAG_ARRAY, indexing all_contenti by
                    // the same tag position.
                    for (int cntr = 0; cntr < contentsList.size(); cntr++) {
                        int subcounter = 0;
                        for (String _THE_TAG : THE_POST_TAG_ARRAY) {
                            Log.i("GetContent",
                                    String.valueOf(cntr) + ". " + _THE_TAG
                                            + ": "
                                            + all_contenti[subcounter++][cntr]);
                        }
                    }
                    // Assigned only after the whole build has succeeded.
                    all_content = all_contenti;
                    succeed = true;
                } catch (NullPointerException npe) {
                    succeed = true; // Auch wenn kein Eintrag kommt
                } catch (Exception exc) {
                    // Any other failure also counts as finished, and all_content keeps its
                    // previous value.
                    succeed = true;
                }
            } else {
                // With nothing to load, the last id falls back to the id the request was built
                // with, and succeed still becomes true.
                _the_last_id = _id;
                succeed = true;
            }
            Log.d("Call-URL", "onPostExecute-End");
        }
    }

    /**
     * Names request kinds; the constructors here always send get_all_vals_at_id as the what
     * parameter and do not read this enum.
     */
    public enum RequestKind {
        GetDatabase, // Die Liste kriegen
        GetDatatables, // Tabellen der gewählten DB listen
        GetColumns, // Spalten einer Tabelle beschaffen
        GetAllValuesAtId, // Alle Einträge unter einer Spalte ab einer Id.. oder
        // bei der Gewählten (über Parameter)
        GetValueAtId // Wert unter einer gewählten Spalte an einer gewählten
        // Stelle
    }
}
