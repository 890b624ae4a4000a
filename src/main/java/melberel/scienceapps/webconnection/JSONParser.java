package melberel.scienceapps.webconnection;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Calls a URL and parses the reply body as one JSON object. The call blocks, so it belongs on a
 * background thread.
 */
public class JSONParser {

	private static final String ENCODING = "UTF-8";

	public JSONParser() {
	}

	/**
	 * method is "GET" or "POST". With GET the params are appended to the URL as a query string,
	 * with POST they are sent form-encoded in the body. Returns the JSON object of the reply, or
	 * null when the call, the reading or the parsing fails. Nothing is thrown.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		DefaultHttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			HttpUriRequest request;
			if ("POST".equals(method)) {
				HttpPost httpPost = new HttpPost(url);
				if (params != null) {
					httpPost.setEntity(new UrlEncodedFormEntity(params, ENCODING));
				}
				request = httpPost;
			}
			else if ("GET".equals(method)) {
				String full_url = url;
				if (params != null && params.size() > 0) {
					// A URL that already carries a query gets the params joined with '&'.
					full_url = url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, ENCODING);
				}
				request = new HttpGet(full_url);
			}
			else {
				return null;
			}

			HttpResponse httpResponse = httpClient.execute(request);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity == null) {
				return null;
			}
			String json = EntityUtils.toString(httpEntity, ENCODING);
			return new JSONObject(json.trim());
		}
		catch (Exception e) {
			Log.e("JSONParser", "Request to " + url + " failed: " + e);
		}
		finally {
			if (httpClient != null) {
				try {
					httpClient.getConnectionManager().shutdown();
				}
				catch (Exception e) {
				}
			}
		}
		return null;
	}
}
