// Stand-in for the host's element id: a managed system's MTMS and element type.
package com.ibm.dpsm.api.data;

/**
 * Names a managed system in the core runtime by its MTMS and type.
 */
public class ElementID {

	private final String name;
	private final ElementType type;

	/**
	 * Creates the id of the system with the given MTMS and type.
	 */
	public ElementID(String name, ElementType type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * Returns the MTMS.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the element type.
	 */
	public ElementType getType() {
		return type;
	}

	@Override
	public String toString() {
		return type + ":" + name;
	}
}
