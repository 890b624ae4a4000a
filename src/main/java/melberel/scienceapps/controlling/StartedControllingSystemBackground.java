/*
 * Runs a set of control loops in the background, gated by subscription data read from the in-app
 * billing service. Creating the service starts a LoadPurchasedItems task, which binds the billing
 * service, parses the purchases into expiration slots and, on its first finish, runs mainSetup.
 * mainSetup reads the file names and package numbers from the stored intent, loads each
 * control-system XML, builds one status entry, list element and RegelungIntent per system, starts
 * every loop and schedules a 500 ms timer. Each tick resets loop counters and starts a
 * ListViewUpdater, which moves sensor data into the regulator and regulator output into the
 * actuator, then rebuilds the list. The flags _controlling_started and _end_all stop this cycle,
 * and _darf_updaten and _darf_liste_updaten keep the rebuild and the data pass from starting over
 * each other.
 */
package melberel.scienceapps.controlling;

import android.app.Service;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.monitoring.AlarmDefinierenSimple;
import melberel.scienceapps.monitoring.DefinedBlock;
import melberel.scienceapps.monitoring.DefinedBloecke;
import melberel.scienceapps.paymentsystem.PaymentPackage;
import melberel.scienceapps.regelstreckeedit.AusfuehrenActuatorBlockLinkCall;
import melberel.scienceapps.regelstreckeedit.AusfuehrenMeasuringBlockPhpLink;
import melberel.scienceapps.regelstreckeedit.AusfuehrenRegelBlockSystem;
import melberel.scienceapps.startedcontrolling.RegelungIntent;
import melberel.scienceapps.startedcontrolling.StartedControllingElement;
import melberel.scienceapps.startedcontrolling.StartedControllingElementAdapter;
import melberel.scienceapps.startedcontrolling.StartedControllingSystemContent;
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

public class StartedControllingSystemBackground extends Service {

    /**
     * Counts timer ticks; TimerEins increments it once per tick and resets it at ONE_HOUR_TICKS,
     * which also starts a new billing load.
     */
    private int												_timer_zaehler_eins_provisorisch = 0;

    public static final String								STARTED_MONITORING_PREF_NAME = "MoConStConPrefs";
    private ArrayList<AlarmDefinierenSimple>				_list = new ArrayList<AlarmDefinierenSimple>();
    private StartedControllingElementAdapter				_myadapter;
    private ImageButton										_back_button, _start_controlling;
    private ListView										_actuator_controlling_list;
    public static final String								FILENAME = "MoconSavedPrefs";
    /**
     * Set to true by InitializeViews and to false by EndAll; FuehreRegelungAus,
     * UpdateListViewEintraege, UpdateExpirationTimes and MyTimerTask each take their start or stop
     * branch from it.
     */
    private boolean											_controlling_started;
    /**
     * Cleared while ErstelleListView rebuilds the list; ControllingListeUebernehmen,
     * ListViewUpdater's pass and its onPostExecute each need this flag and _darf_liste_updaten
     * both true before they start.
     */
    private boolean											_darf_updaten = true;
    /**
     * Cleared while ListViewUpdater's background pass runs and set back after it, including when
     * the pass fails.
     */
    private boolean											_darf_liste_updaten = true;
    /**
     * Filled from the same XML files as _controlling_listview_content_items; index i in both lists
     * refers to the same system only when both parses succeed for every file.
     */
    private ArrayList<ControlSystemContent>					_regelung_list_items = new ArrayList<ControlSystemContent>();
    private ArrayList<RegelungSystemContent>				_controlling_listview_content_items = new ArrayList<RegelungSystemContent>();
    /**
     * One status entry per system, built by ErstelleStartedListe; its indexes line up with
     * allPacks and with _die_controlling_intents.
     */
    private ArrayList<StartedControllingSystemContent>		_eintraege = new ArrayList<StartedControllingSystemContent>();
    private ArrayList<StartedControllingElement>			_listview_eintraege = new ArrayList<StartedControllingElement>();
    private Button											_hide_button;
    private String[]										allFiles = new String[0];
    /**
     * Package number per system: 0 or less selects the basic running time, a positive value
     * selects that slot of _expiration_times.
     */
    private Integer[]										allPacks = new Integer[0];
    private Context											_mycontext;
    /**
     * One RegelungIntent per displayed system, created once by ErstelleListView when this list is
     * still empty; FuehreRegelungAus starts and ends them by index.
     */
    private ArrayList<RegelungIntent>						_die_controlling_intents = new ArrayList<RegelungIntent>();
    private boolean 										_end_all = false;
    /**
     * Volatile because the ServiceConnection callbacks write it while loadPurchasedItems reads it
     * on the AsyncTask's worker thread.
     */
    volatile IInAppBillingService 									mService;
    ServiceConnection 										mServiceConnection;
    TelephonyManager										mgr;
    PhoneStateListener										phoneStateListener;
    private boolean											_initialisiert = false;
    /**
     * Slot 0 holds the basic time and slot i+1 the value for the i-th purchase record;
     * loadPurchasedItems replaces the whole array on each successful query.
     */
    private long[]											_expiration_times = new long[6];
    private Runnable 										myRunnable;
    private Handler 										myHandler;
    private Timer 											t;
    private TimerTask 										t_task;
    private ListViewUpdater 								lvu;
    private Intent 											the_intent;
    private int[]											_purchased_sensors_counts = new int[6];
    private int[]											_purchased_sensors_maxs = new int[6];
    private Menu											m;
    /**
     * End of the unpaid running time in absolute unix seconds, fixed once in onCreate.
     */
    private long											TheBasicTime;
    private boolean											is_saving = false;
    /**
     * 600 ticks at DEFAULT_DURATION of 500 ms each make 300 000 ms, so a billing reload starts
     * every 300 seconds of running timer.
     */
    public static final int ONE_HOUR_TICKS = 10*60;
    public static final int NOTIFICATION_ID = 100;
    /**
     * Initial delay and period, in milliseconds, of the update timer scheduled in
     * UpdateListViewEintraege.
     */
    public static final int DEFAULT_DURATION = 500;
    public static final String FILE_ROOT = "";

