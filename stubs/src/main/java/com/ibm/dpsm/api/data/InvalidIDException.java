// Stand-in for the host's InvalidIDException.
package com.ibm.dpsm.api.data;

/**
 * Thrown by the core runtime for a bad request.
 */
public class InvalidIDException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception with its message.
	 */
	public InvalidIDException(String message) {
		super(message);
	}
}
