package melberel.scienceapps.signalblockedit;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import melberel.scienceapps.monitoring.AlarmSystemContent;
import melberel.scienceapps.tools.DeviceInformation;
import melberel.scienceapps.webconnection.CallLinkConnection;
import melberel.scienceapps.webconnection.JSONParser;
import melberel.scienceapps.webconnection.Variable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Executor of the link-call signal. Polls the trigger flag once per second; when it changes to
 * true, the stored link is called once (GET or POST, with the page's variables when sending them
 * is switched on). The result is checked every timeout seconds and the call is repeated until the
 * server answers with success, at most MAXIMUM_TRY times per alarm.
 */
public class AusfuehrenSignalBlockLinkCall {

	/**
	 * 3000 one-second ticks is about 50 minutes.
	 */
	public static final int ZAEHLER_MAX = 3000;
	
	/**
	 * The lookup is queried with format=JSON, and the "ip" field of the reply is read.
	 */
	public static final String GET_JSON_IP_LINK = "http://ip2country.sourceforge.net/ip2c.php";
	private static final String TAG_NAME = "ip";
	
	public static final int DEFAULT_TIMEOUT = 60; //in seconds
	public static final int MAXIMUM_TRY = 10;
	
	// JSON parser class
	JSONParser jParser = new JSONParser();
	
	private long _last_update = 0;
	
	private volatile boolean _ausloeser_now = false;
	private boolean _ausloeser_before = false;
	private MyTimerTaskForTrigger mtask_ausloeser;
	private Timer t_ausloeser;
	
	private MyTimerTask mtask = new MyTimerTask();
	private Timer t = new Timer();
	
	public volatile boolean flash_gestartet = false; // volatile: UeberwachungIntent waits on it from another thread
	private boolean _end_all = false;
	public volatile long _ueber_macht_zaehler = 0;
	private int _timer_zaehler_eins_provisorisch = 0, _timer_zaehler_zwei_provisorisch = 0;
	
	private Context _mycontext;
	/**
	 * The calls are started on the main thread, as AsyncTasks and DeviceInformation expect.
	 */
	private Handler _main_handler;
	
	private String link_;
	private int x_seconds_timeout = DEFAULT_TIMEOUT;
	private boolean send_var;
	private boolean get_method;
	private ArrayList<Variable> vars_array = new ArrayList<Variable>();
	private boolean var_contains_ip_external = false;
	private String ip_external_var_name;
	
	private volatile CallLinkConnection c_l_conn;
	private Boolean link_successfully_called = false;
	private List<NameValuePair> var_pairs = new ArrayList<NameValuePair>();
	private int call_try_counter = 0;
	
	public AusfuehrenSignalBlockLinkCall(Context context, AlarmSystemContent co) {
		_mycontext = context;
		_main_handler = new Handler(Looper.getMainLooper());
		
		DatenUebernehmen(co);
	}
	
	/**
	 * Reads the list written by EditSignalBlockLinkCall.DatenUebernehmen: 0 link, 1 timeout text,
	 * 2 timeout in seconds, 3 send variables, 4 GET, 5 POST, 6 variable count, 7 has an
	 * IP_external variable, 8 the variables.
	 */
	@SuppressWarnings("unchecked")
	private void DatenUebernehmen(AlarmSystemContent datas) {
		link_ = (String)datas._signal_contents.get(0);
		x_seconds_timeout = (Integer)datas._signal_contents.get(2);
		send_var = (Boolean)datas._signal_contents.get(3);
		// GET when index 4 is set, POST otherwise; the editor keeps them opposite.
		get_method = (Boolean)datas._signal_contents.get(4);
		vars_array = (ArrayList<Variable>)datas._signal_contents.get(8);
		
		// The external IP is looked up only when the variables are sent at all.
		var_contains_ip_external = send_var && checkHasExternalIp();
	}
	
	private boolean checkHasExternalIp() {
		boolean has_ip_external = false;
		for (Variable vr : vars_array) {
			if ("IP_external".equals(vr.getType())) {
				ip_external_var_name = vr.getName();
				has_ip_external = true;
			}
		}
		return has_ip_external;
	}
	
