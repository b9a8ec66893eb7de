// Stand-in for the host's credential type.
package com.ibm.usmi.server.security.cts.services;

/**
 * A credential of an identity.
 */
public interface ICredential {

	/**
	 * Returns the credential type; 1 is a password.
	 */
	int getCredentialType();
}
