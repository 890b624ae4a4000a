/*
 * Loads saved alarm-system XML definitions named in the launch intent, builds one list row and one
 * UeberwachungIntent per system, and drives their monitoring while this screen runs. onCreate
 * starts LoadPurchasedItems, which binds the Play billing service, turns subscription purchases
 * into expiration times, and on its first completion runs mainSetup to build the views, load the
 * files and start monitoring; later runs only refresh expiration times. While monitoring is on, a
 * Timer fires MyTimerTask every 500 ms; each tick counts toward a purchase reload, resets the
 * intent counters and launches a ListViewUpdater. That updater copies sensor data into the alarm
 * blocks and alarm state into the signal blocks, then rebuilds the list view. The flags
 * _darf_updaten and _darf_liste_updaten keep rebuilds and updates apart, while _monitoring_started
 * and _end_all carry the stop request from the pause button, back press, back button and
 * onDestroy.
 */
package melberel.scienceapps.startedmonitoring;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;

import melberel.scienceapps.alarmblockedit.AusfuehrenAlarmBlockSystem;
import melberel.scienceapps.fftandpcaanalysis.HauptWindow;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.monitoring.AlarmDefinierenSimple;
import melberel.scienceapps.monitoring.AlarmSystemContent;
import melberel.scienceapps.monitoring.DefinedBlock;
import melberel.scienceapps.monitoring.DefinedBloecke;
import melberel.scienceapps.monitoring.MonitoringSystemContent;
import melberel.scienceapps.paymentsystem.PaymentPackage;
import melberel.scienceapps.sensorblockedit.AusfuehrenSensorBlockPhpLink;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockBlink;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockChangeColor;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockLinkCall;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockPhoneCall;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockPlayAudioStream;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockPlayVideoStream;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockRingTone;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockSendEmail;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockSendSMS;
import melberel.scienceapps.signalblockedit.AusfuehrenSignalBlockVibrate;
import melberel.scienceapps.tools.ColorManagement;
import melberel.scienceapps.xmlcreator.XMLcreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The collections are tied together by index: entry i of _monitoring_list_items,
 * _monitoring_listview_content_items, _eintraege, allPacks and _die_ueberwachung_intents all
 * describe the same alarm file. Any change that filters, skips or reorders one of them must do the
 * same to the others, or the rows, packs and intents will be paired wrongly.
 */
public class StartedMonitoringAlarmSystem extends Activity
{
	/**Alarmsystem-Daten*/
	private ArrayList<AlarmDefinierenSimple> _list;
		/**
		 * Cleared only while ErstelleListView rebuilds the adapter. MonitoringListeUebernehmen and
		 * ListViewUpdater both skip their work while it is false.
		 */
		private boolean _darf_updaten = true;
		/**
		 * Cleared while a ListViewUpdater walks the intents, so the updater started by the next
		 * 500 ms tick skips its loop instead of writing the same rows concurrently.
		 */
		private boolean _darf_liste_updaten = true;
		/**
		 * Holds one alarm-side content per file that loaded. ErstelleStartedListe reads its block
		 * values, and FuehreUeberwachungAus uses its size as the number of intents to start.
		 */
		private ArrayList<AlarmSystemContent> _monitoring_list_items;
			/**
			 * Holds one display-side content per loaded file, named after the file without its
			 * ".xml" suffix. ErstelleStartedListe iterates over this list to build the rows.
			 */
			private ArrayList<MonitoringSystemContent> _monitoring_listview_content_items;
	/**Listview Inhalte*/
	private ListViewUpdater lvu;
	/**
	 * Holds the per-system state rows: last sensor, alarm and signal times, latest input value,
	 * alarming flag and expiration. ListViewUpdater writes them and ErstelleListView turns them
	 * into display elements.
	 */
	private ArrayList<StartedMonitoringSystemContent> _eintraege;
	/**
	 * Rebuilt from _eintraege on every ErstelleListView call and then copied into a fresh adapter.
	 */
	private ArrayList<StartedMonitoringElement> _listview_eintraege;
		private StartedMonitoringElementAdapter _myadapter;
	/**Monitoring-Infos*/
	private String[] allFiles = new String[]{};
	/**
	 * Holds one package index per file from the intent extra "packs". A value of 0 or less selects
	 * the trial time in GetExpirationDateTime; a positive value selects a slot in
	 * _expiration_times.
	 */
	private Integer[] allPacks = new Integer[]{};
	/**Elemente*/
	private Menu m;
	private ListView _sensor_monitoring_list;
	private ImageButton _start_monitoring;
	private Button _hide_button;
	private ImageButton _back_button;
	
	public static final String FILE_ROOT = "";
	NotificationManager mNotificationManager;
	TelephonyManager mgr;
	PhoneStateListener phoneStateListener;
	// Kreation des ownIntenttime - countdowns, also dieser Funktionsbereiche
	private Runnable myRunnable;
	private Handler myHandler;
	/**
	 * Each start replaces both the Timer and its task, because a cancelled Timer cannot schedule
	 * again and a TimerTask cannot be scheduled twice.
	 */
	private Timer t;
	private TimerTask t_task;
	/**
	 * Counts MyTimerTask runs and is reset to 0 when it reaches ONE_HOUR_TICKS.
	 */
	private int _timer_zaehler_eins_provisorisch = 0;
	// Kreation des Intents für verschiedene Funktionsbereiche
	private ArrayList<UeberwachungIntent> _die_ueberwachung_intents = new ArrayList<UeberwachungIntent>();
	//Allgemein Flags, die bei Beenden der Anwendung die Überprüfungen stoppen
	private boolean _monitoring_started;
	/**
	 * Set to true only by EndAll and never cleared afterwards. onDestroy uses it to skip a second
	 * stop, and the timer and updater use it to cancel themselves.
	 */
	private boolean _end_all;
	/**Kontext*/
	private Context _mycontext;
	
	/**Namen der gespeicherten Einstellungen*/
	public static final String STARTED_MONITORING_PREF_NAME = "MoConStMonPrefs";
	public static final String FILENAME = "MoconSavedPrefs";
	
	/**Zum Speichern von Status*/
	private boolean _initialisiert;
	/**
	 * Holds the bundle from onCreate, replaced whenever onSaveInstanceState runs, so that
	 * restoreInhalte in mainSetup reads the latest state.
	 */
	private Bundle _bund_;
	private boolean is_saving = false;
	
	/**Für die Notification*/
	public static final int NOTIFICATION_ID = 5836007;
	
	/**Initialisiere die in-app Anwendung*/
	/**Um die vorhandenen Produkte im Store abzufragen*/
	volatile IInAppBillingService mService; // volatile: the loader thread spins until the connection sets it
	ServiceConnection mServiceConnection;
	/**
	 * Reset at the start of each loadPurchasedItems run, then filled with the packages parsed in
	 * that run.
	 */
	private ArrayList<PaymentPackage> _purchased_items;
	
	/**Die erreichbare Zeitdauer bei jedem Paket*/
	// Es ist gerechnet: 24H*3600 sek für Tage und danach die Zahl (um das 1ste Minus aber mindestens 1 Tag Gratis)
	private long[] _expiration_times = new long[6];
	private int[] _purchased_sensors_counts = new int[6];
	private int[] _purchased_sensors_maxs = new int[6];
	
