// Stand-in for the host's access-point type, with the members the host calls.
package com.ibm.usmi.services.accesspoint;

import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.utils.PropertyHintList;

/**
 * An access point for one protocol.
 */
public interface IServiceAccessPoint {

	/**
	 * Returns the protocol name.
	 */
	String getProtocol();

	/**
	 * Returns the weight of a kind: 10 access, 20 query, 30 management.
	 */
	int getWeighting(int weightType);

	/**
	 * Returns the protocol's default port.
	 */
	int getDefaultPort();

	/**
	 * Requests access to the system of the access info.
	 */
	int requestAccess(String accessInfo, String userId, String password, PropertyHintList propertyList);

	/**
	 * Revokes access to the system of the access info.
	 */
	int revokeAccess(String accessInfo);

	/**
	 * Queries the system of the access info at a level.
	 */
	ResourceCollectionStatus query(String accessInfo, int level, PropertyHintList propertyList);
}
