// Stand-in for the host's event detail: a condition type and value.
package com.ibm.usmi.kernel.events;

/**
 * One condition of an event.
 */
public class DefaultEventDetail {

	private final String conditionType;
	private final String conditionValue;

	/**
	 * Creates the detail.
	 */
	public DefaultEventDetail(String conditionType, String conditionValue) {
		this.conditionType = conditionType;
		this.conditionValue = conditionValue;
	}

}
