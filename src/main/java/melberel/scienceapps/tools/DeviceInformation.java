package melberel.scienceapps.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import melberel.scienceapps.webconnection.IpExternalShow;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Provides Information like IP-Address or MAC-Address of an Android device
 */
public class DeviceInformation {

	/**
	 * The context is used for system services, toasts and the GPS dialog. GetHeight, GetLatitude
	 * and GetLongitude show UI, so it must be an Activity context used on a thread with a Looper.
	 */
	public DeviceInformation(Context cnt) {
		this._mycontext = cnt;
	}

	/**
	 * External IP, set by GetExternalIPAddress
	 */
	private String _ip;
	/**
	 * False while GetExternalIPAddress runs and true once its onPostExecute has run. It also
	 * starts out false before any query.
	 */
	private boolean _is_done;
	Context _mycontext;
	
	/**
	 * Gibt die aktuelle Zeit in Sekunden seit 01.01.1970 davon
	 * 
	 * @return Zeit
	 */
	public String GetCurrentTime()
	{
		// The millisecond clock is divided by 1000 and truncated, e.g. 1700000000999 ms gives
		// "1700000000".
		return Integer.toString((int) ((System.currentTimeMillis())/1000));
	}
	
	/**
	 * Fragt den Namen des Gerätes ab
	 * 
	 * @return Gerätename
	 */
	public String GetDeviceName()
	{
		// This value is returned unchanged if reading Build.MODEL throws.
		String _DeviceName = "Error";
		try
		{
			Log.i("DeviceInformation", "Device Name: " + Build.MODEL);
			_DeviceName = Build.MODEL;
		}
		catch (NullPointerException ex) {}
		catch (Exception ex)
		{
		}
		return _DeviceName;
	}
	
	/**
     * Get the altitude of the last known location of the device
     * @return Altitude, "Unknown" or "Error"
     */
    public String GetHeight()
    {
    	double _Height = 0;
    	//Get instance of LocationManager
    	LocationManager locationManager = (LocationManager)_mycontext.getSystemService(Context.LOCATION_SERVICE);
    	
    	//chekc if GPSprovider is enabled on the device
    	if (locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )  ) {
    		
    		// Asks for a provider that reports altitude. With false, getBestProvider also
    		// considers disabled providers, and it returns null if none matches.
    		Criteria criteria = new Criteria();
        	criteria.setAltitudeRequired(true);
    		//get best altitude providing sensors
    		String provider = locationManager.getBestProvider(criteria, false);
    		if (provider != null) {
    			//get the last location of the user
    			Location location = locationManager.getLastKnownLocation(provider);
    		
    			// Only the cached fix is used and no new location update is requested, so this can
    			// be null.
    			if (location == null) {
    				//no previous data found
    	             Toast.makeText(_mycontext, "Location not found",
    	                     Toast.LENGTH_LONG).show();
    	             
    	             return "Unknown";
    	             
    	    	} else {
    	                //search address by coordinates
    	                Geocoder geocoder = new Geocoder(_mycontext);
    	                List<Address> user = null;
    	             
    	                try {
    		    			// The geocoder result is not used, but if this call throws, the
    		    			// altitude is never returned and the caller gets "Error".
    		    			user = geocoder.getFromLocation(
    		    					location.getLatitude(), location.getLongitude(), 1);
    		    			// getAltitude gives 0.0 when the fix has no altitude, so "0.0" can
    		    			// also mean missing data.
    		    			_Height = location.getAltitude();
    		    			Log.i("DeviceInformation", " DDD Height: " + _Height);
    		    			return Double.toString(_Height);

    		    		} catch (NullPointerException e) {
	                                     
    		    		} catch (Exception e) {
    		    		e.printStackTrace();
    		    		return "Error";
    		    	}
    	    	}
    		} else {
    			Log.e("GetAltitude", "No sensors for altitude!");
    		}
    	} else {
    		// The dialog is shown and this method returns "Error" at once, without waiting for the
    		// user's choice.
    		showGPSDisabledAlertToUser();
    	} 
    	
