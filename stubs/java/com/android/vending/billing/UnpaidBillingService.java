/*
 * STAND-IN for the Play Store's billing service (the binder behind the action
 * "com.android.vending.billing.InAppBillingService.BIND" of package com.android.vending).
 * It answers as for a user who has paid nothing: no purchases, no product details, and every buy
 * refused. The host (the start in the README, and the tests) binds it to the billing intent.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class UnpaidBillingService extends IInAppBillingService.Stub {

	public static final String PLAY_STORE_PACKAGE = "com.android.vending";
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		reply.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
		return reply;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		return reply;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return reply;
	}
}