	@Override
	public IBinder onBind(Intent intent) {
		// Stored so mainSetup can read its extras; returning null means a binding client receives
		// no interface.
		the_intent = intent;
		return null;
	}

    @Override
    public void onCreate() {
    	super.onCreate();
    	// Kept so list adapters and RegelungIntents get the service as their context.
    	_mycontext = this;
    	// basic running time without a purchased package: 45 minutes
    	TheBasicTime = System.currentTimeMillis() / 1000L + 2700L;

        // Loading runs on a worker thread because it waits for the billing connection; the task's
        // onPostExecute then performs the first setup.
        LoadPurchasedItems lpi = new LoadPurchasedItems();
        lpi.execute();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Kept for mainSetup, which reads the "files" and "packs" extras from it.
		the_intent = intent;
		return START_REDELIVER_INTENT; // a restart gets the intent again (START_STICKY passes null)
	}

    /**
     * Order matters: InitializeViews creates the list view and sets _controlling_started before
     * the systems load, so ControllingListeUebernehmen schedules the timer and FuehreRegelungAus
     * starts every loop instead of ending them.
     */
    private void mainSetup()
    {
        InitializeViews();
        // Precondition: the intent must carry extras with a "files" string array; without them
        // this line throws and setup stops here.
        allFiles = the_intent.getExtras().getStringArray("files");
        for (int z=0; z < allFiles.length; z++)
        {
            // For example "tank" becomes "tank.xml"; ControllingListeUebernehmen later strips the
            // suffix again to name the list entry.
            allFiles[z] += ".xml";
        }
        // The packs arrive as a serialized Object[]; copyOf with Integer[].class rebuilds them as
        // Integer[], and an element that is not an Integer makes the copy throw
        // ArrayStoreException.
        Object[] _param = (Object[])the_intent.getSerializableExtra("packs");
        allPacks = java.util.Arrays.copyOf( _param, _param.length, java.lang.Integer[].class);
        ControllingListeUebernehmen();
        PasseButtonAn();
        FuehreRegelungAus();
        CreateNotification();
    }

    private void HideMainPage()
    {
        // Brings the home screen to the front; FLAG_ACTIVITY_NEW_TASK is required when a service,
        // which has no task of its own, starts an activity.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    private void StimmeAufeinanderAb()
    {

    }
    
    @Override
    public void onDestroy()
    {
    	// EndAll clears _controlling_started first, so the following FuehreRegelungAus takes its
    	// stop branch, ending each loop and cancelling the timer and the updater.
    	super.onDestroy();
    	// stopping the service ends its loops, as back does on the screen
    	EndAll();
    	FuehreRegelungAus();
		// unbindService throws IllegalArgumentException for a connection that is not bound, so
		// that case is caught here.
		if (mServiceConnection != null) {
			try { unbindService(mServiceConnection); } catch (IllegalArgumentException e) {}
		}
    	try
		{
			finalize();
		}
		catch (Throwable t){}
    }

    private void CreateNotification()
    {
    }

    private boolean SpeichereObject(Object objct)
    {
        return false;
    }

    /**
     * Passes each element to SpeichereObject in list order and returns false whatever those calls
     * return.
     */
    private boolean SpeichereObjectArray(ArrayList <?> objcts)
    {
        for (Object obj : objcts)
        {
            SpeichereObject(obj);
        }
        return false;
    }

    /**
     * Hands every piece of state to SpeichereObject in a fixed order; a read of this state would
     * need the same order. An Integer-to-int loop over allPacks throws on a null element.
     */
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

        return false;
    }

    /**
     * Deserializes one object from the bytes; any stream or class error is swallowed and gives
     * null, so null can mean either a stored null or a failed read.
     */
    private Object getObjectFromBytes(byte[] yourBytes)
    {
        Object o = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(yourBytes);
        ObjectInput in = null;
        try {
            in = new ObjectInputStream(bis);
            o = in.readObject();
        } catch (StreamCorruptedException e) {
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        }
        finally {
            try {
                bis.close();
            } catch (IOException ex) {
                // ignore close exception
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }
        }
        return o;
    }

