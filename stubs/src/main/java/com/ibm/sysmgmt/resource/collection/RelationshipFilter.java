// Stand-in for the host's relationship filter: a named relationship to resources of a filter.
package com.ibm.sysmgmt.resource.collection;

/**
 * Holds for a resource related by the named relationship to one selected by the target filter.
 */
public class RelationshipFilter {

	private final String relationshipName;
	private ResourceFilter targetResourceFilter;

	/**
	 * Creates the filter for a relationship name.
	 */
	public RelationshipFilter(String relationshipName) {
		this.relationshipName = relationshipName;
	}

	/**
	 * Sets the filter the related resource must pass.
	 */
	public void setTargetResourceFilter(ResourceFilter targetResourceFilter) {
		this.targetResourceFilter = targetResourceFilter;
	}

	/**
	 * Returns the relationship name.
	 */
	public String getRelationshipName() {
		return relationshipName;
	}

	/**
	 * Returns the target filter.
	 */
	public ResourceFilter getTargetResourceFilter() {
		return targetResourceFilter;
	}
}
