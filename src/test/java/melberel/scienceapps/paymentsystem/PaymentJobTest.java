/*
 * Robolectric tests of the AddNewPayment screen against a billing service bound through the shadow
 * application. One test logs in as master, binds a service that returns priced subscription
 * details, and checks the price, discount and empty purchase list before a buy that reaches the
 * service but starts no activity. One test leaves no binder registered and checks that the screen
 * still fills its list and discount. One test removes network info, expects the connection dialog,
 * and has OK retry once mobile is restored. Billing replies can arrive off the main thread, so
 * waitFor polls and idles the looper until a condition holds.
 */
package melberel.scienceapps.paymentsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import melberel.scienceapps.AppHost;
import melberel.scienceapps.fftandpcaanalysis.ProfilAnlegen;
import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.fftandpcaanalysis.Uebersicht;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobTest {

	/** The Play Store stand-in with the ten subscriptions' details listed (still unpaid: no purchases, buys refused). */
	static class PricedUnpaidBillingService extends UnpaidBillingService {
		/**
		 * getBuyIntent writes this field and the test thread polls it in waitFor, so volatile
		 * makes the write visible across threads.
		 */
		volatile String askedToBuy;

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			// Whatever the parent bundle holds is kept, and only DETAILS_LIST is added or
			// replaced.
			Bundle reply = super.getSkuDetails(apiVersion, packageName, type, skusBundle);
			ArrayList<String> details = new ArrayList<>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				// Characters 3 to 5 of the SKU are read as a number, so "sub005s0030d" gives
				// "005", which is 5, and a price of "5 x €".
				int sensors = Integer.parseInt(sku.substring(3, 6));
				// The price text is built as "n x €", and the assertions expect the screen to show
				// exactly this string.
				details.add("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\"" + sensors + " x €\",\"title\":\""
						+ sensors + " sensors\",\"description\":\"d\",\"price_amount_micros\":\"0\",\"price_currency_code\":\"EUR\"}");
			}
			reply.putStringArrayList("DETAILS_LIST", details);
			return reply;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			// The SKU is recorded before delegating, so it is kept even though the parent refuses
			// the buy.
			askedToBuy = sku;
			return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
		}
	}

	@Test
	public void masterSeesPricesAndNoSubscriptionsAndIsRefusedABuy() throws Exception {
		Activity uebersicht = loginAsMaster("Chefin", "Geheim#123");
		PricedUnpaidBillingService store = new PricedUnpaidBillingService();
		// Any bindService for the Play Store bind action and package now connects to this
		// instance.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(UnpaidBillingService.BIND_ACTION).setPackage(UnpaidBillingService.PLAY_STORE_PACKAGE),
				new ComponentName(UnpaidBillingService.PLAY_STORE_PACKAGE, "BillingService"), store);
		uebersicht.findViewById(R.id.imageButtonUebersichtProfilBezahlung).performClick();
		// Robolectric only records activities started for a result, so the payment screen is built
		// by hand from the recorded Intent.
		Intent started = shadowOf(uebersicht).getNextStartedActivityForResult().intent;
		Activity payment = Robolectric.buildActivity(AddNewPayment.class, started).setup().visible().get();
		TextView price = payment.findViewById(R.id.textViewPaymentSystemBestellAngabenPreisContent);
		TextView discount = payment.findViewById(R.id.textViewPaymentSystemBestellAngabenRabattContent);
		ListView owned = payment.findViewById(R.id.listViewPaymentSystemAlreadyPurchased);
		// Details come back asynchronously, and the first package's price together with a set
		// adapter shows that both replies were handled.
		waitFor(() -> price.getText().toString().equals("1 x €") && owned.getAdapter() != null);
		// The default package is expected to show a 0.00 % discount.
		assertEquals("0.00 %", discount.getText().toString());
		assertEquals("1 month", ((Spinner) payment.findViewById(R.id.spinnerPaymentSystemBestellAngabenZeitrahmenContent)).getSelectedItem());

		Spinner paket = payment.findViewById(R.id.spinnerPaymentSystemBestellAngabenPaketContent);
		// Changing the selection fires the spinner listener only after the looper is idled on the
		// next line.
		paket.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5 sensors (14 days free trial)", paket.getSelectedItem());
		assertEquals("5 x €", price.getText().toString());
		// Index 1 is expected to show 2.51 %, and index 2 in the next test 5.03 %.
		assertEquals("2.51 %", discount.getText().toString());
		// The parent reports no purchases, so the owned list is empty.
		assertEquals(0, owned.getAdapter().getCount());

		payment.findViewById(R.id.buttonPaymentSystemAddPayment).performClick();
		waitFor(() -> store.askedToBuy != null);
		assertEquals("sub005s0030d", store.askedToBuy);
		// A null here means the refused buy launched no purchase activity.
		assertNull(shadowOf(payment).getNextStartedActivityForResult());
	}

	@Test
	public void billingServiceThatNeverConnectsStillLeavesTheScreenUsable() throws Exception {
		// no binder registered: the bind succeeds but the service never connects (mService stays null)
		Activity payment = Robolectric.buildActivity(AddNewPayment.class,
				new Intent(RuntimeEnvironment.getApplication(), AddNewPayment.class)).setup().visible().get();
		// The owned list gets an adapter even though the service never connects.
		ListView owned = payment.findViewById(R.id.listViewPaymentSystemAlreadyPurchased);
		waitFor(() -> owned.getAdapter() != null);
		((Spinner) payment.findViewById(R.id.spinnerPaymentSystemBestellAngabenPaketContent)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// The discount still appears without any SKU details from the service.
		assertEquals("5.03 %", ((TextView) payment.findViewById(R.id.textViewPaymentSystemBestellAngabenRabattContent)).getText().toString());
		assertEquals(0, owned.getAdapter().getCount());
	}

	@Test
	public void withoutNetworkTheDialogAsksAndOkRetries() throws Exception {
		AppHost.bindBillingStandIn();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		int[] types = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_MOBILE_HIPRI,
				ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX};
		// Mobile info is saved before clearing so that it can be restored for the retry.
		android.net.NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		for (int type : types) {
			// With null info for every type, the activity finds no connection at start.
			shadowOf(cm).setNetworkInfo(type, null);
		}
		Activity payment = Robolectric.buildActivity(AddNewPayment.class,
				new Intent(RuntimeEnvironment.getApplication(), AddNewPayment.class)).setup().visible().get();
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog must carry the connection message from the activity's resources.
		assertEquals(payment.getString(R.string.stringDialogCheckInternetConnection), shadowOf(dialog).getMessage().toString());
		Spinner paket = payment.findViewById(R.id.spinnerPaymentSystemBestellAngabenPaketContent);
		// While offline the package spinner gets no adapter.
		assertNull(paket.getAdapter());

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// Only mobile is restored, and the positive button triggers the retry.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the retry the package spinner holds five entries.
		assertEquals(5, paket.getAdapter().getCount());
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// It makes up to 200 rounds of 50 ms each, about 10 s, and idles the main looper each
		// round so callbacks posted from other threads run.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// After a final idle the assert fails the test on timeout instead of letting the loop end
		// silently.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** HauptWindow: creates the master profile and logs in with it; returns the Uebersicht it opens. */
	private static Activity loginAsMaster(String name, String password) throws Exception {
		Activity haupt = AppHost.startLauncher();
		// Profile creation is started for a result, and the test builds that activity from the
		// recorded Intent.
		haupt.findViewById(R.id.buttonProfilAnlegen).performClick();
		Intent anlegenIntent = shadowOf(haupt).getNextStartedActivityForResult().intent;
		Activity anlegen = Robolectric.buildActivity(ProfilAnlegen.class, anlegenIntent).setup().visible().get();
		((EditText) anlegen.findViewById(R.id.editTextProfilAnlegenUserName)).setText(name);
		((EditText) anlegen.findViewById(R.id.editTextProfilAnlegenPassword)).setText(password);
		((EditText) anlegen.findViewById(R.id.editTextProfilAnlegenPassword2)).setText(password);
		anlegen.findViewById(R.id.buttonProfilAnlegenCreateProfile).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// It confirms the dialog shown after creation, which lets ProfilAnlegen set its result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric does not deliver results by itself, so the result is handed to the launcher
		// here.
		shadowOf(haupt).receiveResult(anlegenIntent, shadowOf(anlegen).getResultCode(), shadowOf(anlegen).getResultIntent());
		((EditText) haupt.findViewById(R.id.editTextPassword)).setText(password);
		haupt.findViewById(R.id.buttonProfileLogin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A successful login starts Uebersicht for a result, and the test builds it from that
		// Intent.
		Intent ueberIntent = shadowOf(haupt).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Uebersicht.class, ueberIntent).setup().visible().get();
	}
}
