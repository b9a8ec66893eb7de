// Stand-in for the host's credential-store service type (host.CredentialStore does the work).
package com.ibm.usmi.server.security.cts.services;

import java.util.List;

/**
 * The host's credential store.
 */
public interface ICTS {

	/**
	 * Returns the mappings stored for a target, e.g. an access info.
	 */
	List<IMapping> getAllMappingsByTargetService(String target) throws CTSException;
}