    	// Reached when no provider matches or a NullPointerException was swallowed above.
    	return "Error";
    }
    
	/**
     * Get the current latitude of the device by using its gps sensors
     * @return 
     */
    public String GetLatitude()
    {
    	double _Latitude = 0;
    	double _Longitude;
    	//Get instance of LocationManager
    	LocationManager locationManager = (LocationManager)_mycontext.getSystemService(Context.LOCATION_SERVICE);
    	
    	//chekc if GPSprovider is enabled on the device
    	if (locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )  ) {
    		
    		Criteria criteria = new Criteria();
    		//get best gps providing sensors
    		String provider = locationManager.getBestProvider(criteria, false);
    			
    		//get the last location of the user
    		Location location = locationManager.getLastKnownLocation(provider);
    		
    		if (location == null) {
    			//no previous data found
    			Toast.makeText(_mycontext, "Location not found",
    					Toast.LENGTH_LONG).show();
    				
    			return "Unknown";
    				
    		} else {
                //search address by coordinates
                Geocoder geocoder = new Geocoder(_mycontext);
                List<Address> user = null;
                                	             
                try {
    		    	// The result comes from the first geocoded address, not from the raw fix. An
    		    	// empty list makes get(0) throw, so the caller gets "Error". A null list falls
    		    	// through to the final "Error".
    		    	user = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
    		    	_Longitude = user.get(0).getLatitude();
    		    	_Latitude = user.get(0).getLongitude();
    		    	Log.i("DeviceInformation", " DDD lat: " + _Longitude + ",  longitude: " + _Latitude);
    		    	// _Longitude holds the address latitude here, so this returns the latitude.
    		    	return Double.toString(_Longitude);

    		    } catch (NullPointerException e) {
                                     
    		    } catch (Exception e) {
    		    	e.printStackTrace();
    		    	return "Error";
    		    }
    		}
    	} else {
    		showGPSDisabledAlertToUser();
    	} 
    	
    	return "Error";
    }
    
    /**
     * Get the current longitude of the device by using its gps sensors
     * @return 
     */
    public String GetLongitude()
    {
    	double _Longitude = 0;
    	double _Latitude = 0;
    	//Get instance of LocationManager
    	LocationManager locationManager = (LocationManager)_mycontext.getSystemService(Context.LOCATION_SERVICE);
    	
    	//chekc if GPSprovider is enabled on the device
    	if (locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )  ) {
    		
    		Criteria criteria = new Criteria();
    		//get best gps providing sensors
    		String provider = locationManager.getBestProvider(criteria, false);
    			
    		//get the last location of the user
    		Location location = locationManager.getLastKnownLocation(provider);
    		
    		if (location == null) {
    			//no previous data found
    			Toast.makeText(_mycontext, "Location not found",
    					Toast.LENGTH_LONG).show();
    				
    			return "Unknown";
    				
    		} else {
                //search address by coordinates
                Geocoder geocoder = new Geocoder(_mycontext);
                List<Address> user = null;
                                	             
                try {
    		    	// This is the same lookup as in GetLatitude. Here _Latitude holds the address
    		    	// longitude, and that is the value returned.
    		    	user = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
    		    	_Longitude = user.get(0).getLatitude();
    		    	_Latitude = user.get(0).getLongitude();
    		    	Log.i("DeviceInformation", " DDD lat: " + _Longitude + ",  longitude: " + _Latitude);
    		    	return Double.toString(_Latitude);

    		    } catch (NullPointerException e) {
                                     
    		    } catch (Exception e) {
    		    	e.printStackTrace();
    		    	return "Error";
    		    }
    		}
    	} else {
    		showGPSDisabledAlertToUser();
    	} 
    	
    	return "Error";
    }

    /**
     * Displays an Alert that points to GPS Location Settings to enable GPS
     */
	private void showGPSDisabledAlertToUser() {
    	// The dialog needs an Activity context to attach to a window. It is not cancelable, so
    	// only the two buttons close it.
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_mycontext);
    	alertDialogBuilder.setMessage("GPS is disabled in your device. Would you like to enable it?")
    		.setCancelable(false)
    		.setPositiveButton("Goto Settings Page To Enable GPS",
    				new DialogInterface.OnClickListener(){
    					@Override
    					public void onClick(DialogInterface dialog, int id){
    						Intent callGPSSettingIntent = new Intent(
    								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    						_mycontext.startActivity(callGPSSettingIntent);
    					}
    				});
    	alertDialogBuilder.setNegativeButton("Cancel",
    			new DialogInterface.OnClickListener(){
    				@Override
    				public void onClick(DialogInterface dialog, int id){
    					dialog.cancel();
    				}
    			});
    	AlertDialog alert = alertDialogBuilder.create();
    	alert.show();
    }
    
    
	/**
	 * Fragt die MAC-Adresse des Gerätes ab
	 * 
	 * @return MAC des Gerätes
	 */
	public String GetMAC()
	{				
		WifiManager wifiMan = (WifiManager) _mycontext.getSystemService(Context.WIFI_SERVICE);
	WifiInfo wifiInf = wifiMan.getConnectionInfo();
	String _MACaddress = wifiInf.getMacAddress();
	Log.i("DeviceInformation", "MAC: " + _MACaddress);
	return _MACaddress;
	}
	
	/**
	 * Fragt die IP-Adresse des Gerätes im Netzwerk ab (Nicht die IP-Adresse im Internet)
	 * 
	 * @return IP-Adresse im gleichen Netzwerk
	 */
	public String GetRealIPAddress(boolean useIPv4) {
	    try {
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        // Returns the first non-loopback address of the requested family in enumeration order.
	        // Interfaces that are down are not skipped.
	        for (NetworkInterface intf : interfaces) {
	            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
	            for (InetAddress addr : addrs) {
	                if (!addr.isLoopbackAddress()) {
	                    // Upper-cased so that IPv6 hex digits always come out in the same case.
	                    String sAddr = addr.getHostAddress().toUpperCase(Locale.US);
	                    boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr); 
	                    if (useIPv4) {
	                        if (isIPv4) 
	                        {
	                        	Log.i("DeviceInformation", "IP: " + sAddr);
	                        	return sAddr;
	                        }
	                    } else {
	                        if (!isIPv4) {
	                            // For example, "fe80::1%wlan0" becomes "FE80::1%WLAN0" and is
	                            // returned as "FE80::1".
	                            int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
	                            Log.i("DeviceInformation", "IP: " + (delim<0 ? sAddr : sAddr.substring(0, delim)));
	                        	return delim<0 ? sAddr : sAddr.substring(0, delim);
	                        }
	                    }
	                }
	            }
	        }
	    } catch (NullPointerException e) {
                
	    } catch (Exception ex) {
	        Log.e("GetRealIPAddress", ex.getMessage());
	    }
	    // Also returned when no address of the requested family exists.
	    return "Error";
	}
	
	/**
	 * Fragt die IP-Adresse des Gerätes im Internet ab
	 * Fragt dazu: http://ip2country.sourceforge.net/ip2c.php?format=JSON
	 */
	final class GetExternalIPAddress extends AsyncTask<String, String, String> {

		/**
		 * Returns the IP, if it is available, else it returns error
		 * @return IP of the Device
		 */
		public String getIp()
		{
			// Null until doInBackground has finished, and "Error" if the lookup failed. Check
			// _is_done before reading it.
			return _ip;
		}
		
		/**
		 * Marks the query as running
		 * */
		@Override
		protected void onPreExecute() {
			_is_done = false;			
		}

		/**
		 * Gets the external IP of the Device
		 * */
		@Override
		protected String doInBackground(String... args) {
            
			// Stays "Error" if the internet check fails or the request throws. It also stays
			// "Error" if the result array is empty, because index 0 then throws and is swallowed.
			String ip = "Error";
			
			if (isInternetOn())
			{
				// Get IP-Address
				try
				{
					// Leere Liste, weil IpExternalShow eine Liste erwartet
					ArrayList<Integer> _items = new ArrayList<Integer>();
					
					// Erzeuge Listen der Strings der entsprechenden Methoden und Klassenmember:
					String[] alle_ips = new String[0];
								
					// Führe den korrekten Link aus:
					String link_ = "http://ip2country.sourceforge.net/ip2c.php";
					
					// Parameter festlegen:
					List<NameValuePair> var_pairs = new ArrayList<NameValuePair>();
					// Sent as the parameter format=JSON along with the link above.
					var_pairs.add(new BasicNameValuePair("format", "JSON"));
					
				    // Hole dann den Inhalt:
				    IpExternalShow zeigeInhalt = new IpExternalShow(_mycontext, _items, alle_ips, link_, var_pairs);
				    			    
					String[] _ips = zeigeInhalt.getContent();
					ip = _ips[0];
				}
				catch(NullPointerException ex)
				{
				}
				catch (Exception ex)
				{
				}
				
			}
			// This runs on the background thread. The result is passed only through the shared _ip
			// field, so the task returns null and onPostExecute ignores its argument.
			_ip = ip;
			return null;
		}
	    /**
	     * Marks the query as finished
	     */
		@Override
		protected void onPostExecute(String file_url) {
				_is_done = true;
			}
	}

    /**
     * Checks whether a ConnectivityManager is available.
     * The mobile network state is queried but does not change the result.
     * 
     * @return 	(boolean) TRUE if a ConnectivityManager is available, else FALSE
     * 
     */
    public final boolean isInternetOn() {
        
    	boolean _is_online = false;
    	
    	ConnectivityManager connec = (ConnectivityManager) _mycontext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connec != null)
        {
            NetworkInfo result = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (result != null)
            {
                if (result.isConnectedOrConnecting())
                {
                }
            }
            _is_online = true;
        }
        return _is_online;
    }
	
    /**
	 * Fragt die IP-Adresse des Gerätes im Netzwerk (nicht im Internet) ab
	 * 
	 * @return IP-Adresse im gleichen Netzwerk
	 */
    public String GetIPphoneNetwork() {
        try {
            // Unlike GetRealIPAddress, either address family qualifies. An IPv6 result keeps its
            // case and any '%' zone suffix.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        Log.i("DeviceInformation", "IP: " + inetAddress.getHostAddress().toString());
                    	return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (NullPointerException e) {
                   
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }
        return "Error";
    }
}
