/*
 * Sends one HTTP request to a configured link on a background thread and records in a shared flag
 * whether it succeeded. The link, the variables and the call method come from a constructor or the
 * setters. call_link checks for an active network, resets the flag, then starts a RequestTask. Its
 * doInBackground picks POST with a form body, GET with a query string, or a plain GET, and passes
 * the response to AnalyzeResponse. The request runs asynchronously, so getCallingSucceeded reports
 * the outcome only after the task has finished. LoadAllContent is another task: it goes through
 * JSONParser, shows a progress dialog, and judges success by the JSON success field rather than
 * the status code.
 */
package melberel.scienceapps.webconnection;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallLinkConnection {
	/**
	 * Time-out in seconds; RequestTask multiplies it by 1000, so the default gives 120000 ms for
	 * both connecting and reading.
	 */
	public static final int DEFAULT_TIMEOUT = 120;

	
	
	JSONParser jParser = new JSONParser();
	private int _time_out=DEFAULT_TIMEOUT;
	private String link_to_call;
	private List<? extends NameValuePair> vars;
	private boolean var_send;
	private CallMethod cm;	
	private Context _mycontext;

	private ArrayList<HashMap<String, String>> contentsList;
	
	/**
	 * Holds the NetworkInfo that isInternetOn inspected last; after a false result it is the WiMAX
	 * entry or null.
	 */
	private NetworkInfo resultam;
	
	 // JSON Node names
    private static final String TAG_SUCCESS = "success";

	private JSONArray contents = null;

	private ProgressDialog pDialog;
	/**
	 * Written by the background task and read by getCallingSucceeded on another thread, so it is
	 * volatile and the reader sees the latest write.
	 */
	private volatile boolean succeed;
	public enum CallMethod{NONE,GET,POST};
	
	

	
	/**
	 * Leaves the link null, so call_link starts nothing until setLink supplies one; var_send keeps
	 * its default of false.
	 */
	public CallLinkConnection(Context context,Boolean b){
		_mycontext=context;
		cm=CallMethod.NONE;
	}
	
	public CallLinkConnection(Context context,String weblink,Boolean b){
		_mycontext=context;
		link_to_call=weblink;
		cm=CallMethod.NONE;
		var_send=false;
	}
	
	/**
	 * Sets var_send, so RequestTask sends the variables using call_method; with NONE neither
	 * branch matches, no request is made and succeed stays false.
	 */
	public CallLinkConnection(Context context,String weblink,List<? extends NameValuePair> variables,CallMethod call_method,Boolean b){
		_mycontext=context;
		link_to_call=weblink;
		vars=variables;
		cm=call_method;
		var_send=true;
	}
	
	public void InitializeSSLsecurity() {
		
		
		
	SchemeRegistry schemeRegistry = new SchemeRegistry();
	   schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 9443));

	   // Create an HttpClient with a SingleClientConnManager.
	   HttpParams params = new BasicHttpParams();
	   SingleClientConnManager scm = new SingleClientConnManager(params, schemeRegistry);

	   HttpClient httpclient = new DefaultHttpClient(scm, params);
	}
	
	private boolean CheckConnection(){
		return isInternetOn();
	}
	/**
	 * Checks mobile, ethernet, high-priority mobile, Wi-Fi and WiMAX in that order and stops at
	 * the first one that is connected or connecting; a missing ConnectivityManager, or no such
	 * network, gives false.
	 */
	private boolean isInternetOn() {
		boolean result = false;
		// get Connectivity Manager object to check connection
		ConnectivityManager connec =
				(ConnectivityManager) _mycontext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connec != null)
		{
			// Check for network connections
			resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(resultam != null && resultam.isConnectedOrConnecting()){
				result = true;
			} else {
				resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
				if(resultam != null && resultam.isConnectedOrConnecting()){
					result = true;
				} else {
					resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
					if(resultam != null && resultam.isConnectedOrConnecting()){
						result = true;
					} else {
						resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						if(resultam != null && resultam.isConnectedOrConnecting()){
							result = true;
						} else {
							resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
							if((resultam != null) && ((resultam.isConnectedOrConnecting())))
							{
								result = true;
							}
						}
					}
				}
			}
		}
		return result;
	}

	/*
	 * "get" methods
	 */

	public void setTimeout(int t){
		// The task computes t*1000 as int milliseconds, so t must stay at or below 2147483 to fit;
		// 0 means no time-out to HttpConnectionParams.
		_time_out=t;
	};
	
	public int getTimeout(){
		return _time_out;
	}
	
	public void setLink(String l){
		link_to_call=l;
	}
	
	/**
	 * Does not change var_send, so with the first two constructors RequestTask still issues a
	 * plain GET of the link and ignores these variables.
	 */
	public void setVariables(List<? extends NameValuePair> the_list,CallMethod call_method){
		vars=the_list;
		cm=call_method;
	}
	
	
	
	public String getLink(){
		return link_to_call;
	}
	public Collection<? extends NameValuePair> getVariables(){
		return vars;
	}
	public CallMethod getCallMethod(){
		return cm;
	}
	
	public boolean call_link(){
		// Reset first so a result from an earlier call is not reported for this one.
		succeed=false;
		if (CheckConnection()){
			if (link_to_call!=null)
				if (vars!=null){
					RequestTask load_cont = new RequestTask();
					load_cont.execute();
				}
				else{
					RequestTask load_cont = new RequestTask();
					load_cont.execute();
				}
		}
		// False on every path; the real outcome arrives later in succeed, which
		// getCallingSucceeded reads after the task completes.
		return false;
	}
	
	public Boolean getCallingSucceeded(){
		return succeed;
	}
	
