/*
 * STAND-IN for the Google Play In-app Billing v3 AIDL interface
 * com.android.vending.billing.IInAppBillingService (served by the Play Store app, bound with the
 * action "com.android.vending.billing.InAppBillingService.BIND"). Written as plain Java in place of
 * the AIDL-generated file, with only the methods this app calls. Stub.asInterface returns the
 * binder's local interface (queryLocalInterface), so it works with a binder in this process, such
 * as a stand-in billing service registered by a test; there is no remote proxy.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	/**
	 * Details of the SKUs listed under "ITEM_ID_LIST" in skusBundle. Reply keys: "RESPONSE_CODE"
	 * (int), "DETAILS_LIST" (ArrayList of JSON strings).
	 */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
			throws RemoteException;

	/**
	 * Reply keys: "RESPONSE_CODE" (int), "BUY_INTENT" (PendingIntent).
	 */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	/**
	 * Reply keys: "RESPONSE_CODE" (int), "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST",
	 * "INAPP_DATA_SIGNATURE_LIST" (ArrayList of String;
	 * this app reads "INAPP_DATA_SIGNATURE"), "INAPP_CONTINUATION_TOKEN" (String).
	 */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService {

		public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The IInAppBillingService behind this binder, or null when obj is null or holds none.
		 */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IInAppBillingService) {
				return (IInAppBillingService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
