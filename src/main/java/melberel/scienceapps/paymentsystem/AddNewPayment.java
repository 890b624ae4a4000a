/*
 * Lets a user pick a sensor package, see its store price and discount, subscribe through the
 * in-app billing service bound from com.android.vending (API version 3, type "subs"), and list the
 * subscriptions they already own. onCreate calls Anfang, which either offers a retry when no
 * network is up or wires the spinners and buttons and starts two AsyncTasks. One task fetches SKU
 * details into _purchasable_items and _preis_liste, and the other reads owned purchases into
 * _purchased_items for the list view. Both tasks and the buy button bind the service and share the
 * volatile mService field, which the connection callbacks set and clear. Spinner positions map to
 * a SKU index as package position plus duration position times packages.length, and that index
 * picks both the price text and inappid.
 */
package melberel.scienceapps.paymentsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewPayment extends Activity {
	public static final long MAXIMUM_DURATION_FOR_BASIC_PAYMENT = 2700;
	/**
	 * Sensor counts per package. Index i here lines up with package_off_prices[i] and with the
	 * first five SKUs of getSkuList; e.g. position 2 is 10 sensors at 1.89 each and SKU
	 * sub010s0030d.
	 */
	public static final Integer[] packages = {1, 5, 10, 20, 50};
	public static final Double[] package_off_prices = {1.99, 1.94, 1.89, 1.84, 1.79};
	/**
	 * Durations in months, with their price factor at the same index. A single entry means the
	 * duration spinner only offers position 0, so SKU indexes stay within 0 to 4.
	 */
	public static final Integer[] time_frame = {1};
	public static final Double[] time_frame_off_percent = {1.0};

	/**
	 * Set and cleared by the ServiceConnection callbacks on the main thread and read from worker
	 * threads, hence volatile; it is null until a bind completes and again after a disconnect.
	 */
	volatile IInAppBillingService mService;
	/**
	 * Replaced by each bind attempt; onDestroy unbinds whichever connection was stored last.
	 */
	ServiceConnection mServiceConnection;
	
	private Spinner _paket, _dauer;
	private TextView _preis, _rabatt; 
	private ConnectivityManager connec;
	private NetworkInfo resultam;
	private ImageButton _back_button;
	private ArrayAdapter<String> time_adapter, pack_adapter;
	/**
	 * Store price strings of the 30-day packages in package order, filled by loadPurchasableItems
	 * and read at the spinner-derived SKU index.
	 */
	private ArrayList<String> _preis_liste;
	private TimerTask task;
	private Timer t = new Timer();
	/**
	 * One list per store product: title, price, type, description, price_amount_micros,
	 * price_currency_code and productId, at indexes 0 to 6.
	 */
	private ArrayList<ArrayList<String>> _purchasable_items;
	private ArrayList<PaymentItem> _purchased_items;
	
	private int count = 0;
	private PaymentItemAdapter adapter;
	/**
	 * _purchasable_items_loaded gates PreisBerechnen, and _is_loading_purchased_items keeps a
	 * reload from overlapping a running purchased-items load.
	 */
	private boolean _purchasable_items_loaded = false,
					_is_loading_purchased_items = false,
					has_new_loads = false;
	/**
	 * Alphabet for RandomString, 36 characters filled by the static block below.
	 */
	private static final char[] symbols = new char[36];
	/**
	 * Yields 36-character strings that are sent as the developer payload of each buy intent.
	 */
	private RandomString randomString = new RandomString(36);

	// digits followed by lower case letters
	static {
	    for (int idx = 0; idx < 10; ++idx)
	      symbols[idx] = (char) ('0' + idx);
	    for (int idx = 10; idx < 36; ++idx)
	      symbols[idx] = (char) ('a' + idx - 10);
	  }
	/**
	 * SKU chosen by PaketBestimmen and read by PurchaseItem.
	 */
	String inappid;
	
	private String LISTING_POSITION_TAG = "unknown";

	/**
	 * The layout must be set before Anfang runs, because Anfang looks up views by id.
	 */
	@Override		
	public void onCreate(Bundle _bund) {
		super.onCreate(_bund);
		setContentView(R.layout.profil_bezahlung);
		Anfang();
	}
	
    /**
     * Starts the screen only when a network is up. Otherwise the dialog's OK calls Anfang again,
     * so the check repeats until a network appears or the user cancels. Cancel only wires the back
     * button, so the screen can still be left.
     */
    private void Anfang() {
    	if (isInternetOn()) {
			mainSetup();
			loadItems();
		} else {
			final AddNewPayment payment = this;
			AlertDialog.Builder aldia = new AlertDialog.Builder(this).setPositiveButton (android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialog, int which) {
                	payment.Anfang();
                }
            }).setNegativeButton (android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialog, int which) {
                	payment.BackButtonInitialisieren();
                    dialog.dismiss ();
                }
            }).setTitle (android.R.string.dialog_alert_title).setIcon (android.R.drawable.ic_dialog_alert).setMessage (this.getResources().getString(R.string.stringDialogCheckInternetConnection));
			aldia.create().show();
		}
    }
	
    private void mainSetup() {
    	setupPaymentEntries();
		setupAddPaymentButton();
		BackButtonInitialisieren();
	}

	/**
	 * Unbinds only while a service is connected, then stops the timer and its task so no scheduled
	 * work runs after the activity is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mService != null)
		{
			unbindService(mServiceConnection);
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (t != null) {
			t.cancel();
			t = null;
		}
		
		try {
			this.finalize();
		} catch (Throwable e1) {
		}
	}
	
	/**
	 * The back button only finishes this activity, returning to the one below it on the stack.
	 */
	private void BackButtonInitialisieren() {
		_back_button = (ImageButton) findViewById(R.id.imageButtonBack);
		final Activity payment = this;
		_back_button.setOnClickListener
					(
						new View.OnClickListener() {

						public void onClick(View view) {
							payment.finish();
							}		
						}
					);
	}
	
	/**
	 * Removes from the list adapter the PaymentItem stored as the clicked view's tag; the view
	 * must carry such a tag, or the cast fails.
	 */
	public void removeAtomPayOnClickHandler(View v)
	{
		PaymentItem itemToRemove = (PaymentItem) v.getTag();
		adapter.remove(itemToRemove);
		count--;
	}

	/**
	 * Returns true at the first of mobile, ethernet, mobile HIPRI, wifi and WiMAX whose
	 * NetworkInfo is connected or connecting. A null info for a type just moves the check on to
	 * the next type.
	 */
	private boolean isInternetOn() {

	    // get Connectivity Manager object to check connection
		connec = null;
	   	connec =
	    	(ConnectivityManager)this.getSystemService(
	            Context.CONNECTIVITY_SERVICE );
	    
	    if (connec != null) {// Check for network connections

	        // if connected with mobile
	    	resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        if (resultam != null && resultam.isConnectedOrConnecting()) {
	            return true;
	        }

	        // if connected with ethernet
	    	resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
	        if (resultam != null && resultam.isConnectedOrConnecting()) {
	            return true;
	        }

	        // if connected with mobile HIPRI bearer
	    	resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
	        if (resultam != null && resultam.isConnectedOrConnecting()) {
	            return true;
	        }

	        // if connected with wifi
	    	resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        if (resultam != null && resultam.isConnectedOrConnecting()) {
	            return true;
	        }

	        // if connected with wimax
	    	resultam = connec.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
	        if (resultam != null && resultam.isConnectedOrConnecting()) {
	            return true;
	        }

	    } else {
	        // not connected to the internet
	    	return false;
	    }

	    return false;
	  }

	/**
	 * With execute(), AsyncTasks run one after another on the shared serial executor (API 11 and
	 * later). LoadPurchasedItems therefore starts after LoadPurchasableItems has filled
	 * _purchasable_items, which getProductTitle reads.
	 */
	private void loadItems() {
		LoadPurchasableItems lpi = new LoadPurchasableItems();
		lpi.execute();
		LoadPurchasedItems lpdi = new LoadPurchasedItems();
		lpdi.execute();
	}
	
	/**
	 * Runs on the buy button's worker thread. It asks the service for the details of inappid, and
	 * when the store returns that SKU it requests a buy intent with a fresh random payload. It
	 * launches the intent with request code 1001, which onActivityResult matches. Looper.prepare
	 * gives the thread a message queue and Looper.loop keeps the thread running it; prepare may be
	 * called only once per thread, which holds because each click starts a new thread.
	 */
	private void PurchaseItem() {
		ArrayList <String> skuList = new ArrayList <String> ();
		skuList.add(inappid);
		Looper.prepare();
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		Bundle skuDetails = null;
		int response = -1;
		
		try {
			skuDetails = mService.getSkuDetails(3, getPackageName(), "subs", querySkus);
			response = skuDetails.getInt("RESPONSE_CODE");
			// Response code 0 is the billing API's success code; any other value skips the
			// purchase without notice.
			if (response == 0) {
			   ArrayList<String> responseList
			      = skuDetails.getStringArrayList("DETAILS_LIST");
			   
			   for (String thisResponse : responseList) {
				   JSONObject object = new JSONObject(thisResponse);
				   String sku = object.getString("productId");
				   String price = object.getString("price");
				   if (sku.equals(inappid)){
					   String payload = "";
					   payload = randomString.nextString();
					   System.out.println("price " + price);
					   Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
							   sku, "subs", payload);
					   PendingIntent buyIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
					   startIntentSenderForResult(buyIntent.getIntentSender(), 
							   1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
							   Integer.valueOf(0));
				   }
			   }
			}
		} catch (NullPointerException npe) {
		} catch (RemoteException re) {
		} catch (JSONException je) {
		} catch (IntentSender.SendIntentException se) {
		}
	    Looper.loop();
	}

	/**
	 * Order matters. The first five are 30-day SKUs for 1, 5, 10, 20 and 50 sensors and the next
	 * five are the 360-day ones, so index = package position + duration position * 5.
	 */
	private ArrayList<String> getSkuList() {
		ArrayList<String> antw = new ArrayList<>();
		antw.add("sub001s0030d");
		antw.add("sub005s0030d");
		antw.add("sub010s0030d");
		antw.add("sub020s0030d");
		antw.add("sub050s0030d");
		antw.add("sub001s0360d");
		antw.add("sub005s0360d");
		antw.add("sub010s0360d");
		antw.add("sub020s0360d");
		antw.add("sub050s0360d");
		return antw;
	}
	
	/**
	 * Reads owned subscriptions and turns each into a PaymentItem with a title, sensor count,
	 * remaining seconds and a state label, then sets has_new_loads. The three lists from the
	 * bundle are read in step at the same index i.
	 */
	private ArrayList<PaymentItem> loadPurchasedItems() throws RemoteException {
		_is_loading_purchased_items = true;
		_purchased_items = new ArrayList<PaymentItem>();
		ArrayList <PaymentItem> antwo = new ArrayList <PaymentItem>();
		PaymentItem current_item;
		// A null continuation token asks for the first page of owned subscriptions.
		Bundle ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);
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

		   for (int i = 0; i < purchaseDataList.size(); ++i) {
			  String purchaseData = "", signature = "", sku = "";
		      if (purchaseDataList != null)
		    	  purchaseData = purchaseDataList.get(i);
		      if (signatureList != null)
		    	  signature = signatureList.get(i);
		      if (ownedSkus != null)
		    	  sku = ownedSkus.get(i);
		      if (purchaseData == null) purchaseData = "";
		      // Defaults used when the purchase JSON cannot be parsed: state 3 shows as Expired
		      // and the other fields stay empty or zero.
		      int purchase_state = 3;
		      long expiration_time = 0;
		      String product_title = "";
		      int sensors_purchased = 0;
		      try {
		    	  JSONObject object = new JSONObject(purchaseData);
		    	  purchase_state = Double.valueOf((String) object.getString("purchaseState")).intValue();
		    	  expiration_time = Double.valueOf((String) object.getString("purchaseTime")).longValue();
		    	  // purchaseTime is in milliseconds; dividing by 1000 gives seconds so it can be
		    	  // compared with now below.
		    	  expiration_time = expiration_time / 1000l;
		    	  product_title = getProductTitle((String) object.getString("productId"));
		    	  // The sensor count is the text between "sub" and "s0". For sub005s0360d that is
		    	  // indexes 3 to 6, "005", giving 5.
		    	  sensors_purchased = Double.valueOf((String) object.getString("productId").substring(object.getString("productId").indexOf("sub")+3, object.getString("productId").indexOf("s0"))).intValue();
		    	  // the product id ends with the duration in days, e.g. "0030d"
		    	  String _ta = object.getString("productId");
		    	  // The four digits before the trailing d, plus one day: 0030d gives 31 days and
		    	  // 0360d gives 361.
		    	  long _tb = Integer.valueOf(_ta.substring(_ta.length()-5, _ta.length()-1)).intValue()+1;
		    	  long to_add_to = 24*_tb*3600l;
		    	  expiration_time += to_add_to;
		    	  long now = System.currentTimeMillis() / 1000l;
		    	  // The result is the seconds left until expiry: purchase time plus the days above
		    	  // times 86400, minus now. A 30-day SKU bought 10 days ago leaves 21 days,
		    	  // 1814400 s, and an expiry already past goes negative.
		    	  expiration_time = expiration_time - now;
		      } catch (JSONException e1) {
		      }
		      String state = "";
		      // Maps the purchaseState code to a label; codes above 3 show as Unknown.
		      switch(purchase_state) {
		      case 0: state = "Purchased";
		      		  break;
		      case 1: state = "Canceled";
		      		  break;
		      case 2: state = "Refunded";
		      		  break;
		      case 3: state = "Expired";
		      		  break;
		      default : state = "Unknown";
		      }
		      current_item = new PaymentItem(product_title, 1, sensors_purchased, expiration_time, state, this);
		      antwo.add(current_item);
		   }
		   _purchased_items.addAll(antwo);
		   if (continuationToken != null)
			   loadPurchasedItems();
		}
		has_new_loads = true;
		return _purchased_items;
	}
	
	  /**
	   * Looks up the store title for a productId among the loaded store items, ignoring case. The
	   * last match wins, and an unmatched id gives an empty title.
	   */
	  private String getProductTitle(String pid) {
		String antw = "";
		for (ArrayList<String> _item : _purchasable_items) {
			if (_item.get(6).equalsIgnoreCase(pid))
				antw = _item.get(0);
		}
		return antw;
	}

	/**
	 * Runs on the LoadPurchasableItems worker thread. It fetches the details of all ten SKUs and
	 * keeps only products that appear in getSkuList. _purchasable_items_loaded ends true on
	 * success and on every caught failure, so the price display is not held back for good.
	 */
	private void loadPurchasableItems() throws JSONException {
		LISTING_POSITION_TAG = "loadPurchasableItems";
		ArrayList <String> skuList = getSkuList();
		Bundle querySkus = new Bundle();
		_preis_liste = new ArrayList<>();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		Bundle skuDetails = null;
		int response = -1;
		_purchasable_items = new ArrayList<ArrayList<String>>();
		try {
			// wait until the billing service is bound, at most 5 s: a service that never connects leaves mService null
			for (int wait = 0; mService == null && wait < 50; wait++) {
				Thread.sleep(100);
			}
			// If the wait ran out, mService is still null and this call throws; the
			// NullPointerException is caught below, and the items are still marked loaded.
			skuDetails = mService.getSkuDetails(3, getPackageName(), "subs", querySkus);
			response = skuDetails.getInt("RESPONSE_CODE");
			if (response == 0) {
				boolean something_found = false;
			   ArrayList<String> responseList
			      = skuDetails.getStringArrayList("DETAILS_LIST");
			   for (String thisResponse : responseList) {
				   JSONObject object = new JSONObject(thisResponse);
				   String sku = object.getString("productId");
				   for (String to_check : skuList) {
					   if (sku.equals(to_check)) {
					   something_found = true;
					   ArrayList<String> item_object = new ArrayList<>();
					   item_object.add(object.getString("title"));
					   item_object.add(object.getString("price"));
					   item_object.add(object.getString("type"));
					   item_object.add(object.getString("description"));
					   item_object.add(object.getString("price_amount_micros"));
					   item_object.add(object.getString("price_currency_code"));
					   item_object.add(object.getString("productId"));
					   _purchasable_items.add(item_object);
				   }
				   }
			   }
			   // The outer loop reruns the inner scan once per item, and counter advances only on
			   // the next expected package. Each pass can pick up the next package even if the
			   // store lists products out of order, so _preis_liste fills in the order 1, 5, 10,
			   // 20, 50. A missing package stops the list at that point.
			   if (something_found) {
			   // collect the monthly prices in the order of the packages
			   int counter = 0;
			   for (ArrayList<String> list : _purchasable_items) {
				   for (ArrayList<String> item_object : _purchasable_items) {
					   if (counter==0) {
						   if (item_object.get(6).contains("sub001s") && item_object.get(6).contains("0030d")) {
							  _preis_liste.add(item_object.get(1));
							  counter++;
						   }
					   } else if (counter==1) {
						   if (item_object.get(6).contains("sub005s") && item_object.get(6).contains("0030d")) {
							  _preis_liste.add(item_object.get(1));
							  counter++;
						   }
					   } else if (counter==2) {
						   if (item_object.get(6).contains("sub010s") && item_object.get(6).contains("0030d")) {
							  _preis_liste.add(item_object.get(1));
							  counter++;
						   }
					   } else if (counter==3) {
						   if (item_object.get(6).contains("sub020s") && item_object.get(6).contains("0030d")) {
							  _preis_liste.add(item_object.get(1));
							  counter++;
						   }
					   } else if (counter==4) {
						   if (item_object.get(6).contains("sub050s") && item_object.get(6).contains("0030d")) {
							  _preis_liste.add(item_object.get(1));
							  counter++;
						   }
					   }
				   }
			   }
			   }
			}
			_purchasable_items_loaded = true;
		} catch (NullPointerException npe) {
			_purchasable_items_loaded = true;
		} catch (RemoteException re) {
			_purchasable_items_loaded = true;
		} catch (Exception e) {
			_purchasable_items_loaded = true;
		}
	}
	
	  /**
	   * Handles the result of the buy intent launched with request code 1001. On RESULT_OK it
	   * reads the productId from the returned purchase JSON and shows it in a toast.
	   */
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     if (requestCode == 1001) { 
	        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	        if (resultCode == RESULT_OK) {
			           JSONObject jo;
			            try {
			               jo = new JSONObject(purchaseData);
			               String sku = jo.getString("productId");
			               Toast.makeText(this, "You have subscribed for the " + sku + "-package!",
			                       Toast.LENGTH_LONG).show();
			        	   new Thread(new Runnable() {
			            	   public void run() {
									try {
										// Skips the reload while LoadPurchasedItems or another
										// reload is still running, and clears the flag if the
										// reload throws.
										if (!_is_loading_purchased_items) {
			                                Looper.prepare();
											loadPurchasedItems();
											Looper.loop();
										}
									} catch (NullPointerException npe) {
			        				   _is_loading_purchased_items = false;
									} catch (RemoteException npe) {
			        				   _is_loading_purchased_items = false;
									}
			        		   }
			            	});
			            } catch (NullPointerException npe) {
			            } catch (JSONException je) {
					           System.out.println("Failed to parse purchase data.");
			            }
	        }
	     }
	  }

	/**
	 * The views must be looked up before the spinners are filled and their listeners set.
	 */
	private void setupPaymentEntries() {
		_paket = (Spinner) findViewById(R.id.spinnerPaymentSystemBestellAngabenPaketContent);
		_dauer = (Spinner) findViewById(R.id.spinnerPaymentSystemBestellAngabenZeitrahmenContent);
		_preis = (TextView) findViewById(R.id.textViewPaymentSystemBestellAngabenPreisContent);
		_rabatt = (TextView) findViewById(R.id.textViewPaymentSystemBestellAngabenRabattContent);
		SpinnerInhaltEintragen();
		SetListeners ();
	}
	
	  /**
	   * Maps the two spinner positions to a SKU; e.g. package position 3 with duration 0 gives
	   * index 3, which is sub020s0030d.
	   */
	  private void PaketBestimmen ()
	  {

		  int index = _paket.getSelectedItemPosition() + _dauer.getSelectedItemPosition() * packages.length;
		  inappid = getSkuList().get(index);
	  }

	  /**
	   * Both spinners recompute the price and then the chosen SKU on every selection.
	   */
	  private void SetListeners ()
	  {
	    _paket.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener ()	    {
		      @Override
		      public void onItemSelected (AdapterView<?>  arg0, View arg1, int pos, long id)
		      {
		        PreisBerechnen ();
		        PaketBestimmen ();
		      }

		      @Override
		      public void onNothingSelected (AdapterView<?> arg0)
		      {

		      }
		    }
		);
		    _dauer.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener ()	    {
			      @Override
			      public void onItemSelected (AdapterView<?>  arg0, View arg1, int pos, long id)
			      {
			        PreisBerechnen ();
			        PaketBestimmen ();
			    	if (_dauer.getSelectedItemPosition() == 0) {
			    		for (int x = 0; x < _dauer.getCount(); x++) {
			    		}
			    	}
			    	_dauer.getSelectedItemPosition();
			      }
			      @Override
			      public void onNothingSelected(AdapterView<?> arg0) {
			      }
		    }
		);
	  }

	/**
	 * Builds spinner labels in packages order, so a label's position equals its package index.
	 * Only the one-sensor package gets the singular label and its own trial text.
	 */
	private String[] getPackagesString() {
		String antw[] = new String[packages.length];
		int counter = 0;
		for (Integer val : packages) {
			if (val.intValue() == 1) {
				antw[counter++] = ""+val+" sensor (60 days free trial)";
			} else {
				antw[counter++] = ""+val+" sensors (14 days free trial)";
			}
		}
		return antw;
	}
	private String[] getTimeFramesString() {
		String antw[] = new String[time_frame.length];
		int counter = 0;
		for (Integer val : time_frame) {
			if (val.intValue() == 1) {
				antw[counter++] = ""+val+" month";
			} else {
				antw[counter++] = ""+val+" months";
			}
		}
		return antw;
	}

	/**
	 * Builds fresh adapters into the fields from the same label arrays.
	 */
	private void updatePaymentEntries() {
			String[] packages_ersatz = getPackagesString();
			pack_adapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, packages_ersatz);
			pack_adapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
			pack_adapter.notifyDataSetChanged();

			String[] time_frame_ersatz = getTimeFramesString();
			time_adapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, time_frame_ersatz);
			time_adapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
			time_adapter.notifyDataSetChanged();
	}

	/**
	 * Attaches label adapters to both spinners. The locals shadow the fields of the same name,
	 * which stay as they were.
	 */
	private void SpinnerInhaltEintragen ()
	{
		String[] packages_ersatz = getPackagesString();
		ArrayAdapter<String> pack_adapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, packages_ersatz);
		pack_adapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
	    pack_adapter.notifyDataSetChanged();
	    
		_paket.setAdapter (pack_adapter);

		String[] time_frame_ersatz = getTimeFramesString();
		ArrayAdapter<String> time_adapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, time_frame_ersatz);
		time_adapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
		pack_adapter.notifyDataSetChanged();
		_dauer.setAdapter(time_adapter);
	}

	/**
	 * Does nothing until store items are loaded. The discount compares the package's unit price
	 * with the one-sensor price from the local tables, while the price shown is the store's string
	 * at the SKU index. If _preis_liste is shorter than that index, the exception is swallowed and
	 * the old text stays.
	 */
	private void PreisBerechnen ()
	{

		if (_purchasable_items_loaded) {
		  // Example for 10 sensors and 1 month: the price without discount is 10 * 1.99 = 19.90
		  // and the discounted one is 10 * 1.89 * 1.0 = 18.90.
		  double Jahr2    = 1,
				 stueck_in_paket = (double)packages[_paket.getSelectedItemPosition()],
				 stueck_preis_in_paket = (double)package_off_prices [_paket.getSelectedItemPosition()],
				 dauer_in_monaten = (double)time_frame[_dauer.getSelectedItemPosition()],
				 dauer_off_prices = (double)time_frame_off_percent [_dauer.getSelectedItemPosition()],
				 stueck_preis_eins = package_off_prices [0],
				 preis_ohne_rabatt = Jahr2 * stueck_in_paket * stueck_preis_eins * dauer_in_monaten,
				 richtiger_preis   = Jahr2 * stueck_in_paket * stueck_preis_in_paket * dauer_in_monaten * dauer_off_prices;

		  RabattBerechnen (richtiger_preis, preis_ohne_rabatt);
		  try {
			  int index = _paket.getSelectedItemPosition() + _dauer.getSelectedItemPosition() * packages.length;
			  _preis.setText(_preis_liste.get(index));
		  } catch (NullPointerException npe) {
		  } catch (Exception e) {
		  }
		}

	}

	/**
	 * Shows the saving as a percentage of the undiscounted price with two decimals. For 18.90
	 * against 19.90 that is 1.00 / 19.90 * 100, shown as 5.03 %. ohne is not zero here because
	 * every package has at least one sensor at a positive price.
	 */
	private void RabattBerechnen (double mit, double ohne)
	{
	  double off_percent = (ohne - mit) / ohne * 100.0;
	  _rabatt.setText(String.valueOf(String.format ("%.2f", off_percent)) + " %");
	}

	/**
	 * Creates a new adapter holding the loaded purchases each time it is called, so a later call
	 * replaces the list view's contents.
	 */
	private void setupListViewAdapter() {
		ListView atomPaysListView = (ListView) findViewById(R.id.listViewPaymentSystemAlreadyPurchased);
		adapter = new PaymentItemAdapter(this, R.layout.purchased_sensor_payment_list_item, new ArrayList<PaymentItem>());
		if (_purchased_items != null) {
			adapter.addAll(_purchased_items);
		}
		atomPaysListView.setAdapter(adapter);
		atomPaysListView.setItemsCanFocus(true);
	}

	/**
	 * Each click binds the service on a new thread and, if bindService accepts, calls PurchaseItem
	 * on that same thread. PurchaseItem prepares a Looper there, which is why each click needs a
	 * fresh thread.
	 */
	private void setupAddPaymentButton() {
		findViewById(R.id.buttonPaymentSystemAddPayment).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread(new Runnable() {
            	   public void run() {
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
								if (bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), mServiceConnection, 
										Context.BIND_AUTO_CREATE)) {
									PurchaseItem();
								}
            	   }
				}).start();
			}
		});
	}
	
	/**
	 * Fetches store SKU details off the main thread, then refreshes the spinners and the price on
	 * the main thread.
	 */
	private class LoadPurchasableItems extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			// Keeps PreisBerechnen idle until the fetch ends.
			_purchasable_items_loaded = false;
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
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// Loads only if bindService accepts the intent. A failed bind still reaches
			// onPostExecute, which marks the items loaded and shows whatever is present.
			if (bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), mServiceConnection, 
				Context.BIND_AUTO_CREATE)) {
				try {
					loadPurchasableItems();
				} catch (NullPointerException npe) {
				} catch (JSONException je) {
				} catch (Exception e) {
				}
			}
			return params;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Resets both spinners to position 0 so the price and inappid reflect the first
			// package once the store prices exist.
			_purchasable_items_loaded = true;
			updatePaymentEntries();
			SetListeners();
			_paket.setSelection(0);
			_dauer.setSelection(0);
			PreisBerechnen();
			PaketBestimmen ();
		}
		
		@Override
		protected void onProgressUpdate(Object... values)
		{
			
		}
	}
	
	/**
	 * Reads owned subscriptions off the main thread, then shows them in the list view.
	 */
	private class LoadPurchasedItems extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			_is_loading_purchased_items = true;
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

		}
		
		@Override
		protected Object doInBackground(Object... params) {
			if (bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), mServiceConnection, 
				Context.BIND_AUTO_CREATE)) {
				try {
					loadPurchasedItems();
				} catch (NullPointerException npe) {
				} catch (RemoteException re) {
				} catch (Exception e) {
				}
			}
			publishProgress(params);
			return params;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Clears the busy flag set in onPreExecute and rebuilds the list from
			// _purchased_items. setupListViewAdapter copes with a null field if the load never
			// ran.
			_is_loading_purchased_items = false;
			setupListViewAdapter();
		}
		
		@Override
		protected void onProgressUpdate(Object... values)
		{
			
		}
	}
	
	/**
	 * Publishes its params as progress and returns them; every callback is empty, so running it
	 * changes nothing.
	 */
	private class PurchaseItem extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			publishProgress(params);
			return params;
		}

		@Override
		protected void onPostExecute(Object result) {
		}
		
		@Override
		protected void onProgressUpdate(Object... values)
		{
			
		}
	}

	/**
	 * Returns count, which removeAtomPayOnClickHandler decrements.
	 */
	public int getCount() {
		return count;
	}
	
    /**
     * Makes strings of the requested length from the 36 symbols, drawing each character with
     * SecureRandom. The buffer is reused across calls, so concurrent calls on one instance would
     * share it.
     */
    public class RandomString {

        private final Random random = new SecureRandom();

        private final char[] buf;

        /**
         * Rejects lengths below 1 so the buffer holds at least one character.
         */
        public RandomString(int length) {
            if (length < 1)
                throw new IllegalArgumentException("length < 1: " + length);
            buf = new char[length];
        }

        public String nextString() {
            for (int idx = 0; idx < buf.length; ++idx)
                buf[idx] = AddNewPayment.symbols[random.nextInt(AddNewPayment.symbols.length)];
            return new String(buf);
        }

    }

    /**
     * This class generates a random string, suitable for use as a session identifier.
     */
    public final class SessionIdentifierGenerator {
      private SecureRandom random = new SecureRandom();

      /**
       * 130 random bits written in base 32 give at most 26 characters, since each character
       * carries 5 bits.
       */
      public String nextSessionId() {
        return new BigInteger(130, random).toString(32);
      }
    }

}
