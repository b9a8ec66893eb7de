// Stand-in for the host's key/value pair of a property set.
package com.ibm.dpsm.api.data;

/**
 * One key and its value.
 */
public class PropertyPair {

	private final Object key;
	private final Object value;

	/**
	 * Creates the pair.
	 */
	public PropertyPair(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * Returns the key's name.
	 */
	public String getName() {
		return key instanceof Enum ? ((Enum<?>) key).name() : String.valueOf(key);
	}

	/**
	 * Returns the key.
	 */
	public Object getKey() {
		return key;
	}

	/**
	 * Returns the value.
	 */
	public Object getValue() {
		return value;
	}
}