//////////////////////////////////////////////////////////////////////////////////
	
	class RequestTask extends AsyncTask<String, String, String> {
	
		
		@Override
		protected void onPreExecute(){}
		 
		@Override
		protected String doInBackground(String...uri) {
			  
			  // A new client is built for each request, and its connection manager is shut down at
			  // the end whatever the outcome.
			  HttpClient httpClient= new DefaultHttpClient();
			  HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), _time_out*1000);
			  HttpConnectionParams.setSoTimeout(httpClient.getParams(), _time_out*1000);

			  
			  if (var_send){
				  if (cm == CallMethod.POST){
					  try{
						  HttpPost httpPost = new HttpPost(link_to_call);
					    	// Encodes vars as an application/x-www-form-urlencoded request body.
					    	httpPost.setEntity(new UrlEncodedFormEntity(vars));
					    	try {
					    		HttpResponse response = httpClient.execute(httpPost);
					    		AnalyzeResponse(response);
					    	} catch (ClientProtocolException e) {
					    		e.printStackTrace();
					    	} catch (IOException e) {
					    		e.printStackTrace();
					    	}
					    }catch (NullPointerException e){
					    }catch (UnsupportedEncodingException e) {
					    	e.printStackTrace();
					    }
				  }
				  else
					  if (cm == CallMethod.GET){
				    try{
				    	// For GET, the variables are appended to the URL as its query string.
				    	HttpGet httpGet = new HttpGet(link_to_call + (link_to_call.contains("?") ? "&" : "?") + URLEncodedUtils.format(vars, "UTF-8"));
				    	try {
                            HttpResponse response = httpClient.execute(httpGet);
				    		AnalyzeResponse(response);
				    	} catch (ClientProtocolException e) {
				    		e.printStackTrace();
				    	} catch (IOException e) {
				    		e.printStackTrace();
				    	}
				    }catch (NullPointerException e){
				    }catch (Exception e){
				    }
				  }
			  }
			  else{
			    // var_send is false here, so the link is fetched as it is, without variables.
			    try{
			    	HttpGet httpGet = new HttpGet(link_to_call);
			    	try {
			    		HttpResponse response = httpClient.execute(httpGet);
			    		AnalyzeResponse(response);
			    	} catch (ClientProtocolException e) {
			    		e.printStackTrace();
			    	} catch (IOException e) {
			    		e.printStackTrace();
			    	}
			    }catch (NullPointerException e){
			    }
			    catch(Exception e){
			    }
			  }
			// Runs after every branch, including the failures caught above, to release the
			// client's connections.
			httpClient.getConnectionManager().shutdown();
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
		}
	}
	
	/**
	 * Only status 200 counts as success; any other code, such as 201 or 204, sets succeed to
	 * false.
	 */
	private void AnalyzeResponse(HttpResponse response)
	{
		StatusLine stat=response.getStatusLine();
		if (stat.getStatusCode()==200){
			succeed=true;
		}
		else
			succeed=false;
	}
	
	/* ******************************************************************************
	 *	Now a loading dialog will appear to wait for loading the database
	 * ******************************************************************************
	 */	
		
	/**
	 * 		Instead of every implementation of calling a link, OR every implementation of calling an asynchronous task to
	 * 			call a link, we can use THIS asynchronous task.
	 */
		public class LoadAllContent extends AsyncTask<String, String, String> {
 
		    /**
		     * Before starting background thread
		     * */
			@Override
		    protected void onPreExecute() 
		    {
		        // Shown on the UI thread before the request starts and dismissed in onPostExecute.
		        pDialog = new ProgressDialog(_mycontext);
		        pDialog.setMessage("Calling link...");
		        pDialog.setIndeterminate(false);
		        pDialog.setCancelable(true);
		        pDialog.show();
		    }

		    /**
		     * calling the link in the background
		     * */
		    protected String doInBackground(String...arg0) 
		    {
		    	// Building Parameters
		        List<NameValuePair> params = new ArrayList<NameValuePair>();
                JSONObject json;
                // Parameters are copied from vars only when var_send is set; any method other than
                // GET, including NONE, is sent as POST.
                if (var_send) {
                    params.addAll(vars);
                    if (getCallMethod().equals(CallMethod.GET))
                        json = jParser.makeHttpRequest(link_to_call, "GET", params);
                    else json = jParser.makeHttpRequest(link_to_call, "POST", params);
                }
				else json = jParser.makeHttpRequest(link_to_call, "GET", params);
		        // check json success tag
				try {
		        // A null json lands in the NullPointerException catch and, like a JSON error,
		        // leaves succeed at its previous value, because this task does not reset it.
		        int success = json.getInt(TAG_SUCCESS);
		            if (success == 1)
		            	succeed=true;
		            else succeed=false;
				}
				catch (NullPointerException npe){}
				catch (JSONException e) {e.printStackTrace();}
		        return null;			
			} 
		    
		    /**
		     * After completing background task 
		     * **/
		    protected void onPostExecute(String file_url) 
		    {
		        // dismiss the dialog once the link has been called
		        pDialog.dismiss();
		    }
	}
}
