// Stand-in for the host's collection criteria: several list criteria together.
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects the resources that any of its list criteria select.
 */
public class ResourceCollectionCriteria {

	private final List<ResourceListCriteria> listCriteria = new ArrayList<ResourceListCriteria>();

	/**
	 * Adds list criteria.
	 */
	public void addResourceListCriteria(ResourceListCriteria criteria) {
		listCriteria.add(criteria);
	}

	/**
	 * Returns the list criteria.
	 */
	public List<ResourceListCriteria> getResourceListCriteria() {
		return listCriteria;
	}
}
