// Stand-in for the host's delete-event processing states.
package com.ibm.dpsm.event.consumer;

/**
 * How the host treats the next delete event of a system.
 */
public enum DeleteEventProcessingState {
	DO_NOT_DELETE_MEP
}