	/***Grundlegende Zeitdauer für den Test*/
	private long TheBasicTime;
	
	/**
	 * Prepares the empty collections, reads the file list and sets the trial end time. The views
	 * and the monitoring are set up only later, in mainSetup, after the purchase task finishes.
	 */
	@Override public void onCreate(Bundle bund)
	{
		super.onCreate(bund);
		_mycontext = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.monitoring_started); 
		/***Grundlegende Zeitdauer für den Test*/
		TheBasicTime = (System.currentTimeMillis()/1000) + 2700;
		// The task's onPostExecute runs on the UI thread, so it cannot run before this onCreate
		// returns. The lists created on the following lines therefore exist by the time mainSetup
		// runs.
		LoadPurchasedItems lpi = new LoadPurchasedItems(); lpi.execute();
		/**Zum Speichern von Status*/
		_initialisiert = false;
		_bund_ = bund;
		/**Als erstes den Inhalt in die Panels ziehen - sobald das erfolgt ist, wird das Monitoring gestarted*/	
		_list = new ArrayList<AlarmDefinierenSimple>();
		_monitoring_list_items = new ArrayList<AlarmSystemContent>();
		_monitoring_listview_content_items = new ArrayList<MonitoringSystemContent>();
		_darf_updaten = true;
		_darf_liste_updaten = true;
		
		/**Erstelle die erfassten Inhalte für das Listview der überwachten Alarmsysteme*/
		_eintraege = new ArrayList<StartedMonitoringSystemContent>();
		_listview_eintraege = new ArrayList<StartedMonitoringElement>();
		
		/**Monitoring-Infos*/
		allFiles = new String[]{};
		allPacks = new Integer[]{};
		
