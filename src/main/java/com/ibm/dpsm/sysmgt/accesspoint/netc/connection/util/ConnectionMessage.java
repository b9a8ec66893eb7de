package com.ibm.dpsm.sysmgt.accesspoint.netc.connection.util;

/**
 * Messages of the Connection Manager, each with its identifier and text, as a ConnectionException
 * carries them.
 */
public enum ConnectionMessage {

	/**
	 * The Core Runtime could not be reached.
	 */
	COMMUNICATION_ERROR("NETC0001", "The Core Runtime could not be reached."),

	/**
	 * The Core Runtime did not complete the request.
	 */
	FAILED("NETC0002", "The Core Runtime did not complete the request."),

	/**
	 * The managed system is not available.
	 */
	NOT_AVAILABLE("NETC0003", "The managed system is not available.");

	private final String id;
	private final String message;

	ConnectionMessage(String id, String message) {
		this.id = id;
		this.message = message;
	}

	/**
	 * Returns the message identifier.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Returns the message text.
	 */
	public String getMessage() {
		return message;
	}
}
