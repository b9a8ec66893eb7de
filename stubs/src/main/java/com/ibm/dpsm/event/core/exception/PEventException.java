// Stand-in for the host's event-routing exception.
package com.ibm.dpsm.event.core.exception;

/**
 * A failed subscription.
 */
public class PEventException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception with its message.
	 */
	public PEventException(String message) {
		super(message);
	}
}
