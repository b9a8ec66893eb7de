// Stand-in for the host's ConnectionStatus keys.
package com.ibm.dpsm.api.keys;

/**
 * Keys of a connection's state.
 */
public enum ConnectionStatus {
	PROP_CONN_STATE, PROP_ERR_REASON, PROP_IP_ADDR
}
