// Stand-in for the host's list criteria: a type and query, or a set of resource filters.
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects resources by a type and query or, when filters are added, by any of the filters.
 */
public class ResourceListCriteria {

	private String resourceType;
	private String queryString;
	private final List<ResourceFilter> filters = new ArrayList<ResourceFilter>();

	/**
	 * Creates empty criteria.
	 */
	public ResourceListCriteria() {
	}

	/**
	 * Selects the resources of the type that satisfy the query; the property list is not used.
	 */
	public ResourceListCriteria(String resourceType, List<String> propertyNames, String queryString) {
		this.resourceType = resourceType;
		this.queryString = queryString;
	}

	/**
	 * Sets the resource type.
	 */
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	/**
	 * Sets the query.
	 */
	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	/**
	 * Adds a filter; resources passing any filter are selected.
	 */
	public void addResourceFilter(ResourceFilter filter) {
		filters.add(filter);
	}

	/**
	 * Returns the filters the criteria stand for.
	 */
	public List<ResourceFilter> getResourceFilters() {
		if (filters.isEmpty()) {
			List<ResourceFilter> own = new ArrayList<ResourceFilter>();
			own.add(new ResourceFilter(resourceType, null, queryString));
			return own;
		}
		return filters;
	}
}
