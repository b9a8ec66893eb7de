// Stand-in for the host's manageable-element event; its source is the element.
package com.ibm.usmi.services.manageableelement;

import java.util.EventObject;

/**
 * Tells a listener about an element.
 */
public class ManageableElementEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the event about the element.
	 */
	public ManageableElementEvent(IManageableElement element) {
		super(element);
	}
}
