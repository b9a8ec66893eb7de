package com.ibm.dpsm.sysmgt.accesspoint.netc.connection.util;

/**
 * 
 * Exception class that represents a Connection Manager API specific problem.
 * 
 *
 */
public class ConnectionException extends Exception {
	/**
	 * UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept so callers can read the message id as well as the text.
	 */
	private ConnectionMessage msg;

	/**
	 * Constructor
	 * @param msg a ConnectionMessage that represents this ConnectionException
	 * @param cause The Throwable that caused this ConnectionException; may be null
	 */
	public ConnectionException(ConnectionMessage msg, Throwable cause){
		// msg must not be null, since it is dereferenced before the superclass is built. Its text
		// becomes the Throwable message.
		super(msg.getMessage(), cause);
		this.msg = msg;
	}

	/**
	 * Fetches the identifier associated with this ConnectionException
	 * @return the String that represents this ConnectionException's identifier
	 */
	public String getMessageId() {
		return this.msg.getId();
	}

	/**
	 * Fetches the message text associated with this ConnectionException
	 * @return the String that represents this ConnectionException's message text
	 */
	public String getMessageText() {
		return this.msg.getMessage();
	}

	/**
	 * Fetches the ConnectionMessage associated with this exception
	 * @return The ConnectionMessage that represents this exception
	 */
	public ConnectionMessage getConnectionMessage() {
		return this.msg;
	}
	
}
