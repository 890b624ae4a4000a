/*
 * Runs one or more control loops, each loaded from an XML file and made of a measuring, a
 * regulator and an actuator block, and shows their live state in a list. onCreate starts
 * LoadPurchasedItems, which binds the billing service and fills _expiration_times. When that task
 * completes the first time, mainSetup loads the files, builds the row lists, creates one
 * RegelungIntent per row and starts the loops. While running, a Timer fires MyTimerTask every
 * DEFAULT_DURATION ms, and each tick launches a ListViewUpdater that feeds measured values to the
 * regulator and regulator output to the actuator. _regelung_list_items,
 * _controlling_listview_content_items, _eintraege, allPacks and _die_controlling_intents are read
 * by the same index, one entry per file. The flags _darf_updaten and _darf_liste_updaten keep a
 * list rebuild and an updater pass from overlapping.
 */
package melberel.scienceapps.controlling;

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

import melberel.scienceapps.fftandpcaanalysis.HauptWindow;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.monitoring.AlarmDefinierenSimple;
import melberel.scienceapps.monitoring.DefinedBloecke;
import melberel.scienceapps.paymentsystem.PaymentPackage;
import melberel.scienceapps.regelstreckeedit.AusfuehrenActuatorBlockLinkCall;
import melberel.scienceapps.regelstreckeedit.AusfuehrenMeasuringBlockPhpLink;
import melberel.scienceapps.regelstreckeedit.AusfuehrenRegelBlockSystem;
import melberel.scienceapps.startedcontrolling.RegelungIntent;
import melberel.scienceapps.startedcontrolling.StartedControllingElement;
import melberel.scienceapps.startedcontrolling.StartedControllingElementAdapter;
import melberel.scienceapps.startedcontrolling.StartedControllingSystemContent;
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

public class StartedControllingSystem extends Activity {

	public final static String FILE_ROOT = "";
	/**
	 * Counts timer ticks for TimerEins, which resets it to 0 after ONE_HOUR_TICKS; at the 500 ms
	 * period, 600 ticks span 300 seconds.
	 */
	private int _timer_zaehler_eins_provisorisch = 0;
	public final static String FILENAME = "MoconSavedPrefs"; // Preferences-Datei
	public final static String STARTED_MONITORING_PREF_NAME = "MoConStConPrefs"; // Einstellungen, ob festgehalten werden
																// soll, dass Überwachung gestartet wurde
	public final static int ONE_HOUR_TICKS = 600;
	/**
	 * Used as both the initial delay and the period, in milliseconds, of the fixed-rate timer
	 * started in UpdateListViewEintraege.
	 */
	public final static int DEFAULT_DURATION = 500;
	/**
	 * Stays null until CreateNotification runs, so DeleteNotification does nothing before the
	 * first start.
	 */
	NotificationManager mNotificationManager; // Hier befindet sich der Notification-Manager
	/**
	 * Used for both notify and cancel, so repeated starts replace the same ongoing notification
	 * instead of stacking new ones.
	 */
	public final static int NOTIFICATION_ID = 5837007; // ID der laufenden Benachrichtigung
	private Context _mycontext; // Jedesmal benutzt, wo getContext verwendet wird
	private ImageButton _start_controlling; // Button zum Starten der Kontrolle
	private ImageButton _back_button;
	/**
	 * Set to true in InitializeViews, flipped by the start button, and set to false by the back
	 * actions and EndAll; FuehreRegelungAus and the timer task branch on it.
	 */
	private boolean _controlling_started; // Boolean, ob Controlling gestartet
	private Button _hide_button; // Button um App zu verstecken
	private ListView _actuator_controlling_list; // ListView mit den Aktiven Alarmen
	private StartedControllingElementAdapter _myadapter; // Adapter für die ListView, Events verknüpft mit Buttons
															// etc.
	private ArrayList<AlarmDefinierenSimple> _list = new ArrayList<AlarmDefinierenSimple>(); // Liste wo alle
																								// AlarmDefinierenSimple
																								// drinnen sind
	private boolean _darf_updaten = true; // DARF gerade der Inhalt der ListView geupdatet werden?
	/**
	 * Cleared for the duration of ListViewUpdater.doInBackground; while either this flag or
	 * _darf_updaten is false, list rebuilds are skipped.
	 */
	private boolean _darf_liste_updaten = true;
	private Handler myHandler;
	private Runnable myRunnable;
	private Timer t;
	/**
	 * One entry per file whose XML loaded as a control system; ErstelleStartedListe reads it at
	 * the same index as _controlling_listview_content_items.
	 */
	private ArrayList<ControlSystemContent> _regelung_list_items = new ArrayList<ControlSystemContent>();
	/**
	 * One entry per file whose XML loaded as a regulation system, named after the file without
	 * ".xml"; it drives the row count in ErstelleStartedListe.
	 */
	private ArrayList<RegelungSystemContent> _controlling_listview_content_items = new ArrayList<RegelungSystemContent>();
	/**
	 * Runtime row state that pairs both loaded contents with the last timestamps, the current
	 * values and the expiration; it is rebuilt by ErstelleStartedListe and updated in place by
	 * ListViewUpdater.
	 */
	private ArrayList<StartedControllingSystemContent> _eintraege = new ArrayList<StartedControllingSystemContent>();
	/**
	 * Display elements derived from _eintraege; ErstelleListView rebuilds this list on each call.
	 */
	private ArrayList<StartedControllingElement> _listview_eintraege = new ArrayList<StartedControllingElement>();
	/**
	 * File names from the intent extra "files", with ".xml" appended in mainSetup.
	 */
	private String allFiles[] = new String[0];
	/**
	 * Pack selection per file, read at the row's index; a value of 0 or less selects TheBasicTime,
	 * and any other value indexes _expiration_times.
	 */
	private Integer allPacks[] = new Integer[0];
	/**
	 * One RegelungIntent per list row, created only while this list is still empty, so later list
	 * rebuilds reuse the same intents.
	 */
	private ArrayList<RegelungIntent> _die_controlling_intents = new ArrayList<RegelungIntent>();
	private Menu m;
	TelephonyManager mgr;
	PhoneStateListener phoneStateListener;
	private TimerTask t_task;
	/**
	 * Set by EndAll; ListViewUpdater and MyTimerTask check it and cancel themselves once it is
	 * true.
	 */
	private boolean _end_all = false;
	/**
	 * Lets LoadPurchasedItems.onPostExecute run mainSetup only once; later purchase reloads only
	 * refresh the expiration times.
	 */
	private boolean _initialisiert = false;
	/**
	 * Index 0 is reserved and purchase i is stored at i + 1; loadPurchasedItems replaces this
	 * array with one of size purchases + 1.
	 */
	private long[] _expiration_times = new long[6];
	private int[] _purchased_sensors_counts = new int[6];
	private int[] _purchased_sensors_maxs = new int[6];
	/**
	 * Replaced with a new list at the start of each loadPurchasedItems call.
	 */
	private ArrayList<PaymentPackage> _purchased_items;
	
