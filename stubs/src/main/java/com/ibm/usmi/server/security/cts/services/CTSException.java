// Stand-in for the host's credential-store exception.
package com.ibm.usmi.server.security.cts.services;

/**
 * The credential store could not answer.
 */
public class CTSException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception with its message.
	 */
	public CTSException(String message) {
		super(message);
	}
}
