// Stand-in for the host's element types.
package com.ibm.dpsm.api.data;

/**
 * Kinds of managed systems in the core runtime.
 */
public enum ElementType {
	TYPE_PHYSICAL_SERVER, TYPE_PHYSICAL_FRAME
}
