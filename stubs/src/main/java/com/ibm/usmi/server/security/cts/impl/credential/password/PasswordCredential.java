// Stand-in for the host's password credential.
package com.ibm.usmi.server.security.cts.impl.credential.password;

import com.ibm.usmi.server.security.cts.services.ICredential;

/**
 * A password, credential type 1.
 */
public class PasswordCredential implements ICredential {

	private final char[] password;

	/**
	 * Creates the credential.
	 */
	public PasswordCredential(char[] password) {
		this.password = password.clone();
	}

	/**
	 * Returns the password.
	 */
	public char[] getPassword() {
		return password.clone();
	}

	@Override
	public int getCredentialType() {
		return 1;
	}
}