    /**
     * Flushes and closes the object stream before toByteArray so all buffered bytes reach bos;
     * serialization errors such as NotSerializableException propagate to the caller.
     */
    public static byte[] getBytesFromObject(Object obj) throws IOException {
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
     * Unlike getBytesFromObject, a failed write does not throw here: the empty array it started
     * with is returned instead.
     */
    private byte[] getBytes(Object obj) {
        byte[] yourBytes = new byte[0];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            yourBytes = bos.toByteArray();
        } catch (IOException ex) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }
            try {
                bos.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }
        return yourBytes;
    }

    private Object LadeObject()
    {
        return null;
    }

    private ArrayList<?> LadeObjectArray()
    {
        return null;
    }
    
    private String getProductTitle(String pid)
    {
    	// Takes the text between "sub" and the first "s" at or after index 3 and parses it through
    	// Double; for "sub12s0007d" that is substring(3, 5), "12", giving "12". A product id
    	// without those markers throws StringIndexOutOfBoundsException.
    	String antw = String.valueOf(Double.valueOf(pid.substring(pid.indexOf("sub")+3, pid.indexOf("s", 3))).intValue());
    	return antw;
    }
    
	/**
	 * Reset at the start of each loadPurchasedItems call and holds only the records that parsed
	 * without error.
	 */
	private ArrayList<PaymentPackage> _purchased_items;
	
    /**
     * Must run off the main thread: it waits for the connection, then asks for subscriptions with
     * API version 3 and type "subs", turns each purchase JSON into a PaymentPackage and fills
     * _expiration_times.
     */
    private ArrayList<PaymentPackage> loadPurchasedItems() throws RemoteException {
    	_purchased_items = new ArrayList<PaymentPackage>();
    	ArrayList<PaymentPackage> antwo = new ArrayList<PaymentPackage>();
        // wait until the billing service is connected
        while (mService == null)
        {

        }
        Bundle ownedItems = mService.
                getPurchases(3, getPackageName(), "subs", null);



        // Response code 0 means success; for any other code nothing is parsed and an empty list is
        // returned.
        int response = ownedItems.getInt("RESPONSE_CODE");
        if (response == 0) {
            ArrayList<String> ownedSkus =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String>  purchaseDataList =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String>  signatureList =
                    ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
            String continuationToken =
                    ownedItems.getString("INAPP_CONTINUATION_TOKEN");

            // One slot per purchase record plus slot 0; two records give a length of 3, with slot
            // 0 holding 2700.
            _expiration_times = new long[purchaseDataList.size() + 1];
            _expiration_times[0] = 2700L;
            // Index i of the item, data and signature lists refers to the same purchase.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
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
                // A null record becomes "", which JSONObject rejects with JSONException, so that
                // record is skipped below.
                if (purchaseData == null){purchaseData = "";}
                // Any parse failure skips only this record: it is not added to the list and its
                // _expiration_times slot keeps the 0 it got when the array was created.
                try
        		{
                    JSONObject object = new JSONObject(purchaseData);
                    // Parsing through Double accepts both "0" and "0.0" before narrowing to int.
                    int purchase_state = Double.valueOf(object.getString("purchaseState")).intValue();//0=Purchased, 1=Canceled, 2=Refunded, 3=Expired
            		// purchaseTime is in milliseconds; dividing by 1000 gives unix seconds.
            		long expiration_time = Double.valueOf(object.getString("purchaseTime")).longValue()/1000;
            		
            		getProductTitle(object.getString("productId"));
            		
            		int max_package = Double.valueOf(object.getString("productId").substring(object.getString("productId").indexOf("sub")+3, object.getString("productId").indexOf("s0"))).intValue();
            		String _ta = object.getString("productId");
            		// The four characters before the last one are read as a day count: for
            		// "sub12s0007d" of length 11 that is substring(6, 10), "0007", so factor is 8
            		// and to_add_to is 691200 seconds.
            		Integer _counter = Integer.valueOf(_ta.substring(_ta.length()-5, _ta.length()-1));
            		long factor = _counter.intValue() + 1;
            		long to_add_to = factor*24*60*60;
            		expiration_time += to_add_to;
            		long now = System.currentTimeMillis()/1000;
            		// The result is seconds remaining, not a point in time: a purchase made 86400
            		// s ago with factor 8 leaves 691200 - 86400 = 604800 seconds.
            		expiration_time -= now;
            		String state = "";
            		// States 0, 1 and 2 store the same fixed slot value, while state 3 and any
            		// other value store 0; GetExpirationDateTime adds the slot to the current
            		// time.
            		switch (purchase_state)
            		{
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
	            		case 3:
	            			state = "Expired";
	            			_expiration_times[i + 1] = 0;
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
            		pp._package_size = Double.valueOf(object.getString("productId").substring(object.getString("productId").indexOf("sub")+3, object.getString("productId").indexOf("s", 3))).intValue();
            		pp._package_time_frame = 1;
            		pp._status = state;
            		// Holds the remaining-seconds value computed above, while _unixtime_start
            		// holds the purchase time in seconds.
            		pp._unixtime_end = expiration_time;
            		pp._unixtime_start = Double.valueOf(object.getString("purchaseTime")).longValue()/1000;
            		antwo.add(pp);	
        		} catch (NullPointerException npe)
        		{
        			
        		} catch (JSONException je)
        		{
        			
        		}
        		catch (Exception e)
        		{
        			
        		}
            }
            _purchased_items.addAll(antwo);

            if (continuationToken != null) {
                loadPurchasedItems();
            }
        }
        return _purchased_items;
    }

    /**
     * Pairs each parsed regulation system with the control system and package number at the same
     * index; _regelung_list_items and allPacks must be at least as long as
     * _controlling_listview_content_items or the lookups throw IndexOutOfBounds.
     */
    private void ErstelleStartedListe ()
    {
        _eintraege = new ArrayList<StartedControllingSystemContent>();
        int counter = 0;
        for (RegelungSystemContent analyze_one : _controlling_listview_content_items)
        {
            StartedControllingSystemContent object_to_add = new StartedControllingSystemContent();
            object_to_add._reg_sys_cont = analyze_one;
            object_to_add._cont_sys_cont = _regelung_list_items.get(counter);
            object_to_add._last_measuring = 0L;
            object_to_add._last_regulator = 0L;
            object_to_add._last_actuator = 0L;
            // Absolute expiration in unix seconds, either TheBasicTime or now plus the selected
            // billing slot.
            object_to_add._expiration_unix_time = GetExpirationDateTime(allPacks[counter]);
            object_to_add._statue = StartedControllingSystemContent.Statue.idle;

            // The list shows the regulator block's first input and output until the update pass
            // replaces them with live values.
            object_to_add.input_value = _regelung_list_items.get(counter)._regulator_block.block.getInputValue(0).toString();
            object_to_add.output_value = _regelung_list_items.get(counter)._regulator_block.block.getOutputValue(0).toString();

            _eintraege.add(object_to_add);
            counter++;
        }
    }

    /**
     * Loads each file once and parses it twice, into a ControlSystemContent and a
     * RegelungSystemContent; a failure in one parse drops only that list's item, so the two lists
     * can end up with different lengths.
     */
    private void ControllingListeUebernehmen() {
        for (int x = 0; x < allFiles.length; x++) {
            XMLcreator controlsysDoc = null;
            controlsysDoc = new XMLcreator(this);
            String mChosenFile = allFiles[x];
            boolean is_internal = controlsysDoc.is_internal;
            // The path is the "ControlledSystem" folder in the storage area XMLcreator chooses,
            // plus the file name.
            controlsysDoc.xmlDatei = controlsysDoc.LadeDatei(controlsysDoc.getMainStorageDir(this, "ControlledSystem", is_internal).getAbsolutePath() + File.separator + mChosenFile);
            try {
                if ((controlsysDoc.xmlDatei != null) && controlsysDoc.xmlDatei.loaded && (controlsysDoc.xmlDatei.content != null)) {
                    ControlSystemContent geladenes = new ControlSystemContent();
                    _regelung_list_items.add(controlsysDoc.LoadControlSystem(controlsysDoc.xmlDatei.content, geladenes));
                    geladenes = null;
                }
            } catch (NullPointerException npe) {

            } catch (Exception e) {

            }
            try {
                if ((controlsysDoc.xmlDatei != null) && controlsysDoc.xmlDatei.loaded && (controlsysDoc.xmlDatei.content != null)) {
                    RegelungSystemContent geladenes = new RegelungSystemContent();
                    controlsysDoc.LoadRegelungSystem(controlsysDoc.xmlDatei.content, geladenes);
                    // For example "tank.xml" becomes "tank", the name shown for this system.
                    geladenes._regelung_system_name = mChosenFile.replace(".xml", "");
                    _controlling_listview_content_items.add(geladenes);
                    geladenes = null;
                }
            } catch (NullPointerException npe) {

            } catch (Exception e) {

            }
        }
        if (_regelung_list_items.size() != _controlling_listview_content_items.size()) {
            StimmeAufeinanderAb();
        }
        // Both flags start true, so the first run always builds the entries, the list and the
        // timer.
        if ((_darf_liste_updaten == true) && (_darf_updaten == true))
        {
            ErstelleStartedListe();
            ErstelleListView();
            UpdateListViewEintraege();
        }
    }

    private long GetBillingDataForSelection (int _selection)
    {
        // The selection must be within _expiration_times, whose length is the number of purchase
        // records plus one.
        long antw = _expiration_times[_selection];
        return antw;
    }

    /**
     * Package 0 gives TheBasicTime; package 2 gives now plus slot 2, so with now at 5000 and an
     * expired second record (slot 0) the result is 5000.
     */
    private long GetExpirationDateTime (int selection)
    {
        long antw = 0L;
        if (selection <= 0)
        {
            antw = 0L;
            antw = TheBasicTime;
        }
        else
        {
            antw = 0L;
            antw = System.currentTimeMillis()/1000L + GetBillingDataForSelection(selection);
        }
        return antw;
    }

    /**
     * After each later billing load, recomputes every entry's absolute expiration; counter walks
     * allPacks in step with _eintraege.
     */
    private void UpdateExpirationTimes()
    {
    	try{
	        if (_controlling_started) {
	            int counter = 0;
	            for (StartedControllingSystemContent to_update : _eintraege) {
	                to_update._expiration_unix_time = GetExpirationDateTime(allPacks[counter++]);
	            }
	        }
    	} catch (NullPointerException npe)
    	{
    		
    	} catch (Exception e)
    	{
    		
    	}
    }
    /**
     * In the start branch each loop is started by the index of _regelung_list_items, so
     * _die_controlling_intents must be at least that long; the stop branch ends each loop, calls
     * EndAll on each intent and stops the timer and updater.
     */
    private void FuehreRegelungAus() {
        PasseButtonAn();
        if (_controlling_started == true) {
            for (int nr = 0; nr < _regelung_list_items.size(); nr++) {
                StarteRegelung(nr);
            }
            UpdateListViewEintraege();
        } else {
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
        	} catch (NullPointerException npe)
        	{
        		
        	} catch (Exception e)
        	{
        		
        	}
        	
        	try
        	{
	            if (t_task != null) {t_task.cancel(); }
	            if (t != null) {t.cancel();t.purge();}
	            t = null;
	            t_task = null;
	            // cancel(false) lets a running background pass finish; the inner loop repeats
	            // until the task reports cancelled, then the reference is dropped.
	            while (lvu != null)
	            {
	                while (!lvu.isCancelled())
	                {
	                    lvu.cancel(false);
	                }
	                lvu = null;
	            }
        	}
            catch (NullPointerException npe)
        	{
        		
        	} catch (Exception e)
        	{
        		
        	}

        }
    }

    /**
     * For example, on the 600th tick the counter returns to 0 and a new billing load starts, whose
     * onPostExecute only refreshes expirations once setup is done.
     */
    private void TimerEins()
    {
        _timer_zaehler_eins_provisorisch++;

        int myrest = _timer_zaehler_eins_provisorisch % 10;
        if (_timer_zaehler_eins_provisorisch >= ONE_HOUR_TICKS) {
            _timer_zaehler_eins_provisorisch = 0;
            LoadPurchasedItems lpi = new LoadPurchasedItems();
            lpi.execute();
        }
    }

    /**
     * Only sets flags: the timer task and the updater check them at their next run, and the stop
     * branches of FuehreRegelungAus and UpdateListViewEintraege act on them.
     */
    private void EndAll()
    {
        _controlling_started = false;
        _end_all = true;
    }

    /**
     * Three passes reset the loop counters: measuring counters for every intent, regulator
     * counters for PID regulators and actuator counters for php_mysql simple actuators. Each pass
     * has its own try, so an exception ends only the pass it occurs in.
     */
    private void ResetIntentCounters()
    {
        try
        {
            for (RegelungIntent uitc : _die_controlling_intents)
            {
                uitc.ResetAllIntentCounters();
                ((AusfuehrenMeasuringBlockPhpLink)uitc._the_measuring_intent)._ueber_macht_zaehler = 0;
            }
        }
        catch (NullPointerException npe)
        {

        }
        catch (Exception e)
        {

        }
   
        try
        {
       	 int counter = 0;
	        for (RegelungIntent uitc : _die_controlling_intents)
	        {
	            DefinedBloecke.REGULATOR_BLOCK _the_block = (DefinedBloecke.REGULATOR_BLOCK)_eintraege.get(counter)._cont_sys_cont._regulator_block.block.getSubKind();
	            switch (_the_block)
	            {
	                case PID:
	                    ((AusfuehrenRegelBlockSystem)uitc._the_regulator_intent)._ueber_macht_zaehler = 0;
	                    break;
	            }
	        }
        }
        catch (NullPointerException npe)
        {

        }
        catch (Exception e)
        {

        } 
        try
        {
       	 int counter = 0;
	        for (RegelungIntent uitc : _die_controlling_intents)
	        {
	            // The actuator kind comes from the _eintraege entry at counter, which advances
	            // once per intent so both lists are read in step.
	            DefinedBloecke.ACTUATOR_BLOCK_SIMPLE _the_block = (DefinedBloecke.ACTUATOR_BLOCK_SIMPLE)_eintraege.get(counter)._cont_sys_cont._actuator_block.block.getSubKind();
	            switch (_the_block)
	            {
	                case php_mysql:
	                    ((AusfuehrenActuatorBlockLinkCall)uitc._the_actuator_intent)._ueber_macht_zaehler = 0;
	                    break;
	            }
	            counter++;
	        }
      } catch (NullPointerException npe)
     	{
     		
     	} catch (Exception e)
     	{
     		
     	}
    }
    
    /**
     * A cancelled Timer and a scheduled TimerTask cannot be reused, so both are created anew; the
     * task runs once right away on the calling thread, then every 500 ms after a 500 ms delay.
     */
    private void UpdateListViewEintraege() {
        if (_controlling_started == true) {
            if (t != null) { t.cancel(); t.purge(); }
            t_task = new MyTimerTask();
            t = new Timer();
            t_task.run();
            t.scheduleAtFixedRate(t_task, DEFAULT_DURATION, DEFAULT_DURATION);
        } else {
        	try
        	{
        		if (t != null) {
	                t.cancel();
	                t.purge();
	            }
	            if (t_task != null){t_task.cancel();}
	            t = null;
	            t_task = null;
        	}
            catch (NullPointerException npe)
        	{
        		
        	} catch (Exception e)
        	{
        		
        	}
        }
    }
    
    /**
     * Runs on the Timer's thread; each tick counts, resets counters, then either stops everything
     * when _controlling_started is false or starts a fresh updater pass over _eintraege.
     */
    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            TimerEins();
            ResetIntentCounters();
            if (!_controlling_started)
            {
            	FuehreRegelungAus();
                if (t != null) { t.cancel(); t.purge(); }
                if (t_task != null) { t_task.cancel(); }
                t_task = null;
                t = null;
                try
        		{
                    cancel();
                    finalize();
                }
        		catch (Throwable t){}
            }
            else
            {
                // An AsyncTask executes only once, so every tick creates a new one; lvu keeps the
                // latest so the stop branch can cancel it.
                lvu = new ListViewUpdater();
                lvu.execute(_eintraege);
            }
            if (_end_all)
            {
            	cancel();
            	try
        		{
                    finalize();
                }
        		catch (Throwable t){}
            }
        }
    }
    
    /**
     * The background pass walks the intents with index contr in step with _eintraege and handles,
     * in order, PID regulator input, php_mysql sensor input and actuator output; onPostExecute
     * then rebuilds the list on the main thread.
     */
    public class ListViewUpdater extends AsyncTask<ArrayList<StartedControllingSystemContent>, Integer, Object[]> {
    	@Override
    	public void onPreExecute()
    	{
    		// Checked before the background pass so a stop request marks this task cancelled
    		// before it reads any data.
    		if (_end_all)
    		{
	    		cancel(true);
	    		try
	    		{
	                finalize();
	            }
	    		catch (Throwable t){}
    		}
    	}
        @Override
        protected Object[] doInBackground(ArrayList<StartedControllingSystemContent>... eintraege) {
            try
    		{
		        // Clearing the flag keeps a second pass or a list rebuild from starting while this
		        // one runs.
		        if ((_darf_liste_updaten == true) && (_darf_updaten == true)) {
		            _darf_liste_updaten = false;
		            int contr = 0;
		            ArrayList<RegelungIntent> voruebergehend = _die_controlling_intents;
		            for (RegelungIntent uei : voruebergehend)
		            {
		                try {
		                DefinedBlock.KIND _base_block_Type = uei._the_content._cont_sys_cont._regulator_block.block.getKind();
		                switch (_base_block_Type) {
		                    case Regulator:
		                        DefinedBloecke.REGULATOR_BLOCK _the_block = (DefinedBloecke.REGULATOR_BLOCK)uei._the_content._cont_sys_cont._regulator_block.block.getSubKind();
		                        switch (_the_block) {
		                            case PID:
		                            	try
		                		{
		                                // Acts only when the sensor has new data; every value of
		                                // row 1 is passed on, row 1 must be at least as long as
		                                // row 0, and the last value stays as the entry's
		                                // input_value.
		                                if ((uei._the_regulator_intent != null) && (uei._the_measuring_intent != null) && ((AusfuehrenMeasuringBlockPhpLink)uei._the_measuring_intent).hasNewData()) {
		                                    ArrayList<String> eintragen = new ArrayList<String>();
		                                    _eintraege.get(contr)._last_regulator = ((AusfuehrenRegelBlockSystem)uei._the_regulator_intent).getLast();
		                                    int anz = ((AusfuehrenMeasuringBlockPhpLink)uei._the_measuring_intent).getNewestData()[0].length;
		                                    for (int index = 0; index < anz; index++) {
		                                        _eintraege.get(contr).input_value = ((AusfuehrenMeasuringBlockPhpLink)uei._the_measuring_intent).getNewestData()[1][index];
		                                        eintragen.add(_eintraege.get(contr).input_value);
		                                    }
		                                    ((AusfuehrenRegelBlockSystem)uei._the_regulator_intent).SetIncomingValue(eintragen);
		                                    ((AusfuehrenRegelBlockSystem) uei._the_regulator_intent).setDeltaTime((System.currentTimeMillis() - _eintraege.get(contr)._last_regulator * 1000) / 1000.0);
		                                }
		                		}
		                        catch (NullPointerException npe)
		                        {
		                        	
		                        } catch (Exception e)
		                        {
		                        	
		                        }
		                                break;
		                            default:
		                                break;
		                        }

		                        break;
		                    default:
		                        break;
		                }
		                // Same transfer as the PID case, driven by the sensor block and timed from
		                // _last_measuring; both intents must exist since the data goes to the
		                // regulator.
		                _base_block_Type = uei._the_content._cont_sys_cont._measuring_block.block.getKind();
		                switch (_base_block_Type) {
		                    case SensorSimple:
		                        DefinedBloecke.SENSOR_BLOCK_SIMPLE _the_block = (DefinedBloecke.SENSOR_BLOCK_SIMPLE)uei._the_content._cont_sys_cont._measuring_block.block.getSubKind();
		                        switch (_the_block) {
		                            case php_mysql:
		                            	try
		                		{
		                                if ((uei._the_measuring_intent != null) && (uei._the_regulator_intent != null)) {
		                                    _eintraege.get(contr)._last_measuring = ((AusfuehrenMeasuringBlockPhpLink)uei._the_measuring_intent).getLast();
		                                    if (((AusfuehrenMeasuringBlockPhpLink) uei._the_measuring_intent).hasNewData())
		                                    {
		                                        ArrayList<String> eintragen = new ArrayList<String>();
		                                        int anz = ((AusfuehrenMeasuringBlockPhpLink) uei._the_measuring_intent).getNewestData()[0].length;
		                                        for (int index = 0; index < anz; index++) {
		                                            _eintraege.get(contr).input_value = ((AusfuehrenMeasuringBlockPhpLink) uei._the_measuring_intent).getNewestData()[1][index];
		                                            eintragen.add(_eintraege.get(contr).input_value);
		                                        }
		                                        ((AusfuehrenRegelBlockSystem) uei._the_regulator_intent).SetIncomingValue(eintragen);
		                                        ((AusfuehrenRegelBlockSystem) uei._the_regulator_intent).setDeltaTime((System.currentTimeMillis() - _eintraege.get(contr)._last_measuring * 1000) / 1000.0);
		                                    }
		                                }
		                		}
		                       catch (NullPointerException npe)
		                        {
		                        	
		                        } catch (Exception e)
		                        {
		                        	
		                        }
		                                break;
		                            default:
		                                break;
		                        }
		                        break;
		                    default:
		                        break;
		                }

		                // Both actuator kinds copy the regulator output into the entry and, for a
		                // php_mysql subkind with an actuator intent, hand that value on and arm
		                // its trigger; they differ only in the subkind enum type read.
		                _base_block_Type = uei._the_content._cont_sys_cont._actuator_block.block.getKind();
		                switch (_base_block_Type) {
		                    case Actuator:
		                        if (uei._the_regulator_intent != null)
		                        {
		                            _eintraege.get(contr).output_value = ((AusfuehrenRegelBlockSystem)uei._the_regulator_intent).GetOutGoingValue();
		                            DefinedBloecke.ACTUATOR_BLOCK _the_actor_block = (DefinedBloecke.ACTUATOR_BLOCK)uei._the_content._cont_sys_cont._actuator_block.block.getSubKind();
		                            switch (_the_actor_block)
		                            {
		                                case php_mysql:
		                                    if (uei._the_actuator_intent != null)
		                                    {
		                                        _eintraege.get(contr)._last_actuator = ((AusfuehrenActuatorBlockLinkCall)uei._the_actuator_intent).getLast();
		                                        ((AusfuehrenActuatorBlockLinkCall)uei._the_actuator_intent).setNewestValue(_eintraege.get(contr).output_value);
		                                        ((AusfuehrenActuatorBlockLinkCall)uei._the_actuator_intent).setEnabledTrigger(true);
		                                    }
		                                    break;
		                                default:
		                                    break;
		                            }

		                        }
		                        break;
		                    case ActuatorSimple:
		                        if (uei._the_regulator_intent != null)
		                        {
		                            _eintraege.get(contr).output_value = ((AusfuehrenRegelBlockSystem)uei._the_regulator_intent).GetOutGoingValue();
		                            DefinedBloecke.ACTUATOR_BLOCK_SIMPLE _the_actor_block = (DefinedBloecke.ACTUATOR_BLOCK_SIMPLE)uei._the_content._cont_sys_cont._actuator_block.block.getSubKind();
		                            switch (_the_actor_block)
		                            {
		                                case php_mysql:
		                                    if (uei._the_actuator_intent != null)
		                                    {
		                                        _eintraege.get(contr)._last_actuator = ((AusfuehrenActuatorBlockLinkCall)uei._the_actuator_intent).getLast();
		                                        ((AusfuehrenActuatorBlockLinkCall)uei._the_actuator_intent).setNewestValue(_eintraege.get(contr).output_value);
		                                        ((AusfuehrenActuatorBlockLinkCall)uei._the_actuator_intent).setEnabledTrigger(true);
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

		                // The per-intent catch above leaves this increment reached even after a
		                // failure, so contr stays aligned with _eintraege.
		                contr++;
		            }
		        }
    		}
    		catch (NullPointerException npe)
    		{
    			
    		} catch (Exception e)
    		{
    			
    		}
            // Set back even after a failure so the next tick can run another pass.
            _darf_liste_updaten = true;
            return  null;
        }

        @Override
        public void onPostExecute(Object[] eintraege) {
            // Runs on the main thread and rebuilds only when no other rebuild or pass holds a
            // flag.
            if ((_darf_liste_updaten == true) && (_darf_updaten == true)) {
                ErstelleListView();
            }
            this.cancel(false);
            try
    		{
                this.finalize();
            }
    		catch (Throwable t){}
        }
    }

    /**
     * Takes unix seconds; 0 gives "never". Examples: 45 s ago gives "45 sec ago", 125 s gives
     * "02:05 min ago", 7300 s gives "2 hr ago", 200000 s gives "2 days ago"; a time 5 s ahead
     * falls into the first case as "-5 sec ago".
     */
    private String ShowPassedTime(long thetime) {
        String antw = "";
        if (thetime == 0L) {
            antw = "never";
        } else {
            long time = System.currentTimeMillis() / 1000;
            time = time - thetime;
            if (time < 60) {
                antw = Integer.toString((int) time);
                antw += " sec";
                antw += " ago";
                return antw;
            }
            if ((time >= 60) && (time < 3600)) {
                String sek = "";
                String min = "";
                if (time % 60 < 10) {
                    sek = "0" + Integer.toString((int) (time % 60));
                } else {
                    sek = Integer.toString((int) (time % 60));
                }
                if (time / 60 < 10) {
                    min = "0" + Integer.toString((int) (time / 60));
                } else {
                    min = Integer.toString((int) (time / 60));
                }
                antw = min + ":" + sek;
                antw += " min";
                antw += " ago";
                return antw;
            }
            if ((time >= 3600) && (time < 86400)) {
                antw = Integer.toString((int) time / 3600);
                antw += " hr";
                antw += " ago";
                return antw;
            }
            if (time >= 86400) {
                antw = Integer.toString((int) time / 86400);
                antw += " days";
                antw += " ago";
                return antw;
            }
            if (time <= 0) {
                antw = "over";
            } else {
                antw = "unknown";
            }
        }
        return antw;
    }

    /**
     * Builds one display element per entry with expiration, name and three text sections, sets a
     * new adapter on the list and, on the first non-empty build, creates one RegelungIntent per
     * adapter item; later rebuilds leave existing loops running.
     */
    private void ErstelleListView() {
        _darf_updaten = false;
        _listview_eintraege = new ArrayList<StartedControllingElement>();
        for (StartedControllingSystemContent element_to_add : _eintraege) {
            StartedControllingElement object_to_add = new StartedControllingElement();
            object_to_add.setExpiration(element_to_add._expiration_unix_time);
            object_to_add.setName(element_to_add._reg_sys_cont._regelung_system_name);

            String _sensor_bereich = "";
            _sensor_bereich += "Latest sensor-data:\n" + ShowPassedTime(element_to_add._last_measuring);
            object_to_add.setMeasuringData(_sensor_bereich);

            String _regulator_bereich = "";
            _regulator_bereich += "Measured sensor value: " + element_to_add.input_value;
            object_to_add.setRegulatorData(_regulator_bereich);

            String _actuator_bereich = "";
            _actuator_bereich += "Last Writing: " + ShowPassedTime(element_to_add._last_actuator) + "\n";
            _actuator_bereich += "Calculated value and written Data: " + String.valueOf(element_to_add.output_value);
            object_to_add.setActuatorData(_actuator_bereich);

            _listview_eintraege.add(object_to_add);

        }

        try
        {
        	if (_listview_eintraege != null && _listview_eintraege.size() > 0)
	        {
	        	// The adapter starts empty and receives the elements through addAll, replacing any
	        	// adapter set by an earlier rebuild.
	        	_myadapter = new StartedControllingElementAdapter(this, R.layout.controlling_started_item, new ArrayList <StartedControllingElement>());
	      	
	            _myadapter.notifyDataSetInvalidated();
	            _myadapter.addAll(_listview_eintraege);
	            _actuator_controlling_list.setAdapter(_myadapter);
	            _actuator_controlling_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	                @Override
	                public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
	
	                }
	
	            });
	            
	
	            // Each RegelungIntent gets the entry and the element at the same index plus that
	            // index.
	            if (_die_controlling_intents.size() == 0) {
	                int counter = 0;
	                for (StartedControllingElement object_to_add : _myadapter._items) {
	                    _die_controlling_intents.add(new RegelungIntent(this, _eintraege.get(counter), object_to_add, counter));
	                    counter++;
	                }
	
	            }
	        }
        }
        catch (NullPointerException npe)
        {
        	
        } catch (Exception e)
        {
        	
        }
        // Reached even after an exception, since the catches above swallow it, so later rebuilds
        // are not blocked.
        _darf_updaten = true;
    }

    private void StarteRegelung(int number) {
        // The index must be within _die_controlling_intents; FuehreRegelungAus passes indexes of
        // _regelung_list_items.
        _die_controlling_intents.get(number).StarteRegelung();
    }

    private void BeendeRegelung(int number) {
        _die_controlling_intents.get(number).BeendeRegelung();
    }

    private void InitializeViews()
    {
        // a service shows no screen: the list the adapter and the loops hang on is never laid out
        _actuator_controlling_list = new ListView(this);
        SetListeners();
        // Set before the systems load so the timer and loops start in the rest of mainSetup.
        _controlling_started = true;
    }

    private void SetListeners()
    {

    }

    private void PasseButtonAn() {
    }
    
	/**
	 * Each run creates a new connection, binds the billing service and then blocks in
	 * loadPurchasedItems until connected; the connection callback arrives on the main thread,
	 * which stays free because this waits on a worker thread.
	 */
	private class LoadPurchasedItems extends AsyncTask<Object, Object, Object>
	{
		@Override
        protected void onPreExecute() 
		{
			
        }

        @Override
        protected Object doInBackground(Object... vals) 
        {
        	mServiceConnection = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					mService = null;
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					mService = IInAppBillingService.Stub.asInterface(service);
				}
			};

			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
			// When binding fails no purchases are read, the expiration slots keep their earlier
			// values, and onPostExecute still runs setup.
			if (bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE))
			{
				try {
		            loadPurchasedItems();
		        } catch (NullPointerException npe)
		    	{
		    		
		    	} catch (Exception e)
		    	{
		    		
		    	}
			}
        	publishProgress(vals);
            return vals;
        }
        @Override
        protected void onProgressUpdate(Object... vals) {

        }
        @Override
        protected void onPostExecute(Object vals)
        {
        	// Set after the first mainSetup, so the reloads TimerEins starts only refresh the
        	// expiration times.
        	if (!_initialisiert)
        	{
        		mainSetup();
        		_initialisiert = true;
        	}
        	else
        	{
            	UpdateExpirationTimes();
        	}
        }
	}
}
