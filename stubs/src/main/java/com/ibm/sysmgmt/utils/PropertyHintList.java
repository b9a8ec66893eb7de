// Stand-in for the host's hint list handed to an access point, e.g. "Display MTMS" and "OID".
package com.ibm.sysmgmt.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named hints of a request.
 */
public class PropertyHintList {

	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	/**
	 * Sets a hint.
	 */
	public void setAttributeValue(String name, Object value) {
		attributes.put(name, value);
	}

	/**
	 * Returns a hint, or null.
	 */
	public Object getAttributeValue(String name) {
		return attributes.get(name);
	}

	@Override
	public String toString() {
		return attributes.toString();
	}
}
