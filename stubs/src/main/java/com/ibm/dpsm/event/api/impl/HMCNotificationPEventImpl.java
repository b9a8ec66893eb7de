// Stand-in for the host's notification event, with its new-property map.
package com.ibm.dpsm.event.api.impl;

import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.api.PEvent;
import com.ibm.dpsm.event.api.PEventType;

import java.util.HashMap;
import java.util.Map;

/**
 * An event of the core runtime with the entity's new properties.
 */
public class HMCNotificationPEventImpl implements PEvent {

	private final PEventType eventType;
	private final PEntityType entityType;
	private final ConnectionID connectionID;
	private final HashMap<String, Object> newProperties;

	/**
	 * Creates the event.
	 */
	public HMCNotificationPEventImpl(PEventType eventType, PEntityType entityType, ConnectionID connectionID,
			Map<String, Object> newProperties) {
		this.eventType = eventType;
		this.entityType = entityType;
		this.connectionID = connectionID;
		this.newProperties = new HashMap<String, Object>(newProperties);
	}

	@Override
	public PEventType getEventType() {
		return eventType;
	}

	@Override
	public PEntityType getEntityType() {
		return entityType;
	}

	@Override
	public ConnectionID getConnectionID() {
		return connectionID;
	}

	/**
	 * Returns the entity's properties after the event.
	 */
	public Map<String, Object> getNewPropertyMap() {
		return newProperties;
	}

	/**
	 * Returns the entity's properties before the event; the stand-in keeps none.
	 */
	public Map<String, Object> getOldPropertyMap() {
		return null;
	}

	/**
	 * Returns the changed properties; the stand-in keeps none.
	 */
	public Map<String, Object> getChangedPropertiesMap() {
		return new HashMap<String, Object>();
	}
}
