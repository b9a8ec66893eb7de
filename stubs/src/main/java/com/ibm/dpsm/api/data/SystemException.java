// Stand-in for the host's SystemException, which carries a message id.
package com.ibm.dpsm.api.data;

/**
 * A core-runtime failure named by a message id, e.g. "026B" for an unknown system.
 */
public class SystemException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String messageID;

	/**
	 * Creates the exception with its message id and text.
	 */
	public SystemException(String messageID, String message) {
		super(message);
		this.messageID = messageID;
	}

	/**
	 * Returns the message id.
	 */
	public String getMessageID() {
		return messageID;
	}
}
