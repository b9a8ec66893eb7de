// Stand-in for the host's event detail: a condition type and value.
package com.ibm.usmi.kernel.events;

/**
 * One condition of an event.
 */
public class DefaultEventDetail {

	/**
	 * Creates the detail; the event itself carries the condition the stand-in shows.
	 */
	public DefaultEventDetail(String conditionType, String conditionValue) {
	}
}