	public void setEnabledTrigger(boolean val) {
		_ausloeser_now = val;
	}
	
	public boolean getEnabledTrigger() {
		return _ausloeser_now;
	}
	
	/**
	 * A running trigger task is replaced by a new task and Timer, because a cancelled Timer or
	 * TimerTask cannot be scheduled again. Stopping when nothing runs does nothing.
	 */
	public void Activate(boolean start) {
		if (mtask_ausloeser != null) {
			if (start) {
				mtask_ausloeser.cancel();
				t_ausloeser.cancel();
				t_ausloeser.purge();
				StartAusloeser();
			}
			else {
				StopAusloeser();
			}
		}
		else if (start) {
			StartAusloeser();
		}
	}
	
	private void StopAusloeser() {
		mtask_ausloeser.cancel();
		t_ausloeser.cancel();
		t_ausloeser.purge();
		mtask_ausloeser = null;
		t_ausloeser = null;
	}
	
	private void StartAusloeser() {
		mtask_ausloeser = new MyTimerTaskForTrigger();
		t_ausloeser = new Timer();
		t_ausloeser.scheduleAtFixedRate(mtask_ausloeser, 0, 1000);
	}
	
	private void setLast(long val) {
		_last_update = val;
	}
	
	/**
	 * Seconds since the epoch of the last time the signal fired.
	 */
	public long getLast() {
		return _last_update;
	}
	
