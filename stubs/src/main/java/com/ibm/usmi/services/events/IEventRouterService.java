// Stand-in for the host's event-log service type (host.EventLogService does the work).
package com.ibm.usmi.services.events;

/**
 * Takes entries for the host's event log.
 */
public interface IEventRouterService {

	/**
	 * Queues an entry.
	 */
	void queueEvent(IEvent event);
}
