// Stand-in for the host's relationship clause: its filters joined by union.
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * Relationship filters of which, for UNION, at least one must hold.
 */
public class RelationshipFilterClause {

	/**
	 * At least one filter of the clause must hold.
	 */
	public static final int UNION = 1;

	private final List<RelationshipFilter> filters = new ArrayList<RelationshipFilter>();

	/**
	 * Creates a clause; UNION is the only operator the stand-in knows.
	 */
	public RelationshipFilterClause(int operator) {
	}

	/**
	 * Adds a filter.
	 */
	public void addRelationshipFilter(RelationshipFilter filter) {
		filters.add(filter);
	}

	/**
	 * Returns the filters.
	 */
	public List<RelationshipFilter> getRelationshipFilters() {
		return filters;
	}
}
