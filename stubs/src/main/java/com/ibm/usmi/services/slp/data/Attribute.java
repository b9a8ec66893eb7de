// Stand-in for the host's SLP attribute: a tag and its value.
package com.ibm.usmi.services.slp.data;

/**
 * One SLP attribute.
 */
public class Attribute {

	private final String tag;
	private final Object value;

	/**
	 * Creates the attribute.
	 */
	public Attribute(String tag, Object value) {
		this.tag = tag;
		this.value = value;
	}

	/**
	 * Returns the tag.
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * Returns the value.
	 */
	public Object getValue() {
		return value;
	}
}
