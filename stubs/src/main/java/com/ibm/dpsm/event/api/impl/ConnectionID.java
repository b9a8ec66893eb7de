// Stand-in for the host's connection id of events: the bracketed MTMS.
package com.ibm.dpsm.event.api.impl;

import java.util.Objects;

/**
 * Names the connection of a managed system in events and subscriptions.
 */
public class ConnectionID {

	private final String name;
	private final String id;

	/**
	 * Creates the id from its name and id, both "[mtms]".
	 */
	public ConnectionID(String name, String id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ConnectionID && Objects.equals(name, ((ConnectionID) obj).name)
				&& Objects.equals(id, ((ConnectionID) obj).id);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, id);
	}

	@Override
	public String toString() {
		return id;
	}
}
