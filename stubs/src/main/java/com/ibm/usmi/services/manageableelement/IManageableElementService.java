// Stand-in for the host's manageable-element service type (host.ManageableElements does the work).
package com.ibm.usmi.services.manageableelement;

import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.utils.MessageException;

import java.util.List;

/**
 * Finds manageable elements and tells listeners about them.
 */
public interface IManageableElementService {

	/**
	 * Returns the elements with the given object ids.
	 */
	List<IManageableElement> getByID(List<Long> oids);

	/**
	 * Returns the elements of the given resource id.
	 */
	List<IManageableElement> getByGUID(String resourceId);

	/**
	 * Returns the elements the criteria select.
	 */
	List<IManageableElement> getByCriteria(ResourceCollectionCriteria criteria) throws MessageException;

	/**
	 * Registers a listener for the elements the criteria select.
	 */
	void registerNotificationListener(IManageableElementListener listener, ResourceCollectionCriteria criteria);
}
