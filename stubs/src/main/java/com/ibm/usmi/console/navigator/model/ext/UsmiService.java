// Stand-in for the host's service directory; ManageableElement is the registered element service.
package com.ibm.usmi.console.navigator.model.ext;

import com.ibm.usmi.services.manageableelement.IManageableElementService;

import host.ManageableElements;

/**
 * The host's services, reachable without a service tracker.
 */
public final class UsmiService {

	/**
	 * The manageable-element service, the same object the host registers.
	 */
	public static final IManageableElementService ManageableElement = new ManageableElements();

	private UsmiService() {
	}
}
