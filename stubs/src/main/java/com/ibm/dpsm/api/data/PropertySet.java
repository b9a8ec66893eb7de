// Stand-in for the host's property set: values keyed by a key enum, in insertion order.
package com.ibm.dpsm.api.data;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered set of key/value pairs; a key added again replaces its value.
 */
public class PropertySet<K> {

	private final List<PropertyPair> pairs = new ArrayList<PropertyPair>();

	/**
	 * Sets the value of a key.
	 */
	public void add(K key, Object value) {
		pairs.removeIf(pair -> pair.getKey().equals(key));
		pairs.add(new PropertyPair(key, value));
	}

	/**
	 * Returns the pair of a key, or null.
	 */
	public PropertyPair get(K key) {
		for (PropertyPair pair : pairs) {
			if (pair.getKey().equals(key)) {
				return pair;
			}
		}
		return null;
	}

	/**
	 * Returns the value of a key, or null.
	 */
	public Object getValue(K key) {
		PropertyPair pair = get(key);
		return pair == null ? null : pair.getValue();
	}

	/**
	 * Returns all pairs.
	 */
	public PropertyPair[] getProperties() {
		return pairs.toArray(new PropertyPair[0]);
	}
}
