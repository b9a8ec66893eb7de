// Stand-in for the host's manageable-element listener type.
package com.ibm.usmi.services.manageableelement;

/**
 * Hears about elements created, deleted or changed.
 */
public interface IManageableElementListener {

	/**
	 * An element was created.
	 */
	void manageableElementCreated(ManageableElementEvent event);

	/**
	 * An element was deleted; it is still readable through the event.
	 */
	void manageableElementDeleted(ManageableElementEvent event);

	/**
	 * Properties of an element changed.
	 */
	void manageableElementPropertiesChanged(ManageableElementEvent event);
}
