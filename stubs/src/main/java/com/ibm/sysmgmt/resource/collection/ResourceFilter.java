// Stand-in for the host's resource filter: a type, a query and relationship clauses.
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects resources of a type that satisfy a query and each relationship clause.
 */
public class ResourceFilter {

	private final String resourceType;
	private final String queryString;
	private final List<RelationshipFilterClause> clauses = new ArrayList<RelationshipFilterClause>();

	/**
	 * Selects every resource of the type.
	 */
	public ResourceFilter(String resourceType) {
		this(resourceType, null, null);
	}

	/**
	 * Selects the resources of the type that satisfy the query; the property list is not used.
	 */
	public ResourceFilter(String resourceType, List<String> propertyNames, String queryString) {
		this.resourceType = resourceType;
		this.queryString = queryString;
	}

	/**
	 * Adds a relationship clause that selected resources must satisfy.
	 */
	public void addRelationshipFilterClause(RelationshipFilterClause clause) {
		clauses.add(clause);
	}

	/**
	 * Returns the resource type.
	 */
	public String getResourceType() {
		return resourceType;
	}

	/**
	 * Returns the query, or null.
	 */
	public String getQueryString() {
		return queryString;
	}

	/**
	 * Returns the relationship clauses.
	 */
	public List<RelationshipFilterClause> getRelationshipFilterClauses() {
		return clauses;
	}
}
