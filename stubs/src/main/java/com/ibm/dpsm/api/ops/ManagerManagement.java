// Stand-in for the host's ManagerManagement service type; the plug-in only waits for it.
package com.ibm.dpsm.api.ops;

/**
 * A core-runtime service that the plug-in only waits for.
 */
public interface ManagerManagement {
}
