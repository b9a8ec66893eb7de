// Stand-in for the host's event-log entry type.
package com.ibm.usmi.services.events;

/**
 * An entry of the host's event log.
 */
public interface IEvent {

	/**
	 * Returns the type of the component the event is about.
	 */
	String getComponentType();

	/**
	 * Returns the object id of the component.
	 */
	Long getObjectId();

	/**
	 * Returns the text.
	 */
	String getText();

	/**
	 * Returns the condition type.
	 */
	String getConditionType();

	/**
	 * Returns the condition value.
	 */
	String getConditionValue();
}
