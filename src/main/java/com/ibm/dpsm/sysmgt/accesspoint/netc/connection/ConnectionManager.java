/*
 * Manages one managed system's connection in the discovery management service, starting from its
 * access-info string. manage stores the access info, and populateConnectionDetails fills the
 * shared connection object with the active IP, mtms, credentials from the CTS store and an integer
 * core runtime state. process then decides whether to add the system, drop and re-add it, or leave
 * it alone. convertStatusCode turns the runtime's state strings into 0 (connected or not to be
 * retried), 4 (authentication failed) or 2 (absent or retryable); 3 and 5 mark communication
 * failures. An address counts as usable only if a TCP connect succeeds and an SLP query reports
 * the expected model and serial, and link-local addresses get a '%interface' scope before use. A
 * separate failover path (processIPFailOver, performFailOver) moves the system to another address
 * from its access info, and the last added IP is recorded on the connection under an mtms*slot
 * key.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc.connection;

import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.InvalidIDException;
import com.ibm.dpsm.api.data.InvalidParameterException;
import com.ibm.dpsm.api.data.PropertyPair;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.dpsm.api.keys.ConnectionProperty;
import com.ibm.dpsm.api.keys.ConnectionStatus;
import com.ibm.dpsm.api.keys.ManagedSystemCriteriaProperty;
import com.ibm.dpsm.api.ops.ManagerManagement;
import com.ibm.dpsm.api.runtime.DiscoveryManagement;
import com.ibm.dpsm.event.consumer.DeleteEventProcessingState;
import com.ibm.dpsm.event.consumer.DeleteEventProcessor;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.sysmgt.accesspoint.netc.NETCAccessPointPlugin;
import com.ibm.dpsm.sysmgt.accesspoint.netc.connection.util.ConnectionException;
import com.ibm.dpsm.sysmgt.accesspoint.netc.connection.util.ConnectionMessage;
import com.ibm.dpsm.sysmgt.accesspoint.netc.rcs.DiscoveryRCService;
import com.ibm.dpsm.sysmgt.accesspoint.netc.slp.SLPUserAgent;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.EventLog;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.NETCConstatnts;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.NETCUtils;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.ResourceBundleLoader;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.SLPProperty;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.server.security.cts.impl.credential.password.PasswordCredential;
import com.ibm.usmi.server.security.cts.services.CTSException;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.server.security.cts.services.IMapping;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

/**
 * Responsible for creating the connection between the managed system and 
 * Director. ConnectionManger needs AccessInfo as the input for creating a 
 * connection. ConnectionManager will identify all Credentials for the 
 * AccessInfo.
 *  
 */
