// Stand-in for the host's identity type.
package com.ibm.usmi.server.security.cts.services;

/**
 * A user with a credential.
 */
public interface IIdentity {

	/**
	 * Returns the user name, or null.
	 */
	String getUserPrincipal();

	/**
	 * Returns the credential, or null.
	 */
	ICredential getCredential();
}
