// Stand-in for the host's InvalidParameterException.
package com.ibm.dpsm.api.data;

/**
 * Thrown by the core runtime for a bad request.
 */
public class InvalidParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception with its message.
	 */
	public InvalidParameterException(String message) {
		super(message);
	}
}
