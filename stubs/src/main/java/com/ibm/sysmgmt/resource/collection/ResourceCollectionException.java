// Stand-in for the host's resource-collection exception.
package com.ibm.sysmgmt.resource.collection;

import com.ibm.sysmgmt.utils.MessageException;

/**
 * A resource could not be read or changed.
 */
public class ResourceCollectionException extends MessageException {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception with its message.
	 */
	public ResourceCollectionException(String message) {
		super(message);
	}
}
