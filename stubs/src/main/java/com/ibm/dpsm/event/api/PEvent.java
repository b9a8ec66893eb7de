// Stand-in for the host's event interface.
package com.ibm.dpsm.event.api;

import com.ibm.dpsm.event.api.impl.ConnectionID;

/**
 * An event of the core runtime.
 */
public interface PEvent {

	/**
	 * Returns what happened.
	 */
	PEventType getEventType();

	/**
	 * Returns the kind of entity it happened to.
	 */
	PEntityType getEntityType();

	/**
	 * Returns the connection the event is about, or null.
	 */
	ConnectionID getConnectionID();
}
