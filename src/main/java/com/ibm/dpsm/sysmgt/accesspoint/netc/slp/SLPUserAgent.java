/*
 * Runs an SLP attribute request against one IP address through the plugin's user agent service and
 * turns the reply into a tag-to-value map. query calls run, which resolves the address and asks
 * for the attributes of the given service type. When run fails it returns null, and query then
 * returns an empty map. The serial number attribute is left-padded with zeros through format and
 * padLeft, and every other tag is copied as it came.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc.slp;

import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.sysmgt.accesspoint.netc.NETCAccessPointPlugin;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.SLPProperty;
import com.ibm.usmi.services.slp.data.Attribute;
import com.ibm.usmi.services.slp.service.IUserAgent;

import java.net.InetAddress;
import java.util.HashMap;

public class SLPUserAgent {

	private static final String PACKAGENAME = SLPUserAgent.class.getPackage().getName();

	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGENAME);

	private static final int SERIAL_NUMBER_LENGTH = 7;

	private static final String PADDING_CHAR = "0";

	/**
	 * Returns null, not an empty array, when the service lookup, name resolution or query throws;
	 * the exception is logged and printed, never rethrown.
	 */
	public Attribute[] run(String ipAddress, String serviceType) {

		Attribute[] slpResonse = null;

		try {
			IUserAgent agent = NETCAccessPointPlugin.getUserAgentService();

			InetAddress address = InetAddress.getByName(ipAddress);

			slpResonse = agent.locateAttributes(address, serviceType, null);
		} catch (Exception exp) {
			logger.log(Loggable.Level.SEVERE, "While doing SLP query on the IP " + ipAddress + " there is a exception: ",
					exp);
			exp.printStackTrace();
		}
		return slpResonse;
	}

	public HashMap<String, String> query(String ipAddress, String serviceType) {
		logger.entering("Querying SLP attribute for the IP " + ipAddress + " of Service Type " + serviceType);
		HashMap<String, String> slpResponse = new HashMap<String, String>();

		try {
			// Call the SLPUserAgent method run(String ipAddress, String
			// serviceType)
			Attribute[] attribute = run(ipAddress, serviceType);

			if (attribute != null) {
				String tag = null;
				String value = null;

				for (int index = 0; index < attribute.length; index++) {

					tag = attribute[index].getTag();
					if (tag != null) {
						value = String.valueOf((Object) attribute[index].getValue());
						if (value != null) {
							// Only the tag equal to SLPProperty.SERIAL_NUMBER is normalised; a
							// repeated tag overwrites the earlier value in the map.
							if (!tag.equals(SLPProperty.SERIAL_NUMBER.getProperty())) {
								slpResponse.put(tag, value);
							} else {
								slpResponse.put(tag, format(value));
							}
						}
					}
				}
				return slpResponse;
			}

		} catch (Exception exp) {
			logger.log(Loggable.Level.SEVERE, "While parsing SLP response for the IP " + ipAddress
					+ " there is a exception: ", exp);
		}
		return slpResponse;
	}

	/**
	 * Prepends n copies of toBePadded to src, and an n of zero or below adds nothing;
	 * padLeft("42", 3, "0") gives "00042".
	 */
	public static String padLeft(String src, int n, String toBePadded) {
		String tgt = "";
		while (n-- > 0)
			tgt = tgt.concat(toBePadded);
		logger.log(Loggable.Level.INFO, "Formatting the " + src + " to" + tgt.concat(src));
		return tgt.concat(src);
	}

	/**
	 * Pads short serials to SERIAL_NUMBER_LENGTH: "12345" has length 5, so two zeros are added to
	 * give "0012345"; seven or more characters pass unchanged.
	 */
	public static String format(String src) {
		if (src.length() < SERIAL_NUMBER_LENGTH)
			return padLeft(src, SERIAL_NUMBER_LENGTH - src.length(), PADDING_CHAR);
		return src;
	}

}
