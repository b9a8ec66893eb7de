// Stand-in for the host's core-runtime service type; its presence tells the plug-in the core runtime is up.
package com.ibm.dpsm.api;

/**
 * Registered while the core runtime is up.
 */
public interface CoreRuntimeService {
}
