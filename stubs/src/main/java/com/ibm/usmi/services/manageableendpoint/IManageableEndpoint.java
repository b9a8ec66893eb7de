// Stand-in for the host's manageable endpoint type.
package com.ibm.usmi.services.manageableendpoint;

import com.ibm.usmi.services.manageableelement.IManageableElement;

/**
 * A manageable element reached through access points.
 */
public interface IManageableEndpoint extends IManageableElement {
}
