// Stand-in for the host's discovery-status listener type.
package com.ibm.usmi.services.discovery;

/**
 * Hears the progress of a discovery query.
 */
public interface IExtendedDiscoveryStatusListener {
}
