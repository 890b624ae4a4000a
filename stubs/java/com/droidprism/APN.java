/*
 * STAND-IN for com.droidprism.APN of the outside carrier lookup library com.droidprism (not
 * available from a package registry; see Carrier). The MMS APN values come from settings (Java
 * system properties), with plain defaults:
 *   mocon.apn.mmsc   MMSC URL (no APN when not set)
 *   mocon.apn.proxy  MMS proxy host (default "": none)
 *   mocon.apn.port   MMS proxy port (default 80)
 */
package com.droidprism;

public class APN {

	public static final String PROPERTY_MMSC = "mocon.apn.mmsc";
	public static final String PROPERTY_PROXY = "mocon.apn.proxy";
	public static final String PROPERTY_PORT = "mocon.apn.port";

	public static final int DEFAULT_PORT = 80;

	public String mmsc;
	public String proxy;
	public int port;

	APN(String mmsc, String proxy, int port) {
		this.mmsc = mmsc;
		this.proxy = proxy;
		this.port = port;
	}

	static APN fromSettings() {
		String mmsc = System.getProperty(PROPERTY_MMSC);
		if (mmsc == null || mmsc.length() == 0) {
			return null;
		}
		String proxy = System.getProperty(PROPERTY_PROXY, "");
		int port = DEFAULT_PORT;
		String port_str = System.getProperty(PROPERTY_PORT);
		if (port_str != null && port_str.length() > 0) {
			port = Integer.parseInt(port_str.trim());
		}
		return new APN(mmsc, proxy, port);
	}
}