	/**
	 * Builds the pairs of all variables except IP_external, which is added from the lookup.
	 */
	private void BestimmeDaten() {
		DeviceInformation dv_inf = new DeviceInformation(_mycontext);
		for (Variable vr : vars_array) {
			// The stored type string must exactly match a constant name, or valueOf throws
			// IllegalArgumentException.
			Variable.VarTypeConstants vt_c = Variable.VarTypeConstants.valueOf(vr.getType());
			switch (vt_c) {
				case True:
					var_pairs.add(new BasicNameValuePair(vr.getName(), "True"));
					break;
				case False:
					var_pairs.add(new BasicNameValuePair(vr.getName(), "False"));
					break;
				case Current_time:
					var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetCurrentTime()));
					break;
				case Longitude:
					var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetLongitude()));
					break;
				case Latitude:
					var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetLatitude()));
					break;
				case Height:
					var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetHeight()));
					break;
				case IP_internal:
					var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetRealIPAddress(true)));
					break;
				case IP_external:
					break;
				case IP_phone_network:
					var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetIPphoneNetwork()));
					break;
				case MAC:
					var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetMAC()));
					break;
				case Device_name:
					var_pairs.add(new BasicNameValuePair(vr.getName(), dv_inf.GetDeviceName()));
					break;
			}
		}
	}
	
	/**
	 * Calls the link. Runs on the main thread. external_ip is the looked-up address, or null when
	 * no IP_external variable exists. The pairs are built fresh for every call.
	 */
	private void CallLink(String external_ip) {
		if (_end_all) {
			return;
		}
		
		if (send_var) {
			var_pairs = new ArrayList<NameValuePair>();
			if (external_ip != null) {
				var_pairs.add(new BasicNameValuePair(ip_external_var_name, external_ip));
			}
			BestimmeDaten();
			if (get_method) {// Get-Methode
				c_l_conn = new CallLinkConnection(_mycontext, link_, var_pairs, CallLinkConnection.CallMethod.GET, link_successfully_called);
			}
			else {//Post-Methode
				c_l_conn = new CallLinkConnection(_mycontext, link_, var_pairs, CallLinkConnection.CallMethod.POST, link_successfully_called);
			}
		}
		else {//simple call of link
			c_l_conn = new CallLinkConnection(_mycontext, link_, link_successfully_called);
		}
		
		Log.d("AusfuehrenLinkCall", "Calling " + link_ + " with " + var_pairs.size() + " variables");
		c_l_conn.setTimeout(x_seconds_timeout);
		c_l_conn.call_link();
	}
	
	/**
	 * Looks up the external IP address and then calls the link with it. The value sent is "Error"
	 * when the lookup fails.
	 */
	private class GetExternalIPAddress extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... args) {
			String ip = "Error";
			List<NameValuePair> my_var_pairs = new ArrayList<NameValuePair>();
			my_var_pairs.add(new BasicNameValuePair("format", "JSON"));
			
			JSONObject json = jParser.makeHttpRequest(GET_JSON_IP_LINK, "GET", my_var_pairs);
			try {
				JSONArray names = json.names();
				for (int i1 = 0; i1 < names.length(); i1++) {
					if (names.get(i1).equals(TAG_NAME))
						ip = json.getString(TAG_NAME);
				}
			}
			catch (NullPointerException ne) {
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("ExternalIpNeu", ip);
			return ip;
		}
		
		@Override
		protected void onPostExecute(String ip) {
			CallLink(ip);
		}
	}
	
	private synchronized void restartFlash(int i) {
		stopFlash();
		// Another attempt only while the alarm is still on. The counter is compared before it is
		// incremented, so at most MAXIMUM_TRY attempts follow the first one.
		if (_ausloeser_before && !_end_all && call_try_counter++ < i) {
			startFlash();
		}
	}
	
	private synchronized void startFlash() {
		flash_gestartet = true;
		link_successfully_called = false;
		// The check must not see the connection of an earlier alarm.
		c_l_conn = null;
		
		_main_handler.post(new Runnable() {
			public void run() {
				if (var_contains_ip_external) {
					new GetExternalIPAddress().execute();
				}
				else {
					CallLink(null);
				}
			}
		});
		
		// The success check runs after the timeout (seconds) and then every timeout.
		int period = x_seconds_timeout > 0 ? x_seconds_timeout : DEFAULT_TIMEOUT;
		t.schedule(mtask, period * 1000, period * 1000);
	}
	
	/**
	 * A cancelled Timer rejects new schedules and a TimerTask can be scheduled only once. So both
	 * are replaced here, and the next startFlash gets a fresh pair.
	 */
	private synchronized void stopFlash() {
		t.cancel();
		t.purge();
		mtask.cancel();
		t = new Timer();
		mtask = new MyTimerTask();
		flash_gestartet = false;
	}
	
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			TimerZwei();
			
			if (c_l_conn != null && c_l_conn.getCallingSucceeded()) {
				Log.i("CallLink", "Link successfully called!");
				link_successfully_called = true;
				stopFlash();
			}
			else {
				Log.e("CallLink", "Calling link again....");
				restartFlash(MAXIMUM_TRY);
			}
			
			if (_end_all) {
				stopFlash();
			}
		}
	}
	
	private class MyTimerTaskForTrigger extends TimerTask {
		@Override
		public void run() {
			TimerEins();
			
			// Only a change of the trigger flag acts. Holding it true calls the link once per
			// alarm, not every second.
			if (_ausloeser_now != _ausloeser_before) {
				_ausloeser_before = _ausloeser_now;
				if (_ausloeser_now) {
					call_try_counter = 0;
					setLast(System.currentTimeMillis() / 1000);
					startFlash();
				}
				else {
					stopFlash();
				}
			}
			
			if (_end_all) {
				cancel();
				Timer timer = t_ausloeser;
				if (timer != null) {
					timer.cancel();
				}
			}
		}
	}
	
	private synchronized void TimerEins() {
		_timer_zaehler_eins_provisorisch++;
		_ueber_macht_zaehler++;
		// Activate does not reset this counter, so restarts share the budget.
		if (_ueber_macht_zaehler >= ZAEHLER_MAX) {
			EndAll();
		}
	}
	
	private synchronized void TimerZwei() {
		_timer_zaehler_zwei_provisorisch++;
		_ueber_macht_zaehler++;
		if (_ueber_macht_zaehler >= ZAEHLER_MAX) {
			EndAll();
		}
	}
	
	public void EndAll() {
		_end_all = true;
	}
}
