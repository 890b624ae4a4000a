package melberel.scienceapps.webconnection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads, saves and deletes one record through a list of EditText fields. entries and tags are
 * matched by position, and the first tag also names the intent extra holding the pid.
 */
public class EditContent {
	
	private ArrayList<EditText> entries=new ArrayList<EditText>();
	private ArrayList<String> tags=new ArrayList<String>();

	// Creating JSON Parser object
	JSONParser jsonParser = new JSONParser();
	
	String pid;


	Button btnSave;
	Button btnDelete;

	// Edit Product url
	private static final String url_product_detials = "http://api.androidhive.info/android_connect/get_product_details.php";
	private static final String url_update_product = "http://api.androidhive.info/android_connect/update_product.php";
	private static final String url_delete_product = "http://api.androidhive.info/android_connect/delete_product.php";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCT = "product";

	// Progress Dialog
	private ProgressDialog pDialog;
	private Context _mycontext;

	/**
	 * The context must be an Activity, since its intent is read here and results are set on it
	 * later. Loading starts right away, so both lists must already be filled; an empty tags list
	 * throws on get(0).
	 */
	public EditContent(Context context, ArrayList<EditText> _entries, ArrayList<String> _tags) {
		_mycontext = context;
		entries = _entries;
		tags = _tags;

		Intent i = ((Activity) _mycontext).getIntent();

		// Grab the needed pid from the intent, keyed by the first tag
		pid = i.getStringExtra(tags.get(0));

		// Load the contents
		new GetProductDetails().execute();

	}
	
	public View.OnClickListener SetSaveClickListener() {
		final View.OnClickListener antw= new View.OnClickListener () {
			public void onClick(View arg0) {
				new SaveProductDetails().execute();
			}

		};
		return antw;
	};
	
	public View.OnClickListener SetDeleteClickListener(){
		final View.OnClickListener antw= new View.OnClickListener () {
			public void onClick(View arg0) {
				new DeleteProduct().execute();
			}

		};
		return antw;
	}

	/**
	 * Background Async Task to  Save product Details
	 * */
	public class SaveProductDetails extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(_mycontext);
			pDialog.setMessage("Saving product ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Saving product
		 * */
		protected String doInBackground(String... args) {

			// The field texts are read on the background thread.
			ArrayList<String> datas = new ArrayList<String>();
			
			for (EditText entry:entries){
				datas.add(entry.getText().toString());
			}

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Tag i is paired with field i. tags must not be longer than entries, or datas.get
			// throws: three tags with two fields fails on the third tag.
			int counter=0;
			for (String tag: tags){
				params.add(new BasicNameValuePair(tag, datas.get(counter++)));
			}

			// sending modified data through http request
			// Notice that update product url accepts POST method
			JSONObject json = jsonParser.makeHttpRequest(url_update_product,
					"POST", params);

			// check json success tag
			try {
				int success = json.getInt(TAG_SUCCESS);

				// Result code 100 tells the calling activity the record changed, and it is
				// returned with the activity's own intent. Deletion uses the same code.
				if (success == 1) {
					// successfully updated
					Intent i = ((Activity)_mycontext).getIntent();
					// send result code 100 to notify about product update
					((Activity)_mycontext).setResult(100, i);
					return null;
				} 
			}
			catch (NullPointerException npe){}
			catch (JSONException e) {e.printStackTrace();}



			return "Saving product failed";
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once product uupdated
			pDialog.dismiss();
			if (file_url != null) {
				Toast.makeText(_mycontext, file_url, Toast.LENGTH_LONG).show();
			}
		}
	}

	/*****************************************************************
	 * Background Async Task to Get complete product details
	 * *
	 */
	public class GetProductDetails extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(_mycontext);
			pDialog.setMessage("Loading product details. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Getting product details in background thread
		 * */
		protected String doInBackground(String... params) {

			try {
				// Building Parameters
				List<NameValuePair> pidParams = new ArrayList<NameValuePair>();
				pidParams.add(new BasicNameValuePair("pid", pid));

				// getting product details by making HTTP request
				// Note that product details url will use GET request
				JSONObject json = jsonParser.makeHttpRequest(
						url_product_detials, "GET", pidParams);

				// check your log for json response
				Log.d("Single Product Details", json.toString());

				// json success tag


				int success = json.getInt(TAG_SUCCESS);
				// Only the first element of the "product" array is used. Fields are filled
				// in order, and a missing key throws JSONException, leaving the remaining
				// fields unchanged.
				if (success == 1) {

					// successfully received product details
					JSONArray productObj = json
							.getJSONArray(TAG_PRODUCT); // JSON Array

					// get first product object from JSON Array
					final JSONObject product = productObj.getJSONObject(0);

					// updating UI from Background Thread
					((Activity)_mycontext).runOnUiThread(new Runnable() {
						// This Runnable is posted to the UI thread, so only the EditText
						// updates run there. doInBackground returns as soon as it has posted it.
						public void run() {
							try {
								// display product data in EditText
								int counter=0;
								for (EditText entry:entries){
									entry.setText(product.getString(tags.get(counter++)));
								}
							}
							catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(_mycontext, "Loading product details failed", Toast.LENGTH_LONG).show();
							}
						}
					});
					return null;
				}
			}
			catch (NullPointerException npe){}
			catch (JSONException e) {e.printStackTrace();}

			return "Loading product details failed";
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once got all details
			pDialog.dismiss();
			if (file_url != null) {
				Toast.makeText(_mycontext, file_url, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Background Async Task to  Delete Product
	 * */
	public class DeleteProduct extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(_mycontext);
			pDialog.setMessage("Deleting Product...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Deleting product
		 * */
		protected String doInBackground(String... args) {

			// The pid taken from the intent in the constructor selects the record, and it is sent
			// by POST.
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("pid", pid));

				// deleting the product by making HTTP request
				JSONObject json = jsonParser.makeHttpRequest(
						url_delete_product, "POST", params);

				// check your log for json response
				Log.d("Delete Product", json.toString());

				// json success tag

				int success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					// product successfully deleted
					// notify previous activity by sending code 100
					Intent i = ((Activity)_mycontext).getIntent();
					// send result code 100 to notify about product deletion
					((Activity)_mycontext).setResult(100, i);
					return null;
				}
			}
			catch (NullPointerException npe){}
			catch (JSONException e) {e.printStackTrace();}


			return "Deleting product failed";
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once product deleted
			pDialog.dismiss();
			if (file_url != null) {
				Toast.makeText(_mycontext, file_url, Toast.LENGTH_LONG).show();
			}

		}

	}

}
