// Stand-in for the host's client service type (host.CredentialStore does the work).
package com.ibm.usmi.client.services;

import com.ibm.usmi.server.security.cts.services.ICredential;

/**
 * Stores and removes credentials for targets.
 */
public interface IUsmiClientService {

	/**
	 * Stores the user's credential for the target in the operation context.
	 */
	void addCredential(String target, String operationContext, String userId, ICredential credential);

	/**
	 * Removes every credential of the target in the operation context.
	 */
	void removeAllCredentials(String target, String operationContext);
}
