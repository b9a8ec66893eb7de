// Stand-in for the host's local-system service type.
package com.ibm.usmi.services.localsystem;

/**
 * The host's own system.
 */
public interface ILocalSystemService {

	/**
	 * Registers a listener to run at shutdown.
	 */
	void registerShutdownListenerThread(ILocalShutDownListenerThread listener);
}
