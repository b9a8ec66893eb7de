// Stand-in for the host's event-log entry.
package com.ibm.usmi.kernel.events;

import com.ibm.usmi.services.events.IEvent;

import java.util.List;

/**
 * An event-log entry about a component, with its text and condition.
 */
public class DefaultEvent implements IEvent {

	private final String componentType;
	private final Long objectId;
	private final String text;
	private final String conditionType;
	private final String conditionValue;

	/**
	 * Creates the entry; the categories, sender, severity, times, group id, data and details are
	 * not kept by the stand-in.
	 */
	public DefaultEvent(String[] componentCategories, String componentType, String sender, short severity,
			int category, int flags, Long timestamp, Long objectId, String text, Object data, List<?> details,
			String conditionType, String conditionValue) {
		this.componentType = componentType;
		this.objectId = objectId;
		this.text = text;
		this.conditionType = conditionType;
		this.conditionValue = conditionValue;
	}

	@Override
	public String getComponentType() {
		return componentType;
	}

	@Override
	public Long getObjectId() {
		return objectId;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public String getConditionType() {
		return conditionType;
	}

	@Override
	public String getConditionValue() {
		return conditionValue;
	}

}