	private boolean is_saving = false;

	/* Pro Ausführung: 45 Minuten */
	private long TheBasicTime;
	
	/**
	 * Sets up a full-screen, title-less window and the layout, but defers view wiring and list
	 * loading to mainSetup, which runs only after the purchases have loaded.
	 */
	@Override
	public void onCreate(Bundle bund)
	{
		super.onCreate(bund);
		this._mycontext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.controlling_started);
		
		// This is 2700 seconds (45 minutes) past the current Unix time; it becomes the expiration
		// of every row whose pack is 0 or less.
		TheBasicTime = (System.currentTimeMillis() / 1000) + 2700L;
		
		// mainSetup is reached from this task's onPostExecute, so _expiration_times is filled
		// before any row computes its expiration.
		LoadPurchasedItems lpi = new LoadPurchasedItems();
		lpi.execute();
	}
	
	/**
	 * Order matters: views must exist before ErstelleListView sets the adapter, and
	 * InitializeViews sets _controlling_started to true so that FuehreRegelungAus starts every
	 * loop. The intent must carry the extras "files" and "packs".
	 */
	private void mainSetup()
	{
		InitializeViews();
		BackButtonInitialisieren();
		allFiles = getIntent().getExtras().getStringArray("files");
		// Example: the file name "tank" becomes "tank.xml".
		for (int z = 0; z < allFiles.length; z++)
		{
			String s = allFiles[z];
			allFiles[z] = s + ".xml";
		}

		// The extra arrives as an Object[]; copyOf with Integer[].class retypes it, and an element
		// that is not an Integer raises ArrayStoreException.
		Object[] s = (Object[]) getIntent().getSerializableExtra("packs");
		allPacks = Arrays.copyOf(s, s.length, Integer[].class);
		// This builds the rows and the RegelungIntents that FuehreRegelungAus, two steps below,
		// needs in order to start the loops.
		ControllingListeUebernehmen();
		PasseButtonAn();
		FuehreRegelungAus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Keeps the inflated menu in a field so it can be reached after creation.
		getMenuInflater().inflate(R.menu.alarm, menu);
		this.m = menu;
		return true;
	}

	/**
	 * Brings the home screen to the front in a new task; this activity is not finished, so its
	 * timer and control loops keep running.
	 */
	private void HideMainPage() // HauptAktivität verstecken
	{
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}

	private void StimmeAufeinanderAb()
	{
	}

	/**
	 * Unbinds only once onServiceConnected has set mService; after a disconnect, mService is null
	 * again and no unbind happens here.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mService != null)
		{
			unbindService(mServiceConnection);
		}
		try
		{
			this.finalize();
		} catch (Throwable e)
		{
		}
	}

	private void DeleteNotification()
	{
		if (mNotificationManager != null)
		{
			mNotificationManager.cancel(NOTIFICATION_ID);
		}
	}

	/**
	 * Posts an ongoing notification, which the user cannot swipe away, whose tap reopens
	 * HauptWindow. FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top instead of stacking
	 * a new one.
	 */
	private void CreateNotification()
	{
		Notification not = new Notification(R.drawable.ic_launcher, getResources().getString(R.string.app_name),
				System.currentTimeMillis());
		Intent frontActivity = new Intent(this, HauptWindow.class);
		frontActivity.setAction(Intent.ACTION_MAIN);
		frontActivity.addCategory(Intent.CATEGORY_LAUNCHER);
		frontActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 and flags 0; every call builds an equivalent PendingIntent for the same
		// target.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, frontActivity, 0);
		not.flags = Notification.FLAG_ONGOING_EVENT;
		not.setLatestEventInfo(getApplicationContext(), getResources().getString(R.string.app_name), getResources()
				.getString(R.string.stringRegelStreckeContSys), contentIntent);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, not);
	}

	private boolean SpeichereObject(Object objct)
	{
		boolean antw = false;
		
		
		return antw;
	}
	
	private boolean SpeichereObjectArray(ArrayList<?> objcts)
	{
		for (Object obj : objcts)
		{
			SpeichereObject(obj);
		}
		
		boolean antw = false;
		return antw;
	}
	
	private boolean SpeichereInhalt()
	{
		
		SpeichereObjectArray(_purchased_items);
		SpeichereObject(_controlling_started);
		SpeichereObject(_darf_updaten);
		SpeichereObject(_darf_liste_updaten);
		SpeichereObjectArray(_regelung_list_items);
		SpeichereObjectArray(_controlling_listview_content_items);
		SpeichereObjectArray(_eintraege);
		SpeichereObjectArray(_listview_eintraege);
		SpeichereObject(_myadapter);
		for (String pp : allFiles)
		{
			SpeichereObject(pp);
		}
		for (int pp : allPacks)
		{
			SpeichereObject(pp);
		}
		SpeichereObjectArray(_die_controlling_intents);
		SpeichereObject(_end_all);
		SpeichereObject(_initialisiert);
		SpeichereObject(TheBasicTime);
		for (long pp : _expiration_times)
		{
			SpeichereObject(pp);
		}
		
		
		boolean antw = false;
		return antw;
	}
	
	/**
	 * Liest ein serialisiertes Objekt aus einem Byte-Array; bei Fehlern null
	 */
	private Object getObjectFromBytes(byte[] yourBytes)
	{
		Object o = null;
		// Any stream or class-lookup failure leaves o at null, and both streams are closed in the
		// finally block.
		ByteArrayInputStream bis = new ByteArrayInputStream(yourBytes);
		ObjectInput in = null;
		try
		{
			in = new ObjectInputStream(bis);
			o = in.readObject();
		} catch (StreamCorruptedException e)
		{
		} catch (IOException e)
		{
		} catch (ClassNotFoundException e)
		{
		} finally
		{
			try
			{
				bis.close();
			} catch (IOException e)
			{
			}
			// in stays null when the ObjectInputStream constructor fails on a bad stream header,
			// so it is only closed if it was opened.
			if (in != null)
			{
				try
				{
					in.close();
				} catch (IOException e)
				{
				}
			}
		}
		return o;
	}
	
	/**
	 * Unlike getBytes, this lets IOException reach the caller, for example
	 * NotSerializableException. Closing oos before toByteArray pushes all buffered block data into
	 * bos, and closing a ByteArrayOutputStream does not stop its bytes from being read.
	 */
	public static byte[] getBytesFromObject(Object obj) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		oos.flush();
		oos.close();
		bos.close();
		byte[] data = bos.toByteArray();
		return data;
	}
	
	/**
	 * Serialisiert ein Objekt; bei Fehlern ein leeres Byte-Array
	 */
	private byte[] getBytes(Object obj)
	{
		byte[] yourBytes = new byte[0];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutput out = null;
		try
		{
			out = new ObjectOutputStream(bos);
			out.writeObject(obj);
			out.flush();
			// flush comes before toByteArray so the bytes still buffered in the object stream are
			// included in the result.
			yourBytes = bos.toByteArray();
		} catch (IOException e)
		{
		} finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				} catch (IOException e)
				{
				}
			}
			try
			{
				bos.close();
			} catch (IOException e)
			{
			}
		}
		return yourBytes;
	}
	
	private Object LadeObject()
	{
		Object antw = null;
		
		
		return antw;
	}
	
	private ArrayList<?> LadeObjectArray()
	{
		ArrayList<?> antw = null;
		
		
		return antw;
	}
	
	/*
	 * Ab hier: Purchase Code
	 */
	
	volatile IInAppBillingService mService;
	
	/**
	 * Assigned a new instance in LoadPurchasedItems.doInBackground on each run, and bound there;
	 * onDestroy unbinds the instance held at that time.
	 */
	ServiceConnection mServiceConnection;
	
	/**
	 * Takes the text from just after the first "sub" up to the first "s" at or after index 3,
	 * parses it as a double and returns its integer part. Example: "sub10s00030x" gives indexes 3
	 * to 5, so "10" is returned. Text that does not parse throws NumberFormatException.
	 */
	private String getProductTitle(String pid)
	{
		String antw = "";

		String t = pid.substring(pid.indexOf("sub") + 3, pid.indexOf("s", 3));
		
		String all = String.valueOf(Double.valueOf(t).intValue());

		antw = all;
		return antw;
	}

	/**
	 * Reads owned subscriptions through billing API version 3 and turns each into a PaymentPackage
	 * and an _expiration_times slot. It waits until onServiceConnected sets mService; because that
	 * callback arrives on the main thread, this must run on a background thread.
	 */
	private ArrayList<PaymentPackage> loadPurchasedItems() throws RemoteException
	{
		_purchased_items = new ArrayList<PaymentPackage>();
		ArrayList<PaymentPackage> antwo = new ArrayList<PaymentPackage>();

		while (mService == null)
		{
			// Warte...
		}
		
		// A null continuation token asks for the first page of results.
		Bundle ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);
				
		int response = ownedItems.getInt("RESPONSE_CODE");
		// 0 is the billing success code; for any other code the result is the empty list created
		// above, and _expiration_times is left unchanged.
		if (response == 0) 
		{
			ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		   ArrayList<String> purchaseDataList =
		   ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		   ArrayList<String> signatureList =
		   ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
		   String continuationToken =
		   ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		   
		   // The array is sized to hold one slot per purchase plus slot 0; slots that are never
		   // written keep the default of 0.
		   _expiration_times = new long[purchaseDataList.size() + 1];
		   _expiration_times[0] = 2700L;
		   
		   // Entry i of the data, signature and SKU lists refers to the same purchase.
		   for (int i = 0; i < purchaseDataList.size(); ++i) 
		   {
		      String purchaseData = "";
		      String signature = "";
		      String sku = "";
		      if (purchaseDataList != null)
		      {
		    	  purchaseData = purchaseDataList.get(i);
		      }
		      if (signatureList != null)
		      {
		    	  signature = signatureList.get(i);
		      }
		      if (ownedSkus != null)
		      {
		    	  sku = ownedSkus.get(i);
		      }

		      if (purchaseData == null)
		      {
		    	  purchaseData = "";
		      }
		      try
		      {
		    	  JSONObject object = new JSONObject(purchaseData);
		    	  // getString also returns numeric JSON values as text, so parsing through Double
		    	  // accepts both "0" and "0.0".
		    	  int purchase_state = Double.valueOf(object.getString("purchaseState")).intValue();
		    	  // purchaseTime is in milliseconds; dividing by 1000 gives Unix seconds.
		    	  long expiration_time = (long) (Double.valueOf(object.getString("purchaseTime")).longValue() / 1000);
		    	  String not_package_size = getProductTitle(object.getString("productId"));
				  // This requires "s0" in the product ID; if it is missing, indexOf returns -1,
				  // substring throws, and the catch below skips this purchase.
				  int npp = Double.valueOf(object.getString("productId").substring(object.getString("productId").indexOf("sub") + 3, object.getString("productId").indexOf("s0"))).intValue();
				  String _ta = object.getString("productId");
				  // Reads the four characters before the last one as a day count and adds one day.
				  // Example: "sub10s00030x" yields "0030", so 30 + 1 = 31 days, and 31 × 86400 =
				  // 2,678,400 seconds are added.
				  long too = Integer.valueOf(_ta.substring(_ta.length() - 5, _ta.length() - 1)).intValue() + 1;
				  long to_add_to = too * 24 * 3600;
				  expiration_time += to_add_to;
		    	  long now = (System.currentTimeMillis() / 1000);
		    	  // From here on, expiration_time holds the seconds remaining until the end, not
		    	  // an absolute time; it is negative once the end has passed.
		    	  expiration_time -= now;
		    	  
		    	  String state;
		    	  // Expired and unknown states store 0, so GetExpirationDateTime gives the current
		    	  // time for them; purchased, canceled and refunded states store one fixed
		    	  // constant.
		    	  switch (purchase_state)
		    	  {
		    	  	case 3:
		    	  		state = "Expired";
		    	  		_expiration_times[i + 1] = 0;
		    	  		break;
		    	  	case 0:
		    	  		state = "Purchased";
		    	  		_expiration_times[i + 1] = 1526006528L;
		    	  		break;
		    	  	case 1:
		    	  		state = "Canceled";
		    	  		_expiration_times[i + 1] = 1526006528L;
		    	  		break;
		    	  	case 2:
		    	  		state = "Refunded";
		    	  		_expiration_times[i + 1] = 1526006528L;
		    	  		break;
		    	  	default:
		    	  		state = "Unknown";
		    	  		_expiration_times[i + 1] = 0;
		    	  		break;
		    	  }
		    	  
		    	  PaymentPackage pp = new PaymentPackage();
		    	  pp._google_id = object.getString("productId");
		    	  pp._purchase_id = object.getString("orderId");
		    	  pp._package_title = getProductTitle(object.getString("productId"));
		    	  pp._package_size = Double.valueOf(object.getString("productId").substring(object.getString("productId").indexOf("sub") + 3, object.getString("productId").indexOf("s", 3))).intValue();
		    	  // The time frame is always set to 1, whatever the product ID contains.
		    	  pp._package_time_frame = 1;
		    	  pp._status = state;
		    	  pp._unixtime_end = expiration_time;
		    	  pp._unixtime_start = Double.valueOf(object.getString("purchaseTime")).longValue() / 1000;
		    	  antwo.add(pp);
		      }
		      catch (NullPointerException e)
		      {
			      continue;
		      }
		      catch (JSONException e)
		      {
		    	  continue;
		      }
		      catch (Exception e)
		      {
			      continue;
		      }
		   }
		   
		   // Only packages that parsed without an exception reach _purchased_items.
		   _purchased_items.addAll(antwo);

		   if (continuationToken != null) 
		   {
			   antwo = loadPurchasedItems();
		   }
	   }
		
		return _purchased_items;
	}
	
	/*
	 * Bis hier: Purchase Code
	 */
	private void ErstelleStartedListe()
	{
		// Pairs each regulation entry with the control entry, and with the pack, at the same
		// counter. It assumes _regelung_list_items and allPacks are at least as long as
		// _controlling_listview_content_items; otherwise get or the array access throws here,
		// which is not caught.
		int counter = 0;
		_eintraege = new ArrayList<StartedControllingSystemContent>();

		for (RegelungSystemContent analyze_one : _controlling_listview_content_items)
		{
			StartedControllingSystemContent object_to_add = new StartedControllingSystemContent();
			object_to_add._reg_sys_cont = analyze_one;
			object_to_add._cont_sys_cont = _regelung_list_items.get(counter);
			// A timestamp of 0 makes ShowPassedTime show the "never" text until the first real
			// update.
			object_to_add._last_measuring = 0;
			object_to_add._last_regulator = 0;
			object_to_add._last_actuator = 0;
			object_to_add._expiration_unix_time = GetExpirationDateTime(allPacks[counter]);
			object_to_add._statue = StartedControllingSystemContent.Statue.idle;
			// The starting display values come from port 0 of the regulator block, before any
			// measurement arrives.
			object_to_add.input_value = _regelung_list_items.get(counter)._regulator_block.block.getInputValue(0).toString();
			object_to_add.output_value = _regelung_list_items.get(counter)._regulator_block.block.getOutputValue(0).toString();
			_eintraege.add(object_to_add);
			counter++;
		}
	}
	
	/**
	 * Each file is parsed twice, once as a control system and once as a regulation system, in
	 * separate try blocks; a file can therefore add to one list but not the other, which shifts
	 * the index pairing for every later file.
	 */
	private void ControllingListeUebernehmen()
	{
		for (String file_to_load : allFiles)
		{
			XMLcreator controlsysDoc;
			controlsysDoc = new XMLcreator(StartedControllingSystem.this);
			String mChosenFile = file_to_load;
			boolean is_internal = controlsysDoc.is_internal;
			// The full path is the "ControlledSystem" storage directory, chosen as internal or
			// external by is_internal, followed by a separator and the file name.
			controlsysDoc.xmlDatei = controlsysDoc.LadeDatei(controlsysDoc.getMainStorageDir(StartedControllingSystem.this, "ControlledSystem", is_internal).getAbsolutePath() + File.separator + mChosenFile);
			try
			{
				if (controlsysDoc.xmlDatei != null && controlsysDoc.xmlDatei.loaded)
				{
					if (controlsysDoc.xmlDatei.content != null)
					{
						ControlSystemContent geladenes = new ControlSystemContent();
						_regelung_list_items.add(controlsysDoc.LoadControlSystem(controlsysDoc.xmlDatei.content, geladenes));
					}
				}
			} catch (NullPointerException ex)
			{
			} catch (Exception ex)
			{
			}

			try
			{
				if (controlsysDoc.xmlDatei != null && controlsysDoc.xmlDatei.loaded) // Verwende nur Dateien, die
																										// valide sind!
				{
					if (controlsysDoc.xmlDatei.content != null)
					{
						RegelungSystemContent geladenes = new RegelungSystemContent();
						controlsysDoc.LoadRegelungSystem(controlsysDoc.xmlDatei.content, geladenes);
						// Example: "tank.xml" becomes "tank"; replace removes every ".xml" in the
						// name, not only the suffix.
						geladenes._regelung_system_name = mChosenFile.replace(".xml", "");
						this._controlling_listview_content_items.add(geladenes);
					}
				}
			} catch (NullPointerException ex)
			{
				continue;
			} catch (Exception ex)
			{
				continue;
			}
		}
		if (_regelung_list_items.size() != _controlling_listview_content_items.size())
		{
			StimmeAufeinanderAb();
		}
		// Builds the rows, then the display elements and the intents, then the timer; the intents
		// must exist before FuehreRegelungAus tries to start them.
		if (_darf_liste_updaten && _darf_updaten)
		{
			ErstelleStartedListe();
			ErstelleListView();
			UpdateListViewEintraege();
		}
	}
	
	/**
	 * Stops in the same order as the back button: clearing the flag makes FuehreRegelungAus take
	 * its stop path, then every intent gets EndAll, and EndAll sets _end_all so that pending tasks
	 * cancel themselves.
	 */
	@Override
	public void onBackPressed()
	{
		_controlling_started = false;
		FuehreRegelungAus();
		for (int number = 0; number < _die_controlling_intents.size(); number++)
		{
			_die_controlling_intents.get(number).EndAll();
		}
		EndAll();
		try
		{
			this.finalize();
		} catch (Throwable e)
		{
		}
		finish();
	}
	
	/**
	 * The click handler repeats the onBackPressed sequence; system holds the activity so that
	 * finish can be called from inside the anonymous listener.
	 */
	private void BackButtonInitialisieren()
	{
		_back_button = (ImageButton) findViewById(R.id.imageButtonBack);
		final Activity system = this;
		_back_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				_controlling_started = false;
				FuehreRegelungAus();
				for (int number = 0; number < _die_controlling_intents.size(); number++)
				{
					_die_controlling_intents.get(number).EndAll();
				}
				EndAll();
				try
				{
					finalize();
				} catch (Throwable e)
				{
				}
				system.finish();
			}
		});
	}
	
	/**
	 * A plain array lookup: the caller must keep _selection within the bounds of
	 * _expiration_times, or ArrayIndexOutOfBoundsException is thrown.
	 */
	private long GetBillingDataForSelection(int _selection)
	{
		long antw = 0;
		
		antw = _expiration_times[_selection];
		
		return antw;
	}
	
	/**
	 * Example: selection 0 returns TheBasicTime; selection 2 with a stored 0 returns the current
	 * Unix seconds; selection 2 with a stored 3600 returns the current time plus one hour.
	 */
	private long GetExpirationDateTime(int selection)
	{
		long antw = 0;
		long deine_variable = 0;
		
		if (selection <= 0)
		{
			antw = TheBasicTime;
		}
		else
		{
			deine_variable = GetBillingDataForSelection(selection);
			antw = (System.currentTimeMillis() / 1000) + deine_variable;
		}
		
		return antw;
	}
	
	/**
	 * Only while running, each row's expiration is recomputed from its pack; an exception partway
	 * through leaves the later rows with their old values.
	 */
	private void UpdateExpirationTimes()
	{
		try
		{
			if (this._controlling_started)
			{
				int counter = 0;
				for (StartedControllingSystemContent to_update : this._eintraege)
				{
					to_update._expiration_unix_time = GetExpirationDateTime(allPacks[counter]);
					counter++;
				}
			}
		} catch (NullPointerException ex)
		{ // Ablaufdatum updaten schief gegangen
		} catch (Exception ex)
		{ // Ablaufdatum updaten schief gegangen
		}
	}

	/**
	 * The single start/stop switch. The start path starts each loop, restarts the timer and posts
	 * the notification. The stop path removes the notification, stops and ends every intent,
	 * cancels the timer and cancels the pending updater.
	 */
	private void FuehreRegelungAus()
	{
		PasseButtonAn();
		if (_controlling_started)
		{// when set to true
			// The index runs over _regelung_list_items but StarteRegelung uses it in
			// _die_controlling_intents, so both lists must be at least this long.
			for (int nr = 0; nr < _regelung_list_items.size(); nr++)
			{
				StarteRegelung(nr);
			}
			UpdateListViewEintraege();
			CreateNotification();
		}
		else
		{// when set to false
			DeleteNotification();
			try
			{
				for (int nr = 0; nr < _die_controlling_intents.size(); nr++)
				{
					BeendeRegelung(nr);
				}
				for (int number = 0; number < _die_controlling_intents.size(); number++)
				{
					_die_controlling_intents.get(number).EndAll();
				}
			} catch (NullPointerException ex)
			{
			} catch (Exception ex)
			{
			}
			try
			{
				if (t_task != null)
				{
					t_task.cancel();
				}
				if (t != null)
				{
					t.cancel();
					t.purge();
				}
				t = null;
				t_task = null;
				// cancel(false) lets a doInBackground that is already running finish its pass;
				// once cancelled, isCancelled is true, so the inner loop exits.
				while (lvu != null)
				{
					while (lvu.isCancelled() == false)
					{
						lvu.cancel(false);
					}
					lvu = null;
				}
			} catch (NullPointerException ex)
			{
			} catch (Exception ex)
			{
			}
		}
	}
	/**
	 * The updater most recently started by MyTimerTask; each tick overwrites the field, so only
	 * the newest updater can be cancelled in FuehreRegelungAus.
	 */
	private ListViewUpdater lvu;
	
	/**
	 * Called on every timer tick; on tick 600 the counter goes back to 0 and a new
	 * LoadPurchasedItems run refreshes purchases and expiration times.
	 */
	private void TimerEins()
	{
		_timer_zaehler_eins_provisorisch++;
		int rest = _timer_zaehler_eins_provisorisch % 10;
		if (_timer_zaehler_eins_provisorisch >= ONE_HOUR_TICKS)
		{
			_timer_zaehler_eins_provisorisch = 0;
			LoadPurchasedItems lpi = new LoadPurchasedItems();
			lpi.execute();
		}
	}
	
	/**
	 * Also clears _controlling_started, so the next timer tick takes its stop branch.
	 */
	private void EndAll()
	{
		_controlling_started = false;
		_end_all = true;
	}
	
	/**
	 * Three independent try blocks, so a failure in one reset does not skip the others. Measuring
	 * counters are reset for every intent, regulator counters only for PID blocks, and actuator
	 * counters only for php_mysql blocks.
	 */
	private void ResetIntentCounters()
	{
		try
		{
			for (RegelungIntent uitc : _die_controlling_intents)
			{
				uitc.ResetAllIntentCounters();
				((AusfuehrenMeasuringBlockPhpLink) uitc._the_measuring_intent)._ueber_macht_zaehler = 0;
			}
		} catch (NullPointerException ex)
		{
			// Keine unterschiedliche Reaktion
		} catch (Exception ex)
		{
			// Keine unterschiedliche Reaktion
		}

		try
		{
			// An intent and the row in _eintraege with the same index describe the same control
			// loop.
			int counter = 0; // Counter-Variable, um die selben Block-Elemente
								// vergleichen zu können!
			for (RegelungIntent uitc : _die_controlling_intents)
			{
				// case Regulator ...
				switch ((DefinedBloecke.REGULATOR_BLOCK) _eintraege.get(counter)._cont_sys_cont._regulator_block.block.getSubKind())
				{// switch: um den richtigen Blocktyp ausfindig zu machen
					case PID:
						((AusfuehrenRegelBlockSystem) uitc._the_regulator_intent)._ueber_macht_zaehler = 0;
						break;
					default:
						break;
				}
				counter++;
			}
		} catch (NullPointerException ex)
		{
			// Keine unterschiedliche Reaktion
		} catch (Exception ex)
		{
			// Keine unterschiedliche Reaktion
		}

		try
		{
			int counter = 0; // Counter-Variable, um die selben Block-Elemente
								// vergleichen zu können!
			for (RegelungIntent uitc : _die_controlling_intents)
			{
				// case Actuator ...
				switch ((DefinedBloecke.ACTUATOR_BLOCK_SIMPLE) _eintraege.get(counter)._cont_sys_cont._actuator_block.block.getSubKind())
				{// switch: um den richtigen Blocktyp ausfindig zu machen
					case php_mysql:
						((AusfuehrenActuatorBlockLinkCall) uitc._the_actuator_intent)._ueber_macht_zaehler = 0;
						break;
					default:
						break;
				}
				counter++;
			}
		} catch (NullPointerException ex)
		{
		} catch (Exception ex)
		{
		}
	}
	
	/**
	 * While running, it replaces any existing timer, runs one tick at once on the calling thread,
	 * and then schedules a tick every 500 ms after a 500 ms delay. When stopped, it cancels and
	 * drops the timer and its task.
	 */
	private void UpdateListViewEintraege()
	{
		if (this._controlling_started)
		{
			if (t != null)
			{
				t.cancel();
			}
			t_task = new MyTimerTask();
			t = new Timer();
			t_task.run();
			t.scheduleAtFixedRate(t_task, DEFAULT_DURATION, DEFAULT_DURATION);
		}
		else
		{
			if (t != null)
			{
				t.cancel();
				t.purge();
			}
			if (t_task != null)
			{
				t_task.cancel();
			}
			t = null;
			t_task = null;
		}
	}
	
	/**
	 * One pass of the data flow per tick: newest measurements go to the regulator, and the
	 * regulator output goes to the actuator. It reads the shared _eintraege directly rather than
	 * using its parameters.
	 */
	public class ListViewUpdater extends AsyncTask<ArrayList<StartedControllingSystemContent>, Integer, Object[]>
	{
		@Override
		public void onPreExecute()
		{
			// Cancels the task if EndAll has already run.
			if (_end_all)
			{
				this.cancel(true);
				try
				{
					this.finalize();
				} catch (Throwable e)
				{
				}
			}
		}
		
		@Override
		protected Object[] doInBackground(ArrayList<StartedControllingSystemContent>... params)
		{
			try
			{
				// Skips the whole pass while a rebuild or another pass is active;
				// _darf_liste_updaten is set back to true after the outer try even if an exception
				// is thrown.
				if (_darf_liste_updaten && _darf_updaten)
				{
					_darf_liste_updaten = false;
					int contr = 0;
					// contr is the index into _eintraege for the current intent and is advanced
					// even when this intent's handling fails.
					for (RegelungIntent uei : _die_controlling_intents)
					{
						try {
						switch (uei._the_content._cont_sys_cont._regulator_block.block.getKind())
						{
							case Regulator:
								switch ((DefinedBloecke.REGULATOR_BLOCK) uei._the_content._cont_sys_cont._regulator_block.block.getSubKind())
								{
									case PID:
										try
										{
											if (uei._the_regulator_intent != null && uei._the_measuring_intent != null)
											{
												if (((AusfuehrenMeasuringBlockPhpLink) uei._the_measuring_intent)
														.hasNewData())
												{
													ArrayList<String> eintragen = new ArrayList<String>();
													_eintraege.get(contr)._last_regulator = ((AusfuehrenRegelBlockSystem) uei._the_regulator_intent)
															.getLast();
													// Row 0 of getNewestData gives the count, and row 1
													// holds the values; each value is added to the list,
													// so input_value ends up holding the last one.
													int anz = ((AusfuehrenMeasuringBlockPhpLink) uei._the_measuring_intent)
															.getNewestData()[0].length;
													for (int a = 0; a < anz; a++)
													{
														_eintraege.get(contr).input_value = ((AusfuehrenMeasuringBlockPhpLink) uei._the_measuring_intent)
																.getNewestData()[1][a];
														eintragen.add(_eintraege.get(contr).input_value);
													}
													((AusfuehrenRegelBlockSystem) uei._the_regulator_intent)
															.SetIncomingValue(eintragen);
													((AusfuehrenRegelBlockSystem) uei._the_regulator_intent)
															.setDeltaTime((double) (System.currentTimeMillis() - _eintraege
																	.get(contr)._last_regulator * 1000) / (double) 1000);
												}
											}
										} catch (NullPointerException ex)
										{
											// Keine Blocke, macht also nichts
										} catch (Exception ex)
										{
											// Keine Blocke, macht also nichts
										}
									break;
									default:
										break;
								}
							break;
							default:
								break;
						}
	
						// measuring
						switch (uei._the_content._cont_sys_cont._measuring_block.block.getKind())
						{
							case SensorSimple:
								switch ((DefinedBloecke.SENSOR_BLOCK_SIMPLE) uei._the_content._cont_sys_cont._measuring_block.block
										.getSubKind())
								{
									case php_mysql:
										try
										{
											if (uei._the_measuring_intent != null
													&& uei._the_regulator_intent != null)
											{
												// The measurement timestamp is recorded even when no
												// new data is waiting, so the list shows when the
												// sensor last reported.
												_eintraege.get(contr)._last_measuring = ((AusfuehrenMeasuringBlockPhpLink) uei._the_measuring_intent)
														.getLast();
												if (((AusfuehrenMeasuringBlockPhpLink) uei._the_measuring_intent)
														.hasNewData())
												{
													ArrayList<String> eintragen = new ArrayList<String>();
													int anz = ((AusfuehrenMeasuringBlockPhpLink) uei._the_measuring_intent)
															.getNewestData()[0].length;
													for (int a = 0; a < anz; a++)
													{
														_eintraege.get(contr).input_value = ((AusfuehrenMeasuringBlockPhpLink) uei._the_measuring_intent)
																.getNewestData()[1][a];
														eintragen.add(_eintraege.get(contr).input_value);
													}
													((AusfuehrenRegelBlockSystem) uei._the_regulator_intent)
															.SetIncomingValue(eintragen);
													((AusfuehrenRegelBlockSystem) uei._the_regulator_intent)
															.setDeltaTime((double) (System.currentTimeMillis() - _eintraege
																	.get(contr)._last_measuring * 1000) / (double) 1000);
												}
											}
										} catch (NullPointerException ex)
										{
											// Keine Blocke, macht also nichts
										} catch (Exception ex)
										{
											// Keine Blocke, macht also nichts
										}
									break;
									default:
										break;
								}
							break;
							default:
								break;
						}
						// actuator
						switch (uei._the_content._cont_sys_cont._actuator_block.block.getKind())
						{
							case Actuator:
								if (uei._the_regulator_intent != null)
								{
									// The regulator output is shown in the row and handed to the
									// actuator; setEnabledTrigger marks it for writing.
									_eintraege.get(contr).output_value = ((AusfuehrenRegelBlockSystem) uei._the_regulator_intent)
											.GetOutGoingValue();
									switch ((DefinedBloecke.ACTUATOR_BLOCK) uei._the_content._cont_sys_cont._actuator_block.block
											.getSubKind())
									{
										case php_mysql:
											if (uei._the_actuator_intent != null)
											{
												_eintraege.get(contr)._last_actuator = ((AusfuehrenActuatorBlockLinkCall) uei._the_actuator_intent)
														.getLast();
												((AusfuehrenActuatorBlockLinkCall) uei._the_actuator_intent)
														.setNewestValue(_eintraege.get(contr).output_value);
												((AusfuehrenActuatorBlockLinkCall) uei._the_actuator_intent)
														.setEnabledTrigger(true);
											}
										break;
										default:
										break;
									}
								}
							break;
							// Same steps as the Actuator case; only the enum used to read the
							// sub-kind is different.
							case ActuatorSimple:
								if (uei._the_regulator_intent != null)
								{
									_eintraege.get(contr).output_value = ((AusfuehrenRegelBlockSystem) uei._the_regulator_intent)
											.GetOutGoingValue();
									switch ((DefinedBloecke.ACTUATOR_BLOCK_SIMPLE) uei._the_content._cont_sys_cont._actuator_block.block
											.getSubKind())
									{
										case php_mysql:
											if (uei._the_actuator_intent != null)
											{
												_eintraege.get(contr)._last_actuator = ((AusfuehrenActuatorBlockLinkCall) uei._the_actuator_intent)
														.getLast();
												((AusfuehrenActuatorBlockLinkCall) uei._the_actuator_intent)
														.setNewestValue(_eintraege.get(contr).output_value);
												((AusfuehrenActuatorBlockLinkCall) uei._the_actuator_intent)
														.setEnabledTrigger(true);
											}
										break;
										default:
										break;
									}
								}
							break;
							default:
								break;
						}
						} catch (Exception e) {}
						contr++;
					}
				}
			} catch (NullPointerException ex)
			{
				// Keine Blocke, macht also nichts
			} catch (Exception ex)
			{
				// Keine Blocke, macht also nichts
			}
			_darf_liste_updaten = true;
			return null;
		}
		
		@Override
		public void onPostExecute(Object[] objects)
		{
			// Runs on the main thread and rebuilds the list only if no other rebuild or pass has
			// cleared a flag in the meantime.
			if (_darf_liste_updaten && _darf_updaten)
			{
				ErstelleListView();
			}
			this.cancel(false);
			try
			{
				this.finalize();
			} catch (Throwable e)
			{
			}
		}
	}
	
	/**
	 * Runs on the Timer thread. Each tick counts toward the purchase reload and resets the intent
	 * counters, then either takes the stop path and cancels the timer, or starts a new
	 * ListViewUpdater.
	 */
	public class MyTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			TimerEins();
			ResetIntentCounters();
			if (!_controlling_started)
			{ // falls einmal auf True gesetzt wurde und dann abgebrochen
				// wurde
				FuehreRegelungAus();
				if (t != null)
				{
					t.cancel();
					t.purge();
				}
				if (t_task != null)
				{
					t_task.cancel();
				}
				t_task = null;
				t = null;
				try
				{
					this.cancel();
					this.finalize();
				} catch (Throwable e)
				{
				}
			}
			else
			{
				// A new updater is created on each tick because an AsyncTask instance can be
				// executed only once.
				lvu = new ListViewUpdater();
				lvu.execute(_eintraege);
			}
			if (_end_all)
			{
				this.cancel();
				try
				{
					this.finalize();
				} catch (Throwable e)
				{
				}
			}
		}
	}
	
	/**
	 * Formats how long ago a Unix-second timestamp was. Examples: 0 gives the "never" text, 125 s
	 * gives "02:05" minutes ago, 7300 s gives 2 hours ago, and 90000 s gives 1 day ago. A
	 * timestamp in the future gives a negative count in the seconds branch.
	 */
	private String ShowPassedTime(long thetime)
	{
		String antw = "";
		// Sekunden, Minuten:Sekunden (zweistellig), Stunden, Tage (keine Jahre)
		// bei 0 davor Nie stehen
		if (thetime == 0)
		{
			antw = _mycontext.getResources().getString(R.string.stringDialogNever);
		}
		else
		{
			long time = (System.currentTimeMillis() / 1000) - thetime;
			if (time < 60)
			{
				// Sekunden
				antw = Integer.toString((int) time) + " "
						+ _mycontext.getResources().getString(R.string.stringCommonTimeSeconds) + " "
						+ _mycontext.getResources().getString(R.string.stringDialogAgo);
			}
			else if (time >= 60 && time < 3600)
			{
				// Minuten plus Sekunden
				String sek = "";
				// Pads to two digits: 5 seconds becomes "05" and 12 stays "12".
				if (time % 60 < 10)
				{
					sek = "0" + Integer.toString((int) (time % 60));
				}
				else
				{
					sek = Integer.toString((int) (time % 60));
				}
				String min = "";
				if (time / 60 < 10)
				{
					min = "0" + Integer.toString((int) (time / 60));
				}
				else
				{
					min = Integer.toString((int) (time / 60));
				}
				antw = min + ":" + sek + " " + _mycontext.getResources().getString(R.string.stringCommonTimeMinutes)
						+ " " + _mycontext.getResources().getString(R.string.stringDialogAgo);
			}
			else if (time >= 3600 && time < 86400)
			{
				// "Stunden"
				antw = Integer.toString(((int) (time) / 3600)) + " "
						+ _mycontext.getResources().getString(R.string.stringCommonTimeHours) + " "
						+ _mycontext.getResources().getString(R.string.stringDialogAgo);
			}
			else if (time >= 86400)
			{
				// "Tage", keine Jahre
				antw = Integer.toString(((int) (time) / 86400)) + " "
						+ _mycontext.getResources().getString(R.string.stringCommonTimeDays) + " "
						+ _mycontext.getResources().getString(R.string.stringDialogAgo);
			}
			else if (time <= 0)
			{
				antw = _mycontext.getResources().getString(R.string.stringDialogOver);
			}
			else
			{
				antw = _mycontext.getResources().getString(R.string.stringDialogUnknown);
			}
		}
		return antw;
	}
	
	/**
	 * Clears _darf_updaten while it rebuilds the display elements and installs a fresh adapter. It
	 * creates the RegelungIntents only while none exist, so later rebuilds leave the intents
	 * attached to the elements of the first adapter.
	 */
	private void ErstelleListView()
	{
		_darf_updaten = false;
		_listview_eintraege = new ArrayList<StartedControllingElement>();
		for (StartedControllingSystemContent element_to_add : _eintraege)
		{
			StartedControllingElement object_to_add = new StartedControllingElement();
			object_to_add.setExpiration(element_to_add._expiration_unix_time);
			object_to_add.setName(element_to_add._reg_sys_cont._regelung_system_name);
			String _sensor_bereich = "";
			// The measuring text is a label followed by the time since _last_measuring, so it
			// reads as "never" until the first measurement.
			_sensor_bereich += _mycontext.getResources().getString(R.string.stringDialogLatestSensorData) + ":" + "\n";
			_sensor_bereich += ShowPassedTime(element_to_add._last_measuring);
			object_to_add.setMeasuringData(_sensor_bereich);
			String _regulator_bereich = "";
			_regulator_bereich += _mycontext.getResources().getString(R.string.stringDialogMeasuredSensorValue) + ": "
					+ element_to_add.input_value;
			object_to_add.setRegulatorData(_regulator_bereich);
			String _actuator_bereich = "";
			_actuator_bereich += _mycontext.getResources().getString(R.string.stringDialogLastWriting) + ": "
					+ ShowPassedTime(element_to_add._last_actuator) + "\n";
			_actuator_bereich += _mycontext.getResources().getString(R.string.stringDialogCalculatedValueAndWrittenData)
					+ ": " + String.valueOf(element_to_add.output_value);
			object_to_add.setActuatorData(_actuator_bereich);
			_listview_eintraege.add(object_to_add);
		}
		try
		{
			// With no rows, no adapter is set and no intents are created, so FuehreRegelungAus has
			// nothing to start.
			if (_listview_eintraege != null && _listview_eintraege.size() > 0)
			{
				_myadapter = new StartedControllingElementAdapter(this, R.layout.controlling_started_item,
						new ArrayList<StartedControllingElement>());
				_myadapter.notifyDataSetInvalidated();
				_myadapter.addAll(_listview_eintraege); // Gefüllte ArrayList
														// übergeben
				_actuator_controlling_list.setAdapter(_myadapter);
				_actuator_controlling_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
					{
					}
				});
				if (_die_controlling_intents.size() == 0)
				{
					int counter = 0;
					for (StartedControllingElement object_to_add : _myadapter._items)
					{
						_die_controlling_intents.add(new RegelungIntent(StartedControllingSystem.this, _eintraege
								.get(counter), object_to_add, counter));
						counter++;
					}
				}
			}
		} catch (NullPointerException ex)
		{
		} catch (Exception ex)
		{
		}
		_darf_updaten = true;
	}
	/**
	 * The index must be below _die_controlling_intents.size(); it is not checked here.
	 */
	private void StarteRegelung(int number)
	{
		_die_controlling_intents.get(number).StarteRegelung();
	}
	
	private void BeendeRegelung(int number)
	{
		_die_controlling_intents.get(number).BeendeRegelung();
	}
	
	/**
	 * Initialisiert die grafischen Elemente der Hauptseite
	 */
	private void InitializeViews()
	{
		this._start_controlling = (ImageButton) this.findViewById(R.id.imageButtonControllingStartedStartControlling);
		this._actuator_controlling_list = (ListView) findViewById(R.id.listViewControllingStartedAlarmList);
		this._hide_button = (Button) findViewById(R.id.buttonControllingStartedHideMainPage);
		SetListeners();
		// Because the flag is already true here, the FuehreRegelungAus call at the end of
		// mainSetup starts the control loops right away.
		this._controlling_started = true;
	}
	
	/**
	 * Fügt allen interaktiven Elementen Listener hinzu, mit denen man bestimmte
	 * Aktionen auslöst
	 */
	private void SetListeners()
	{
		// Hiding only moves the home screen to the front; the control loops keep running.
		this._hide_button.setOnClickListener(new View.OnClickListener()
		{
			/**
			 * Diese Methode verbirgt die Hauptaktivität. Die Automatisierungen,
			 * Handlungen des Smartphones werden nicht unterbrochen, das
			 * Hauptfenster wird jedoch ausgeblendet
			 */
			@Override
			public void onClick(View v)
			{
				HideMainPage();
			}
		});
		
		this._start_controlling.setOnClickListener(new View.OnClickListener()
		{
			/**
			 * Diese Methode startet Controlling und passt die Bilder (Play /
			 * Pause) der herkömmlichen Buttons an. Sie tut dies nach den Regeln
			 * in {@link #PasseButtonAn()}
			 */
			@Override
			public void onClick(View v)
			{
				try
				{
					_controlling_started = !_controlling_started;
					// Every press, whether it starts or stops, restarts the 45-minute basic window
					// and also copies it into slot 0 of _expiration_times.
					TheBasicTime = (System.currentTimeMillis() / 1000) + 2700L;
					_expiration_times[0] = TheBasicTime;
					FuehreRegelungAus();
				} catch (NullPointerException e)
				{
				} catch (Exception e)
				{
				}
			}
		});
	}
	
	/**
	 * Diese Methode passt den Hintergrund der Buttons an. Die Hintergründe
	 * richten sich danach, ob die Überwachungen gestartet wurden.
	 */
	private void PasseButtonAn()
	{
		try
		{
			if (_controlling_started)
			{
				_start_controlling.setImageResource(R.drawable.pause);
				_start_controlling.setBackgroundColor(ColorManagement.EuropeanColor("1"));
			}
			else
			{
				_start_controlling.setImageResource(R.drawable.play);
				_start_controlling.setBackgroundColor(ColorManagement.EuropeanColor("0"));
			}
		} catch (NullPointerException ex)
		{
		} catch (Exception ex)
		{
		}
	}
	
	/**
	 * Eigene Klasse für Überprüfung von Verlängerungsdaten
	 */
	private class LoadPurchasedItems extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected void onPreExecute()
		{
			
		}
		
		/**
		 * Binds the billing service with a new connection and loads the purchases; any exception
		 * is swallowed, so a failed load still lets onPostExecute run.
		 */
		@Override
		protected Object doInBackground(Object... arg0) {
			
			mServiceConnection = new ServiceConnection() 
			{
				@Override
				public void onServiceDisconnected(ComponentName name)
				{
					mService = null;
				}
			
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) 
				{
					mService = IInAppBillingService.Stub.asInterface(service);
				}
			};
			
			ArrayList<PaymentPackage> antw = new ArrayList<PaymentPackage>();
			// Setting the package makes the bind intent explicit, which newer Android versions
			// require for service binding.
			if (bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
			        mServiceConnection, Context.BIND_AUTO_CREATE))
			{

			    try
				{
			    	antw = loadPurchasedItems();
				} catch (NullPointerException ex)
				{
					// Keine Artikel
				} catch (RemoteException ex)
				{
				} catch (Exception ex)
				{
					// Keine Artikel
				}
			}
			publishProgress(arg0);
			// Returns the arguments it was given; onPostExecute does not use the result.
			return arg0;
		}
		
		@Override
		protected void onPostExecute(Object object)
		{
			// The first completion runs the full setup, unless the activity is already finishing;
			// the later, periodic reloads only refresh the row expirations.
			if (!_initialisiert && !isFinishing())
			{
				mainSetup();
				_initialisiert = true;
			}
			else 
			{
				UpdateExpirationTimes();
			}
		}
		
		@Override
		protected void onProgressUpdate(Object... ob)
		{
			
		}
	}
}
