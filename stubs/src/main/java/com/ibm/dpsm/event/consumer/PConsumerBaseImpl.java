// Stand-in for the host's event consumer base: the router hands events in through consume.
package com.ibm.dpsm.event.consumer;

import com.ibm.dpsm.event.api.PEvent;

/**
 * An event consumer; events that it matches are handled.
 */
public abstract class PConsumerBaseImpl {

	/**
	 * Tells whether the consumer wants the event.
	 */
	protected abstract boolean match(PEvent event);

	/**
	 * Handles a matched event.
	 */
	protected abstract void handleEvent(PEvent event);

	/**
	 * Called by the router for each event the consumer is subscribed to.
	 */
	public void consume(PEvent event) {
		if (match(event)) {
			handleEvent(event);
		}
	}
}
