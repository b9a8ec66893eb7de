// Stand-in for the host's reference to a stored resource.
package com.ibm.sysmgmt.resource.collection;

/**
 * Points at a resource by its type and id.
 */
public class ResourceReference {

	private final String resourceType;
	private final String resourceId;

	/**
	 * Creates the reference.
	 */
	public ResourceReference(String resourceType, String resourceId) {
		this.resourceType = resourceType;
		this.resourceId = resourceId;
	}

	/**
	 * Returns the resource type.
	 */
	public String getResourceType() {
		return resourceType;
	}

	/**
	 * Returns the resource id.
	 */
	public String getResourceId() {
		return resourceId;
	}

	@Override
	public String toString() {
		return resourceType + "#" + resourceId;
	}
}
