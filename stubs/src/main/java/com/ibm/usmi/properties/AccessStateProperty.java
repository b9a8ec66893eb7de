// Stand-in for the host's AccessState property of an element.
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;

import java.util.Locale;

/**
 * The AccessState of an element, e.g. Unlocked, Locked or Unknown.
 */
public class AccessStateProperty extends Property {

	/**
	 * Creates the property with its value; the locale is not used.
	 */
	public AccessStateProperty(String accessState, Locale locale) {
		super("AccessState", accessState, 1);
	}
}
