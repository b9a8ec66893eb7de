/*
 * Disconnects stale connections for every MTMS known to the discovery management service. An MTMS
 * with no matching Server resource is disconnected as a whole. Then, for each MTMS, the FSP
 * connection states are read from the core runtime. Any IP whose state is lost connection and
 * whose error code contains the already-connected code is disconnected. One ConnectionManager
 * serves the whole pass.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc.connection.util;

import com.ibm.dpsm.api.data.InvalidIDException;
import com.ibm.dpsm.api.data.InvalidParameterException;
import com.ibm.dpsm.api.data.PropertyPair;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.dpsm.api.keys.ConnectionStatus;
import com.ibm.dpsm.api.runtime.DiscoveryManagement;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.sysmgt.accesspoint.netc.NETCAccessPointPlugin;
import com.ibm.dpsm.sysmgt.accesspoint.netc.connection.ConnectionManager;
import com.ibm.dpsm.sysmgt.accesspoint.netc.rcs.DiscoveryRCService;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.NETCConstatnts;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.NETCUtils;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class ConnectionCleanUp {
	
	private static final String PACKAGENAME = ConnectionCleanUp.class.getPackage().getName();

	// Get the logger for this package
	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGENAME);

	/**
	 * Reassigned from the plugin on each call to getConnectionProperties.
	 */
	private DiscoveryManagement discManagementService;
	
	public void cleanUp(){

		logger.entering();
		// Never null; empty when the service call fails with one of the caught checked exceptions.
		List<String> mtmsList = getConnectionProperties();
		logger.log(Loggable.Level.FINEST, "[cleanUp] The mtms list that we got from getConnectionProperties is :: " + mtmsList);
		ConnectionManager connMgr = new ConnectionManager();
		for(String mtms: mtmsList){

			ResourceInstance resInstance = new DiscoveryRCService().getResource(mtms, "Server");
			if(resInstance != null) {
				logger.log(Loggable.Level.FINEST, "[cleanUp] The mtms " + mtms + " has a server instance associated ");
			}
			else{
				logger.log(Loggable.Level.WARNING, "[cleanUp] The mtms " + mtms + " does not have a server instance associated ");
				logger.log(Loggable.Level.INFO, "[cleanUp] Revoking access for mtms " + mtms);
				// After a disconnect the loop still goes on to inspect the FSP connection states
				// for the same MTMS.
				connMgr.disconnect(mtms, "Server");
			}

			try{
				logger.log(Loggable.Level.INFO, "[cleanUp] Getting getConnectedIps for MTMS: " + mtms);
				// A null or empty result means no connection exists and is only logged.
				PropertySet[] connectionStatusArray = connMgr.getConnectionStateFromCR(mtms, "FSP");
				if (null != connectionStatusArray && connectionStatusArray.length != 0){
					int len = connectionStatusArray.length;
					for (int i = 0; i < len; i++){
						String connState = NETCUtils.verifyNull((String)connectionStatusArray[i].get(ConnectionStatus.PROP_CONN_STATE).getValue());
						String connErrorCode = NETCUtils.verifyNull((String)connectionStatusArray[i].get(ConnectionStatus.PROP_ERR_REASON).getValue());
						String ipAddress= NETCUtils.verifyNull((String)connectionStatusArray[i].get(ConnectionStatus.PROP_IP_ADDR).getValue());
						logger.log(Loggable.Level.FINEST, "[cleanUp] Connection status for IP "+ipAddress+": " + connState);
						if((NETCConstatnts.CONNSTATE_LOST_CONNECTION.equals(connState)) ){
							// The error code only needs to contain the already-connected code, not
							// equal it.
							if(connErrorCode.contains(NETCConstatnts.CONNECTION_ERROR_CODE_ALREADY_CONNECTED)){
								logger.log(Loggable.Level.INFO, "[cleanUp]Connection with already connected status found for "+ipAddress+", Connections status: "+connState+", Error code: "+connErrorCode);
								connMgr.disconnect(ipAddress);
							}
						}
					}
				}
				else{
					logger.log(Loggable.Level.INFO, "[cleanUp] No existing connection found for MTMS: " + mtms);
				}
			}
			catch(SystemException e){
				logger.throwing(e);
			} catch (ConnectionException e) {
				logger.throwing(e);
			}
		}
	}
	
	private List<String> getConnectionProperties(){
		PropertySet[] props = null;
		List<String> mtmsList = new ArrayList<String>();
		try {
			discManagementService = NETCAccessPointPlugin
					.getDiscoveryManagementService();
			props = 
					this.discManagementService.getConnectionProperties(null);
			// Each property set may contribute any number of MTMS entries, one per pair named
			// "MTMS".
			for (int x = 0; x < props.length; x++) {
				PropertySet ps = props[x];
				PropertyPair[] propPair = ps.getProperties();
				for (PropertyPair eachProPair :propPair)
				{
					String key = eachProPair.getName();
					if("MTMS".equals(key)){
						System.out.println(eachProPair.getValue());
						String val = (String) eachProPair.getValue();
						// Strip the enclosing first and last characters of the value
						val = val.substring(1).substring(0, ((String) eachProPair.getValue()).length()-2);
						System.out.println(val);
						mtmsList.add(val);
					}
				}

				
			}
			// When a caught exception interrupts the loop, the stack trace is printed and the
			// entries gathered so far are returned below.
			return mtmsList;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (InvalidIDException e) {
			e.printStackTrace();
		} catch (InvalidParameterException e) {
			e.printStackTrace();
		} catch (SystemException e) {
			e.printStackTrace();
		}
		return mtmsList;
	}

}
