// Stand-in for the host's resource-store service type (BaseResourceCachingService does the work).
package com.ibm.sysmgmt.resource.caching;

import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;

/**
 * The host's store of resources and their relationships.
 */
public interface ResourceCachingService {

	/**
	 * Returns copies of the resources the criteria select.
	 */
	ResourceInstance[] getResources(ResourceListCriteria criteria) throws ResourceCachingException;

	/**
	 * Returns references to the resources the criteria select.
	 */
	ResourceReference[] getResourceReferences(ResourceListCriteria criteria) throws ResourceCachingException;

	/**
	 * Returns a copy of the referenced resource.
	 */
	ResourceInstance getResource(ResourceReference reference) throws ResourceCachingException;

	/**
	 * Returns references to the resources of the target type related by the named relationship,
	 * in either direction.
	 */
	ResourceReference[] getRelatedReferences(ResourceReference reference, String relationship, String targetType)
			throws ResourceCachingException;

	/**
	 * Returns copies of the resources of the target type related by the named relationship, in
	 * either direction.
	 */
	ResourceInstance[] getRelatedResources(ResourceReference reference, String relationship, String targetType)
			throws ResourceCachingException;

	/**
	 * Stores the changed resource.
	 */
	void changeResource(ResourceInstance resource) throws ResourceCachingException;

	/**
	 * Stores each changed resource.
	 */
	void changeResources(ResourceInstance[] resources) throws ResourceCachingException;
}
