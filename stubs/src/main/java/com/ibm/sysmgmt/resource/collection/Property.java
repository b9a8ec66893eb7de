// Stand-in for the host's resource property: a name and a value.
package com.ibm.sysmgmt.resource.collection;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A named value of a resource; an array value reads as its elements joined by commas.
 */
public class Property {

	private final String name;
	private final Object value;

	/**
	 * Creates the property; the type code is not kept by the stand-in.
	 */
	public Property(String name, Object value, int type) {
		this.name = name;
		this.value = value;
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
}
