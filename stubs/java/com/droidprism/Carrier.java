/*
 * STAND-IN for the outside carrier lookup library com.droidprism (Carrier/APN: a carrier's SMS and
 * MMS e-mail gateways and its MMS APN, found by country + carrier name or by MCC + MNC). That
 * library is not available from a package registry. This stand-in holds no carrier database: the
 * carrier is the one the caller names (e.g. MCC/MNC from TelephonyManager.getNetworkOperator()),
 * and its gateway addresses and APN come from settings (Java system properties):
 *   mocon.carrier.smsemail, mocon.carrier.mmsemail   e-mail gateways (null when not set)
 *   mocon.apn.mmsc, mocon.apn.proxy, mocon.apn.port  MMS APN (see APN)
 */
package com.droidprism;

public class Carrier {

	public static final String PROPERTY_SMS_EMAIL = "mocon.carrier.smsemail";
	public static final String PROPERTY_MMS_EMAIL = "mocon.carrier.mmsemail";

	private final String country;
	private final String name;
	private final int mcc;
	private final int mnc;

	private Carrier(String country, String name, int mcc, int mnc) {
		this.country = country;
		this.name = name;
		this.mcc = mcc;
		this.mnc = mnc;
	}

	/**
	 * The carrier of this name in this country; null without a name.
	 */
	public static Carrier getCarrier(String country, String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		return new Carrier(country, name, -1, -1);
	}

	/**
	 * The carrier of this mobile country code and network code.
	 */
	public static Carrier getCarrier(int mcc, int mnc) {
		return new Carrier(null, null, mcc, mnc);
	}

	/**
	 * Domain of the carrier's e-mail-to-SMS gateway, from the setting; null when unknown.
	 */
	public String getsmsemail() {
		return System.getProperty(PROPERTY_SMS_EMAIL);
	}

	/**
	 * Domain of the carrier's e-mail-to-MMS gateway, from the setting; null when unknown.
	 */
	public String getmmsemail() {
		return System.getProperty(PROPERTY_MMS_EMAIL);
	}

	/**
	 * The carrier's MMS APN; null when no MMSC is set.
	 */
	public APN getAPN() {
		return APN.fromSettings();
	}
}
