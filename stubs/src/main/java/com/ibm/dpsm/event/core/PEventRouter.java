// Stand-in for the host's event router: delivers events to the consumers subscribed for them.
package com.ibm.dpsm.event.core;

import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.api.PEvent;
import com.ibm.dpsm.event.api.PEventType;
import com.ibm.dpsm.event.api.impl.ConnectionID;
import com.ibm.dpsm.event.consumer.PConsumerBaseImpl;
import com.ibm.dpsm.event.core.exception.PEventException;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;

/**
 * Routes events by type, entity and connection id. A consumer subscribing again for the same
 * events replaces an equal consumer's older subscription.
 */
public class PEventRouter {

	private final List<Subscription> subscriptions = new ArrayList<Subscription>();

	private static final class Subscription {
		final PEventType eventType;
		final PEntityType entityType;
		final ConnectionID connectionID;
		final PConsumerBaseImpl consumer;

		Subscription(PEventType eventType, PEntityType entityType, ConnectionID connectionID, PConsumerBaseImpl consumer) {
			this.eventType = eventType;
			this.entityType = entityType;
			this.connectionID = connectionID;
			this.consumer = consumer;
		}

		boolean sameEvents(Subscription other) {
			return eventType == other.eventType && entityType == other.entityType
					&& Objects.equals(connectionID, other.connectionID);
		}

		boolean matches(PEvent event) {
			return eventType == event.getEventType() && entityType == event.getEntityType()
					&& (connectionID == null || connectionID.equals(event.getConnectionID()));
		}
	}

	/**
	 * Subscribes the consumer to events of the type and entity, for one connection or, with
	 * null, for all.
	 */
	public synchronized void subscribe(PEventType eventType, PEntityType entityType, ConnectionID connectionID,
			PConsumerBaseImpl consumer) throws PEventException {
		if (consumer == null) {
			throw new PEventException("No consumer");
		}
		Subscription subscription = new Subscription(eventType, entityType, connectionID, consumer);
		subscriptions.removeIf(old -> old.sameEvents(subscription) && old.consumer.equals(consumer));
		subscriptions.add(subscription);
	}

	/**
	 * Drops every subscription of the consumer.
	 */
	public synchronized void unregisterListener(PConsumerBaseImpl consumer) throws PEventException {
		subscriptions.removeIf(old -> old.consumer.equals(consumer));
	}

	/**
	 * Hands the event to each subscribed consumer once.
	 */
	public void publish(PEvent event) {
		IdentityHashMap<PConsumerBaseImpl, Boolean> consumers = new IdentityHashMap<PConsumerBaseImpl, Boolean>();
		synchronized (this) {
			for (Subscription subscription : subscriptions) {
				if (subscription.matches(event)) {
					consumers.put(subscription.consumer, Boolean.TRUE);
				}
			}
		}
		for (PConsumerBaseImpl consumer : consumers.keySet()) {
			try {
				consumer.consume(event);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