		/**Sollten die Dateien geladen werden, hier: */
		if (getIntent().getExtras() != null) allFiles = getIntent().getExtras().getStringArray("files");
		// When the activity is recreated the saved bundle is non-null, so the file names just read
		// from the intent are serialized into it. mainSetup later restores allFiles from that same
		// bundle.
		saveInhalte(bund);
	}
	
	/**
	 * The order of the steps matters. The views must exist before the listeners and the list
	 * adapter use them, the ".xml" suffix must be added before files are loaded by name, and
	 * InitializeViews sets _monitoring_started, so the final FuehreUeberwachungAus starts
	 * monitoring at once.
	 */
	private void mainSetup()
	{
		/**Die View initialisieren*/
		InitializeViews();
		/**Initialisiere Back-Button*/
		BackButtonInitialisieren();
		restoreInhalte(_bund_);
		
		// Appends the suffix in place. mainSetup runs only once per instance because of
		// _initialisiert, so a name never receives the suffix twice.
		for (int z=0; z<allFiles.length; z++)
		{
			String s = allFiles[z];
			allFiles[z] = s + ".xml";
		}
		
		// Arrays.copyOf into Integer[] throws ArrayStoreException if any element of the extra is
		// not an Integer. A missing extra leaves allPacks empty.
		Object[] s = (Object[]) this.getIntent().getSerializableExtra ("packs");
		if (s != null)
		{
			allPacks = Arrays.copyOf(s, s.length, Integer[].class);
		}
		
		/**Dann wird die gesamte Liste von den Überwachten Systemen geholt*/
		MonitoringListeUebernehmen();  

		//Butten anpassen für Stop-Start FUnktion
		PasseButtonAn();
		//Starten des Monitorings
		FuehreUeberwachungAus();
	}
	
	/**
	 * Keeps the inflated menu in m; returning true makes the menu visible.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu) 
	{
	       getMenuInflater().inflate(R.menu.alarm,menu);
	       m = menu;
	       return true;
	}
	
	private void StimmeAufeinanderAb()
	{
		//TODO Übernehme die gesamte größere Liste  -  kleinere Liste / Blöcke, je nachdem. 
		
		//TODO Übernehme Vorgaben in die Liste ein, je nachdem ob sie in der tatsächlichen Liste enthalten sind für Info-Niveau in Anzeige
	}
	
	/**
	 * Unbinds the billing connection, ignoring the IllegalArgumentException raised when it is not
	 * bound. It then stops monitoring, unless a back press has already done so through EndAll.
	 */
	@Override public void onDestroy()
	{ 
		super.onDestroy();
		if (mServiceConnection != null)
		{
		try { unbindService(mServiceConnection); } catch (IllegalArgumentException e) {}
		}
		// After a back press EndAll has already ended the monitoring.
		if (!_end_all)
		{
		_monitoring_started = false;
		// With the flag cleared, this call takes the stop path: it removes the notification, ends
		// every intent and cancels the timer and updater.
		FuehreUeberwachungAus();
		}
		EndAll();
		try 
		{
			this.finalize();
		} 
		catch (Throwable e) {}
	}
	
	/**Startet die Main-Seite bzw. hat die Activity in den Hintergrund verschoben und geht auf die Homescreen*/
	private void HideMainPage()
	{
		Intent startMain = new Intent(Intent.ACTION_MAIN);
	    startMain.addCategory(Intent.CATEGORY_HOME);
	    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	    startActivity(startMain);
	}
	
	private void DeleteNotification()
	{
		// Fetches the manager lazily, because cancel can run before any notification was created,
		// for example on a stop during setup.
		if (mNotificationManager == null) mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NOTIFICATION_ID); 
	}
	
	/**
	 * Posts an ongoing notification while monitoring runs. FLAG_ONGOING_EVENT keeps the user from
	 * swiping it away, and tapping it opens HauptWindow with SINGLE_TOP so an existing instance on
	 * top is reused.
	 */
	private void CreateNotification()
	{
		Notification not = new Notification(R.drawable.ic_launcher, getResources().getString(R.string.app_name), System.currentTimeMillis());
		Intent frontActivity = new Intent(StartedMonitoringAlarmSystem.this, HauptWindow.class);
		frontActivity.setAction(Intent.ACTION_MAIN);
		frontActivity.addCategory(Intent.CATEGORY_LAUNCHER);
		frontActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(StartedMonitoringAlarmSystem.this, 0, frontActivity, 0);
		not.flags = Notification.FLAG_ONGOING_EVENT;
		not.setLatestEventInfo(getApplicationContext(), getResources().getString(R.string.app_name), getResources().getString(R.string.stringUebersichtSurveillianceLayoutTitle), contentIntent);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, not);
	}

	/**Wird benötigt für Orientation Switch*/
		private void saveInhalte(Bundle savedInstanceState) 
		{
		  if (savedInstanceState != null) {
		   onSaveInstanceState(savedInstanceState);
		  }
		}
		
		private void restoreInhalte(Bundle savedInstanceState) 
		{
		  if (savedInstanceState != null) {
		   onRestoreInstanceState(savedInstanceState);
		  }
		} 

		/**
		 * Stores allFiles under the key "files" as Java-serialized bytes. Any exception is
		 * swallowed, in which case the key is left unset. The bundle is also kept in _bund_ for
		 * restoreInhalte.
		 */
		@Override public void onSaveInstanceState(Bundle bund_) 
		{
			try
			{
				bund_.putByteArray("files",
						getBytesFromObject(this.allFiles));
			}
			catch (NullPointerException e) {} catch (IOException e) {e.printStackTrace();} catch (Exception e) {}
				_bund_ = bund_;
				
				super.onSaveInstanceState(_bund_);
		} 

		@Override public void onRestoreInstanceState(Bundle bund_) 
		{
			super.onRestoreInstanceState(bund_);
			
			// Reads back the array written under the same key by onSaveInstanceState and casts it
			// to String[].
			allFiles = (String[]) getObjectFromBytes(bund_
					.getByteArray("files"));
		} 

		/**Um die Inhalte zu speichern*/
		private boolean SpeichereObject(Object objct)
		{
			return false;
		}
		private boolean SpeichereObjectArray(ArrayList<?> objcts)
		{
			for (Object obj : objcts)
			{
				SpeichereObject(obj);
			}
			return false;
		}
		private boolean SpeichereInhalt()
		{
			SpeichereObjectArray(_purchased_items);
			SpeichereObject(_monitoring_started);
			SpeichereObject(_darf_updaten);
			SpeichereObject(_darf_liste_updaten);
			SpeichereObjectArray(_monitoring_list_items);
			SpeichereObjectArray(_monitoring_listview_content_items);
			SpeichereObjectArray(_eintraege);
			SpeichereObjectArray(_listview_eintraege);
				SpeichereObject(_myadapter);
			for (String pp : allFiles)
			{
				SpeichereObject(pp);
			}
			for (Integer pp : allPacks)
			{
				int value = pp;
				SpeichereObject(value);
			}
			SpeichereObjectArray(_die_ueberwachung_intents);
			SpeichereObject(_end_all);
			SpeichereObject(_initialisiert);
			SpeichereObject(TheBasicTime);
			for (long pp : _expiration_times)
			{
				SpeichereObject(pp);
			}
			
			return false;
		}
		
		private Object LadeObject()
		{
			return null;
		}
		private ArrayList<?> LadeObjectArray()
		{
			return null;
		}
		
		/**Um Java-Objekte mittels Bytes-Array speichern zu können*/
		private Object getObjectFromBytes(byte[] yourBytes)
		{
			Object o = null;
			ByteArrayInputStream bis = new ByteArrayInputStream(yourBytes);
			ObjectInput in = null;
			try
			{
				in = new ObjectInputStream(bis);
				o = in.readObject();
			}	
			catch (StreamCorruptedException e) {}
			catch (IOException e) {} 
			catch (ClassNotFoundException e) {}
			finally
			{
				try
				{
					bis.close();
				}
				catch (IOException ex)
				{
					// ignore close exception
				}
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (IOException ex)
					{
						// ignore close exception
					}
				}
			}
			
			return o;
		}
		/**
		 * Writes obj with Java serialization. Flushing and closing before toByteArray ensures all
		 * buffered bytes reach bos. A non-serializable obj raises NotSerializableException, an
		 * IOException, which is passed on to the caller.
		 */
		public static byte[] getBytesFromObject(final Object obj) throws IOException 
		{
		    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    final ObjectOutputStream oos = new ObjectOutputStream(bos);
		    oos.writeObject(obj);
		    oos.flush();
		    oos.close();
		    bos.close();
		    byte[] data = bos.toByteArray();
		    return data;
		}
		private byte[] getBytes(Object obj)
		{
			byte[] yourBytes = new byte[] {};
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutput out = null;
			try
			{
				out = new ObjectOutputStream(bos);
				out.writeObject(obj);
				yourBytes = bos.toByteArray();
			}
			catch (IOException e) {} 
			finally
			{
				try
				{
					if (out != null) out.close();
				}
				catch (IOException ex){} // ignore close exception
				try 
				{
					bos.close();
				}
				catch (IOException ex) {}
			}
			
			return yourBytes;
		}

		
	
	/**Lade die vorhandenen Inhalte aus dem Payment-Tool*/
		private String getProductTitle(String pid)
		{
			return String.valueOf(Double.valueOf(pid.substring(pid.indexOf("sub")+3, pid.indexOf("s", 3))).intValue());
		}
		/**Für InApp Purchasing*/
		private ArrayList<PaymentPackage> loadPurchasedItems() throws RemoteException
		{
			_purchased_items = new ArrayList<PaymentPackage>();
			ArrayList<PaymentPackage> antwo = new ArrayList<PaymentPackage>();
			
			/**Kommt es hier zu einem Fehler? Wird das null geschrieben, bei mService, warte bis da etwas steht*/
		    while (mService == null) {}
			
			// Uses API version 3, the "subs" item type and a null continuation token, which
			// requests the first page of owned subscriptions.
			Bundle ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);

	        // A response code of 0 means success in this billing API. Any other code leaves
	        // _expiration_times unchanged.
	        int response = ownedItems.getInt("RESPONSE_CODE");
	        if (response == 0) 
	        {
	           ArrayList<String> ownedSkus =
	              ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	           ArrayList<String>  purchaseDataList =
	              ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	           ArrayList<String>  signatureList =
	              ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
	           String continuationToken =
	              ownedItems.getString("INAPP_CONTINUATION_TOKEN");
	              
	           // Sizes the array one slot larger than the purchase list, so that slot 0 stays free
	           // for the trial. Because allPacks values index into this array, a value larger than
	           // the purchase count will fall outside it.
	           _expiration_times= new long[purchaseDataList.size()+1];
	           //Beim 0ten Index ist die Gratis-Zeitdauer
	           _expiration_times[0] = 2700; 
	           
	            for (int i = 0; i < purchaseDataList.size(); ++i) 
	            {
	           	 	/*Hier fange ich mit 0ter Zahl an, da auf jedne Fall die Gratis-Zeit ist*/
	            	
	            	String purchaseData = "";
	                String signature = ""; 
	                String sku = "";
	            	
	                // If a list is null, the empty string is kept. An empty purchaseData makes the
	                // JSONObject constructor throw JSONException, which is caught below, so that
	                // purchase is skipped.
	                if (purchaseDataList != null) purchaseData = purchaseDataList.get(i);
	                if (signatureList != null) signature = signatureList.get(i);
	                if (ownedSkus != null) sku = ownedSkus.get(i);
	           	 
	                if (purchaseData == null) purchaseData = "";
	                
	       	    try 
	                {
	           		//Lese Daten ein und lade Inhalte
	       	    	 JSONObject object =
	       	    	 new JSONObject(purchaseData);
	           		
	           		/*Lade zunächst einmal die Inhalte*/
	           		int purch_state_value = Double.valueOf(object.getString("purchaseState")).intValue();
	           		//Das ist der Anfangszeitpunkt
	           		long tts_unx_tme = Double.valueOf(object.getString("purchaseTime")).longValue()/1000;
	           		
	           		// If any of these productId parses throws, the expiration slot for this
	           		// purchase keeps its default value of 0, and no package is added.
	           		String zahl_modul_one = getProductTitle(object.getString("productId"));
	           		
	           		int zahl_modul_two = Double.valueOf(object.getString("productId").substring(object.getString("productId").indexOf("sub")+3, object.getString("productId").indexOf("s0"))).intValue();
	           		
	           		//Um die Zeit-Anmerkungen zu lesen
	           		String _ta = object.getString("productId");
	           		// Uses the four characters before the last one, plus 1, as a number of days.
	           		// For "sub12s0030d" (length 11), the substring is (6,10) = "0030", so
	           		// factor_one = 31.
	           		long factor_one = Integer.valueOf(_ta.substring(_ta.length()-5, _ta.length()-1)).intValue()+1;             		
	           		
	           		//Addiere es diesen Sekunden hinzu: 60 für Minuten, 60 für Stunden, 24 für Tage, Multipliziert, erhält man die zusätzliche Anzahl der Sekunden -> factor_one
	           		long to_add_to = factor_one * 24L * 3600L;
	           		tts_unx_tme += to_add_to;
	           		
	           		long now = System.currentTimeMillis()/1000;
	           		tts_unx_tme -= now;
	           		
	           		String state = "Unknown";
	           		/*Zuweisen eingelesener Status*/
	           		switch (purch_state_value)
	           		{
			           		case 0: state = "Purchased";
			           				//Zuweisung der Feldelemente für richtige Menschen Paket
			           				this._expiration_times[i+1] = 1526006528;
				           		break;
			           		case 1: state = "Canceled";
			           				//Zuweisung der Feldelemente für ungenutzte Pakete
			           				this._expiration_times[i+1] = 1526006528;
				           		break;
			           		case 2: state = "Refunded";
			           				//Zuweisung der Feldelemente für ungenutzte Pakete
			           				this._expiration_times[i+1] = 1526006528;
				           		break;
			           		case 3: state = "Expired";
			           				//Zuweisung der Feldelemente für abgelaufene Pakete
			           				this._expiration_times[i+1] = 0;
				           		break;
			           		default: state = "Unknown";
			           				//Zuweisung der Feldelemente für unbekannte Pakete
			           				this._expiration_times[i+1] = 0;
	           			    break;
	           		}

	           		/*Einlesen in Elementtyp */
	           		PaymentPackage pp = new PaymentPackage();
	           		
	       	    	 pp._google_id = object.getString("productId");
	           		 pp._purchase_id = object.getString("orderId");
	           		 pp._package_title = getProductTitle(object.getString("productId"));
	           		 pp._package_size = Double.valueOf(object.getString("productId").substring(object.getString("productId").indexOf("sub")+3, object.getString("productId").indexOf("s", 3))).intValue();
	           		 pp._package_time_frame = 1;
	           		pp._status = state;
	           		
	           		// _unixtime_end receives the remaining seconds computed above, not an absolute
	           		// time. _unixtime_start receives the absolute purchase time in epoch seconds.
	           		pp._unixtime_end = tts_unx_tme;
					pp._unixtime_start = Double.valueOf(object.getString("purchaseTime")).longValue()/1000;
	           			
	           		//Element hinzufügen
	           		antwo.add((PaymentPackage) pp);
	           	 
				} 
				catch (NullPointerException e) {} catch (JSONException e) {} catch (Exception e) {}
	          } 
	          // Only the packages that parsed without an exception are added; any failure skips
	          // that single purchase.
	          _purchased_items.addAll(antwo);
	          if (continuationToken != null) loadPurchasedItems();
	       }
	        
	        return _purchased_items;
		}
	
	/**Lade die vorhandenen Inhalte mit Inhalten für das Listview*/
	private void ErstelleStartedListe()
	{
		int counter = 0;
		_eintraege = new ArrayList<StartedMonitoringSystemContent>();
		
		for (MonitoringSystemContent analyze_one:_monitoring_listview_content_items)
		{
			StartedMonitoringSystemContent object_to_add = new StartedMonitoringSystemContent();
			object_to_add._mon_sys_cont = analyze_one;
			object_to_add._al_sys_cont = _monitoring_list_items.get(counter);
			object_to_add._last_sensor = 0;
			object_to_add._last_alarm = 0;
			object_to_add._last_signal = 0;
			// Fixes each row's expiration when the list is built. UpdateExpirationTimes recomputes
			// it after later purchase reloads.
			object_to_add._expiration_unix_time = GetExpirationDateTime(allPacks[counter]);
			object_to_add._is_alarming = false;

			// The initial input and output texts come from port 0 of the alarm block. The updater
			// later overwrites input_value with live sensor data.
			object_to_add.input_value = _monitoring_list_items.get(counter)._alarm_block.block.getInputValue(0).toString();
			object_to_add.output_value = _monitoring_list_items.get(counter)._alarm_block.block.getOutputValue(0).toString();
			
			_eintraege.add((StartedMonitoringSystemContent) object_to_add);
			counter++;
		}
	}
	
	/**Lade die vorhandenen Inhalte mit Inhalten für ein vorhandenes Monitoring-Systemen*/
	private void MonitoringListeUebernehmen()
	{
		for (String file_to_load : this.allFiles)
		{
			XMLcreator alarmDoc = new XMLcreator(this);
			
				//Lade alles ins Panel
				String mChosenFile = file_to_load;
				//Extern vs Intern
				boolean is_internal = alarmDoc.is_internal; 
				//Erhalte Datei und lade XML-Datei ein
				alarmDoc.xmlDatei= alarmDoc.LadeDatei(alarmDoc.getMainStorageDir(this, "AlarmsDf", is_internal).getAbsolutePath() + File.separator + mChosenFile);
				// Lade anschließend das AlarmSystem
				try
				{
					if (alarmDoc.xmlDatei != null) 
					{
						if (alarmDoc.xmlDatei.loaded)
						{
							if (alarmDoc.xmlDatei.content != null)
							{
								AlarmSystemContent geladenes = new AlarmSystemContent();
								_monitoring_list_items.add(alarmDoc.LoadAlarmSystem(alarmDoc.xmlDatei.content, geladenes));
							}
						}
					}
				}
				catch (NullPointerException e) {} catch (Exception e) {}


				try
				{
					//Lade XMLDatei ein, speichere sie anschließend ins Liste-Begrigssystem von Monitoring System (Anzeige-Kontext)
					if (alarmDoc.xmlDatei != null) 
					{
						if (alarmDoc.xmlDatei.loaded)
						{
							if (alarmDoc.xmlDatei.content != null)
							{
								MonitoringSystemContent geladenes = new MonitoringSystemContent();
								alarmDoc.LoadMonitoringSystem(alarmDoc.xmlDatei.content, geladenes);
								// The name shown in the list is the file name with every ".xml"
								// occurrence removed.
								geladenes._alarm_system_name = mChosenFile.replace(".xml", "");
								_monitoring_listview_content_items.add(geladenes);
							}
						}
					}
				}
				catch (NullPointerException e) {} catch (Exception e) {}
		}
		
		if (_monitoring_list_items.size() != _monitoring_listview_content_items.size())
		{
			StimmeAufeinanderAb();
		}
		
		// Both flags are set to true in onCreate, so on first setup this branch runs unless an
		// updater or a rebuild is in progress.
		if (_darf_liste_updaten && _darf_updaten)
		{
			// The order is needed here: the rows must exist before ErstelleListView builds
			// elements and creates the intents from them, and the intents must exist before the
			// timer's updater walks them.
			ErstelleStartedListe();
			ErstelleListView();
			UpdateListViewEintraege();
		}
	}
	
	/**
	 * Stops monitoring, which removes the notification, ends the intents and cancels the timer. It
	 * then ends each intent again and calls EndAll, which sets _end_all so that onDestroy does not
	 * stop a second time, and finishes the activity.
	 */
	@Override public void onBackPressed()
	{
		_monitoring_started = false;
		FuehreUeberwachungAus();
		for (int a = 0; a < _die_ueberwachung_intents.size(); a++)
		{
			_die_ueberwachung_intents.get(a).EndAll();
		}
		/**Mache hier auch alle Nachfolgeschritte zum beenden*/
		EndAll();
		
		try 
		{
			this.finalize();
		} 
		catch (Throwable e) {}
		finish();
	}
	
	/**Initialisiere Back-Button */
	private void BackButtonInitialisieren()
	{
		// The on-screen back button runs the same stop sequence as the hardware back press.
		_back_button = (ImageButton) findViewById(R.id.imageButtonBack);
		final Activity system = this;
		_back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override public void onClick(View v) 
			{
				_monitoring_started = false;
				FuehreUeberwachungAus();
				for (int a = 0; a < _die_ueberwachung_intents.size(); a++)
				{
					_die_ueberwachung_intents.get(a).EndAll();
				}
				EndAll();
				
				try 
				{
					finalize();
				} 
				catch (Throwable e) {}
				system.finish();
			}
		});
	}
	
	/**Kalkuliere Erreichbare Expiration Date auf der Basis der gebuchten und für jede Überwachung festgelegten Status*/
	private long GetBillingDataForSelection(int _selection)
	{		
		//Gib nach der ausgewählten Position das Expiration-Datum zurück
		return _expiration_times[_selection];
	}
	
	/**Kalkuliere Erreichbare Expiration Date auf der Basis der gebuchten und für jede Überwachung festgelegten Status*/
	private long GetExpirationDateTime(int selection)
	{
		if (!(selection > 0)) return this.TheBasicTime;
		else return (System.currentTimeMillis()/1000) + GetBillingDataForSelection(selection);
	}
	
	/**
	 * Called after each later purchase reload to recompute every row's expiration from the new
	 * slots. It does nothing while monitoring is stopped, and any error leaves the rows as they
	 * were.
	 */
	private void UpdateExpirationTimes()
	{
		try
		{
			if (!this._monitoring_started) return;
			//TODO Refresh Liste, mit der neuerenLadungen	-->Refresh Liste einzeichnen
			//TODO Lade die entsprechenden Daten geordnet in den Eintrag ein
			int counter = 0;
			
			for (StartedMonitoringSystemContent to_update:this._eintraege)
			{
				to_update._expiration_unix_time = GetExpirationDateTime(allPacks[counter++]);
			}
		}
		catch (NullPointerException e) {} catch (Exception e) {}
	}
	
	/**Führt die Überwachungsschritte durch*/
	private void FuehreUeberwachungAus()
	{
		//TODO Starte die Überwachung für alle Überwachungsmöglichkeiten
			//TODO Schicke Intent -> jeweils AlarmSystem -> ...und gib dieser Alles Daten zur bearbeitung
		
		PasseButtonAn();
		if (_monitoring_started)
		{
			// The count comes from _monitoring_list_items, so the intents list created in
			// ErstelleListView must be at least as long as it.
			int count = _monitoring_list_items.size();
			for (int nr = 0; nr<count; nr++)
			{
				StarteUeberwachung(nr);
			}
			
			UpdateListViewEintraege();
			CreateNotification();
		}
		else
		{
			DeleteNotification();
			
			try      
			  {
				for (int nr = 0; nr<_die_ueberwachung_intents.size(); nr++)
				{
					BeendeUeberwachung(nr);
				}

				for (int a = 0; a<_die_ueberwachung_intents.size(); a++)
				{
					_die_ueberwachung_intents.get(a).EndAll();
				}
			  }
		    catch (NullPointerException e) {} catch (Exception e) {}
			
				try
				{
				        if (t_task != null)t_task.cancel();
				        if (t != null){t.cancel(); t.purge();}
				        t = null;
				        t_task = null;	
				        // cancel(false) does not interrupt a doInBackground that is already
				        // running; it only marks the task, so its onPostExecute is replaced by
				        // onCancelled and the list is not rebuilt from it.
				        while (lvu != null)
				        {
				        	while (lvu.isCancelled() == false)
				        	{
				        		lvu.cancel(false);
				        	}
				        	lvu = null;
				        }
				}
				catch (NullPointerException e_b) {} catch (Exception e_b) {}
		}
	}
	
	/**
	 * Counts timer ticks and reloads the purchases every ONE_HOUR_TICKS ticks. The synchronous run
	 * in UpdateListViewEintraege also counts as one tick.
	 */
	private void TimerEins() 
	{
			_timer_zaehler_eins_provisorisch = _timer_zaehler_eins_provisorisch + 1;
			int neu_timer = _timer_zaehler_eins_provisorisch % 10;
			if (_timer_zaehler_eins_provisorisch >= StartedMonitoringAlarmSystem.ONE_HOUR_TICKS)
			{
				_timer_zaehler_eins_provisorisch = 0;
				LoadPurchasedItems lpi = new LoadPurchasedItems(); lpi.execute();
			}
	}
	
	/**Beende alle Threads und Service*/
	private void EndAll()
	{
		_monitoring_started = false;
		_end_all = true;
	}
	
	/**
	 * Runs on every tick. It resets the counters of every intent and zeroes each alarm's
	 * _ueber_macht_zaehler. A failing cast or a null value stops that loop for the remaining
	 * intents, because the catch sits outside the loop.
	 */
	private void ResetIntentCounters()
	{	
		try
		{
			for (UeberwachungIntent uitc : this._die_ueberwachung_intents)
			{
				uitc.ResetAllIntentCounters();
			}
		}
		catch (NullPointerException e) {} catch (Exception e) {}
					
		//zählt alles zurück		
		try
		{
			for (UeberwachungIntent uitc_second : this._die_ueberwachung_intents)
			{
				((AusfuehrenAlarmBlockSystem) uitc_second._the_alarm_intent)._ueber_macht_zaehler = 0;
			}
		}
		catch (NullPointerException e) {} catch (Exception e) {}
				
		//muss Bedingung erreicht werden?
		try
		{
			int counter = 0;
			for (UeberwachungIntent uitc_third : this._die_ueberwachung_intents)
			{
				switch ((DefinedBloecke.SIGNAL_BLOCK) _eintraege.get(counter++)._al_sys_cont._signal_block.block.getSubKind())
				{
					case call_and_show_video_stream:   break;
					case call_and_show_audio_stream:   break;
					default:  break;
				}
			}
		}
		catch (NullPointerException e) {} catch (Exception e) {}
	}
	
	/**Aktualisiert die tatsächliche übereinstimmung von Daten Liste aus Services, mit eintraege-Liste*/
	private void UpdateListViewEintraege()
	{

		if (!this._monitoring_started)
		{
			if (t != null)
			{
        	  t.cancel();
        	  t.purge();
			}
			if (t_task != null)t_task.cancel();
			t = null;
			t_task = null;
			return;
		}
		
		if (t != null){t.cancel(); t.purge();}
		if (t_task != null)t_task.cancel();
		t_task = new MyTimerTask();
		t = new Timer();
		// The direct run executes the first tick synchronously, on the UI thread during setup, so
		// that an updater is launched without waiting half a second.
		t_task.run();
		t.scheduleAtFixedRate(t_task, 500, 500);
	}
	
	/**Rechnet die Darstellungsa abeit in etw aus, dass man lesen kann wieviel Zeit vergangen ist*/
	private String ShowPassedTime(long thetime)
	{
		String antw = "---";
		if (thetime == 0)
		{
			return _mycontext.getResources().getString(R.string.stringDialogNever);
		}
		
		thetime = ((System.currentTimeMillis()/1000) - thetime);
		if (thetime < 60)
		{
			antw = Integer.toString((int) thetime) + " " + _mycontext.getResources().getString(R.string.stringCommonTimeSeconds) + " " + _mycontext.getResources().getString(R.string.stringDialogAgo);
		}
		else if (thetime >= 60 && thetime < 3600)
			{
				String sek; String min;
				
				if (((long) ((thetime % 60))) < 10L)
				{
					sek = "0" + Integer.toString((int) (thetime % 60));
				}
				else
				{
					sek =  Integer.toString((int) (thetime % 60));
				}
				
				if (((long) ((thetime / 60)))< 10)
				{
					min = "0" + Integer.toString((int) (thetime / 60));
				}
				else
				{
					min = Integer.toString((int) (thetime / 60));
				}
				
				antw = min + ":" + sek + " " + _mycontext.getResources().getString(R.string.stringCommonTimeMinutes) + " " + _mycontext.getResources().getString(R.string.stringDialogAgo);
			}
			else if (thetime >= 3600 && thetime < 86400)
				{
					antw = Integer.toString((int) thetime/3600) + " " +  _mycontext.getResources().getString(R.string.stringCommonTimeHours) + " " + _mycontext.getResources().getString(R.string.stringDialogAgo);
				}
					else if (thetime >= 86400)
						{
							antw = Integer.toString((int) thetime/86400) + " " +  _mycontext.getResources().getString(R.string.stringCommonTimeDays) + " " + _mycontext.getResources().getString(R.string.stringDialogAgo);
						}
								else if (thetime <= 0)
									{
										antw =  _mycontext.getResources().getString(R.string.stringDialogOver);
									} 
									else antw =  _mycontext.getResources().getString(R.string.stringDialogUnknown);
		
		return antw;
	}
	
	//asynchroner Task um Listeneinträge zu kontrollieren ob man sie in die view und liste ziehen darf, sonst wäre die Liste nicht lesefest
	public class ListViewUpdater extends AsyncTask<ArrayList<StartedMonitoringSystemContent>, Integer, Integer>
	{
		public ListViewUpdater(){}
		/**
		 * When the activity has already ended, cancelling here stops the task before its
		 * background work starts, and onPostExecute is not called.
		 */
		@Override public void onPreExecute()
		{
			if (_end_all)
			{
				this.cancel(true);
				
				try 
				{
					finalize();
				} 
				catch (Throwable e) {}
			}
		}
		
		/**
		 * Claims _darf_liste_updaten and walks the intents in order, using contr as the matching
		 * _eintraege index. New sensor data is copied into the row and forwarded to the alarm, and
		 * the alarm's state is passed to the signal block. It returns the number of intents
		 * visited.
		 */
		@Override protected Integer doInBackground(ArrayList<StartedMonitoringSystemContent>... params) 
		{
			int contr = 0;
			try
			{
			if (StartedMonitoringAlarmSystem.this._darf_liste_updaten && StartedMonitoringAlarmSystem.this._darf_updaten)
			{
				StartedMonitoringAlarmSystem.this._darf_liste_updaten = false;
				ArrayList<UeberwachungIntent> voruebergehend = StartedMonitoringAlarmSystem.this._die_ueberwachung_intents;
				for (UeberwachungIntent uei : voruebergehend)
				{
					try {
					
					switch (uei._the_content._al_sys_cont._alarm_block.block.getKind())
					{
					case AlarmSimple:     
											switch ((DefinedBloecke.ALARM_BLOCK_SIMPLE) uei._the_content._al_sys_cont._alarm_block.block.getSubKind())
											{
											case system:   
															try
															{
																try
																{
																	//TODO Alarmsysteme abfragen und in _monitoring_listview_content_items übernehmen
																	if (uei._the_alarm_intent != null &&
																	    uei._the_sensor_intent != null)
																	{
																		// Only a sensor intent that reports new data updates
																		// the row's last-alarm time and feeds the alarm;
																		// otherwise the row keeps its previous values.
																		if (((AusfuehrenSensorBlockPhpLink) uei._the_sensor_intent).hasNewData())
																		{
																			ArrayList<String> eintragen = new ArrayList<String>();
																			StartedMonitoringAlarmSystem.this._eintraege.get(contr)._last_alarm = ((AusfuehrenAlarmBlockSystem) uei._the_alarm_intent).getLast();
																			// Uses the length of data row 0 as the column count
																			// and copies row 1. With 3 columns, the alarm
																			// receives 3 strings and input_value ends as the
																			// third one.
																			int anz = ((AusfuehrenSensorBlockPhpLink) uei._the_sensor_intent).getNewestData()[0].length;
																		
																			for (int a=0; a<anz;a++)
																			{
																				StartedMonitoringAlarmSystem.this._eintraege.get(contr).input_value = ((AusfuehrenSensorBlockPhpLink) uei._the_sensor_intent).getNewestData()[1][a];
																				eintragen.add(StartedMonitoringAlarmSystem.this._eintraege.get(contr).input_value);
																			}
																			((AusfuehrenAlarmBlockSystem) uei._the_alarm_intent).SetIncomingValue(eintragen);
																		}
																	}
																}
															catch (NullPointerException e) {}
															}
															catch (Exception e){}
														break;
											default:                   break;
											}
					     				break;
					
					default:              break;
					}
					
					
					switch (uei._the_content._al_sys_cont._sensor_block.block.getKind())
					{
					case SensorSimple:
									  switch ((DefinedBloecke.SENSOR_BLOCK_SIMPLE) uei._the_content._al_sys_cont._sensor_block.block.getSubKind())
									  {
									  case php_mysql:      
										  	try
											{
											try
											{
											if (uei._the_sensor_intent != null && uei._the_alarm_intent != null)
											{
												//TODO Alarmsysteme abfragen und in _monitoring_listview_content_items übernehmen
													//TODO Wenn neue Sensor-Daten vorliegen, wird die Liste aktualisiert
												StartedMonitoringAlarmSystem.this._eintraege.get(contr)._last_sensor = ((AusfuehrenSensorBlockPhpLink) uei._the_sensor_intent).getLast();
												
												//Sensor-Daten übernehmen und eintragen
												if (((AusfuehrenSensorBlockPhpLink) uei._the_sensor_intent).hasNewData())
												{
													ArrayList<String> eintragen = new ArrayList<String>();
													int anz = ((AusfuehrenSensorBlockPhpLink) uei._the_sensor_intent).getNewestData()[0].length;
													for (int a=0; a<anz;a++)
													{
														StartedMonitoringAlarmSystem.this._eintraege.get(contr).input_value = ((AusfuehrenSensorBlockPhpLink) uei._the_sensor_intent).getNewestData()[1][a];
														eintragen.add(StartedMonitoringAlarmSystem.this._eintraege.get(contr).input_value);
													}
													((AusfuehrenAlarmBlockSystem) uei._the_alarm_intent).SetIncomingValue(eintragen);
												}
											}
											}
										catch (NullPointerException e) {}
											}
										catch (Exception e) {}
										  	break;
									  
									  default:             break;
									  }
									  break;
					default:               break;
					}
					
					switch (uei._the_content._al_sys_cont._signal_block.block.getKind())
					{
					case Signal:
								if (uei._the_alarm_intent != null)
								{
								// The alarm's outgoing value becomes the row's alarming flag
								// before the signal subkind is checked. Each signal intent is then
								// armed or disarmed with it, through setEnabledTrigger or
								// setEnabledBlinking depending on its type.
								StartedMonitoringAlarmSystem.this._eintraege.get(contr)._is_alarming = ((AusfuehrenAlarmBlockSystem) uei._the_alarm_intent).GetOutGoingValue();
								
									switch ((DefinedBloecke.SIGNAL_BLOCK) uei._the_content._al_sys_cont._signal_block.block.getSubKind())
									{
									case send_sms:
											if (uei._the_signal_intent != null)
											{
												StartedMonitoringAlarmSystem.this._eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockSendSMS) uei._the_signal_intent).getLast();
												((AusfuehrenSignalBlockSendSMS) uei._the_signal_intent).setEnabledTrigger(StartedMonitoringAlarmSystem.this._eintraege.get(contr)._is_alarming);
											}
										
										break;
									case phone_call:
												if (uei._the_signal_intent != null)
												{
													StartedMonitoringAlarmSystem.this._eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockPhoneCall) uei._the_signal_intent).getLast();
													((AusfuehrenSignalBlockPhoneCall) uei._the_signal_intent).setEnabledTrigger(StartedMonitoringAlarmSystem.this._eintraege.get(contr)._is_alarming);
												}
											break;
									case link_call:
												if (uei._the_signal_intent != null)
												{
													StartedMonitoringAlarmSystem.this._eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockLinkCall) uei._the_signal_intent).getLast();
													((AusfuehrenSignalBlockLinkCall) uei._the_signal_intent).setEnabledTrigger(StartedMonitoringAlarmSystem.this._eintraege.get(contr)._is_alarming);
												}
											break;
									case ring_tone:
												if (uei._the_signal_intent != null)
												{
													StartedMonitoringAlarmSystem.this._eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockRingTone) uei._the_signal_intent).getLast();
													((AusfuehrenSignalBlockRingTone) uei._the_signal_intent).setEnabledTrigger(StartedMonitoringAlarmSystem.this._eintraege.get(contr)._is_alarming);
												}
												
									
											break;
									case vibration:
												if (uei._the_signal_intent != null)
												{
													StartedMonitoringAlarmSystem.this._eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockVibrate) uei._the_signal_intent).getLast();
													((AusfuehrenSignalBlockVibrate) uei._the_signal_intent).setEnabledTrigger(StartedMonitoringAlarmSystem.this._eintraege.get(contr)._is_alarming);
												}
											break;
									case call_and_show_video_stream:
											if (uei._the_signal_intent != null)
											{
												StartedMonitoringAlarmSystem.this._eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockPlayVideoStream) uei._the_signal_intent).getLast();
												((AusfuehrenSignalBlockPlayVideoStream) uei._the_signal_intent).setEnabledBlinking(StartedMonitoringAlarmSystem.this._eintraege.get(contr)._is_alarming);
											}
											break;
									case call_and_show_audio_stream:
											if (uei._the_signal_intent != null)
											{
												StartedMonitoringAlarmSystem.this._eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockPlayAudioStream) uei._the_signal_intent).getLast();
												((AusfuehrenSignalBlockPlayAudioStream) uei._the_signal_intent).setEnabledBlinking(StartedMonitoringAlarmSystem.this._eintraege.get(contr)._is_alarming);
											}
											break;
									case change_color:
												if (uei._the_signal_intent != null)
												{
													StartedMonitoringAlarmSystem.this._eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockChangeColor) uei._the_signal_intent).getLast();
													((AusfuehrenSignalBlockChangeColor) uei._the_signal_intent).setEnabledTrigger(StartedMonitoringAlarmSystem.this._eintraege.get(contr)._is_alarming);
												}
											break;
									case blink:
												if (uei._the_signal_intent != null)
												{
													StartedMonitoringAlarmSystem.this._eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockBlink) uei._the_signal_intent).getLast();
													((AusfuehrenSignalBlockBlink) uei._the_signal_intent).setEnabledBlinking(StartedMonitoringAlarmSystem.this._eintraege.get(contr)._is_alarming);
												}
									
										break;
									case send_email:
												if (uei._the_signal_intent != null)
												{
													StartedMonitoringAlarmSystem.this._eintraege.get(contr)._last_signal = ((AusfuehrenSignalBlockSendEmail) uei._the_signal_intent).getLast();
													((AusfuehrenSignalBlockSendEmail) uei._the_signal_intent).setEnabledTrigger(StartedMonitoringAlarmSystem.this._eintraege.get(contr)._is_alarming);
												}
										
										break;
									default:
										break;
									}
								}
						  		break;
					default:break;
					}
					} catch (Exception e) {}

					// Incremented even when this intent's processing threw and was caught above,
					// so each later intent stays paired with its own row.
					contr++;
				}
			}
			}
				catch (NullPointerException e) {}
				catch (Exception e) {}
					
			// Released after the outer catches as well, so a failed pass cannot keep every later
			// updater locked out.
			StartedMonitoringAlarmSystem.this._darf_liste_updaten = true;
			return contr;
			}
		
		@Override public void onPostExecute(Integer pos_obj)
		{
			// Rebuilds the list only when no other updater holds the flag and no rebuild is
			// already running.
			if (StartedMonitoringAlarmSystem.this._darf_liste_updaten && StartedMonitoringAlarmSystem.this._darf_updaten)
			{
				ErstelleListView();
			}
			this.cancel(false);
			try 
			{
				finalize();
			} 
			catch (Throwable e) {}
		}
	}
	
	/**Erstelle das Listview für die Liste der überwachten Systeme*/
	private void ErstelleListView()
	{
		this._darf_updaten = false;
			_listview_eintraege = new ArrayList<StartedMonitoringElement>();
			for (StartedMonitoringSystemContent element_to_add : _eintraege)
			{
				StartedMonitoringElement object_to_add = new StartedMonitoringElement();
				object_to_add.setExpiration(element_to_add._expiration_unix_time);
				object_to_add.setName(element_to_add._mon_sys_cont._alarm_system_name);
				//TODO rewrite das in einem XML-File
				String _sensor_bereich = "";
				// Shows the age of the last sensor data through ShowPassedTime; 0 appears as the
				// "never" string.
				_sensor_bereich += StartedMonitoringAlarmSystem.this._mycontext.getResources().getString(R.string.stringDialogLatestSensorData) + ":\n"+ ShowPassedTime(element_to_add._last_sensor);
				object_to_add.setSensorData(_sensor_bereich);
				//Erzeuge die letzten Alarme und schreibe sie rein.
				String _alarm_bereich = "";
				_alarm_bereich +=  StartedMonitoringAlarmSystem.this._mycontext.getResources().getString(R.string.stringDialogIncomingData) +": " + element_to_add.input_value + "\n";
				object_to_add.setAlarmData(_alarm_bereich);
				//Erzeuge die letzten Signale und schreibe sie rein, samt NowAlerting
				String _signal_bereich = "";
				_signal_bereich += StartedMonitoringAlarmSystem.this._mycontext.getResources().getString(R.string.stringDialogLastAlert) +": " + ShowPassedTime(element_to_add._last_signal) + "\n";
				_signal_bereich += StartedMonitoringAlarmSystem.this._mycontext.getResources().getString(R.string.stringDialogNowAlerting) + ": " + String.valueOf(element_to_add._is_alarming);
				object_to_add.setSignalData(_signal_bereich);
				_listview_eintraege.add(object_to_add);
			}
			
			try
			{
				if (_listview_eintraege != null)
				{
					if (_listview_eintraege.size() > 0)
					{
						/* Die einzelnen Elemente hinzufügen */
						_myadapter = new StartedMonitoringElementAdapter(this, R.layout.monitoring_started_item, new ArrayList<StartedMonitoringElement>());
						_myadapter.notifyDataSetInvalidated();
						
						_myadapter.addAll(_listview_eintraege);
						_sensor_monitoring_list.setAdapter(_myadapter);
				
						/*Abhängig von der Selektion einen Dialog öffnen, in dem man zu anderen Ansichten kommt*/
						_sensor_monitoring_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
					      	{
					      		@Override public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
					      		{
					      			//TODO Dialog mit mehreren interagierenden Möglichkeiten
					      		}
					        });
						
						
						/**Beim ersten Laden initialisiere UeberwachungIntents*/
						if (!(_die_ueberwachung_intents.size() > 0))
						{
							int counter = 0;
							for (StartedMonitoringElement object_to_add : _myadapter._items)
							{
								_die_ueberwachung_intents.add(new UeberwachungIntent(this, _eintraege.get(counter), object_to_add, counter));
								counter += 1;
							}
						}
					}
				}
			}
			catch (NullPointerException e) {} catch (Exception e) {}
		
		this._darf_updaten = true;
	}
	
	/**Überwacht ein Sensorsystem*/
	private void StarteUeberwachung(int number)
	{
		_die_ueberwachung_intents.get(number).StarteUeberwachung();
	}
	
	/**Beendet die Überwachung eines Sensorsystems*/
	private void BeendeUeberwachung(int number)
	{
		_die_ueberwachung_intents.get(number).BeendeUeberwachung();
	}

	/**Initialisiere Views*/
	private void InitializeViews()
	{
		_start_monitoring = (ImageButton) findViewById(R.id.imageButtonMonitoringStartedStartMonitoring);
		_sensor_monitoring_list = (ListView)  findViewById(R.id.listViewMonitoringStartedAlarmList);
		_hide_button = (Button) findViewById(R.id.buttonMonitoringStartedHideMainPage);
		
		SetListeners();
		
		_monitoring_started = true;	
	}
	
	/**Setzt Listener für Buttons*/
	private void SetListeners()
	{
		_start_monitoring.setOnClickListener(new View.OnClickListener() 
		{
			@Override public void onClick(View v) 
			{
				try
				{
					// Flipped before FuehreUeberwachungAus, which reads the flag to choose the
					// start or stop path.
					_monitoring_started = !_monitoring_started;
					//Erstelle die Basiszeit um gratis 45 Minuten zu haben
					StartedMonitoringAlarmSystem.this.TheBasicTime =  (System.currentTimeMillis()/1000) + 2700;
					StartedMonitoringAlarmSystem.this._expiration_times[0] = StartedMonitoringAlarmSystem.this.TheBasicTime;
					FuehreUeberwachungAus();
				}
				catch (NullPointerException e) {} catch (Exception e) {}
			}
		});
		
		_hide_button.setOnClickListener(new View.OnClickListener() {
			
			@Override public void onClick(View v) 
			{
				HideMainPage();
			}
		});
	}
	
	/**Butten anpassen für Stop-Start FUnktion*/
	private void PasseButtonAn()
	{
		try
		{
			if (_monitoring_started)
			{
				_start_monitoring.setImageResource(R.drawable.pause);
				_start_monitoring.setBackgroundColor(ColorManagement.EuropeanColor("1"));
			}
			else
			{
				_start_monitoring.setImageResource(R.drawable.play);
				_start_monitoring.setBackgroundColor(ColorManagement.EuropeanColor("0"));
			}
		}
		catch (NullPointerException e) {} catch (Exception e) {}
	}
	
	
	/**
	 * Runs once from onCreate and again every ONE_HOUR_TICKS timer ticks. It binds the billing
	 * service, loads the purchases on the worker thread, and then either performs the first setup
	 * or refreshes the expiration times.
	 */
	private class LoadPurchasedItems extends AsyncTask<Object, Object, Object>
	{
		
		@Override protected void onPreExecute()
		{
		}
		@Override protected Object doInBackground(Object ... params)
		{

			mServiceConnection = new ServiceConnection() 
			{
				@Override public void onServiceDisconnected(ComponentName name) 
				{
					mService = null;
				}
				
				@Override public void onServiceConnected(ComponentName name, IBinder service) 
				{
					mService = IInAppBillingService.Stub.asInterface(service);
				}
			};
            
			// Names the Play Store package explicitly, because Android requires an explicit intent
			// for bindService. If binding fails, no purchases are loaded, but onPostExecute still
			// runs.
			boolean bol = bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), mServiceConnection, BIND_AUTO_CREATE);
			if (bol)
			{
				try 
				{
					loadPurchasedItems();
				} 
				catch (NullPointerException e) {} catch (RemoteException e) {} catch (Exception e) {}
			}
			
			publishProgress(params);

	    	return params;
		}
		
		@Override protected void onPostExecute(Object obj) 
		{
			// isFinishing prevents views and monitoring from being set up on an activity that is
			// already closing. Every later completion only refreshes the expiration times.
			if (!_initialisiert && !isFinishing())
			{
				//TODO Erhalte die Einträge aus den ausgewählten Sensor-Listen
				mainSetup();
				
				_initialisiert = true;
			}
			else UpdateExpirationTimes();
		}
		
		@Override protected void onProgressUpdate(Object ... values) 
		{
		}
	}
	
	/**Timer-Implementierung*/
	public class MyTimerTask extends TimerTask 
	{
		@Override
		public void run() 
		{
			TimerEins();
			ResetIntentCounters();
			if (_monitoring_started == false)
			{			
					FuehreUeberwachungAus();
					
					if (t != null){t.cancel(); t.purge();}
					if (t_task != null)t_task.cancel();
					t_task = null;
					t = null;
					try 
					{
						this.cancel();
						this.finalize();
					} 
					catch (Throwable e) {}
			}
			else
			{
				//TODO Arbeite hier mit ganz neu zu thrädenem Updating, überwache ListView
				lvu = new ListViewUpdater();
				lvu.execute(_eintraege);
			}

			// Cancelling here stops the Timer from running this task again after EndAll.
			if (_end_all)
			{
				this.cancel();
				
				try 
				{
					finalize();
				} 
				catch (Throwable e) {}
			}
		}
	}
	
	/**Standard Zeitdauer für Aktionen*/
	public static final int DEFAULT_DURATION = 500;
	/**Anzahl der Timer-Ticks (je 500 ms), nach denen die Käufe neu geladen werden*/
	public static final int ONE_HOUR_TICKS = 600;
}
