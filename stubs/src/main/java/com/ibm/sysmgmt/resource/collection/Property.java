// Stand-in for the host's resource property: a name, a value and a type code.
package com.ibm.sysmgmt.resource.collection;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A named value of a resource; an array value reads as its elements joined by commas.
 */
public class Property {

	private final String name;
	private final Object value;
	private final int type;

	/**
	 * Creates the property.
	 */
	public Property(String name, Object value, int type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	/**
	 * Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the value as text, or null.
	 */
	public String getValue() {
		if (value instanceof Object[]) {
			return Arrays.stream((Object[]) value).map(String::valueOf).collect(Collectors.joining(","));
		}
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * Returns the value as it was set.
	 */
	public Object getValueObject() {
		return value;
	}

	/**
	 * Returns the type code.
	 */
	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return name + "=" + getValue();
	}
}
