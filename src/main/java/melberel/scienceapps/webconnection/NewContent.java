/*
 * Sends the text of a list of EditText fields as a POST request, pairing each text with the column
 * name at the same index. If the JSON reply has a success value of 1, it opens AllProductsActivity
 * and finishes the calling screen. NewClickListener returns a listener that starts a new
 * CreateNewContent task on each click. That task shows a progress dialog before the request and
 * dismisses it afterwards, keeping the dialog in the outer field pDialog. The context must be an
 * Activity, because the task casts it to one to start and finish.
 */
package melberel.scienceapps.webconnection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewContent {
	JSONParser jsonParser = new JSONParser();
	
	ArrayList<String> columns = new ArrayList<String>();
	ArrayList<EditText> entries = new ArrayList<EditText>();
	
	Context _mycontext;
	
	private ProgressDialog pDialog;
	
	private static String url_create_product = "http://api.androidhive.info/android_connect/create_product.php";
	
	private static final String TAG_SUCCESS = "success";

	/**
	 * Keeps the given lists themselves, replacing the empty lists made at the field declarations,
	 * so the request uses whatever these lists hold when it runs.
	 */
	public NewContent(Context context, ArrayList<EditText> _entries, ArrayList<String> _columns) {
		_mycontext = context;
		columns = _columns;
		entries = _entries;
	}
	
	public View.OnClickListener NewClickListener() {
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task object is created on each click because an AsyncTask instance can
				// execute only once.
				new CreateNewContent().execute();
			}
			
		};
		return listener;
	}
	
	public class CreateNewContent extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(_mycontext);
			pDialog.setMessage("Creating Product..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
			
			ArrayList<String> values = new ArrayList<String>();
			
			// Texts are read when the task runs, not when the listener is made, so the latest
			// input is sent.
			for (EditText entrie : entries) {
				values.add(entrie.getText().toString());
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// pair each entered value with the column at the same position
			int counter = 0;
			// The column list must have at least as many names as there are entries; for example,
			// texts "a" and "b" with columns "name" and "price" send name=a and price=b.
			for (String value : values) {
				params.add(new BasicNameValuePair(columns.get(counter++), value));
			}
			
			JSONObject json = jsonParser.makeHttpRequest(url_create_product, "POST", params);
			
			Log.d("Create Response", json.toString());
			
			try {
				int success = 0;
				// A reply without a success key throws JSONException, which is printed; any value
				// other than 1 leaves the current screen open.
				success = json.getInt(TAG_SUCCESS);
				
				if (success == 1) {
					Intent i = new Intent(_mycontext.getApplicationContext(), AllProductsActivity.class);
					((Activity) _mycontext).startActivity(i);
					((Activity) _mycontext).finish();
				}
			} catch (NullPointerException e) {
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// Runs on the UI thread after doInBackground, which always returns null, so the
			// argument is unused.
			pDialog.dismiss();
		}
	}
}
