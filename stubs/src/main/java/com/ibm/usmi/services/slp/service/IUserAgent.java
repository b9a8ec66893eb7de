// Stand-in for the host's SLP user-agent type (host.SlpUserAgent does the work).
package com.ibm.usmi.services.slp.service;

import com.ibm.usmi.services.slp.data.Attribute;

import java.net.InetAddress;

/**
 * Asks a service agent for its attributes.
 */
public interface IUserAgent {

	/**
	 * Returns the attributes of the service of the type at the address; none when it offers no
	 * such service.
	 */
	Attribute[] locateAttributes(InetAddress address, String serviceType, String[] scopes);
}
