// Stand-in for the host's manageable element: a managed system as the host shows it.
package com.ibm.usmi.services.manageableelement;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;

import java.util.Locale;

/**
 * A managed system with readable and settable properties.
 */
public interface IManageableElement {

	/**
	 * Returns the property of the name, or null.
	 */
	Property getProperty(String name, Locale locale);

	/**
	 * Sets a property.
	 */
	void setProperty(Property property) throws ResourceCollectionException;

	/**
	 * Returns the resource type, e.g. Server or PowerUnit.
	 */
	String getResourceType();
}
