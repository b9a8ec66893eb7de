// Stand-in for the host's core-runtime discovery service type (host.CoreRuntime does the work).
package com.ibm.dpsm.api.runtime;

import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.InvalidIDException;
import com.ibm.dpsm.api.data.InvalidParameterException;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.dpsm.api.keys.ConnectionProperty;
import com.ibm.dpsm.api.keys.ConnectionStatus;
import com.ibm.dpsm.api.keys.ManagedSystemCriteriaProperty;

import java.rmi.RemoteException;

/**
 * The core runtime's connections to service processors.
 */
public interface DiscoveryManagement {

	/**
	 * Connects to each system given by its address, user, password, type and MTMS; the outcome
	 * comes later as a connection event.
	 */
	void addManagedSystems(PropertySet<ManagedSystemCriteriaProperty>[] criteria)
			throws RemoteException, InvalidIDException, InvalidParameterException, SystemException;

	/**
	 * Returns the state of each connection of the system.
	 */
	PropertySet<ConnectionStatus>[] getConnectionState(ElementID id)
			throws RemoteException, InvalidIDException, InvalidParameterException, SystemException;

	/**
	 * Returns the properties of each connection of the system, or of all connections for null.
	 */
	PropertySet<ConnectionProperty>[] getConnectionProperties(ElementID id)
			throws RemoteException, InvalidIDException, InvalidParameterException, SystemException;

	/**
	 * Drops the system and publishes its delete event.
	 */
	void removeManagedSystem(ElementID id)
			throws RemoteException, InvalidIDException, InvalidParameterException, SystemException;

	/**
	 * Drops the connection to the address.
	 */
	void removeManagedSystem(String ipAddress)
			throws RemoteException, InvalidIDException, InvalidParameterException, SystemException;

	/**
	 * Sets new credentials for the system's connections and retries them.
	 */
	void setClientCredentials(ElementID id, String user, String password)
			throws RemoteException, InvalidIDException, InvalidParameterException, SystemException;
}
