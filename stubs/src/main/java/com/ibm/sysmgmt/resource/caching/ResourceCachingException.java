// Stand-in for the host's resource-store exception.
package com.ibm.sysmgmt.resource.caching;

/**
 * The resource store could not answer.
 */
public class ResourceCachingException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception with its message.
	 */
	public ResourceCachingException(String message) {
		super(message);
	}
}
