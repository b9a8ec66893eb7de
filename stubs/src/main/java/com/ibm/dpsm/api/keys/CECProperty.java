// Stand-in for the host's CECProperty keys.
package com.ibm.dpsm.api.keys;

/**
 * Keys of a server event.
 */
public enum CECProperty {
	CEC_NAME
}
