// Stand-in for the host's resource instance: a copy of a stored resource's properties.
package com.ibm.sysmgmt.resource.collection;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A resource with its type, id and properties. Changes are kept once handed back to the store.
 */
public class ResourceInstance {

	private final ResourceReference reference;
	private final Map<String, Property> properties = new LinkedHashMap<String, Property>();

	/**
	 * Creates a resource without properties.
	 */
	public ResourceInstance(ResourceReference reference) {
		this.reference = reference;
	}

	/**
	 * Returns a copy that can be changed on its own.
	 */
	public ResourceInstance copy() {
		ResourceInstance copy = new ResourceInstance(reference);
		copy.properties.putAll(properties);
		return copy;
	}

	/**
	 * Returns the property of the name, or null.
	 */
	public Property getProperty(String name) {
		return properties.get(name);
	}

	/**
	 * Returns all properties.
	 */
	public Collection<Property> getProperties() {
		return properties.values();
	}

	/**
	 * Sets a property, replacing one of the same name.
	 */
	public void setProperty(Property property) throws ResourceCollectionException {
		if (property == null || property.getName() == null) {
			throw new ResourceCollectionException("A property needs a name");
		}
		properties.put(property.getName(), property);
	}

	/**
	 * Returns the reference to this resource.
	 */
	public ResourceReference getResourceReference() {
		return reference;
	}

	/**
	 * Returns the resource id.
	 */
	public String getResourceId() {
		return reference.getResourceId();
	}

	/**
	 * Returns the resource type.
	 */
	public String getResourceType() {
		return reference.getResourceType();
	}
}
