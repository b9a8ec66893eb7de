package com.ibm.dpsm.sysmgt.accesspoint.netc.connection.util;

import com.ibm.usmi.services.IActionListener;

/**
 * Adds a connection result code to IActionListener.
 */
public interface IConnectionState extends IActionListener {
	/**
	 * The connection request cannot be fulfilled at this time because all
	 * connections of this type are in use.
	 */
	public static final int RESULT_ALL_CONNECTION_IN_USE = 8;
}
