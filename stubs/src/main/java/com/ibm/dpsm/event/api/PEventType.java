// Stand-in for the host's event types.
package com.ibm.dpsm.event.api;

/**
 * What happened to an entity.
 */
public enum PEventType {
	EVENT_ADD_OBJECT, EVENT_MODIFY_OBJECT, EVENT_DELETE_OBJECT
}
