// Stand-in for the host's ConnectionProperty keys.
package com.ibm.dpsm.api.keys;

/**
 * Keys of a core-runtime connection and of its events.
 */
public enum ConnectionProperty {
	MTMS, IPADDRESS, STATE, CONNECTION_ERROR_CODE, TYPE
}
