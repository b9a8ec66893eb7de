// Stand-in for the host's ManagedSystemCriteriaProperty keys.
package com.ibm.dpsm.api.keys;

/**
 * Keys of a request to add a managed system.
 */
public enum ManagedSystemCriteriaProperty {
	IPADDRESS, USER, PASSWORD, TYPE, MTMS
}
