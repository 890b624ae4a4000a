/*
 * Shows a full-screen list of controlled-system files that the user can tick, checks that the
 * ticks stay within the sensor allowance bought through Google Play subscriptions, and then
 * launches the controlling screen and its background service. On creation an AsyncTask binds the
 * in-app billing service and reads the owned subscriptions on a worker thread. Back on the main
 * thread it builds the package names, fills the list from the XML files and counts selections per
 * package. The sum of package sizes, kept in gesamt_erlaubte_sensors while loading, is what the
 * start button compares against. Both started components are stopped when this screen becomes
 * visible again or is destroyed.
 */
package melberel.scienceapps.controlling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.paymentsystem.PaymentPackage;
import melberel.scienceapps.xmlcreator.XMLcreator;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class SystemControl extends Activity {

	// Constants/Contants/Konstanten :D :D
	public static final String LOG_TAG = "SystemRegelung";
	/**
	 * Folder name handed to XMLcreator.loadFileList when the list is filled;
	 * _the_defined_alarm_path also starts from it.
	 */
	public static final String FILE_ROOT_READ = "//ControlledSystem//";
	public static final String FILE_ROOT = "//ControlledSystemsPacks//";

	// Controls / Objekte / Objects :D :D
	private ImageButton _start_regulating;
	private ImageButton _back_button;
	private TextView _the_path;

	private String _thePath;
	private String _the_defined_alarm_path = FILE_ROOT_READ;

	/**
	 * Starts as an empty array so it is never null before LadeListView replaces it with the loaded
	 * file names.
	 */
	private String[] all_files = new String[0];

	private Menu m;
	private MenuItem _new;
	private MenuItem _save;
	private MenuItem _save_as;
	private MenuItem _open;
	private NetworkInfo resultam;
	/**
	 * Kept so onStart and onDestroy can stop the same components that StarteRegelung started; both
	 * stay null until the first start.
	 */
	Intent controlling_to_start;
	Intent controlling_to_start_background;

	private SystemRegelungContent sysSurvLoading;
	private ArrayList<RegelungElement> _regelung_list_items = new ArrayList<RegelungElement>();

	private ArrayList<PaymentPackage> _purchased_items;
	/**
	 * These three lists are indexed alike: position 0 is the Basic entry with an unlimited
	 * maximum, and later positions follow the order in which SetPackages matches purchased items.
	 */
	private ArrayList<Integer> _current_selections = new ArrayList<Integer>();
	private ArrayList<Integer> _maximum_erlaubt = new ArrayList<Integer>();
	private ArrayList<String> _package_names = new ArrayList<String>();

	private int _selected_sensor_position;
	private boolean _is_loading_purchased_items = false;
	private boolean _has_started_loading = false;
	private boolean _has_ended_loading = true;
	private long[] _expiration_times = new long[6];

	private int[] _purchased_sensors_counts = new int[6];
	private int[] _purchased_sensors_maxs = new int[6];
	/**
	 * Sum of the sizes of owned subscriptions in states 0 to 2, rebuilt by loadPurchasedItems; the
	 * start button refuses when more paid selections are ticked than this.
	 */
	private int gesamt_erlaubte_sensors = 0;
	/**
	 * volatile because onServiceConnected writes it on the main thread while loadPurchasedItems
	 * polls it on the AsyncTask worker thread.
	 */
	volatile IInAppBillingService mService;
	ServiceConnection mServiceConnection;

	@Override
	public void onCreate(Bundle bund) {
		super.onCreate(bund);
		// requestWindowFeature has to run before setContentView, since Android throws if a feature
		// is requested after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.systemregelung_auswahl_einaus);
		// InitializeViews looks up views in this layout, so it must follow setContentView; it also
		// starts the billing load.
		InitializeViews();
		BackButtonInitialisieren();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.alarm, menu);
		m = menu;
		return true;
	}

	private void BackButtonInitialisieren() {
		_back_button = (ImageButton) findViewById(R.id.imageButtonBack);

		final SystemControl control = this;
		_back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) control).finish();

			}
		});
	}

	private void InitializeViews() {
		_start_regulating = (ImageButton) findViewById(R.id.imageButtonSystemRegelungStartMonitoring);
		_the_path = (TextView) findViewById(R.id.textViewSystemRegelungPathContent);

		_thePath = "";
		SetListeners();
		// Loading is asynchronous, so the list is filled only later in onPostExecute and is still
		// empty when onCreate returns.
		loadItems();
	}

	private void loadItems() {
		LoadPurchasedItems lpi = new LoadPurchasedItems();
		lpi.execute();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so returning here asks both components from
		// the last start to stop before a new start.
		if (controlling_to_start_background != null) {
			stopService(controlling_to_start_background);
		}
		if (controlling_to_start != null) {
			stopService(controlling_to_start);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only when the connection has delivered a service; while mService is null no
		// unbind call is made.
		if (mService != null)
			unbindService(mServiceConnection);
		if (controlling_to_start_background != null) {
			stopService(controlling_to_start_background);
		}
		if (controlling_to_start != null) {
			stopService(controlling_to_start);
		}
		try
		{
			this.finalize();
		}
		catch(Throwable t)
		{
			
		}

	}

	/**
	 * Runs on the AsyncTask worker thread and reads owned subscriptions through in-app billing API
	 * version 3. It turns each purchase JSON into a PaymentPackage and adds sizes to
	 * gesamt_erlaubte_sensors. The counter and _purchased_items are reset on entry, so each call
	 * rebuilds them from scratch.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<PaymentPackage> loadPurchasedItems()
			throws RemoteException {
		_is_loading_purchased_items = true;
		_has_started_loading = true;
	    gesamt_erlaubte_sensors = 0;
		_purchased_items = new ArrayList<PaymentPackage>();
		ArrayList<PaymentPackage> antwo = new ArrayList<PaymentPackage>();

		// Waits until onServiceConnected sets mService; because this runs on the worker thread,
		// the main thread stays free to deliver that callback.
		while (mService == null)
			;
		Bundle ownedItems = mService.getPurchases(3, this.getPackageName(),
				"subs", null);

		// A RESPONSE_CODE of 0 means success; any other code leaves _purchased_items empty and the
		// allowance at 0.
		int response = ownedItems.getInt("RESPONSE_CODE");
		if (response == 0) {
			ArrayList<String> ownedSkus = ownedItems
					.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String> purchaseDataList = ownedItems
					.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems
					.getStringArrayList("INAPP_DATA_SIGNATURE");
			String continuationToken = ownedItems
					.getString("INAPP_CONTINUATION_TOKEN");
			// The data, signature and SKU lists are read at the same index i, so the three values
			// for a purchase belong together.
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				String purchaseData = "";
				String signature = "";
				String sku = "";

				if (purchaseDataList != null)
					purchaseData = purchaseDataList.get(i);
				if (signatureList != null)
					signature = signatureList.get(i);
				if (ownedSkus != null)
					sku = ownedSkus.get(i);

				if (purchaseData == null)
					purchaseData = "";
				// Any exception while parsing one purchase drops only that purchase, and the loop
				// continues with the next one.
				try {
					JSONObject jo = new JSONObject(purchaseData);
					int purchase_state = Double.valueOf(
							jo.getString("purchaseState")).intValue();
					// purchaseTime is in milliseconds, so dividing by 1000 gives seconds.
					long expiration_time = (Double
							.valueOf(jo.getString("purchaseTime")).longValue() / 1000);

					String tit = this.getProductTitle(jo
							.getString("productId"));

					// For a product id such as sub010s0030x, indexOf("sub") + 3 is 3 and the first
					// "s0" is at 6, so the substring is "010" and pkg_size is 10.
					int pkg_size = Double.valueOf(
							(jo.getString("productId")).substring(
									jo.getString("productId").indexOf("sub") + 3,
									jo.getString("productId").indexOf("s0")))
							.intValue();

					
					String _ta = jo.getString("productId");
					// Takes the four characters before the last one: for sub010s0030x that is
					// "0030", so factor becomes 31 days.
					_ta = _ta.substring(_ta.length() - 5, _ta.length() - 1);
					
					long factor;
					
					factor = Integer.valueOf(_ta).intValue() + 1;
					
					// Days become seconds: 31 days give 31 * 24 * 3600 = 2678400 seconds.
					long to_add_to = factor * 24*3600;

					expiration_time += to_add_to;
					long now = System.currentTimeMillis() / 1000;
					// After the current time in seconds is subtracted, expiration_time holds the
					// seconds still left, negative once passed, rather than an absolute time;
					// _unixtime_end receives it in that form.
					expiration_time -= now;

					String purchase_status;
					// States 0, 1 and 2 add the package size to the allowance; state 3 and any
					// other value add nothing.
					switch (purchase_state) {
					case 0:

						purchase_status = "Purchased";
						// indexOf("s", 3) ignores any s before index 3 and finds the next one, so
						// sub010s0030x again yields "010".
						String ret =
								jo.getString("productId")
								.substring(jo.getString("productId").indexOf("sub")+3,jo.getString("productId").indexOf("s", 3));
						gesamt_erlaubte_sensors += Double.valueOf(ret ).intValue();
						break;
					case 1:

						purchase_status = "Canceled";
						ret =
								jo.getString("productId")
								.substring(jo.getString("productId").indexOf("sub")+3,jo.getString("productId").indexOf("s", 3));
						gesamt_erlaubte_sensors += Double.valueOf(ret ).intValue();
						break;
					case 2:
						purchase_status = "Refunded";
						ret =
								jo.getString("productId")
								.substring(jo.getString("productId").indexOf("sub")+3,jo.getString("productId").indexOf("s", 3));
						gesamt_erlaubte_sensors += Double.valueOf(ret ).intValue();
						break;
					case 3:
						purchase_status = "Expired";
						break;
					default:
						purchase_status = "Unknown";
						break;
					}

					 PaymentPackage pp = new PaymentPackage();

					 pp._google_id = jo.getString("productId");
					pp._purchase_id = jo.getString("orderId");
					pp._package_title = this.getProductTitle(jo
							.getString("productId"));
					// Parsed the same way as getProductTitle, so the title and the size come from
					// the same digits.
					pp._package_size = Double.valueOf(
							(jo.getString("productId")).substring(
									jo.getString("productId").indexOf("sub") + 3,
									jo.getString("productId").indexOf("s", 3)))
							.intValue();
					pp._package_time_frame = 1;
					pp._status = purchase_status;
					pp._unixtime_end = expiration_time;
					pp._unixtime_start = Double.valueOf(
							jo.getString("purchaseTime")).longValue() / 1000;

					antwo.add(pp);

				} catch (NullPointerException npe) {

				} catch (JSONException json) {

				} catch (Exception e) {

				}
			}
			// Entries are appended only after the loop, and only complete PaymentPackage objects
			// ever reach antwo.
			_purchased_items.addAll(antwo);
			// When more results are pending the method calls itself, and that call starts by
			// clearing _purchased_items and the allowance again.
			if (continuationToken != null)
				loadPurchasedItems();
		}
		_is_loading_purchased_items = false;
		return _purchased_items;
	}

	/**
	 * Rebuilds the three parallel lists: entry 0 is Basic with no limit, then one entry for each
	 * purchased item whose id contains sub001, sub005, sub010, sub020 or sub050, with that number
	 * as its maximum. The names feed the list adapter, so this must run before LadeListView.
	 */
	private void SetPackages() {
		_current_selections = new ArrayList<Integer>();
		_maximum_erlaubt = new ArrayList<Integer>();
		_package_names = new ArrayList<String>();

		_current_selections.add(Integer.valueOf(0));
		_maximum_erlaubt.add(Integer.valueOf(Integer.MAX_VALUE));
		_package_names.add("Basic");
		if (_purchased_items != null && _purchased_items.size() > 0) {
			for (PaymentPackage _the_i : _purchased_items) {
				if (_the_i._google_id.contains("sub001")) {
					_current_selections.add(0);
					_maximum_erlaubt.add(1);
					_package_names.add(_the_i._package_title);

				}

				if (_the_i._google_id.contains("sub005")) {
					_current_selections.add(0);
					_maximum_erlaubt.add(5);
					_package_names.add(_the_i._package_title);
				}
				if (_the_i._google_id.contains("sub010")) {
					_current_selections.add(0);
					_maximum_erlaubt.add(10);
					_package_names.add(_the_i._package_title);
				}
				if (_the_i._google_id.contains("sub020")) {
					_current_selections.add(0);
					_maximum_erlaubt.add(20);
					_package_names.add(_the_i._package_title);
				}
				if (_the_i._google_id.contains("sub050")) {
					_current_selections.add(0);
					_maximum_erlaubt.add(50);
					_package_names.add(_the_i._package_title);
				}

			}
		}
	}

	/**
	 * Adds one to fixed slots 1 to 5 of _current_selections for elements with package sizes 1, 5,
	 * 10, 20 and 50. A slot exists only if SetPackages added that many entries; otherwise set
	 * throws and onPostExecute catches the exception.
	 */
	private void GetPackageCount() {
		for (RegelungElement me : _regelung_list_items) {

			// [INFO] 1 = 1 Sensor; 5 = 5 Sensors; 10 = 10 Sensors etc..

			PaymentPackage to_analyze = me.getPaymentPackage();
			if (to_analyze._package_size == 1) {
				_current_selections.set(1, _current_selections.get(1) + 1);
			}
			if (to_analyze._package_size == 5) {
				_current_selections.set(2, _current_selections.get(2) + 1);
			}
			if (to_analyze._package_size == 10) {
				_current_selections.set(3, _current_selections.get(3) + 1);
			}
			if (to_analyze._package_size == 20) {
				_current_selections.set(4, _current_selections.get(4) + 1);
			}
			if (to_analyze._package_size == 50) {
				_current_selections.set(5, _current_selections.get(5) + 1);
			}

		}

		int value = 0;
		for (Integer to_get : _current_selections) {
			value += 1;
		}
	}

	/**
	 * Returns the number between "sub" and the next s as text without leading zeros: sub005s0030x
	 * gives "5". A malformed id throws, which loadPurchasedItems catches for each entry.
	 */
	private String getProductTitle(String pid) {
		return String.valueOf(Double.valueOf(
				pid.substring(pid.indexOf("sub") + 3, pid.indexOf("s", 3)))
				.intValue());
	}

	/**
	 * Counts only ticked elements on a package position above 0, so Basic selections at position 0
	 * never count against the allowance.
	 */
	private int SelectedSensorsCounter() {
		int cntr = 0;
		for (RegelungElement to_start : _regelung_list_items) {
			if (to_start.getIsActivated() && to_start.getPaymentPackagePos() > 0) {
				cntr++;
			}

		}

		return cntr;
	}

	/**
	 * Passes the names and package positions of ticked elements, in list order, as the parallel
	 * extras files and packs, first to the controlling activity and then to the background
	 * service. Both pairs of lists are built by identical loops, so their indices match.
	 */
	private void StarteRegelung() {

		controlling_to_start = new Intent(SystemControl.this,
				StartedControllingSystem.class);
		ArrayList<String> my_all_files = new ArrayList<String>();
		ArrayList<Integer> my_all_packs = new ArrayList<Integer>();
		for (RegelungElement to_start : _regelung_list_items) {
			if (to_start.getIsActivated()) {
				my_all_packs.add(Integer.valueOf(to_start
						.getPaymentPackagePos()));
				my_all_files.add(to_start.getName());
			}

		}
		controlling_to_start.putExtra("files",
				my_all_files.toArray(new String[my_all_files.size()]));
		controlling_to_start.putExtra("packs",
				(Serializable) my_all_packs.toArray(new Integer[my_all_packs
						.size()]));
		startActivityForResult(controlling_to_start, 0);

		controlling_to_start_background = new Intent(SystemControl.this,
				StartedControllingSystemBackground.class);
		ArrayList<String> my_all_files_background = new ArrayList<String>();
		ArrayList<Integer> my_all_packs_background = new ArrayList<Integer>();
		for (RegelungElement to_start : _regelung_list_items) {
			if (to_start.getIsActivated()) {
				my_all_packs_background.add(Integer.valueOf(to_start
						.getPaymentPackagePos()));
				my_all_files_background.add(to_start.getName());
			}

		}
		controlling_to_start_background.putExtra("files",
				my_all_files_background.toArray(new String[my_all_files_background
						.size()]));
		controlling_to_start_background.putExtra("packs",
				(Serializable) my_all_packs_background
						.toArray(new Integer[my_all_packs_background.size()]));
		startService(controlling_to_start_background);

	}

	/**
	 * Checks mobile, ethernet, high-priority mobile, Wi-Fi and WiMAX in that order and returns
	 * true at the first one that is connected or connecting. It returns false when none is, or
	 * when no ConnectivityManager is available; resultam keeps the last NetworkInfo looked at.
	 */
	public final boolean isInternetOn() {
		boolean result = false;
		ConnectivityManager connec = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connec != null) {

			// ARE WE CONNECTED TO THE NET
			resultam = connec
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (resultam != null && resultam.isConnectedOrConnecting()) {
				return true;
			} else {

				// CHECK CONNECTION
				resultam = connec
						.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
				if (resultam != null
						&& resultam.isConnectedOrConnecting()) {
					return true;
				} else {

					// CHECK CONNECTION
					resultam = connec
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
					if (resultam != null
							&& resultam.isConnectedOrConnecting()) {
						return true;
					} else {

						// CHECK CONNECTION
						resultam = connec
								.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						if (resultam != null
								&& resultam.isConnectedOrConnecting()) {
							return true;
						} else {

							// CHECK CONNECTION
							resultam = connec
									.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
							if (resultam != null
									&& resultam.isConnectedOrConnecting()) {
								return true;
							} else {

								// NOT CONNECTED TO THE NET
								return result;

							}
						}
					}
				}
			}

		}

		return result;
	}

	private void SetListeners() {
		final SystemControl control = this;
		_start_regulating.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Three checks run in order: at least one ticked element, paid selections within
				// the allowance, and a network connection. StarteRegelung runs only when all three
				// pass; otherwise a toast or a dialog explains why.
				if (isSomeCheckBoxActivated()) {
					// With one sub005 package owned the allowance is 5, so ticking six elements on
					// paid positions shows this toast.
					if (SelectedSensorsCounter() > gesamt_erlaubte_sensors) {
						Toast.makeText((Activity) control,
								"Please check your selections!",
								Toast.LENGTH_LONG).show();
					} else {
						if (isInternetOn()) {
							StarteRegelung();
						} else {
							AlertDialog.Builder aldia = new AlertDialog.Builder(
									(Activity) control)
									.setPositiveButton(android.R.string.ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();

												}
											}).setTitle(
											android.R.string.dialog_alert_title)
									.setIcon(
											android.R.drawable.ic_dialog_alert)
									.setMessage(
											"Please check your internet connection!");

							aldia.create().show();
						}
					}

				} else {
					Toast.makeText((Activity) control,
							"Select at least one controlled System file!",
							Toast.LENGTH_LONG).show();
				}

			}
		});
		_start_regulating.setEnabled(true);
	}

	/**
	 * Returns true only if the list view exists, shows at least one row and some element is
	 * ticked; any exception yields false.
	 */
	private boolean isSomeCheckBoxActivated() {
		ListView _system_regelung_list;
		try {
			_system_regelung_list = (ListView) findViewById(R.id.listViewSystemRegelungControlList);
			if (_system_regelung_list != null
					&& _system_regelung_list.getCount() != 0) {
				for (RegelungElement item : _regelung_list_items) {
					if (item.getIsActivated() == true) {
						return true;
					}
				}

			}
		} catch (NullPointerException npe) {

		} catch (Exception e) {

		}
		return false;
	}

	private void TragePfadEin() {
		_the_path.setText(_thePath);
	}

	public File getAlbumStorageDir(String albumName) {
		// Get the directory for the user's public pictures directory.
		File file = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				albumName);
		// The File is returned whether mkdirs created the directory or found it already there.
		file.mkdirs();
		return file;
	}

	public File getAlbumStorageDir(Context context, String albumName) {
		// Get the directory for the app's private pictures directory.
		File file = new File(context.getExternalFilesDir(
				Environment.DIRECTORY_PICTURES), albumName);
		file.mkdirs();
		return file;
	}

	public File getMainStorageDir(Context context, String createDirName) {
		// Create an object pointing to the internal storage directory,
		// create the directory, and return a reference to it.
		String sPath = context.getFilesDir().getAbsolutePath();
		// The directory sits under the app's internal files directory, which needs no storage
		// permission.
		File file = new File(sPath, createDirName);
		file.mkdirs();
		return file;
	}

	/**
	 * Copies each loaded system into a new RegelungElement with its reference, regulator, actuator
	 * and sensor data, its name and its stored package position, always unticked. An exception
	 * stops the copying but keeps the elements already added.
	 */
	private void getRegelungSystemArray(ArrayList<RegelungSystemContent> conts) {
		_regelung_list_items = new ArrayList<RegelungElement>();

		try {

			for (RegelungSystemContent to_get : conts) {

				RegelungElement to_add = new RegelungElement();

				to_add.setReferenceData(to_get._reference_data);
				to_add.setRegulatorData(to_get._regler_data);
				to_add.setActuatorData(to_get._actuator_data);
				to_add.setSensorData(to_get._sensor_data);

				to_add.setIsActivated(false);
				to_add.setName(to_get._regelung_system_name);
				to_add.setPaymentPackagePos(to_get._selected_package_position);
				_regelung_list_items.add(to_add);

			}

		} catch (NullPointerException npe) {

		} catch (Exception e) {

		}

	}

	/**
	 * Reads the file names under FILE_ROOT_READ, parses them into contents and fills the list with
	 * a new adapter that also receives _package_names for the package choices. When no elements
	 * result, no adapter is set and the list keeps its previous state.
	 */
	private void LadeListView() {
		final RegelungElementAdapter _myadapter;
		ListView _sensor_regelung_list = (ListView) findViewById(R.id.listViewSystemRegelungControlList);

		XMLcreator regelungDoc = new XMLcreator(this);
		all_files = regelungDoc
				.loadFileList(FILE_ROOT_READ);
		try {

			final ArrayList<RegelungSystemContent> ergebnisse = regelungDoc
					.loadAllControlledSystemsForControlling(all_files);
			this.getRegelungSystemArray(ergebnisse);
			if (_regelung_list_items != null && _regelung_list_items.size() > 0) {
				_myadapter = new RegelungElementAdapter(this,
						R.layout.systemregelung_listview_item,
						new ArrayList<RegelungElement>(), _package_names);
				_myadapter.notifyDataSetInvalidated();
				_myadapter.addAll(_regelung_list_items);

				_sensor_regelung_list.setAdapter(_myadapter);

				_sensor_regelung_list
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Flips the ticked state on the element itself; the adapter holds
								// the same objects as _regelung_list_items, so the start checks
								// see the change.
								boolean change = ((RegelungElement) _myadapter
										.getItem(position)).getIsActivated();
								((RegelungElement) _myadapter.getItem(position))
										.setIsActivated(!change);
							}

						});
			}

		} catch (XmlPullParserException e) {

			// A parse failure in the XML files shows a toast, and the list stays unfilled.
			e.printStackTrace();
			Toast.makeText(this,
					"Could not read the controlled System files!",
					Toast.LENGTH_LONG).show();
		}

	}

	private void ResetteAlles() {

		ListView _system_regelung_list = (ListView) findViewById(R.id.listViewSystemRegelungControlList);
		_regelung_list_items = new ArrayList<RegelungElement>();
		_system_regelung_list.removeAllViews();

	}

	private void AddSysSurvItem(SystemRegelungListViewItem add_item) {
	}

	/**
	 * Description: Async Service Connection; Purpose: Load purchased packages
	 */

	private class LoadPurchasedItems extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			// Set on the main thread before the worker starts; loadPurchasedItems and
			// onPostExecute clear it again.
			_is_loading_purchased_items = true;
		}

		@Override
		protected Object doInBackground(Object... params) {

			// Created on the worker thread, but its callbacks run on the main thread and set or
			// clear mService.
			mServiceConnection = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					mService = null;
				}

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					mService = IInAppBillingService.Stub.asInterface(service);

				}
			};

			Intent serviceIntent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
			// The purchase load is tried only when binding succeeded, because loadPurchasedItems
			// waits for mService; its errors are swallowed, so the task still finishes.
			if (bindService(serviceIntent, mServiceConnection,
					Context.BIND_AUTO_CREATE)) {
				try {
					SystemControl.this.loadPurchasedItems();

				} catch (NullPointerException npe) {

				} catch (RemoteException e) {

				} catch (Exception e) {

				}
			}
			publishProgress(params);
			return params;
		}

		@Override
		protected void onProgressUpdate(Object... values) {

		}

		@Override
		protected void onPostExecute(Object result) {
			_is_loading_purchased_items = false;
			try {
				// Runs on the main thread. SetPackages must come before LadeListView, since the
				// adapter takes _package_names, and GetPackageCount needs the elements
				// LadeListView created. An exception in any step is caught and only resets the
				// loading flags.
				SetPackages();
				LadeListView();
				GetPackageCount();
				_has_started_loading = false;
			} catch (NullPointerException npe) {
				_is_loading_purchased_items = false;
				_has_started_loading = false;
			} catch (Exception e) {
				_is_loading_purchased_items = false;
				_has_started_loading = false;
			}
		}
	}

}
