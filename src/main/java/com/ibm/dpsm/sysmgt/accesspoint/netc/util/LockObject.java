/*
 * Mutable record of one endpoint's MTMS, IP address, connection state, last updater and resource
 * type; getMtms never returns null.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc.util;

public class LockObject {
	public String mtms = null;
	public String ipAddress = null;
	public int connectionState = 2;
	public String lastUpdatedBy = null;
	public String resourceType = null;

	public String getMtms() {
		return NETCUtils.verifyNull(mtms);
	}

	public void setMtms(String mtms) {
		this.mtms = mtms;
	}

}