public class ConnectionManager {
	
	
	private static final String PACKAGENAME = ConnectionManager.class.getPackage().getName();
	/**
	 * Obtained once from the package name computed above; every method, including the static
	 * isDefaultIP, logs through this one logger.
	 */
	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGENAME);
	
	/**
	 * Prefix of the default IPv4 link local addresses. Addresses starting
	 * with it are ignored.
	 */
	private static final String DEFAULT_IP = "169.254";
	
	/**
	 * Number of times to wait for a disconnect to finish.
	 */
	public static final int DEFAULT_DISCONNECT_WAIT_RETRY = 3;
	
	/**
	 * This is default value for wait time to Revoke call to finish.
	 * This is basically one minute.
	 */
	public static final long DEFAULT_DISCONNECT_WAIT = 60000L;
	
	/*
	 * This is connection object. It caches all connection details for this managed system for processing.    
	 */
	public Connection connection = new Connection();
	
	/**
	 * Read only by manage, where it is logged to identify the caller. It is public and stays at
	 * this default label unless assigned before manage runs.
	 */
	public String caller = "DEFAULT - QUERY";
	
	/**
	 * This is object reference for MAnagerManagementService by which we can get the status of device manager.
	 * 
	 */
	ManagerManagement managerService = NETCAccessPointPlugin.getManagerManagementService();
	
	/**
	 * Manages the connection of the managed system for the given AccessInfo.
	 * @param accessInfo  - AccessInfodetails of the managed system we want to connect with.
	 */
	public void manage(String accessInfo) throws Exception {
		logger.entering("ConnectionManger manages the connection for the AccessInfo: " +
				accessInfo);
		// Order matters here. The access info is stored on the connection first because process
		// reads it back through connection.getAccessInfo(). process also relies on the mtms,
		// credentials and state that populateConnectionDetails leaves on the connection, so
		// population must complete before process runs.
		logger.entering("Connection Manager is called by "+caller);
		
			// step 1
			// Get all details of AccessInfo and populate the connection details
			connection.setAccessInfo(accessInfo);
			// populate the IP, userid, password and core runtime connection state
			populateConnectionDetails(accessInfo);
			
			// At this point the connection holds the active IP, mtms, credentials and core runtime
			// state. The same dump is written to the log and to standard output.
			logger.log(Loggable.Level.CONFIG, "The Connection Details as follows. . . " +
																connection.toString());
			System.out.println("The Connection Details as follows. . . " + connection.toString());
			// step 2
			process();
		// Skipped when population throws. process declares no checked exceptions, so the
		// ConnectionException in manage's throws clause can only come from
		// populateConnectionDetails.
		logger.exiting("Connection management for the "+accessInfo+
				" is completed");
	}
	
	
	/**
	 * Returns the slot number of the management controller for the given
	 * AccessInfo, or null if it is not found.
	 */
	public String getSlotNumber(String accessInfo) {
		logger.entering("Entering the getSlotNumber for accessInfo "+accessInfo);
		// The result is null both when discovery has no management controller for the access info
		// and when the first controller's SlotNumber value is null. Callers still build a key from
		// it, giving for example 'M1*S1*null'.
		String slotNumber = null;
		DiscoveryRCService discoveryRCService = new DiscoveryRCService();
		ResourceInstance[] resInstances = discoveryRCService.getManagementControllerByAccessInfo(accessInfo);
		if(resInstances!=null && resInstances.length!=0){
			// Only the first returned controller is consulted; any further instances for the same
			// access info are ignored.
			slotNumber = resInstances[0].getProperty("SlotNumber").getValue();
			logger.log(Loggable.Level.FINEST," In getSlotNumber , the SlotNumber is  " + slotNumber);
		}
		if(slotNumber == null) {
			logger.log(Loggable.Level.WARNING,"In getSlotNumber , the SlotNumber is null");
		}
		return slotNumber;
	}

    /**
     * Syncs up the state of the managed system with the discovery database.
     * @param accessState - Managed System state.
     */
    private void synchronizeState(String accessState) {
    	logger.entering("Synchronize the connection state of Managed System in the " +
    			"DCM with Core Runtime Data");
        //get the resource details from db
        DiscoveryRCService discoRCService = new DiscoveryRCService();
        // Writes the mtms, the access info, the given state string and the current active IP to
        // the discovery record. process calls this with 'Locked' just after clearing the active
        // IP, so null is passed as the IP in that case.
        discoRCService.updateRSAP(connection.getMtms(), connection.getAccessInfo(), accessState, connection.getActiveIP());
    }
    
    /**
     * Reconnect to the managed system using the given IP
     * 
     * @param ipAddress
     */
    private void reconnect(String ipAddress) {
        logger.entering("Reconnecting..."+ipAddress);
        // Adds no retry or delay of its own. connect still skips the request when the runtime
        // already lists any connection for the mtms.
        connect(ipAddress);
    }
	
    /**
     * As there are multiple IPs available for the managed system for 
     * connection, this method checks the connectivity of all available IPs
     * and returns the first connectable one.
     * 
     * @return connectableIP
     */
    private String getConnectableIP() {
    
        // Walks the connection's IPs in list order and returns the first one that isConnectable
        // accepts, which needs both a TCP connect to the server port and an SLP answer naming this
        // mtms. Null means none passed. Each probe can block for up to the 10 second connect
        // timeout, plus a one second reachability check for link-local addresses, so three dead
        // IPs can take 30 seconds or more.
        String ipAddress = null;
        List<String> allIps = connection.getAllIps();
        for (String currIp : allIps) {
            if(isConnectable(currIp, connection.getServerPort())) {
                ipAddress = currIp;
                break;
            }
        }
        
        logger.log(Loggable.Level.INFO,"The connectableIp returned from ConnectionManager.getConnectableIP :: " + ipAddress);
        return ipAddress;
    }
	/**
	 * Based on the connection's Core Runtime status, this 
	 * method decides whether to create new connection or ignore it. 
	 * Also it will retry the connections for the Failed connection 
	 * state.
	 */
	private void process() {
	
		logger.entering("Inside process method...");
		String PROCESS_LOG = "PROCESS ";
		// Takes no parameters and works only on the state populateConnectionDetails left in
		// connection: mtms, endpoint type, access info, credentials, active IP and crState.
		String mtms = connection.getMtms();
		
		logger.log(Loggable.Level.INFO,PROCESS_LOG+"called for mtms " + mtms);
		
		String endPointType = connection.getEndPoinType();
		String accessInfo = connection.getAccessInfo();
		
		logger.log(Loggable.Level.INFO,PROCESS_LOG+"called for accessinfo " + accessInfo);
        PropertySet<ConnectionStatus>[] connectionStatusArray = null;
        
        // A failed query leaves the array null, and the code below treats that the same as a
        // runtime with no connection for this mtms, which leads to the connect branch. The
        // link-local check runs on this array regardless of its content and may itself disconnect
        // and reconnect, so the array may be out of date afterwards.
        try {
            connectionStatusArray = getConnectionStateFromCR(mtms, endPointType);
        } catch (SystemException e1) {
            e1.printStackTrace();
        } catch (ConnectionException e1) {
            e1.printStackTrace();
        }
        	// Check the link local address connections
	        checkLLAConnections(mtms,connectionStatusArray);
        
        // Check if we have a connection already available
        if ((connectionStatusArray != null) && (connectionStatusArray.length != 0)) {
            // Both branches make the same two calls; crState 4, which convertStatusCode gives for
            // an authentication failure, only changes what is logged. The connectable IP is found
            // first because retryIfLDAPUnreachable reconnects to it. A null result makes that
            // reconnect do nothing.
            if ( 4 == connection.getCrState() ) {
                logger.log(Loggable.Level.INFO, "No connection for the RSAP " + connection.getAccessInfo() + " of the Managed System " + connection.getMtms() + " due to Failed Authentication." );
                logger.log(Loggable.Level.INFO,"Going to check for the LDAP unreachable case where authentication is failed for user not authorized case");
                String ipAddress = getConnectableIP();
                
                // If the connection is in LDAP unreachable state, disconnect and then reconnect
                retryIfLDAPUnreachable(mtms,connectionStatusArray,ipAddress);
            }else {
                logger.log(Loggable.Level.INFO,"Going to check for the LDAP unreachable case for reult not availbale scenario");
                String ipAddress = getConnectableIP();
                // If the connection is in LDAP unreachable state, disconnect and then reconnect
                retryIfLDAPUnreachable(mtms,connectionStatusArray,ipAddress);
            }

        }else{
            // No runtime connection exists. A new one is attempted only when credentials were
            // found, since connect sends the stored user and password.
            logger.log(Loggable.Level.INFO,"process:: No existing connection found for MTMS: "+mtms);
            if (connection.isCredentialExist()){
            	logger.log(Loggable.Level.INFO,"the credentials exists in ConnectionManger.process() ");
                // The previously active IP is preferred while it is still reachable and answers
                // SLP as this mtms. Otherwise every IP is probed again in the else branch.
                if ((connection.getActiveIP() != null) && isConnectable(connection.getActiveIP(), connection.getServerPort())) {
                	try {
                		// queryOnly is false, so if the runtime's cached IP for this mtms is
                		// stale, this status lookup may disconnect it before returning 2.
                		int connectionStatus = getConnectionStatus(connection.getActiveIP(), mtms, endPointType, accessInfo, false);
                		logger.log(Loggable.Level.INFO,"the connection State returned > : " +connectionStatus);
						// 2 means there is no usable runtime connection for this IP, and it is the
						// only value that leads to a connect attempt. Any other value, such as 0,
						// 4 or 5, leaves things as they are.
						if (2 == connectionStatus) {
							// Keep the ip of this mtms in the map, so it need not be queried from the core runtime again
							 ConnectionManager connMgr = new ConnectionManager();
	                         connMgr.setMTMSIPAddressMap(accessInfo, connection.getActiveIP(), mtms);
							logger.log(Loggable.Level.INFO,"[IF] GOING to reconnect !!!!");
							reconnect(connection.getActiveIP());
						}
					} catch (ConnectionException e) {
						e.printStackTrace();
					}

                } else {
                	// Clearing the active IP before the 'Locked' sync means the discovery record
                	// gets a null IP while a new address is being chosen.
                	logger.log(Loggable.Level.INFO,"Neither of Front nor Back IP were connected earlier, so it is assesing which IP is connectable.");
                	connection.setActiveIP(null);
                    synchronizeState("Locked");
                    String ipAddress = getConnectableIP();
                    logger.log(Loggable.Level.INFO,"the connectible ip is : " + ipAddress);
                    if (ipAddress != null) {
                    	try {
                    		int connectionStatus = getConnectionStatus(ipAddress, mtms, endPointType, accessInfo, false);
                    		logger.log(Loggable.Level.INFO,"the connection State returned >> : " +connectionStatus);

    						// Same rule as the first branch: only a status of 2 leads to recording
    						// the chosen IP and calling connect with it.
    						if (2 == connectionStatus) {
    							logger.log(Loggable.Level.FINEST,"calling connMgr.setMTMSIPAddressMap ");
    	                        ConnectionManager connMgr = new ConnectionManager();
    	                        connMgr.setMTMSIPAddressMap(accessInfo, ipAddress, mtms);
    							logger.log(Loggable.Level.INFO,"[ELSE] GOING to reconnect !!!!!");
    							reconnect(ipAddress);
    						}
    					} catch (ConnectionException e) {
    						e.printStackTrace();
    					}
                    }
                }
            }            
        }
	}
	
	
	/**
	 * For a single bad link local connection of the mtms, removes this 
	 * connection and asks the core runtime to connect again with another
	 * available link local address.
	 * @param mtms
	 * @param connectionStatusArray
	 */
	private void checkLLAConnections(String mtms, PropertySet<ConnectionStatus>[] connectionStatusArray) {
	    
        // Acts only when the runtime reports exactly one entry for the mtms, that entry is not
        // connected, its IP (when reported) starts with fe80, and its state is creating-socket or
        // lost-connection. In that case it swaps to another fe80 address from the access info.
        // Every other shape of the array is only logged.
        String PROCESS_LOG = "LQ_LLA :: ";
        
        logger.log(Loggable.Level.INFO,PROCESS_LOG+"+++++++++++++++++++ check for LLA connections STARTS " + mtms);
        
        // Check if we have a connection already available
        if ((connectionStatusArray != null) && (connectionStatusArray.length > 0)) {
            logger.log(Loggable.Level.FINEST, PROCESS_LOG + "Got connection status array ");
            
            // Dumps every entry at FINEST before any decision. printPropertySet catches its own
            // errors, so the dump cannot abort the check.
            for (PropertySet propertySet : connectionStatusArray) {
                printPropertySet(propertySet);
            }
            
            // Two or more entries are left alone; only the single-entry case is analysed.
            if (connectionStatusArray.length == 1) {
                logger.log(Loggable.Level.FINEST,PROCESS_LOG+"Got a single connection for this mtms " + mtms);
                String connState = null;
                // we have a single connection attempt for this RSAP. Analyze it 
                if (connectionStatusArray[0].getValue(ConnectionStatus.PROP_CONN_STATE) != null){ 
                    connState = connectionStatusArray[0].getValue(ConnectionStatus.PROP_CONN_STATE).toString();
                    logger.log(Loggable.Level.FINEST,"We have got the conn state " + connState + " for mtms " + mtms);
                    if (connState.equalsIgnoreCase(NETCConstatnts.CONNSTATE_CONNECTED)){
                        logger.log(Loggable.Level.INFO,PROCESS_LOG+"We Got a good connection for this mtms " + mtms + " so will not process further");
                        return;
                    }
                    // Only link local connections are handled here
                    if (connectionStatusArray[0].getValue(ConnectionStatus.PROP_IP_ADDR) != null){
                        String ipAdd = connectionStatusArray[0].getValue(ConnectionStatus.PROP_IP_ADDR).toString();
                        // A reported address without the fe80 prefix is not treated as link-local,
                        // so the entry is left for the rest of process to handle.
                        if (!ipAdd.startsWith("fe80")){
                            logger.log(Loggable.Level.WARNING,PROCESS_LOG+"We might be processing for an ula for this mtms " + mtms + " so will not process further");
                            return;
                        }
                    }
                    // Creating socket or lost connection: move to another link local address
                    if (connState.equalsIgnoreCase(NETCConstatnts.CONNSTATE_CREATING_SOCKET) || connState.equalsIgnoreCase(NETCConstatnts.CONNSTATE_LOST_CONNECTION)){
                        // Candidates are parsed from the stored access info, not taken from the
                        // runtime, so they carry a '%' scope only if the access info itself has
                        // one.
                        List<String> ipAddList = getListOfIpsFromAccessInfo(connection.getAccessInfo());
                        String ipAddWithBadConn = null;
                        if (connectionStatusArray[0].getValue(ConnectionStatus.PROP_IP_ADDR) != null){
                            ipAddWithBadConn = connectionStatusArray[0].getValue(ConnectionStatus.PROP_IP_ADDR).toString();
                            logger.log(Loggable.Level.FINEST,"ipAddWithBadConn is : " + ipAddWithBadConn);
                            logger.log(Loggable.Level.INFO,PROCESS_LOG+"For LLA " + connectionStatusArray[0].getValue(ConnectionStatus.PROP_IP_ADDR) + " we have a BAD connection");
                        }
                        String newLLA = null;
                        // Takes the first fe80 candidate that differs from the bad address and for
                        // which NETCUtils.llaGetIf finds a local interface. For example, with
                        // candidates fe80::a and fe80::b, bad address fe80::a, and interface eth1
                        // found for fe80::b, newLLA becomes fe80::b%eth1. If no candidate
                        // qualifies, newLLA stays null.
                        Iterator<String> iterator = ipAddList.iterator();
                        while (iterator.hasNext()) {
                            String currIp = iterator.next();
                            logger.log(Loggable.Level.FINEST,PROCESS_LOG+"currIp in the accessInfo is : " + currIp);
                            if (!currIp.startsWith("fe80")){
                                continue;
                            }
                            if (currIp.equalsIgnoreCase(ipAddWithBadConn)){
                                logger.log(Loggable.Level.FINEST,PROCESS_LOG+"Current ip : " + currIp + " matches with ipAdd with BAD connection : " + ipAddWithBadConn);
                                continue;
                            }
                            logger.log(Loggable.Level.FINEST,PROCESS_LOG+"CHECK LLA " + currIp);
                            InetAddress inetAdd = null;
                            try {
                                inetAdd = InetAddress.getByName(currIp);
                                logger.log(Loggable.Level.FINEST,"inetAds is derived for ipaddress :" + inetAdd.getHostName());
                            } catch (UnknownHostException e) {
                                e.printStackTrace();
                            }
                            // The interface is looked up against the FSP message server port
                            // constant. A null result means the candidate is skipped.
                            NetworkInterface nif = NETCUtils.llaGetIf(inetAdd, NETCConstatnts.DEFAULT_FSP_NETS_MESSAGE_SERVER_PORT);
                            logger.log(Loggable.Level.INFO,PROCESS_LOG+"The interface name that we got is" + nif);
                            if (nif == null){
                                continue;
                            }
                            String interfaceName = nif.getName();
                            logger.log(Loggable.Level.FINEST,PROCESS_LOG+"so we got interface " + interfaceName + " for LLA " + currIp);
                            // An address that already carries a '%' scope is used as is, so a
                            // scope is never appended twice.
                            if (currIp.contains("%")){
                                logger.log(Loggable.Level.FINEST,"Current ipaddress " + currIp + " already contains interface name ");
                                newLLA = currIp;
                            } else {
                                logger.log(Loggable.Level.FINEST,PROCESS_LOG+"Current ipaddress " + currIp + " does not have interface name ");
                                currIp = currIp + "%" + interfaceName;
                                newLLA = currIp;
                            }
                            logger.log(Loggable.Level.FINEST,PROCESS_LOG+"newLLA become " + newLLA);
                            break;
                        }
                        logger.log(Loggable.Level.INFO,PROCESS_LOG+"Calling disconnect for " + ipAddWithBadConn + " and mtms " + mtms);
                        // The bad entry is removed before the new address is added because connect
                        // refuses to add while the runtime lists any entry for this mtms. The 10
                        // second sleep gives the removal time to show up. If the entry is still
                        // listed afterwards, or newLLA is null, connect returns without adding
                        // anything.
                        disconnect(ipAddWithBadConn);
                        try {
                            logger.log(Loggable.Level.FINEST,PROCESS_LOG+"Disconnect is triggered SLEEP 10 SECONDS START ");
                            Thread.sleep(10000);
                            logger.log(Loggable.Level.FINEST,PROCESS_LOG+"Disconnect is triggered SLEEP 10 SECONDS ENDS ");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        logger.log(Loggable.Level.INFO,PROCESS_LOG+"Calling connect for " + newLLA + " and mtms " + mtms);
                        connect(newLLA);
                    }
                }               
            }else{
                logger.log(Loggable.Level.INFO,PROCESS_LOG+"for mtms "+mtms+"we have multiple connection objects ");
            }                       
            
        }else{
            logger.log(Loggable.Level.INFO,PROCESS_LOG+"No The conncetion array found for mtms :" + mtms);
        }
        logger.log(Loggable.Level.FINEST,PROCESS_LOG+"+++++++++++++++++++ check for LLA connections ENDS " + mtms);

    }


    /**
	 * Disconnects and reconnects a single connection which failed because
	 * the LDAP server is unreachable.
	 * @param mtms
	 * @param connectionStatusArray
	 * @param ipAddress
	 */
	private void retryIfLDAPUnreachable(String mtms,PropertySet<ConnectionStatus>[] connectionStatusArray,String ipAddress) {
		// Acts only when there is exactly one runtime entry, it is not connected, and its error
		// reason matches the reason code checked below. In that case it removes the connection,
		// waits three minutes and asks connect to add ipAddress again. Any other array shape is
		// only logged.
		String PROCESS_LOG = "LDAP_UNREACH_CHECK";
	    logger.log(Loggable.Level.FINEST,PROCESS_LOG+" ipaddress passed is " + ipAddress);
        // Check if we have a connection already available
        if ((connectionStatusArray != null) && (connectionStatusArray.length > 0)) {
            logger.log(Loggable.Level.FINEST,PROCESS_LOG +" Got connection status array ");
            
            if (connectionStatusArray.length == 1) {
                logger.log(Loggable.Level.FINEST,PROCESS_LOG+" Got a single connection for this mtms " + mtms);
                String connState = null;
                // we have a single connection attempt for this RSAP. Analyze it 
                if (connectionStatusArray[0].getValue(ConnectionStatus.PROP_CONN_STATE) != null){ 
	                connState = connectionStatusArray[0].getValue(ConnectionStatus.PROP_CONN_STATE).toString();
	                logger.log(Loggable.Level.FINEST,"We have got the conn state " + connState + " for mtms " + mtms);
                    if (connState.equalsIgnoreCase(NETCConstatnts.CONNSTATE_CONNECTED)){
                        logger.log(Loggable.Level.INFO,PROCESS_LOG + "We Got a good connection for this mtms " + mtms + " so will not process further");
                        return;
                    }else{
                        logger.log(Loggable.Level.INFO,PROCESS_LOG + "Got a connection with connection state "+ connState);
                        if (connectionStatusArray[0].getValue(ConnectionStatus.PROP_ERR_REASON) != null){
                            logger.log(Loggable.Level.FINEST,PROCESS_LOG + "Got an error reason code ");
                            String error_reason_code = connectionStatusArray[0].getValue(ConnectionStatus.PROP_ERR_REASON).toString();
                            // The reason string must equal the code as a whole, compared
                            // case-insensitively. This differs from the contains checks used in
                            // isIPFailoverRequired.
                            logger.log(Loggable.Level.FINEST,PROCESS_LOG + "The error reason code is "+error_reason_code );
                            // LDAP Unreachable case is identified by reason code 0805-0001-00000205
                            if (error_reason_code.equalsIgnoreCase("0805-0001-00000205")){
                                logger.log(Loggable.Level.INFO,PROCESS_LOG + "Going to disconnect " + ipAddress + " of mtms " + mtms + " as it is a LDAP UNREACHABLE with " + error_reason_code );
                                
                                // 1. Lets extract the ipaddress from the connection and disconnect that
                                if (connectionStatusArray[0].getValue(ConnectionStatus.PROP_IP_ADDR) != null){
                                	// The removal uses the address the runtime reports for the
                                	// entry, which may differ from ipAddress; ipAddress is used
                                	// only when the entry reports none. The cast expects the
                                	// property to hold a String.
                                	String ipAddrOfExistingConnection = (String) connectionStatusArray[0].getValue(ConnectionStatus.PROP_IP_ADDR);
                                	
                                	logger.log(Loggable.Level.INFO, "setting DO_NOT_DELETE_MEP in retryIfLDAPUnreachable() for existing Connection with IP" 
                                			+ ipAddrOfExistingConnection);
                            		// DO_NOT_DELETE_MEP is set for the mtms before the removal.
                            		// disconnect clears that entry again only when
                            		// removeManagedSystem fails with an exception other than
                            		// SystemException.
                            		DeleteEventProcessor.getInstance().setDeleteEventProcessingState(mtms, DeleteEventProcessingState.DO_NOT_DELETE_MEP);
                                    disconnect(ipAddrOfExistingConnection);
                                }else { // We do not have an existing connection which needs to be dropped.
	                                logger.log(Loggable.Level.INFO, "setting DO_NOT_DELETE_MEP in retryIfLDAPUnreachable() for IP" 
		                            		+ ipAddress);
	                        		DeleteEventProcessor.getInstance().setDeleteEventProcessingState(mtms, DeleteEventProcessingState.DO_NOT_DELETE_MEP);
	                                disconnect(ipAddress);
                                }
                                try {
                                    // A fixed 180 second sleep on the calling thread. If the
                                    // runtime still lists an entry for the mtms afterwards, or
                                    // ipAddress is null because getConnectableIP found nothing,
                                    // connect adds nothing.
                                    TimeUnit.SECONDS.sleep(180);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                logger.log(Loggable.Level.INFO,PROCESS_LOG + "Going to re connect " + ipAddress + " of mtms " + mtms + " as it is a LDAP UNREACHABLE with " + error_reason_code );
                                connect(ipAddress); 
                            }
                        }
                    }
                }
            }
        }else {
            logger.log(Loggable.Level.INFO,PROCESS_LOG + "No The conncetion array found for mtms :" + mtms);
        }
        
	}

	/**
	 * Sets the client credentials of the managed system in the Core Runtime.
	 */
	private void setClientPassword(){
	logger.entering("Setting the Client Password for the RSAP AccessInfo "
			+ connection.getAccessInfo() + " ");
DiscoveryManagement discoMgmtService = null;
try {
	discoMgmtService = NETCAccessPointPlugin
			.getDiscoveryManagementService();
	// Invoke Core Runtime API
	ElementID elementID = null;
	// Any resource type other than exactly 'Server' (case-sensitive) is sent as a physical frame.
	// The resource type on connection is set by isServiceProcessor: 'Server' for FSP and
	// 'PowerUnit' for BPA.
	if ("Server".equals(connection.getResourceType())) {
		elementID = new ElementID(connection.getMtms(),
				ElementType.TYPE_PHYSICAL_SERVER);
	} else {
		elementID = new ElementID(connection.getMtms(),
				ElementType.TYPE_PHYSICAL_FRAME);
	}
	// Every exception is logged and swallowed, so a caller cannot tell whether the credentials
	// were stored.
	discoMgmtService.setClientCredentials(elementID,
			connection.getUser(), connection.getPassword());
} catch (Exception exp) {
	exp.printStackTrace();
	logger.log(Loggable.Level.WARNING,
			"While setting client password(this is the process of resynching the password), there is a exception ",
			exp);
}
	}
	
	/**
	 * This is used to remove the connection from the Core Runtime
	 */
	public void disconnect(String ipAddress) {
		logger.log(Loggable.Level.INFO,"Removing the connection "+
				" to the IP "+ipAddress+" of the managed system " +
				connection.getMtms()+" from the Core Runtime");
		// Removal is by address, so the string must match the form under which the runtime holds
		// the system. The recorded IP for this instance's mtms is dropped only when the removal
		// did not throw.
		DiscoveryManagement discoMgmtService = NETCAccessPointPlugin.getDiscoveryManagementService();
		try {
			discoMgmtService.removeManagedSystem(ipAddress);
		    removeMTMSIPAddressMap(connection.getAccessInfo(), connection.getMtms());
		} catch (SystemException sysExcp) {
			
			// A SystemException leaves any DO_NOT_DELETE_MEP entry in place. Any other exception
			// removes the entry for this instance's mtms.
			logger.log(Loggable.Level.WARNING,"Remove MS: Not Resetting DO_NOT_DELETE_MEP flag for CEC with IP "+ipAddress + sysExcp.toString());
			logger.throwing(sysExcp);

        } catch (Exception e) {
			/*On certain edge case where revoke throws exception resetting the DO_NOT_DELETE_MEP corresponding to this discovered ip*/
			logger.log(Loggable.Level.INFO,"[DISCONNECT(IP)] re-setting DO_NOT_DELETE_MEP in disconnect(ip) while REVOKE throws exception");
			DeleteEventProcessor.getInstance().removeDeleteEventProcessingStateEntry(connection.getMtms());

			logger.log(Loggable.Level.WARNING,"[DISCONNECT(IP)] While removing managed system "+connection.getMtms()+", there is a exception "+e.getMessage());
			logger.throwing(e);
		}
		logger.log(Loggable.Level.INFO,"Managed system " +connection.getMtms()+
			" has been removed successfully from the Core Runtime");
	}
	
	/**
	 * This is used to remove the connection from the Core Runtime
	 */
	public void disconnect(String mtms, String resourceType) {
		logger.log(Loggable.Level.INFO,"Removing the connection of managed system "+
					mtms +" from the Core Runtime");
		DiscoveryManagement discoMgmtService = NETCAccessPointPlugin.getDiscoveryManagementService();
		try {
			ElementType elementType = null;
			// 'Server' and 'PowerUnit' are matched case-insensitively to a physical server or a
			// physical frame. Any other value leaves the element type null in the ElementID.
			// performFailOver always passes 'Server'.
			if("Server".equalsIgnoreCase(resourceType)) {
				elementType = ElementType.TYPE_PHYSICAL_SERVER;
			}else if("PowerUnit".equalsIgnoreCase(resourceType)) {
				elementType = ElementType.TYPE_PHYSICAL_FRAME;
			}
			ElementID elementId = new ElementID(mtms, elementType);
			discoMgmtService.removeManagedSystem(elementId);
		    // The cache key combines the given mtms with the slot number found for this instance's
		    // access info.
		    removeMTMSIPAddressMap(connection.getAccessInfo(), mtms);
		} catch (SystemException sysExcp) {
			
			logger.log(Loggable.Level.WARNING,"Remove MS: Not Resetting DO_NOT_DELETE_MEP flag for CEC with "+mtms + sysExcp.toString());
			logger.throwing(sysExcp);

        } catch (Exception e) {
			/*On certain edge case where revoke throws exception resetting the DO_NOT_DELETE_MEP corresponding to this discovered ip*/
			logger.log(Loggable.Level.INFO,"[DISCONNECT(MTMS)] re-setting DO_NOT_DELETE_MEP in disconnect(ip,res) while REVOKE throws exception");
			// As in disconnect(ip), only failures other than SystemException clear the
			// DO_NOT_DELETE_MEP entry, and the entry cleared belongs to connection's mtms.
			DeleteEventProcessor.getInstance().removeDeleteEventProcessingStateEntry(connection.getMtms());

			logger.log(Loggable.Level.WARNING,"[DISCONNECT(MTMS)] While removing managed system "+connection.getMtms()+", there is a exception "+e.getMessage());
			logger.throwing(e);
		}
		logger.log(Loggable.Level.INFO,"Managed system " +mtms+
			" has been removed successfully from the Core Runtime");
	}
	
	
	/**
	 * This is a utility method to check if the given IP address is default. 
	 * 
	 * @param ipAddress
	 * 
	 * @return true if the given address starts with {@link ConnectionManager#DEFAULT_IP};
	 * 			false, otherwise. 
	 */
	public static boolean isDefaultIP(String ipAddress) {
		if(ipAddress.indexOf(DEFAULT_IP)==0) {
			logger.log(Loggable.Level.WARNING, "IP address "+ipAddress+
				" is a default IP(169.254.x.x), so ignored. Kindly reconfigure it.");
			return true;
		}
		return false;
	}
	
	/**
	 * Creates the connection to the managed system with the help of Core 
	 * Runtime service. If the mtms already has a connection, returns 
	 * without attempting to connect.
	 * @param ipAddress
	 */
	private void connect(String ipAddress) {
		
		// Guards run in order: null or empty first, then the 169.254 prefix. Both return quietly
		// after a log line.
		if(ipAddress==null || ipAddress.isEmpty()) {
			logger.log(Loggable.Level.INFO, "IP address is "+ipAddress+
				" (empty or null), so ignored. Kindly configure the IP.");
			return;
		}
		
		if(isDefaultIP(ipAddress)) return;
		// Add the interface name to link local addresses
		try {
			// Only link-local addresses without a '%' scope are changed. For example, 'fe80::1'
			// becomes 'fe80::1%eth0' when llaGetIf finds eth0, and stays unscoped if no interface
			// is found. Resolution failures are logged, and the unchanged address is still used
			// below.
			InetAddress inetAddress = InetAddress.getByName(ipAddress);
			if( inetAddress.isLinkLocalAddress() ){
				logger.log(Loggable.Level.INFO,"connect() :: Got a link local ip address to check if pingable "+ipAddress);
				   // LLA might not have interface added
					if ( !ipAddress.contains("%") ) {
						logger.log(Loggable.Level.INFO,"connect() :: This LLA is reachable but does not contain the scope");
						//lets get the interface
						NetworkInterface netInt = NETCUtils.llaGetIf(inetAddress, NETCConstatnts.DEFAULT_FSP_NETS_MESSAGE_SERVER_PORT);
						if (netInt != null){
							String interfacename = netInt.getName();
							ipAddress = ipAddress+"%"+interfacename;
							logger.log(Loggable.Level.INFO,"connect() :: After adding the interface the LLA becomes "+ipAddress);
						}
					}
			}
			
			
		} catch (UnknownHostException e1) {
			logger.throwing(e1);
		} catch (IOException e2){
			logger.throwing(e2);
		}
		
		String mtms = connection.getMtms();
		String endPointType = connection.getEndPoinType();
		try {
			
            logger.log(Loggable.Level.INFO,"[connect] Checking existing connection(s) for MTMS: " + mtms + " with endPointType is: "+ endPointType);
            
			// Any entry in any state blocks the add, so callers replacing a connection must remove
			// the old one and wait first. If this query itself throws, the failure is only logged
			// and the add goes ahead.
			PropertySet<ConnectionStatus>[] connectionStatusArray = getConnectionStateFromCR(mtms, endPointType);
            
            if(connectionStatusArray != null && connectionStatusArray.length != 0) {
            	
            	logger.log(Loggable.Level.INFO,"[connect] Another connection (dead or alive) exists for MTMS: " + mtms +
            			". Thus not trying to connect with ip " + ipAddress);
            	
                return;
            }else {
            	logger.log(Loggable.Level.INFO,"[connect] No existing connection found for MTMS: " +
			mtms + ". Proceeding to connect with ip "+ipAddress);
            }
			
		} catch (SystemException e) {
			logger.throwing(e);
			
		} catch (ConnectionException e) {
			logger.throwing(e);
		}
		
		logger.entering("Connecting to the managed system " +mtms +
		" of IP "+ipAddress);	
		DiscoveryManagement discoMgmtService = NETCAccessPointPlugin.getDiscoveryManagementService();
		
		// Invoke Core Runtime API
		PropertySet[] criteria = new PropertySet[1];
		// A single criteria set describes the one system to add: the possibly scoped address, the
		// stored user and password, the core runtime resource type from connection, and the mtms.
		// The user and password are whatever populateCredentials last set.
		criteria[0] = new PropertySet();
		criteria[0].add(ManagedSystemCriteriaProperty.IPADDRESS, ipAddress);
		criteria[0].add(ManagedSystemCriteriaProperty.USER,
				connection.getUser());
		criteria[0].add(ManagedSystemCriteriaProperty.PASSWORD,
				connection.getPassword());
		criteria[0].add(ManagedSystemCriteriaProperty.TYPE, connection.getCrResourceType());
		criteria[0].add(ManagedSystemCriteriaProperty.MTMS, mtms);
		try {
			discoMgmtService.addManagedSystems(criteria);
			// The IP is recorded under mtms*slot only after addManagedSystems returns without an
			// exception, so a failed add leaves any earlier entry as it was.
			setMTMSIPAddressMap(connection.getAccessInfo(), ipAddress, mtms);
		} catch (SystemException sysExcp) {
			// Failure handling mirrors disconnect: a SystemException keeps DO_NOT_DELETE_MEP, and
			// any other exception removes the entry for this mtms.
			logger.log(Loggable.Level.WARNING,"Add MS: Not Resetting DO_NOT_DELETE_MEP flag for CEC with "+mtms + " of IP "+ipAddress + sysExcp.toString());
			logger.throwing(sysExcp);
        } catch (Exception e) {
			/*On certain edge case where add throws exception resetting the DO_NOT_DELETE_MEP corresponding to this discovered ip*/
			logger.log(Loggable.Level.INFO,"re-setting DO_NOT_DELETE_MEP in connect() while ADD throws exception");
			DeleteEventProcessor.getInstance().removeDeleteEventProcessingStateEntry(connection.getMtms());

			logger.log(Loggable.Level.WARNING,"While adding managed system "+mtms+" of IP "+ipAddress + ", there is a exception : " +e.toString());
			logger.throwing(e);
		} 
		logger.log(Loggable.Level.INFO,"Core Runtime is successfully requested to add the managed system " +mtms +
				" of IP "+ipAddress +". Later " +
						"Event Services will bring the response of this request to Director");
	}
	/**
	 * Each of these three helpers queries discovery again for the slot number and keys the entry
	 * as mtms*slot. For example, mtms 'M1*S1' with slot '2' uses key 'M1*S1*2'. Set, get and
	 * remove reach the same entry only while the slot number stays the same.
	 */
	public void setMTMSIPAddressMap(String accessInfo, String ipAddress, String mtms){
		String slotNumber = getSlotNumber(accessInfo);
		logger.log(Loggable.Level.INFO,"set mtms*slotNumber is "+mtms+"*"+slotNumber+" IP Address is "+ipAddress);
		connection.setconnectedIPforMTMS(mtms+"*"+slotNumber, ipAddress);
	}
	/**
	 * getConnectionStatus treats a null or empty result as no runtime connection recorded for the
	 * system.
	 */
	public String getMTMSIPAddressMap(String accessInfo, String mtms){
		String slotNumber = getSlotNumber(accessInfo);
		logger.log(Loggable.Level.INFO,"get mtms*slotNumber is "+mtms+"*"+slotNumber+" IP Address is "+connection.getconnectedIPforMTMS(mtms+"*"+slotNumber));
		return connection.getconnectedIPforMTMS(mtms+"*"+slotNumber);
	}
	/**
	 * Uses the same key derivation, so it must be given the same access info and mtms that were
	 * used when the IP was set.
	 */
	public void removeMTMSIPAddressMap(String accessInfo, String mtms){
		String slotNumber = getSlotNumber(accessInfo);
		logger.log(Loggable.Level.INFO," remove mtms*slotNumber is "+mtms+"*"+slotNumber+" IP Address is "+connection.getconnectedIPforMTMS(mtms+"*"+slotNumber));
		connection.removeConnectedIPforMTMS(mtms+"*"+slotNumber);
	}

	

	/**
	 * Using the AccessInfo, this method finds the active IP, the MTMS and
	 * the credentials and the Core Runtime connection state of the 
	 * managed system.
	 *  
	 * @param accessInfo
	 * @throws ConnectionException 
	 */
	private void populateConnectionDetails(String accessInfo) 
																throws ConnectionException {
		logger.log(Loggable.Level.FINEST,"Populating Credentials for the AccessInfo "+
				accessInfo+" of the Managed System "+connection.getMtms());
		// Step 1: Get the front IP from Remote Service Access Point which happens to a Managed Address
		DiscoveryRCService discoRCS = new DiscoveryRCService();
		// The active IP from discovery may be missing. That case is handled by scanning all IPs
		// below.
		String activeIP = discoRCS.getActiveIPAddress(accessInfo);
		// set it
		connection.setActiveIP(activeIP);
		try {
			// The mtms and credentials are set before any status query because getConnectionStatus
			// looks up the cache by mtms, and connect later sends the user and password.
			connection.setMtms(discoRCS.getMTMS(accessInfo));
			populateCredentials(accessInfo);
			// With no active IP, the first IP whose query-only status is not 2 becomes both the
			// active IP and the core runtime active IP. For example, with IPs A and B where A
			// yields 2 and B yields 0, crState ends at 0 and B becomes active. If every IP yields
			// 2, the active IP stays empty and crState is 2; with an empty list crState is not set
			// at all.
			if ( "".equals(NETCUtils.verifyNull(connection.getActiveIP()) ) ) {
				logger.log(Loggable.Level.FINEST,"D I S C O V  E R Y: There are no active IPs");
		        List<String> allIps = connection.getAllIps();
		        logger.log(Loggable.Level.FINEST,"So for accessInfo :: " +accessInfo+ " allIps are :: " + allIps);
		        for (String currIp : allIps) {
                    int connStatus = getConnectionStatus(currIp, connection.getMtms(), connection.getEndPoinType(), accessInfo, true);
                    logger.log(Loggable.Level.INFO,"Setting core runtime conn state2 as ::"+connStatus);
                    connection.setCrState(connStatus);
                    if ( 2 != connection.getCrState() ) {
                        logger.log(Loggable.Level.INFO,"The IP "+currIp +" of the Managed System "+connection.getMtms() +
                                " is having connection object created in the Core Runtime"+
                                "and the connection state is " +connection.getCrState());
                        // reset the active IP to this current IP so the we have CR details loaded properly for further usage
                        connection.setActiveIP(currIp);
                        connection.setCrActiveIP(currIp);
                        return;
                    } else {
                        logger.log(Loggable.Level.INFO,"The IP "+currIp +" of the Managed System "+connection.getMtms() +
                        		" is not having connection object created in the Core Runtime");
                    }                    
                }
				return;
			} else {
				// lets get the connection status from core runtime
				int connStatus = getConnectionStatus(activeIP, connection.getMtms(), connection.getEndPoinType(), accessInfo, true );
				logger.log(Loggable.Level.INFO,"Setting core runtime conn state as ::"+connStatus);
				connection.setCrState(connStatus);
				connection.setDcmState(0);
			}
		} catch (ConnectionException connExp) {
			// A communication error is recorded as crState 3 before the exception is rethrown, so
			// the connection object reflects it even though the exception still reaches the
			// caller.
			if (ConnectionMessage.COMMUNICATION_ERROR.equals(connExp
					.getMessageId())) {
				connection.setCrState(3);
			}
			throw connExp;
		}
	}
	
	/**
	 * Using the AccessInfo, this method retrieves the credentials from the
	 * CTS service.
	 * 
	 * @param accessInfo
	 */
	public void populateCredentials(String accessInfo) {
		logger.entering("Populating the credentials for the AccessInfo "+
							accessInfo);
		// Collects identities from every mapping whose target service is this access info. It
		// keeps the user and password from each identity that has a type-1 credential and a user
		// principal. A later match overwrites an earlier one, so the last qualifying identity
		// wins. If none qualifies, the connection keeps the user and password it already held.
		ICTS ctsService = NETCAccessPointPlugin.getCTS();
		try {
			List<IMapping> mapList = ctsService.getAllMappingsByTargetService(
																			accessInfo);
			List<IIdentity> allIdentities = getAllIdentities(mapList);
			ICredential credential = null;
			PasswordCredential pwCred = null;
			String user = null;
			for(IIdentity identity : allIdentities) {
				credential = identity.getCredential();
				if(credential!=null) {
					logger.log(Loggable.Level.FINEST,"The credential is ::"+credential);
				} else {
					logger.log(Loggable.Level.WARNING,"No credential");
				}
				// 1 is the password credential type
				if(credential!=null && 1==credential.getCredentialType()) {
					// The cast is guarded by the type check above, and the user principal is read
					// only for password credentials.
					pwCred = (PasswordCredential)credential;
				
			user = identity.getUserPrincipal();	
			if(user!=null){
				connection.setUser(user);
				connection.setPassword(new String(pwCred.getPassword()));
			} else {
				logger.log(Loggable.Level.WARNING,"user is null");
			}
			}
			}
		} catch (CTSException e) {
			// CTS failures are only logged. The method returns normally and leaves any earlier
			// credentials in place.
			logger.log(Loggable.Level.WARNING,"Exception while populating " +
									"credentials for the AccessInfo "+accessInfo,e);
		}
	}
	
	/**
	 * This method collects all Identities from the list of Mapping
	 * @param mapList
	 * 
	 * @return
	 */
	private List<IIdentity> getAllIdentities(List<IMapping> mapList) {
		logger.entering("Collecting all identities...");
		// Adds each mapping's source identity and then its target identity, skipping any identity
		// already collected according to equals. A null mapList gives an empty list, and an
		// exception part-way through returns what was gathered so far.
		List<IIdentity> allIdentities = null;
		try {allIdentities = new ArrayList<IIdentity>();
			if(mapList!=null) {
				Iterator<IMapping> i = mapList.iterator();
				while(i.hasNext()) {
					// check identity is already existing in all identities.
					boolean src = true;
					boolean tar = true;
					IMapping mapping = i.next();
					IIdentity srcIdentity = mapping.getSourceUserIdentity();
					IIdentity tarIdentity = mapping.getTargetUserIdentity();
					if(allIdentities!=null) {
						Iterator<IIdentity> j = allIdentities.iterator();
						while(j.hasNext()) {
							IIdentity identity = j.next();
							if(identity.equals(srcIdentity)) {
								src = false;
						}
						if(identity.equals(tarIdentity)) {
								 tar = false;
								}
						}
					}
					if(src) {
								allIdentities.add(srcIdentity);
						 }
					if(tar) {
								allIdentities.add(tarIdentity);
 					}
				}
			}
		}catch(Exception e) {
			logger.log(Loggable.Level.WARNING,"An Exception occured while " +
					"collecting all identities for the AccessInfo "+ 
										connection.getAccessInfo(),e);
		}
		return allIdentities;
	}
	
	/**
	 * This methods returns the connection state of IP for mtms from Core Runtime
	 * @param ipAddress
	 * @param mtms
	 * @param endPointType
	 * @return
	 * @throws ConnectionException
	 */
	public int getConnectionStatus(String ipAddress, String mtms,
			String endPointType, String accessInfo, Boolean queryOnly) throws ConnectionException {
		logger.entering("Get Connection State from Core Runtime for the IP Address "+
			ipAddress +" of FSP of MTMS "+connection.getMtms() +
			" The AccessInfo is "+connection.getAccessInfo() );
		
		// 2 is the default, and it is also the answer whenever no branch below assigns a value.
		int crConnectionStatus = 2;
				
		logger.entering("Get Connection State using getConnectionStatus Core Runtime for the IP Address "+
				ipAddress +" and End Point type "+endPointType);
		// The cached IP is read through a fresh ConnectionManager, and the runtime query below
		// also runs on that instance.
		ConnectionManager connMgr = new ConnectionManager();
		String crIPAddress = connMgr.getMTMSIPAddressMap(accessInfo, mtms);
        PropertySet<ConnectionStatus>[] connStatus = null;
        
        // No cached IP under mtms*slot means no add has been recorded for the system. In that case
        // 2 (no connection) is returned without asking the runtime.
        if ((crIPAddress == null) || ("".equals(crIPAddress))){
        	printMap(Connection.getConnObjects());
        	if(logger.isLoggable(Loggable.Level.INFO))
        		logger.log(Loggable.Level.INFO,"Managed System with IP "+
        				ipAddress+" is not found in the Core Runtime");
        	
			return 2;
        }else {
            try {
				connStatus = connMgr.getConnectionStateFromCR(mtms, endPointType);
			} catch (ConnectionException e){
				logger.log(Loggable.Level.SEVERE, e.getMessage());
				// A ConnectionException from the query gives 5. Since that is not 2, process does
				// not connect, and populateConnectionDetails treats the IP as having a runtime
				// entry.
				return 5;
			} catch (SystemException e) {
				logger.log(Loggable.Level.SEVERE, e.getMessage());
				// If the runtime reports the system as not found, the cached IP is stale, so it is
				// removed and 2 is returned. Other SystemExceptions are wrapped as FAILED.
				if(NETCConstatnts.ERR_CODE_SYSTEM_NOT_FOUND.equals(e.getMessageID())){
					logger.log(Loggable.Level.FINER, e.getMessage());
					// remove the hashmap entry which holds the ip for this mtms *slotnumber, this may give stale ip entries
					removeMTMSIPAddressMap(accessInfo, mtms);
					return 2;
				}
				throw new ConnectionException(ConnectionMessage.FAILED, e);
			}
            if (connStatus == null){
            	// remove the hashmap entry which holds the ip for this mtms *slotnumber, this may give stale ip entries
                removeMTMSIPAddressMap(accessInfo, mtms);
                return crConnectionStatus;
            }
            // Each entry overwrites crConnectionStatus, so with several entries the last one
            // decides. If the given IP equals the cached IP and the access info contains it, that
            // entry's state is converted. If the IPs differ, the state is converted when the
            // access info contains the given IP, and otherwise the result is 2. If the IPs are
            // equal but the access info lacks them, the entry leaves the value unchanged.
            for (int i =0; i < connStatus.length; i++) {
    			String connState = NETCUtils.verifyNull((String) connStatus[i].get(ConnectionStatus.PROP_CONN_STATE).getValue());
    			if(ipAddress.equals(crIPAddress) && accessInfo.contains(crIPAddress)) {
    				logger.log(Loggable.Level.INFO,"Connection state is "+connState);
    				crConnectionStatus = convertStatusCode(connState, crIPAddress);
    				// With queryOnly false, a retryable result removes the cached connection so
    				// that it no longer blocks the caller's following connect. DO_NOT_DELETE_MEP
    				// is set first.
    				if(crConnectionStatus==2 && !queryOnly) {
    					logger.log(Loggable.Level.INFO,"Request access for ip "+
    										ipAddress+"shall proceed, " +
    										"but cleanup the hashtable and core runtime");
    					logger.log(Loggable.Level.INFO, "setting DO_NOT_DELETE_MEP in getConnectionStatus() IF block");
                		DeleteEventProcessor.getInstance().setDeleteEventProcessingState(mtms, DeleteEventProcessingState.DO_NOT_DELETE_MEP);
                		disconnect(crIPAddress);
    				}
    			} else if (!ipAddress.equals(crIPAddress)) {
    				if(accessInfo.contains(ipAddress)) {
	    				crConnectionStatus= convertStatusCode(connState, ipAddress);
	    				if(crConnectionStatus==2 && !queryOnly){
	    					// Disconnect stale IP
	    					logger.log(Loggable.Level.INFO, "setting DO_NOT_DELETE_MEP in getConnectionStatus() ELSE block");
		            		DeleteEventProcessor.getInstance().setDeleteEventProcessingState(mtms, DeleteEventProcessingState.DO_NOT_DELETE_MEP);
	    					
	    					// The address removed here is the cached one, not the IP being asked
	    					// about.
	    					connMgr.disconnect(crIPAddress);
	    				}
    				} else {
    					crConnectionStatus = 2;
    				}
    			}
    		}   
            return crConnectionStatus;
        }
		
	}
    
    /**
     * This method is to fetch all the connections present in the Core Runtime store.
     *  
     * @return
     * @throws SystemException
     * @throws ConnectionException
     */
    public PropertySet<ConnectionProperty>[] getAllConnectionsFromCR() throws SystemException, ConnectionException{
    	// Passing null asks for the connection properties of all systems. RemoteException maps to
    	// COMMUNICATION_ERROR, an invalid ID or parameter maps to FAILED, and a not-found
    	// SystemException is rethrown. Any other failure is logged and gives null.
    	logger.log(Loggable.Level.INFO,"Inside getAllConnectionsFromCR");
    	DiscoveryManagement discoMgmtService = NETCAccessPointPlugin.getDiscoveryManagementService();
    	PropertySet<ConnectionProperty>[] connStatus = null;
    	
    	 try {
    		 logger.log(Loggable.Level.INFO,"Getting all connections from CR");
    		 connStatus = discoMgmtService.getConnectionProperties(null);    		 
    	 } catch (RemoteException e) {
    		 logger.throwing(e);
             throw new ConnectionException(ConnectionMessage.COMMUNICATION_ERROR, e);
         } catch (InvalidIDException e) {
        	 logger.throwing(e);
             throw new ConnectionException(ConnectionMessage.FAILED, e);
         } catch (InvalidParameterException e) {
        	 logger.throwing(e);
             throw new ConnectionException(ConnectionMessage.FAILED, e);
         } catch (SystemException e){
         	if(NETCConstatnts.ERR_CODE_SYSTEM_NOT_FOUND.equals(e.getMessageID())){
             	logger.log(Loggable.Level.SEVERE, e.getMessage());
             	throw e;
             }
         	logger.throwing(e);
         } catch (Exception e) {
             logger.throwing(e);
         }
        
 		return connStatus;   		
    }
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public PropertySet<ConnectionStatus>[] getConnectionStateFromCR(String mtms, String endPointType) throws SystemException, ConnectionException {
		// Uses the same error mapping as getAllConnectionsFromCR. A null return therefore covers
		// both swallowed failures and a missing answer, and the callers in this class treat null
		// like an empty array.
		DiscoveryManagement discoMgmtService = NETCAccessPointPlugin.getDiscoveryManagementService();
        PropertySet<ConnectionStatus>[] connStatus = null;
 
        try {
        	ElementID elementId = null;
        	// FSP asks for a physical server and BPA for a physical frame. Any other endPointType
        	// passes a null element ID.
        	if("FSP".equals(endPointType)) {
        		elementId = new ElementID(mtms,ElementType.TYPE_PHYSICAL_SERVER);
        	} else if ("BPA".equals(endPointType)) {
        		elementId = new ElementID(mtms,ElementType.TYPE_PHYSICAL_FRAME);
        	}
            connStatus = discoMgmtService.getConnectionState(elementId);
        } catch (RemoteException e) {
            logger.throwing(e);
            throw new ConnectionException(ConnectionMessage.COMMUNICATION_ERROR, e);
        } catch (InvalidIDException e) {
            logger.throwing(e);
            throw new ConnectionException(ConnectionMessage.FAILED, e);
        } catch (InvalidParameterException e) {
            logger.throwing(e);
            throw new ConnectionException(ConnectionMessage.FAILED, e);
        } catch (SystemException e){
        	if(NETCConstatnts.ERR_CODE_SYSTEM_NOT_FOUND.equals(e.getMessageID())){
            	logger.log(Loggable.Level.SEVERE, e.getMessage());
            	throw e;
            }
        	logger.throwing(e);
        } catch (Exception e) {
            logger.throwing(e);
        }
		return connStatus;
	}

	/**
	 * Converts the connection state code from strings to Integer 
	 * @param connState
	 * @param ipAddress
	 * @return
	 */
	private int convertStatusCode(String connState, String ipAddress) {
		// Maps runtime state strings to three values. 0 covers connected, password-change-pending
		// and the states marked do-not-retry: reboot, version mismatch, unsupported tool type, the
		// four sending states and both resets. 4 covers authentication failure. 2 covers lost
		// connection, IO failure, surveillance timeout, refused, creating socket and any unlisted
		// string, including an empty one. Matching uses case-sensitive equals.
		int crConnectionStatus = 2;
		if(NETCConstatnts.CONNSTATE_CONNECTED.equals(connState)) {
			logger.log(Loggable.Level.FINER,"The IP "+ipAddress+
				" already has connection object in the Core Runtime");
			crConnectionStatus = 0;
		} else if(NETCConstatnts.CONNSTATE_PWD_CHANGE_PENDING.equals(connState)) {
			logger.log(Loggable.Level.FINER,"The IP "+ipAddress+
			  " Password Change Pending state is required");
			crConnectionStatus = 0;
		} else if(NETCConstatnts.CONNSTATE_AUTH_FAILED.equals(connState)) {
			logger.log(Loggable.Level.FINER,"Authentication failed due to incorrect " +
					"password for the IP "+ipAddress);
			crConnectionStatus = 4;
		} else if(NETCConstatnts.CONNSTATE_LOST_CONNECTION.equals(connState)) {
			logger.log(Loggable.Level.FINER,"Lost Connection, to retry " +
							"connection to IP "+ipAddress);
			crConnectionStatus = 2;
		} else if(NETCConstatnts.CONNSTATE_IO_FAILED.equals(connState)) {
			logger.log(Loggable.Level.FINER,"IO Failed, to retry connection to IP "+
					ipAddress);
			crConnectionStatus = 2;
		} else if(NETCConstatnts.CONNSTATE_SURV_TIMEOUT.equals(connState)) {
			logger.log(Loggable.Level.FINER,"Surveillance timeout, to retry connection " +
								"to IP "+ipAddress);
			crConnectionStatus = 2;
		} else if(NETCConstatnts.CONNSTATE_CONN_REFUSED.equals(connState)) {
			logger.log(Loggable.Level.FINER,"Connection Refused, to retry connection " +
								"to IP "+ipAddress);
			crConnectionStatus = 2;
		} else if(NETCConstatnts.CONNSTATE_FSP_REBOOT.equals(connState)) {
			logger.log(Loggable.Level.FINER,"FSP Being rebooted, do not retry " +
					"connection to IP "+ipAddress);
			crConnectionStatus = 0;
		} else if(NETCConstatnts.CONNSTATE_FSP_MISMATCH.equals(connState)) {
			logger.log(Loggable.Level.FINER,"FSP Version Mismatch, do not retry " +
					"connection to IP "+ipAddress);
			crConnectionStatus = 0;
		} else if(NETCConstatnts.CONNSTATE_CREATING_SOCKET.equals(connState)) {
			logger.log(Loggable.Level.FINER,"Creating Socket, to retry connection " +
								"to IP "+ipAddress);
			crConnectionStatus = 2;
		} else if(NETCConstatnts.CONNSTATE_UNSUPPORTED_TOOLTYPE.equals(connState)) {
			logger.log(Loggable.Level.FINER,"Unsupported Tool Type, do not retry " +
					"connection to IP "+ipAddress);
			crConnectionStatus = 0;
		} else if(NETCConstatnts.CONNSTATE_SENDING_SLP.equals(connState)) {
			logger.log(Loggable.Level.FINER,"Sending down SLP Command, do not retry " +
					"connection to IP "+ipAddress);
			crConnectionStatus = 0;
		} else if(NETCConstatnts.CONNSTATE_SENDING_INTERFACE.equals(connState)) {
			logger.log(Loggable.Level.FINER,"Sending down interface Command, do not " +
						"retry connection to IP "+ipAddress);
			crConnectionStatus = 0;
		} else if(NETCConstatnts.CONNSTATE_SENDING_PWD.equals(connState)) {
			logger.log(Loggable.Level.FINER,"Sending down password, do not retry " +
				"connection to IP "+ipAddress);
			crConnectionStatus = 0;
		} else if(NETCConstatnts.CONNSTATE_SENDING_IMPL_LIMIT.equals(connState)) {
			logger.log(Loggable.Level.FINER,"Sending down Implementation Limit, " +
				"do not retry connection to IP "+ipAddress);
			crConnectionStatus = 0;
		} else if(NETCConstatnts.CONNSTATE_RESET_USER.equals(connState)) {
			logger.log(Loggable.Level.FINER,"Reset requested by user, do not retry " +
				"connection to IP "+ipAddress);
			crConnectionStatus = 0;
		} else if(NETCConstatnts.CONNSTATE_RESET_CONNECTION.equals(connState)) {
			logger.log(Loggable.Level.FINER,"Reset connection, do not retry " +
			"connection to IP "+ipAddress);
			crConnectionStatus = 0;
		} 
		return crConnectionStatus;
	}

	/**
	 * It tries to connect to the given IP address (ipAddress) and the port 
	 * (serverPort). If it is able to connect and the IP belongs to the 
	 * service processor of the managed system, the method returns true.
	 * 
	 * @param ipAddress
	 * @param serverPort
	 * @return
	 */
	private boolean isConnectable(String ipAddress, int serverPort) {
		logger.log(Loggable.Level.INFO,"Checking the IP "+ipAddress+
				" of the Managed System "+connection.getMtms()+" is " +
						"connectable or not");
		// Returns true only when all of these hold: the address is non-empty and not 169.254.*; a
		// link-local address answers isReachable within 1000 ms; a TCP connect to serverPort
		// succeeds within 10 seconds; and isServiceProcessor confirms over SLP that the address
		// belongs to connection's mtms.
		boolean isConnected = false;
		Socket socket = null;
		InetAddress inetAddress = null;
		SocketAddress socketAddress;
    	NetworkInterface netInt = null;
    	String interfacename = null;
		try {
			if(ipAddress==null || ipAddress.isEmpty()) {
				logger.log(Loggable.Level.INFO, "IP address is "+ipAddress+
					" (empty or null), so ignored. Kindly configure the IP.");
				return false;
			}
			
			if(isDefaultIP(ipAddress)) return false;
			
			inetAddress = InetAddress.getByName(ipAddress);
			// chekc LLA ipaddress and append interfce name if required.
			if( inetAddress.isLinkLocalAddress() ){
				// InetAddress.isReachable uses an ICMP echo when privileged and otherwise a TCP
				// echo probe. It is tried only for link-local addresses.
				boolean isReachable = inetAddress.isReachable(1000);
				
				if(!isReachable)  {
					logger.log(Loggable.Level.WARNING,"The LLA is not reachable"+ipAddress);
					return false;
				}
				
				// The scope is appended only when missing. An fe80 address without a scope does
				// not say which local interface to use when the host has several.
				if ( !ipAddress.contains("%") ) {
					//lets get the interface
					 netInt = NETCUtils.llaGetIf(inetAddress, NETCConstatnts.DEFAULT_FSP_NETS_MESSAGE_SERVER_PORT);
					if (netInt != null){
					interfacename = netInt.getName();
					ipAddress = ipAddress+"%"+interfacename;
				}
				}
				
			} 
			
			socket = new Socket();
			socketAddress = new InetSocketAddress(ipAddress, serverPort);
			// connect throws on refusal or timeout, so reaching the check below means the socket
			// is connected. A failed connect ends up in the IOException handler and returns false.
			socket.connect(socketAddress, 10000);
			if(socket.isConnected()) {
				logger.log(Loggable.Level.INFO,"The IP "+ipAddress +
						" Port "+serverPort +
						" of the Managed System "+connection.getMtms()+" is " +
						"connectable");
				// isServiceProcessor also sets the SLP service URL and resource type on connection
				// from the endpoint type. Probing an IP therefore changes state that
				// isExpectedServiceProcessor and event logging read later.
				if(isServiceProcessor(connection.getMtms(), ipAddress, 
											connection.getEndPoinType())){
					isConnected = true;
				}
			} else {
				logger.log(Loggable.Level.INFO,"The IP "+ipAddress+
						" Port "+serverPort +
						" of the Managed System "+connection.getMtms()+" is not " +
								"connectable");
			}
		} catch (UnknownHostException e) {
			isConnected = false;
			logger.throwing(e);
		} catch (IOException e) {
			isConnected = false;
			logger.throwing(e);
		} finally {
			// The probe socket is always closed; only the true/false result leaves this method.
			if(socket!=null) {
				try {
					socket.close();
				} catch (IOException e) {
					logger.throwing(e);
				}
			}
		}
		return isConnected;
	}
	
	/**
	 * Retrieves the IPs (connected) against the mtms from core runtime connection information.
	 * @param mtms
	 * @return set of IP address (as string) for the connection object for provided 'mtms'
	 */			     
	public Set<String> getConnectedIps(String mtms) {
		
		Set<String> connectedIps = new HashSet<String>();
		
		try {
			
			logger.log(Loggable.Level.INFO, "[getConnectedIps] Getting getConnectedIps for MTMS: " + mtms);
			
			// Always queries with the FSP endpoint type, so the element is always looked up as a
			// physical server.
			PropertySet<ConnectionStatus>[] connectionStatusArray = getConnectionStateFromCR(mtms, "FSP");
			
			if (connectionStatusArray == null || connectionStatusArray.length == 0) {
				
				logger.log(Loggable.Level.INFO, "[getConnectedIps] No existing connection found for MTMS: " + mtms);
				
				return connectedIps;
			}
			
			int len = connectionStatusArray.length;
			String connState;
			String ipAddress;
			for (int i = 0; i < len; i++) {

				connState = NETCUtils.verifyNull((String) connectionStatusArray[i]
							.get(ConnectionStatus.PROP_CONN_STATE).getValue());
				
				ipAddress = NETCUtils.verifyNull((String) connectionStatusArray[i]
						.get(ConnectionStatus.PROP_IP_ADDR).getValue());
				
				logger.log(Loggable.Level.FINEST, "[getConnectedIps] Connection status for IP " + ipAddress + ": " + connState);
				
				 // Only the exact connected state counts here; the sending and creating-socket
				 // states that isAlreadyConnected accepts are left out. Query errors give the
				 // empty set.
				 if (NETCConstatnts.CONNSTATE_CONNECTED.equals(connState)) {
					
					logger.log(Loggable.Level.INFO, "[getConnectedIps] Connection is OK for IP: " + ipAddress
							+ " ,Connections status: " + connState);
					
					connectedIps.add(ipAddress);
					
				} else {
					logger.log(Loggable.Level.INFO, "[getConnectedIps] Connection is NOT OK for IP: " + ipAddress
							+ " ,Connections status: " + connState);
				}
			}

			
		} catch (SystemException e) {
			logger.throwing(e);
		} catch (ConnectionException e) {
			logger.throwing(e);
		}
		
		logger.log(Loggable.Level.INFO, "[getConnectedIps] returning connected IPs: " + connectedIps + " for mtms: " + mtms);
		
		return connectedIps;

	}
	
	/**
	 * Checks the given connections of the mtms.
	 * @param connectionStatusArray is the array of connection status
	 * @param mtms 
	 * @return true in case atleast one of the connection found in OK state. 
	 */	
	private boolean isAlreadyConnected(PropertySet<ConnectionStatus>[] connectionStatusArray, String mtms)  {
		
		// Check if we have a connection already available
		if ((connectionStatusArray == null) || (connectionStatusArray.length == 0)) {
			
			logger.log(Loggable.Level.INFO, "[isAlreadyConnected] No existing connection found for MTMS: " + mtms);
			
			return false;
		}
		
		int len = connectionStatusArray.length;
		String connState;
		String connErrorCode;
		String ipAddress;
		for (int i = 0; i < len; i++) {

			connState = NETCUtils.verifyNull((String) connectionStatusArray[i]
						.get(ConnectionStatus.PROP_CONN_STATE).getValue());
			
			connErrorCode = NETCUtils.verifyNull((String) connectionStatusArray[i]
					.get(ConnectionStatus.PROP_ERR_REASON).getValue());
			
			
			ipAddress = NETCUtils.verifyNull((String) connectionStatusArray[i]
					.get(ConnectionStatus.PROP_IP_ADDR).getValue());
			
			logger.log(Loggable.Level.FINEST, "[isAlreadyConnected] Connection status for IP " + ipAddress + ": " + connState + " | Error code (if any): " + connErrorCode);
			
			 // Any one entry in the connected, creating-socket or one of the four sending states
			 // makes the answer true at once. Creating-socket counts as in progress here, although
			 // convertStatusCode maps it to 2.
			 if (NETCConstatnts.CONNSTATE_CONNECTED.equals(connState) || NETCConstatnts.CONNSTATE_SENDING_SLP.equals(connState) || 
					 NETCConstatnts.CONNSTATE_SENDING_INTERFACE.equals(connState) || NETCConstatnts.CONNSTATE_SENDING_PWD.equals(connState)
					 || NETCConstatnts.CONNSTATE_SENDING_IMPL_LIMIT.equals(connState) || NETCConstatnts.CONNSTATE_CREATING_SOCKET.equals(connState)) {
				
				logger.log(Loggable.Level.FINEST, "[isAlreadyConnected] Connection is OK for IP: " + ipAddress
						+ " ,Connections status: " + connState + " ,internal reason:" + connErrorCode);
				
				return true;
				
			} else {
				
				//conn state is not good for IP (ipAddress) ...
				logger.log(Loggable.Level.FINEST, "[isAlreadyConnected] Connection is NOT OK for IP: " + ipAddress
						+ " ,Connections status: " + connState + " ,internal reason:" + connErrorCode);
				
			}
		}
		
		logger.log(Loggable.Level.INFO, "[isAlreadyConnected] (default return) No existing connection found for MTMS: " + mtms);
		
		return false;

	}
	
	/**
	 * Checks whether the mtms has at least one connection in OK state in the Core Runtime.
	 * @param mtms
	 * @return
	 */
	public boolean isAlreadyConnected(String mtms) {
		
		try {
			
			logger.log(Loggable.Level.INFO, "[isAlreadyConnected] Checking isAlreadyConnected for MTMS: " + mtms);
			
			// Queries as FSP, like getConnectedIps. Query failures are printed and reported as not
			// connected, which lets performFailOver's wait loop end early.
			PropertySet<ConnectionStatus>[] connectionStatusArray = getConnectionStateFromCR(mtms, "FSP");
			
			// Check if we have a connection already available
			if ((connectionStatusArray == null) || (connectionStatusArray.length == 0)) {
				
				logger.log(Loggable.Level.INFO, "[isAlreadyConnected] No existing connection found for MTMS: " + mtms);
				
				return false;
			}
			
			return isAlreadyConnected(connectionStatusArray, mtms);
			
		} catch (SystemException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
		
		logger.log(Loggable.Level.INFO, "[isAlreadyConnected] (default return) No existing connection found for MTMS: " + mtms);
		
		return false;
	}
	
	/**
	 * Checks if all connections are stale for given mtms.
	 * @param mtms (which will be one of the old one)
	 * @return
	 */
	public boolean isIPFailoverRequired(String mtms) {
		
		try {
			
			logger.log(Loggable.Level.INFO, "[isIPFailoverRequired] Checking isIPFailoverRequired for MTMS: " + mtms);
			
			// Returns true (failover wanted) when there are no entries, when every entry is in a
			// state other than those checked below, or when the query fails. Returns false when
			// any entry is OK per isAlreadyConnected or shows one of the blocking conditions.
			PropertySet<ConnectionStatus>[] connectionStatusArray = getConnectionStateFromCR(mtms, "FSP");
			
			// Check if we have a connection already available
			if ((connectionStatusArray == null) || (connectionStatusArray.length == 0)) {
				
				logger.log(Loggable.Level.INFO, "[isIPFailoverRequired] No existing connection found for MTMS: " + mtms);
				
				return true;
			}
			
			//Note: If any of the connection is in OK then no need to ipfail over
			
			boolean isConnected = isAlreadyConnected(connectionStatusArray, mtms);
			
			if (isConnected) {
				// If we have one or more OK connections then return false...
				logger.log(Loggable.Level.INFO, "[isIPFailoverRequired] " + mtms + " IP failover not require as it is already connected");
				
				return false;
			}
			
			int len = connectionStatusArray.length;
			String connState;
			String connErrorCode;
			String ipAddress;
			for (int i = 0; i < len; i++) {

				connState = NETCUtils.verifyNull((String) connectionStatusArray[i]
							.get(ConnectionStatus.PROP_CONN_STATE).getValue());
				
				connErrorCode = NETCUtils.verifyNull((String) connectionStatusArray[i]
						.get(ConnectionStatus.PROP_ERR_REASON).getValue());
				
				
				ipAddress = NETCUtils.verifyNull((String) connectionStatusArray[i]
						.get(ConnectionStatus.PROP_IP_ADDR).getValue());
				
				// Blocking conditions are a lost connection whose reason contains the
				// already-connected, max-connections or SSL-mismatch code, or any authentication
				// failure or unsupported tool type. One such entry is enough to stop the failover.
				logger.log(Loggable.Level.FINEST, "[isIPFailoverRequired] Connection status for IP " + ipAddress + ": " + connState + ", Error code (if any): " + connErrorCode);
				//If any one connection has lock issue, then no need to ip failover
				if((NETCConstatnts.CONNSTATE_LOST_CONNECTION.equals(connState) && connErrorCode.contains(NETCConstatnts.CONNECTION_ERROR_CODE_ALREADY_CONNECTED)) ||
						(NETCConstatnts.CONNSTATE_LOST_CONNECTION.equals(connState) && connErrorCode.contains(NETCConstatnts.CONNECTION_ERROR_CODE_MAX_CONN_REACHED)) ||  
						(NETCConstatnts.CONNSTATE_LOST_CONNECTION.equals(connState) && connErrorCode.contains(NETCConstatnts.CONNECTION_ERROR_CODE_SSL_MISMATCH)) || 
						NETCConstatnts.CONNSTATE_AUTH_FAILED.equals(connState) ||  
						NETCConstatnts.CONNSTATE_UNSUPPORTED_TOOLTYPE.equals(connState)) { 
					logger.log(Loggable.Level.INFO, "[isIPFailoverRequired] IP failover not possible, Error code: " + connState + ", internal reason:" + connErrorCode);
					
					return false; 
				} else {
					logger.log(Loggable.Level.INFO, "[isIPFailoverRequired] IP failover required, Error code: " + connState + ", internal reason:" + connErrorCode);							
				}
			}
			
		} catch (SystemException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
		
		logger.log(Loggable.Level.INFO, "[isIPFailoverRequired] (default return) IP failover required for MTMS: " + mtms);
		
		return true;
	}
	
	/**
	 * Algorithm for IP fail over. It looks for another connectable IP in 
	 * the accessInfo of the given IP; if that IP is not yet connected in 
	 * the Core Runtime, the given IP is not connectable and the other IP 
	 * belongs to the expected service processor, the connection is moved
	 * to the other IP.
	 * 
	 * @param mtms
	 * @param ipAddress
	 */
	public void processIPFailOver(String mtms, String ipAddress) {
		logger.log(Loggable.Level.INFO, "IP fail over algorithm is being " +
			"processed for the Managed System "+mtms+" as one of its IP "+ipAddress+" has some connectivity issue");
		
		try {		
			// These checks run before any probing, so the addresses of a system the runtime still
			// reports as OK are never probed.
			if (isIPFailoverRequired(mtms) == false) {
				return;
			}
			
			if(ipAddress==null || ipAddress.isEmpty()) {
				return;
			}
			
			// getNextAvailableIP also resets connection's access info and repopulates all details
			// from it. The mtms, credentials, IP list and state used below therefore come from the
			// access info that matches ipAddress.
			String nextAvailableIP = getNextAvailableIP(mtms, ipAddress);
			
			logger.log(Loggable.Level.FINE, "The NExt available IP is :: " + nextAvailableIP);
						
			
			// With no candidate, a warning and, when the resource bundle is available, an event
			// are logged, and nothing is disconnected.
			if(nextAvailableIP==null || nextAvailableIP.isEmpty()) {
				StringBuffer eventDesc = new StringBuffer();
				eventDesc.append("The alternate IP is not available, so not able to perform IP fail over.");
				eventDesc.append(" The unavailability of the alternate IP may be due to ");
				eventDesc.append(" 1. another network interface is not configured or not configured properly,");
				eventDesc.append(" 2. or network cable might be disconnected, ");
				eventDesc.append(" 3. or the IP may not reachable from where Director is running or ");
				eventDesc.append(" 4. or fire wall related issues ");
				
				logger.log(Loggable.Level.WARNING, eventDesc.toString());
				
				ResourceBundleLoader loader = NETCAccessPointPlugin.getResourceBundle();
				if(loader!=null){
					 NETCUtils.logEvent(connection.getMtms(), connection.getResourceType(), 0,
		   					 loader.getTString(EventLog.TEXT_IP_FAILOVER_ALTERNATE_IP_NOTAVAILABLE.key()), 
		   					 loader.getTString(EventLog.TYPE_IP_FAILOVER.key()), 
		   					 loader.getTString(EventLog.VALUE_IP_FAILOVER.key()));
					}
				return;
			}
			
			// Add the interface name to a link local address
			InetAddress inetAddress = InetAddress.getByName(nextAvailableIP);
			// Scoping is repeated here because getNextAvailableIP returns the address as listed;
			// the scope that isConnectable adds is not passed back.
			if( inetAddress.isLinkLocalAddress() ){
				if ( !nextAvailableIP.contains("%") ) {
					NetworkInterface netInt = NETCUtils.llaGetIf(inetAddress, NETCConstatnts.DEFAULT_FSP_NETS_MESSAGE_SERVER_PORT);
					if (netInt != null){
						String interfacename = netInt.getName();
						nextAvailableIP = nextAvailableIP+"%"+interfacename;
						logger.log(Loggable.Level.INFO,"processIPFailOver():After the interface is added the next available ip becomes "+nextAvailableIP);
					}
				}
			}

			// Failover needs four things in order: the alternate IP is connectable; there is no
			// runtime entry for it (status 2); the current IP is not connectable and its status is
			// not 0; and an SLP check confirms the alternate belongs to this mtms.
			if(isConnectable(nextAvailableIP, connection.getServerPort())) {
				// queryOnly is true, so neither status check here disconnects anything.
				int connState = getConnectionStatus(nextAvailableIP, mtms, 
							connection.getEndPoinType(), connection.getAccessInfo(), true);
				if(2!=connState) {
					logger.log(Loggable.Level.WARNING, "The alternate IP "+nextAvailableIP+
								" is already connected in the Core Runtime.");
					return;
				}
				
				if(!isConnectable(ipAddress, connection.getServerPort())) 
				{
					connState = getConnectionStatus(ipAddress, mtms, 
								connection.getEndPoinType(), connection.getAccessInfo(), true);
					if(0!=connState) {
						if (isExpectedServiceProcessor(mtms, nextAvailableIP) ) {
							performFailOver(ipAddress, nextAvailableIP, mtms);
						}
					}
				} else {
					logger.log(Loggable.Level.INFO, "The current IP "+ipAddress+
							" is also connectable now, so lets not perform IP fail over");
				}
			} else {
				logger.log(Loggable.Level.WARNING, "The alternate IP "+nextAvailableIP +" is not connectable.");
			}
		}catch(Exception exp) {
			logger.log(Loggable.Level.SEVERE, "IP failover is failed due " +
					"to exception: "+exp.getMessage());
			logger.throwing(exp);
		}
	}
	
	/**
	 * Perform fail over if all conditions are satisfied
	 * 
	 * @param ipAddress
	 * @param nextAvailableIP
	 * @param mtms
	 */
	public void performFailOver(String ipAddress, String nextAvailableIP, String mtms) {
		
		logger.log(Loggable.Level.INFO, "IP Failover is happening now from "+
				ipAddress+" to "+nextAvailableIP);

		logger.log(Loggable.Level.INFO, "setting DO_NOT_DELETE_MEP in performFailOver()");
		// The flag is set for the mtms before the removal, as on the other disconnect paths.
		DeleteEventProcessor.getInstance().setDeleteEventProcessingState(mtms, DeleteEventProcessingState.DO_NOT_DELETE_MEP);
		// Removal is by element and always as a physical server, so every connection of the mtms
		// is removed, whichever IP failed.
		disconnect(mtms,"Server");
		
		logger.log(Loggable.Level.INFO,"IP failover disconnect initiated...");
		// Wait up to three times for the disconnect to finish
		int i = 0;
		// Polls up to DEFAULT_DISCONNECT_WAIT_RETRY times and sleeps DEFAULT_DISCONNECT_WAIT after
		// each positive check: 3 × 60000 ms, or up to three minutes. An interrupt leaves the loop
		// early and falls through to the final check.
		try {
		    while (i< DEFAULT_DISCONNECT_WAIT_RETRY && isAlreadyConnected(mtms)){
		    	logger.log(Loggable.Level.INFO, "IP failover waiting for disconnect MTMS="+mtms+" disconnecting IP address"+ipAddress );
		    	Thread.sleep(DEFAULT_DISCONNECT_WAIT);
		    	i++;
		    }
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// This final check only looks for OK entries. Even when it passes, connect still refuses
		// to add if the runtime lists any entry, dead or alive.
		if (isAlreadyConnected(mtms)) {
		    logger.log(Loggable.Level.INFO, "Disconnect did not happen for MTMS="+mtms+". Not attempting to connect to alternative IP="+nextAvailableIP);
		} else {
		    logger.log(Loggable.Level.INFO, "Wait is over going to connect to :"+nextAvailableIP);
		    connect(nextAvailableIP);
		    logger.log(Loggable.Level.INFO,"IP failover connect initiated...");
			ResourceBundleLoader loader = NETCAccessPointPlugin.getResourceBundle();
			if(loader!=null){
				// The event is logged after connect returns. connect reports no result, so the
				// event does not confirm that the add was sent.
				NETCUtils.logEvent(connection.getMtms(), connection.getResourceType(), 0,
						   loader.getTString(EventLog.TEXT_IP_FAILOVER_SUCCESSFUL.key(), new String[] {ipAddress, nextAvailableIP}), 
						   loader.getTString(EventLog.TYPE_IP_FAILOVER.key()), 
						   loader.getTString(EventLog.VALUE_IP_FAILOVER.key()));
			}
		}
		
	}
	/**
	 * Checks through SLP whether the given IP has the expected SLP type and
	 * belongs to the managed system.
	 * @param mtms
	 * @param ipAddress
	 * @return
	 */
	private boolean isExpectedServiceProcessor(String mtms, String ipAddress)
	{
		boolean isServiceProcessor = false;
		SLPUserAgent userAgent = new SLPUserAgent();
		// Queries SLP at the given address with the service URL that isServiceProcessor stored on
		// connection. The answer must carry connection's SLP type and a model*serial pair equal to
		// the mtms.
		HashMap<String, String> slpResponse = userAgent.query(ipAddress, connection.getSlpServiceUrl());
		ResourceBundleLoader loader = NETCAccessPointPlugin.getResourceBundle();
		if(slpResponse!=null && !slpResponse.isEmpty()) {
			// connection.getSlpType() is called directly, so the SLP type must already be set on
			// connection.
			if(connection.getSlpType().equals(slpResponse.get(SLPProperty.TYPE.getProperty()))) {
				if(connection.getMtms().equals(slpResponse.get(SLPProperty.MACHINETYPE_MODEL.getProperty())+"*"+
											slpResponse.get(SLPProperty.SERIAL_NUMBER.getProperty()))) {
					logger.log(Loggable.Level.INFO, "The expected SLP type is "+connection.getSlpType()+
										" and the SLP type from SLP response is "+
										slpResponse.get(SLPProperty.TYPE.getProperty()));
					logger.log(Loggable.Level.INFO, "The expected MTMS of the managed system is "+
													connection.getSlpType()+" and the MTMS got from " +
													"SLP response is "+
													slpResponse.get(SLPProperty.MACHINETYPE_MODEL.getProperty())+
													"*"+slpResponse.get(SLPProperty.SERIAL_NUMBER.getProperty()));
					// This is the only path to true. Mismatches and missing answers log a warning
					// and, with a resource bundle, an event, then fall through to false.
					return true;
				} else {
					logger.log(Loggable.Level.WARNING, "The IP "+ipAddress +
									" suppose to be fail over does not belong " +
									"to the Managed System "+connection.getMtms()+
									". It actually belongs to "+slpResponse.get(
									SLPProperty.MACHINETYPE_MODEL.getProperty())+
									"*"+slpResponse.get(SLPProperty.SERIAL_NUMBER.getProperty()));
						 
					if(loader!=null){
						NETCUtils.logEvent(connection.getMtms(), connection.getResourceType(), 0,
	   							   		loader.getTString(EventLog.TEXT_IP_FAILOVER_MTMS_MISMATCH.key(), new String [] {ipAddress, 
												connection.getMtms(), 
	   							   		slpResponse.get(SLPProperty.MACHINETYPE_MODEL.getProperty())+
	   							   		"*"+slpResponse.get(SLPProperty.SERIAL_NUMBER.getProperty())}), 
	   							   		loader.getTString(EventLog.TYPE_IP_FAILOVER.key()), 
	   							   		loader.getTString(EventLog.VALUE_IP_FAILOVER.key()));	
					}
				}
			} else {
				logger.log(Loggable.Level.WARNING, "The IP "+ipAddress +
									" suppose to be fail over is not of type" +
									connection.getSlpType());
				if(loader!=null){
					NETCUtils.logEvent(connection.getMtms(), connection.getResourceType(), 0,
						   		loader.getTString(EventLog.TEXT_IP_FAILOVER_SLPTYPE_MISMATCH.key(), new String[] {ipAddress, connection.getSlpType()}), 
						   		loader.getTString(EventLog.TYPE_IP_FAILOVER.key()), 
						   		loader.getTString(EventLog.VALUE_IP_FAILOVER.key()));
				}
			}
		} else {
			logger.log(Loggable.Level.WARNING, "There is no SLP response for the IP "+ipAddress+
								" and the SLP service type "+connection.getSlpType()+", so not able to perfomr fail over.");
		
				if(loader!=null){
					NETCUtils.logEvent(connection.getMtms(), connection.getResourceType(), 0,
							loader.getTString(EventLog.TEXT_IP_FAILOVER_NO_SLP_RESPONSE.key(), new String[] { ipAddress, connection.getSlpType()}), 
							loader.getTString(EventLog.TYPE_IP_FAILOVER.key()),
							loader.getTString(EventLog.VALUE_IP_FAILOVER.key()));
				}
		}
		
logger.log(Loggable.Level.INFO,"isExpectedServiceProcessor: is returning isServiceProcessor :: " +isServiceProcessor);
		return isServiceProcessor;
	}
	
	/** 
	 * Make sure the following 
	 * • The SLP attribute "MachineTypeModel" should be same as its Machine type/model
     * • The SLP attribute "Serial-Number" should be same as its serial number
	 * 
	 * @param mtms
	 * @param ipAddress
	 * @param endPointType 
	 * 
	 * @return 
	 */
	public boolean isServiceProcessor(String mtms, String ipAddress, 
													String endPointType) {
		if(logger.isLoggable(Loggable.Level.INFO)) {
			logger.log(Loggable.Level.INFO, "Checking whether the IP address {0} " +
					"belongs to the {1} of manage system {2}.", 
					new String[] {ipAddress, endPointType, mtms});
		}
		
		boolean isServiceProcessor = false;
		
		// The endpoint type picks both the SLP service URL to query and the resource type recorded
		// on connection. Any other endpoint type returns false without querying or changing
		// anything.
		if("FSP".equals(endPointType)) {
			connection.setSlpServiceUrl("service:management-hardware.IBM:cec-service-processor");
			connection.setResourceType("Server");
		} else if("BPA".equals(endPointType)) {
			connection.setSlpServiceUrl("service:management-hardware.IBM:bulk-power-controller");
			connection.setResourceType("PowerUnit");
		} else {
			return isServiceProcessor;
		}
		
		SLPUserAgent userAgent = new SLPUserAgent();
		HashMap<String, String> slpResponse = userAgent.query(ipAddress, 
											connection.getSlpServiceUrl());
		ResourceBundleLoader loader = NETCAccessPointPlugin.getResourceBundle();
		if(slpResponse!=null && !slpResponse.isEmpty()) {
			String machineTypeModel = slpResponse.get(
									SLPProperty.MACHINETYPE_MODEL.getProperty());
			String serialNumber = slpResponse.get(
					SLPProperty.SERIAL_NUMBER.getProperty());
			// Both attributes must be non-empty after verifyNull. For example, model 'M1' and
			// serial 'S1' give 'M1*S1', which must equal mtms exactly.
			machineTypeModel = NETCUtils.verifyNull(machineTypeModel);
			serialNumber = NETCUtils.verifyNull(serialNumber);
			if(machineTypeModel.isEmpty() || serialNumber.isEmpty()) {
				logger.log(Loggable.Level.WARNING, "The IP {0} is a Service Processor " +
					"but machineTypeModel or serial-number is not set in SLP " +
					"registry", new String[] {ipAddress});
				if(loader!=null){
				NETCUtils.logEvent(mtms, connection.getResourceType(), 
				1, 
				loader.getTString(EventLog.TEXT_MAY_BE_A_SERVICE_PROCESSOR_BUT_MTMS_IS_NOT_SET.key(), new String[] {ipAddress}), 
				loader.getTString(EventLog.TYPE_REQUEST_ACCESS.key()), 
				loader.getTString(EventLog.VALUE_INVALID_SERVICE_PROCESSOR.key()));
				}
				return isServiceProcessor;
			}
			String mtmsFromSLP = machineTypeModel+"*"+serialNumber;
			// A mismatch means another system now answers at this address. It is logged and
			// reported as an event, and the method returns false.
			if(mtms.equals(mtmsFromSLP)) {
				isServiceProcessor = true;
			} else {
				logger.log(Loggable.Level.WARNING, "At the time of discovery the IP {0} " +
					"was belonging to the System {1}, but now it belongs to the " +
					"System {2}", new String[] {ipAddress, mtms, mtmsFromSLP});
				if(loader!=null){
				NETCUtils.logEvent(mtms, connection.getResourceType(), 
												1, 
					loader.getTString(EventLog.TEXT_NOT_A_EXPECTED_SERVICE_PROCESSOR.key(), new String[] {ipAddress, mtms, mtmsFromSLP}), 
					loader.getTString(EventLog.TYPE_REQUEST_ACCESS.key()), 
					loader.getTString(EventLog.VALUE_IP_BELONGS_INVALID_SERVER.key()));
				}
			}
		} else {
			if(logger.isLoggable(Loggable.Level.WARNING)) {
				logger.log(Loggable.Level.WARNING, "The IP {0} is not a Service Processor.", 
			new String[] {ipAddress});
			}
			if(loader!=null){
			NETCUtils.logEvent(mtms, connection.getResourceType(), 
			1, 
			loader.getTString(EventLog.TEXT_NOT_A_SERVICE_PROCESSOR.key(), new String[] {ipAddress}), 
			loader.getTString(EventLog.TYPE_REQUEST_ACCESS.key()), 
			loader.getTString(EventLog.VALUE_INVALID_SERVICE_PROCESSOR.key()));
			}
		}
		return isServiceProcessor;
	}
	
	/**
	 * 1) This method first identifies the accessInfo using the given ipAddress 
	 * 2) Populates all connection details 
	 * 3) Check all ips for connectivity and return the first connectable IP 
	 * address. 
	 * 4) If not found, return the ip as null.
	 * 
	 * @param mtms
	 * @param ipAddress
	 * @return
	 */
	private String getNextAvailableIP(String mtms, String ipAddress) {

		String nextAvailableIP = null;
		String accessInfo = null;

		try {

			InetAddress inetAddress = InetAddress.getByName(ipAddress);
			// A scoped link-local address is reduced to its plain form, for example 'fe80::1%eth0'
			// to 'fe80::1', so it can be matched against the addresses stored in discovery and in
			// the IP list.
			if (inetAddress.isLinkLocalAddress() && ipAddress.contains("%")) {
				ipAddress = ipAddress.substring(0, ipAddress.indexOf("%"));
			}

			// get accessinfo for the ip that we have received
			accessInfo = getAccessInfo(ipAddress);

			logger.log(Loggable.Level.INFO, "AccessInfocheck " + accessInfo
					+ " for the IP Address " + ipAddress);

			if (accessInfo != null && (!accessInfo.isEmpty())) {
				
				// Overwrites connection's access info and then every detail that
				// populateConnectionDetails sets. The rest of the failover depends on these new
				// values.
				connection.setAccessInfo(accessInfo);

				// 2) Populates all connection details using the accessinfo that we have got
				populateConnectionDetails(accessInfo);
 
				// 3) Get all ips and loop over to check for the valid ip ( Valid ip = is not the one on which we have a query
				// failure case and it is in connectable state at this moment.
				List<String> allIps = connection.getAllIps();
				logger.log(Loggable.Level.INFO, "all ips :: " + allIps);
				// The failed address is skipped by exact string comparison, and the first other IP
				// that passes isConnectable wins. With IPs A, B and C, failed IP A, B failing the
				// probe and C passing, C is returned.
				for (String currIp : allIps) {
					// Skip the ip that has disconnected
					if (!ipAddress.equals(currIp)) {
						logger.log(Loggable.Level.INFO, "Going to check if ip " + currIp + " is connectable    ");
						if (isConnectable(currIp, connection.getServerPort())) {
							logger.log(Loggable.Level.WARNING, "ipaddress " + currIp +
											"is connectable");
							nextAvailableIP = currIp;
							break;
						}else {
							logger.log(Loggable.Level.WARNING, "ipaddress " + currIp +
							"is not connectable");
						}
					}
				}

			} else {
				logger.log(Loggable.Level.WARNING, "AccessInfo is either null or empty, so not able to perform HA.");
			}
		} catch (Exception e) {
			// Any exception, including a ConnectionException from population, gives null, which
			// processIPFailOver reports as no alternate IP.
			logger.log(Loggable.Level.WARNING, "There is a exception while getting next available IP for the system " + mtms);
		}
		
		logger.log(Loggable.Level.INFO, "Next available IP that is getting returned is :: " + nextAvailableIP);
		return nextAvailableIP;
	}

	/**
	 * Given an ip address, this method fetches corresponding accessInfo from RemoteServiceAccessPoint in discovery store.
	 * 
	 * @param ipAddress - ip address of the managed system
	 * @return accessInfo corresponding to the given ip address from discovery store
	 */
	public String getAccessInfo(String ipAddress) {

		String accessInfo = null;
		DiscoveryRCService discoRCService = new DiscoveryRCService();
		// Looks up the discovery access point by a key built from the bare IP. Returns null when
		// no access point matches.
		ResourceInstance rsapInst = discoRCService.getRemoteServiceAccessPoint(constructAccessInfo(ipAddress));
		if (rsapInst != null) {
			accessInfo = rsapInst.getProperty("AccessInfo").getValue();
		}
		
		return accessInfo;
	}
	
	/**
	 * Constructs accessinfo when parameters are passed
	 * 
	 * @param ipAddress IP address
	 * @return accessInfo string
	 */
	public String constructAccessInfo(String ipAddress) {

		// The key must match what DiscoveryRCService searches for, so it is built there.
		return new DiscoveryRCService().constructAccessInfo(ipAddress);
	}
	
	
	
	private void printMap(Map map){
		// Keys are turned into strings with toString before the lookup, and entries are logged at
		// FINE between FINEST banners.
		Iterator iterator = map.keySet().iterator();
		logger.log(Loggable.Level.FINEST, "****** Printing map ********* \n");
		while (iterator.hasNext()){
			String key = iterator.next().toString();
			String value = map.get(key).toString();
			
			logger.log(Loggable.Level.FINE, key+" => "+ value);
		}
		logger.log(Loggable.Level.FINEST, " **************** \n");
	}
	
	@SuppressWarnings("unchecked")
	public void printPropertySet(PropertySet ps) {
		 try {
		 logger.log(Loggable.Level.FINEST,
		"_____START PROPERTY SET________________________________________");
		 PropertyPair[] ppArray = ps.getProperties();
		 for (int x = 0; x < ppArray.length; x++) {
		 // The PropertySet[] test must come before the Object[] test. Java arrays are covariant,
		 // so a PropertySet[] is also an Object[] and would otherwise be logged flat instead of
		 // recursed into.
		 if (ppArray[x].getValue() instanceof PropertySet) {
		 printPropertySet((PropertySet) ppArray[x].getValue());
		 } else if (ppArray[x].getValue() instanceof PropertySet[]) {
		 PropertySet[] psArray = (PropertySet[]) ppArray[x].getValue();
		 for (int y = 0; y < psArray.length; y++) {
		 printPropertySet(psArray[y]);
		 }
		 } else if (ppArray[x].getValue() instanceof Object[]) {
		 Object[] arr = (Object[]) ppArray[x].getValue();
		 // Array items, null ones included, are logged one per line with their index.
		 logger.log(Loggable.Level.FINEST,
		 "PPS:" + ppArray[x].getName() + "=" + ppArray[x].getValue());
		 logger.log(Loggable.Level.FINEST,
		 "PPS:" + ppArray[x].getName() + "=" + ppArray[x].getValue());
		 for (int indexx = 0; indexx < arr.length; indexx++) {
		 if (arr[indexx] != null) {
		 logger.log(Loggable.Level.FINEST,
		 "PPS:" + ppArray[x].getName() + ":" + indexx + ":" +
		 "[ArrayItemValue=" + arr[indexx] + "]");
		 logger.log(Loggable.Level.FINEST,
		 "PPS:" + ppArray[x].getName() + ":" + indexx + ":" +
		 "[ArrayItemValue=" + arr[indexx] + "]");
		 } else {
		 logger.log(Loggable.Level.FINEST,
		 "PPS:" + ppArray[x].getName() + ":" + indexx + ":" +
		 "[ArrayItemValue=" + arr[indexx] + "]");
		 logger.log(Loggable.Level.FINEST,
		 "PPS:" + ppArray[x].getName() + ":" + indexx + ":" +
		 "[ArrayItemValue=" + arr[indexx] + "]");
		 }
		 }
		 } else {
		 if (ppArray[x].getValue() != null) {
		 logger.log(Loggable.Level.FINEST,
		 "PPS:" + ppArray[x].getName() +
		 "[Value=" + ppArray[x].getValue() + "]" +
		 "[Type=" + ppArray[x].getValue().getClass().toString() + "]");
		 logger.log(Loggable.Level.FINEST,
		 "PPS:" + ppArray[x].getName() +
		 "[Value=" + ppArray[x].getValue() + "]" +
		 "[Type=" + ppArray[x].getValue().getClass().toString() + "]");
		 } else {
		 logger.log(Loggable.Level.FINEST,
		 "PPS:" + ppArray[x].getName() + "[Value=" + ppArray[x].getValue() + "]");
		 logger.log(Loggable.Level.FINEST,
		 "PPS:" + ppArray[x].getName() + "[Value=" + ppArray[x].getValue() + "]");
		 }
		 }
		 }
		 } catch (Throwable e) {
		 // Any Throwable, including one from a malformed nested set, is caught so the dump cannot
		 // interrupt the caller. Only the END banner follows.
		 logger.log(Loggable.Level.FINEST,"Error in PPS");
		 logger.log(Loggable.Level.FINEST,"Error in PPS");
		 }
		 logger.log(Loggable.Level.FINEST,
		 "_______END PROPERTY SET______________________________________");
		}
	
	/**
	 * This method will give list of ipaddresses from the given access info.
	 * @param accessInfo - masterboard(BPC) or FSP access info.
	 * @return - list of ipaddresses from the given access info.
	 */
    public List<String> getListOfIpsFromAccessInfo(String accessInfo){
        
        StringTokenizer tokenizer = new StringTokenizer(accessInfo,",");
        String token = null;
        String ipAddress = null;
        List<String> allIps = new ArrayList<String>();
        while(tokenizer.hasMoreTokens()){
            token = tokenizer.nextToken();
            ipAddress = token.substring(token.lastIndexOf("//")+2, token.lastIndexOf(":"));
            allIps.add(ipAddress);
        }
        return allIps;
    }
}
