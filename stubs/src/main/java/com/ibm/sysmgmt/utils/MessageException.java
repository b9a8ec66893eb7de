// Stand-in for the host's base exception with a message.
package com.ibm.sysmgmt.utils;

/**
 * A failure with a message for the user.
 */
public class MessageException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception with its message.
	 */
	public MessageException(String message) {
		super(message);
	}
}
