// Stand-in for the host's event-routing manager; it holds the one router.
package com.ibm.dpsm.event.core;

/**
 * Gives the event router.
 */
public final class PEventRoutingManager {

	private static final PEventRoutingManager instance = new PEventRoutingManager();

	private final PEventRouter router = new PEventRouter();

	private PEventRoutingManager() {
	}

	/**
	 * Returns the one manager.
	 */
	public static PEventRoutingManager onlyInstance() {
		return instance;
	}

	/**
	 * Returns the router, the same object as the registered PEventRouter service.
	 */
	public PEventRouter getEventRouter() {
		return router;
	}
}
