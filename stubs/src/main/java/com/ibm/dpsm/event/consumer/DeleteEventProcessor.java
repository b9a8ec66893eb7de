// Stand-in for the host's delete-event processor: it keeps a processing state per MTMS.
package com.ibm.dpsm.event.consumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps how the next delete event of each system is to be processed.
 */
public final class DeleteEventProcessor {

	private static final DeleteEventProcessor instance = new DeleteEventProcessor();

	private final Map<String, DeleteEventProcessingState> states = new ConcurrentHashMap<String, DeleteEventProcessingState>();

	private DeleteEventProcessor() {
	}

	/**
	 * Returns the one processor.
	 */
	public static DeleteEventProcessor getInstance() {
		return instance;
	}

	/**
	 * Sets the state of a system.
	 */
	public void setDeleteEventProcessingState(String mtms, DeleteEventProcessingState state) {
		states.put(mtms, state);
	}

	/**
	 * Drops the state of a system.
	 */
	public void removeDeleteEventProcessingStateEntry(String mtms) {
		if (mtms != null) {
			states.remove(mtms);
		}
	}
}
