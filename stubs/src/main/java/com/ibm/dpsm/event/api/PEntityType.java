// Stand-in for the host's event entity types.
package com.ibm.dpsm.event.api;

/**
 * The kind of entity an event is about.
 */
public enum PEntityType {
	TYPE_CONTROLLER_CONNECTION, TYPE_PHYSICAL_SERVER, TYPE_PHYSICAL_FRAME
}
