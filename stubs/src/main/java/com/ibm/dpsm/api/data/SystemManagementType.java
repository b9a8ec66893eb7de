// Stand-in for the host's service-processor types.
package com.ibm.dpsm.api.data;

/**
 * Service processor types: FSP for servers, BPA for frames.
 */
public enum SystemManagementType {
	FSP, BPA
}
