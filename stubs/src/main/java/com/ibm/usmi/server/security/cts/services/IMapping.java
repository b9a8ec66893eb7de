// Stand-in for the host's credential mapping type.
package com.ibm.usmi.server.security.cts.services;

/**
 * Maps a source identity to the identity used on a target.
 */
public interface IMapping {

	/**
	 * Returns the source identity.
	 */
	IIdentity getSourceUserIdentity();

	/**
	 * Returns the target identity.
	 */
	IIdentity getTargetUserIdentity();
}
