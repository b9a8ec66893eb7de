// Stand-in for the host's power-unit element: its AccessState follows its NETC access points.
package com.ibm.dpsm.sysmgmt.bpcfactory;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.usmi.properties.AccessStateProperty;

import host.Element;

/**
 * The manageable element of a PowerUnit.
 */
public class BPCMEP extends Element {

	/**
	 * Creates the element of a PowerUnit resource.
	 */
	public BPCMEP(ResourceReference reference) {
		super(reference);
	}

	/**
	 * Sets the unit's AccessState: Unlocked when one of its NETC access points is Unlocked,
	 * Locked otherwise.
	 */
	public void determineSetAccessState() throws ResourceCachingException, ResourceCollectionException {
		String accessState = "Locked";
		for (ResourceInstance rsap : store.getRelatedResources(reference, "accessedVia", "RemoteServiceAccessPoint")) {
			Property type = rsap.getProperty("AccessType");
			Property state = rsap.getProperty("AccessState");
			if (type != null && "NETC".equals(type.getValue()) && state != null && "Unlocked".equals(state.getValue())) {
				accessState = "Unlocked";
			}
		}
		setProperty(new AccessStateProperty(accessState, null));
	}
}
