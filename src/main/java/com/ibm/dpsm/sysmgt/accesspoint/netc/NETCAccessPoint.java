/*
 * Lets DPSM add, query and remove NETC-managed systems (servers or power units), each identified
 * by an access info string. requestAccess stores credentials and subscribes a
 * DiscoveryEventConsumer. It then calls addManagedSystem and blocks on a LockObject until the
 * consumer notifies it or two minutes pass; revokeAccess follows the same pattern around
 * removeManagedSystem, using delete events. addManagedSystem finds an MTMS, refuses requests that
 * would duplicate a Core Runtime connection (including dummy 0-0* ones), probes each candidate IP,
 * and then either adds the system or only updates its credentials. The protocol name and weights
 * are static and written by setInitializationData, while crMTMS and mtmsInProcess are instance
 * state shared by the synchronized add, remove and status methods.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc;

import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.InvalidIDException;
import com.ibm.dpsm.api.data.InvalidParameterException;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.dpsm.api.data.SystemManagementType;
import com.ibm.dpsm.api.keys.ConnectionProperty;
import com.ibm.dpsm.api.keys.ConnectionStatus;
import com.ibm.dpsm.api.keys.ManagedSystemCriteriaProperty;
import com.ibm.dpsm.api.ops.ManagerManagement;
import com.ibm.dpsm.api.runtime.DiscoveryManagement;
import com.ibm.dpsm.event.consumer.DeleteEventProcessingState;
import com.ibm.dpsm.event.consumer.DeleteEventProcessor;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.sysmgt.accesspoint.netc.connection.ConnectionManager;
import com.ibm.dpsm.sysmgt.accesspoint.netc.connection.util.ConnectionException;
import com.ibm.dpsm.sysmgt.accesspoint.netc.event.DiscoveryEventConsumer;
import com.ibm.dpsm.sysmgt.accesspoint.netc.rcs.DiscoveryRCService;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.EventLog;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.LockObject;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.NETCConstatnts;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.NETCUtils;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.ResourceBundleLoader;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.client.services.IUsmiClientService;
import com.ibm.usmi.server.security.cts.impl.credential.password.PasswordCredential;
import com.ibm.usmi.services.accesspoint.IServiceAccessPoint;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;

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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * Implementation of the IServiceAccessPoint for NETC protocol.
 */
public class NETCAccessPoint implements IExecutableExtension,
		IServiceAccessPoint {

	/**
	 * Class and Package name of the current class
	 */
	private static final String PACKAGENAME = NETCAccessPoint.class
			.getPackage().getName();
	private static final String CLASSNAME = NETCAccessPoint.class.getName();

	/**
	 * One logger per package, shared by every instance and static method of this class.
	 */
	private static final Loggable logger = IDPSMService.LogService
			.getLogger(PACKAGENAME);

	/**
	 * Default user id
	 */
	private static String DEFAULT_USER_ID = "hmc_user";

	/**
	 * Timeout in milliseconds for waiting on connection and delete events. 2 mins
	 */
	private static final int DEFAULT_THREAD_TIMEOUT = 120 * 1000;

	/**
	 * Protocol name
	 */
	private static String PROTOCOL_NAME = "NETC";

	/**
	 * Protocol access weight
	 */
	private static int PROTOCOL_ACCESS_WEIGHT = -1;

	/**
	 * Protocol Query Weight
	 */
	private static int PROTOCOL_QUERY_WEIGHT = -1;

	/**
	 * Protocol management Weight
	 */
	private static int PROTOCOL_MGMT_WEIGHT = -1;

	/**
	 * MTMS seen by convertStatusCode during the current addManagedSystem call, which uses it for
	 * the ElementID when updating credentials.
	 */
	String crMTMS = null;

	/**
	 * Maps an MTMS to the access info of a removal started by removeManagedSystem.
	 * addManagedSystem drops the MTMS's entry before adding. removeManagedSystem uses the map to
	 * skip a second removal of the same MTMS that arrives with a different access info.
	 */
	ConcurrentHashMap<String, String> mtmsInProcess = new ConcurrentHashMap<String, String>();

	/**
	 * Initialization method called by eclipse when this extension is used by an
	 * plugin. The plugin.xml file will specify the protocol name that this
	 * extension handles.
	 */
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		logger.entering();
		// The four attributes come from the extension element that declares this class in
		// plugin.xml.
		String protocol = config.getAttribute("protocol");
		String accessWeightString = config.getAttribute("accessweight");
		String queryWeightString = config.getAttribute("queryweight");
		String mgmtWeightString = config.getAttribute("mgmtweight");

		// A missing attribute is only logged here; a missing weight then fails in parseInt below
		// with NumberFormatException, while a missing protocol with valid weights goes on and
		// stores null as the protocol name.
		if (protocol == null || accessWeightString == null
				|| queryWeightString == null || mgmtWeightString == null) {
			logger.log(Loggable.Level.SEVERE,
					"Invalid plugin.xml: No protocol name or weight specified");
		}

		if(logger.isLoggable(Loggable.Level.FINE)){
			logger.log(Loggable.Level.FINE, "Extension Protocol: {0}, Access Weight: {1}, Query Weight: {2}, Management weight: {3}", new Object[] {protocol,accessWeightString,queryWeightString,mgmtWeightString});
		}

		int accessWeight = -1;
		int queryWeight = -1;
		int mgmtWeight = -1;

		// All three weights are parsed into locals before any static is assigned, so a bad value
		// such as queryweight "x" leaves every static at its previous value.
		try {
			accessWeight = Integer.parseInt(accessWeightString);
			queryWeight = Integer.parseInt(queryWeightString);
			mgmtWeight = Integer.parseInt(mgmtWeightString);
		} catch (NumberFormatException ex) {
			logger
					.log(Loggable.Level.SEVERE,
							"Invalid plugin.xml: weight is not an integer");
			// NumberFormatException is unchecked, so it reaches the caller even though only
			// CoreException is declared.
			throw ex;
		}

		// These fields are static, so the last extension initialized sets the protocol and weights
		// seen by every instance.
		PROTOCOL_NAME = protocol;
		PROTOCOL_ACCESS_WEIGHT = accessWeight;
		PROTOCOL_QUERY_WEIGHT = queryWeight;
		PROTOCOL_MGMT_WEIGHT = mgmtWeight;
	}



	/**
	 * No property IDs are published; callers get null rather than an empty list, and the same
	 * holds for getProperty and getProperties.
	 */
	public List<String> getPropertyIDList() {
		return null;
	}

	public Property getProperty(String propertyID, Locale locale) {
		return null;
	}

	public String getProtocol() {
		return PROTOCOL_NAME;
	}

	/**
	 * Weight type 10 selects the access weight, 20 the query weight and 30 the management weight.
	 * Any other type gives -1, the same value the fields hold before initialization; for example,
	 * getWeighting(20) returns the parsed queryweight.
	 */
	public int getWeighting(int weightType){
		switch (weightType){
		case 10:
			return PROTOCOL_ACCESS_WEIGHT;
		case 20:
			return PROTOCOL_QUERY_WEIGHT;
		case 30:
			return PROTOCOL_MGMT_WEIGHT;
		}
		return -1;
	}
	/**
	 * Default NETC port.
	 */
	public int getDefaultPort() {
		// The same port constant is what addManagedSystem probes with isConnectable before adding
		// a system.
		return NETCConstatnts.DEFAULT_FSP_NETS_MESSAGE_SERVER_PORT;
	}

	public List<Property> getProperties(List<String> propertyIDs, Locale locale) {
		return null;
	}

	/**
	 * The criteria-based query has an empty body, so the listener is never called.
	 */
	public void query(ResourceCollectionCriteria criteria, String reqID,
			IExtendedDiscoveryStatusListener listener) {
	}

	/**
	 * Returns the operational status of the Managed System.
	 * 
	 * @param accessInfo
	 *            IP Address of the Managed System
	 * @param level
	 *            Query level; only levels 1 and 2 are handled
	 * @param propertyList
	 *            No op
	 */
	public ResourceCollectionStatus query(String accessInfo, int level,
			PropertyHintList propertyList) {
		if (logger.isLoggable(Loggable.Level.INFO)) {
			logger.log(Loggable.Level.INFO,
					new StringBuilder("Querying in process for the Access Info ")
					.append(accessInfo).append(" and level ").append(level).toString());
		}

		ResourceCollectionStatus status = new ResourceCollectionStatus(); // make collection status
		// A new ConnectionManager is created per call, and whether manage(accessInfo) throws
		// decides the reported status.
		ConnectionManager connManager = new ConnectionManager();

		// Levels 1 and 2 run the same reachability check; every other level is answered with
		// status 4 without contacting the system.
		switch (level) {
		case 1:
		case 2:
			try {
				connManager.manage(accessInfo);
				// Only success reports 100 percent complete; the failure paths set the overall
				// status alone.
				status.setOverallStatus(5);
				status.setOverallPercentComplete(100);
			} catch (ConnectionException connExp) {
				if(logger.isLoggable(Loggable.Level.WARNING)){
					logger.log(Loggable.Level.WARNING,
							"While querying operational status there is a exception ",connExp);
				}
				// The ConnectionException's message selects the status: COMMUNICATION_ERROR gives
				// 8, NOT_AVAILABLE gives 9, and any other message gives 3, the same as a
				// non-connection exception.
				switch(connExp.getConnectionMessage()){
				case COMMUNICATION_ERROR: status.setOverallStatus(8);
								break;
				case NOT_AVAILABLE: status.setOverallStatus(9);
								break;
				default: status.setOverallStatus(3);
				}
				connExp.printStackTrace();
			} catch (Exception exp) {
				status.setOverallStatus(3);
				if(logger.isLoggable(Loggable.Level.WARNING)){
					logger.log(Loggable.Level.WARNING,
							"While querying operational status there is a exception ",exp);
				}
			} 
			break;
		default:
			if (logger.isLoggable(Loggable.Level.INFO)) {
				logger.log(Loggable.Level.INFO,
						new StringBuilder("NETC RSAP won't handle the query of level ")
						.append(level).append(", so it is not applicable").toString());
			}
			// For example, a level 3 query logs that it is not handled and returns status 4.
			status.setOverallStatus(4);
			break;
		}
		if (logger.isLoggable(Loggable.Level.INFO)){
			logger.log(Loggable.Level.INFO,
					new StringBuilder("The query result for the level ")
					.append(level).append(" is: ").append(status).toString());
		}
		return status;
	}

	
	/**
	 * Adds the managed system for accessInfo and waits for its connection event. Returns 1 when no
	 * credentials are found, and 3 when the manager service is missing or any exception escapes.
	 * Otherwise it returns the state from addManagedSystem (0, 5 when it refused the request, or 3
	 * when the Core Runtime call failed) or from the event consumer, or 2 after a wait that ends
	 * without an event.
	 */
	public int requestAccess(String accessInfo, String userId, String password,
			PropertyHintList propertyList) {
		logger
			.log(Loggable.Level.INFO,
					new StringBuilder("Requesting access and the details are; accessInfo: ")
					.append(accessInfo).append(", uid: ").append(userId).append(", propertyList: ")
					.append(propertyList).toString());
		// Working copies, so the configure-time lookup below can replace the credentials without
		// touching the parameters.
		String uid = userId;
		String pwd = password; 

		String mtms = null;
		try{
			LockObject lockObj = new LockObject();
			// This value is overwritten with addManagedSystem's result below; the lock object also
			// carries the MTMS, IP and lastUpdatedBy that the consumer fills in.
			lockObj.connectionState = 2; // Initializing with default status
		    DiscoveryRCService discoveryRCService = new DiscoveryRCService();
		    mtms = discoveryRCService.getMTMS(accessInfo);
			// The consumer is subscribed before addManagedSystem runs, so connection events raised
			// by the add can already reach lockObj.
			DiscoveryEventConsumer consumer = new DiscoveryEventConsumer(lockObj, mtms); //creating the event consumer to receive add managed system/connection events

			consumer.subscribeConnectionEvents();
			// An empty user ID marks the configure path, where the credentials already held by a
			// ConnectionManager for this access info are used instead.
			if("".equals(NETCUtils.verifyNull(uid))){ //uid is null only when requesting access is done during configure
				logger.log(Loggable.Level.FINE, "During configure access call.");
				ConnectionManager connManager = new ConnectionManager();
				connManager.populateCredentials(accessInfo);
				uid = connManager.connection.getUser();
				pwd = connManager.connection.getPassword();
				logger
				.log(Loggable.Level.INFO,
						new StringBuilder("UID during configure access call: ")
						.append(uid).toString());
				// Still no user after the lookup: 1 is returned before the manager check, so
				// nothing is stored or added.
				if("".equals(NETCUtils.verifyNull(uid))){
					return 1; // no credentials found
				}
			}

			// Without the manager service the request ends with 3 before credentials are stored or
			// a system is added.
			ManagerManagement managerService = NETCAccessPointPlugin.getManagerManagementService(); // See if DPSM service is running
			if (managerService == null) {
				logger.log(Loggable.Level.INFO,
				"managerService is null. Check if DPSM service is running.");
				return 3;
			}

			//Checking if the resynch adapter thread is running
				try{	
					logger
					.log(Loggable.Level.INFO,
							"The try catch block changes are included");
					// The returned status is ignored, and every exception from this check is
					// logged and swallowed, so the request always continues past it.
					NETCAccessPointPlugin.getResynchThreadStatus();
				}
				catch(java.lang.IllegalMonitorStateException illegalMonStateException){
					logger.log(Loggable.Level.SEVERE, "Caught an IllegalMonitorStateException and ignoring for now");
					logger.throwing(illegalMonStateException);
					
				}catch(Exception e){
					logger.throwing(e);
				}


			//adding the servers to managed systems
			setCredential(accessInfo, uid, pwd);
			// setCredential has just run, and its false result (null argument or access info over
			// 256 characters) is ignored, so the add still goes ahead. addManagedSystem is
			// synchronized on this instance, so concurrent requests queue here, while the wait
			// below holds only lockObj and not this.
			lockObj.connectionState = addManagedSystem(accessInfo, uid, pwd, propertyList, lockObj);


			// State 0 from addManagedSystem returns at once, and so do a refusal (5) and an error
			// from the Core Runtime call (3), for which no event comes. Any other state waits up to
			// DEFAULT_THREAD_TIMEOUT (120,000 ms) for the consumer to notify lockObj. Because the
			// wait is timed, a notification sent before this thread reaches wait costs at most
			// that timeout.
			if(lockObj.connectionState != 0 && lockObj.connectionState != 5 && lockObj.connectionState != 3){
				// wait requires the lockObj monitor; calling it outside this block would throw
				// IllegalMonitorStateException.
				synchronized(lockObj){
					try{
						logger
						.log(Loggable.Level.INFO,
								new StringBuilder("NETC Remote Service Access Point is waiting for the connection events for the Managed System: ")
								.append(lockObj.mtms).append(" and the access info is: ")
								.append(accessInfo).toString());
						logger
						.log(Loggable.Level.INFO,
								new StringBuilder("WAITING from request access with lock object : ")
								.append(lockObj.getMtms()).append(" ").append(lockObj.ipAddress).append(" ")
								.append(lockObj.lastUpdatedBy).toString());
						logger.log(Loggable.Level.INFO,new StringBuilder("Printing lock before waiting in request access").append(lockObj).toString());
						// wait returns on a notify, on the timeout, or spuriously, and no
						// condition is rechecked, so afterwards only lastUpdatedBy shows whether
						// the consumer actually reported an event.
						lockObj.wait(DEFAULT_THREAD_TIMEOUT);
						logger
						.log(Loggable.Level.INFO,
								new StringBuilder("Is req access thread interrupted : ")
								.append(Thread.currentThread().isInterrupted()).toString());

						logger
						.log(Loggable.Level.SEVERE,
								new StringBuilder("Notified from DiscoveryEventConsumer for lock object : ")
								.append(lockObj.getMtms()).append(" ").append(lockObj.ipAddress)
								.append(" ").append(lockObj.lastUpdatedBy).toString());
						logger.log(Loggable.Level.INFO,new StringBuilder("Printing lock after getting notified from consumer").append(lockObj).toString());
					}catch(InterruptedException intExp){
						// An interrupted wait reports 5; the thrown InterruptedException has
						// already cleared the thread's interrupt flag.
						lockObj.connectionState = 5;
						logger.throwing(intExp);
					}catch(Exception exp){
						logger.log(Loggable.Level.WARNING,
								"While waiting for the event, caught ", exp);
						if(logger.isLoggable(Loggable.Level.FINEST)){
							logger.log(Loggable.Level.FINEST,
									"While waiting for there event, caught ", exp);
						}
					}
				}
				// With no recorded update from the consumer, a timeout event is logged if the
				// resource bundle is available and 2 is returned. For example, addManagedSystem
				// returns 4 and no event arrives within 120,000 ms: the caller gets 2, not 4.
				if(lockObj.lastUpdatedBy==null){
					 logger
					 	.log(Loggable.Level.INFO,
					 		new StringBuilder("[Request Access] Last updated by is missing. But the connection state is ")
					 		.append(lockObj.connectionState).toString());
					 //If no event log has been generated, generate one 
					ResourceBundleLoader loader = NETCAccessPointPlugin.getResourceBundle();
					if(loader != null){
						NETCUtils.logEvent(lockObj.getMtms(),lockObj.resourceType, 0, loader.getTString(EventLog.TEXT_REQUEST_ACCESS.key()), loader.getTString(EventLog.TYPE_REQUEST_ACCESS.key()), loader.getTString(EventLog.VALUE_TIME_OUT.key()));
					}
					logger
					.log(Loggable.Level.INFO,
							"[Request Access] Setting connection state to Not Available.");
					lockObj.connectionState = 2;
				}
			}
			logger.log(Loggable.Level.INFO,
					new StringBuilder("Request Access method is returning the connection state ")
					.append(lockObj.connectionState).append(" for the accessinfo ")
					.append(accessInfo).toString());
			return lockObj.connectionState;
		}catch(NullPointerException npe){
			logger.log(Loggable.Level.SEVERE,
			"There's an NPE while requesting access. Check if DPSM service is running.");
			logger.throwing(npe);
			return 3;
		}catch(Exception e){
			logger.log(Loggable.Level.SEVERE,
			"There's an exception while requesting access.");
			logger.throwing(e);
			return 3;
		}
	}

	
	public int revokeAccess(String accessInfo) {
		logger.log(Loggable.Level.INFO,
				new StringBuilder("Revoking access for the accessinfo ").append(accessInfo).toString());
		String mtms = null;
		try{
			// Stored NETC credentials for this access info are removed first, so they are gone
			// even if the removal below fails.
			IUsmiClientService clientService = NETCAccessPointPlugin.getClientService(); //Getting the USMI Client service.
			clientService.removeAllCredentials(accessInfo,"NETC"); //Removing the stored credentials
			LockObject lockObj = new LockObject();
			lockObj.connectionState = 2; // Initializing the lock object with the default connection status
			DiscoveryRCService discoveryRCService = new DiscoveryRCService();
			mtms = discoveryRCService.getMTMS(accessInfo);
			DiscoveryEventConsumer consumer = new DiscoveryEventConsumer(lockObj, mtms); //creating the event consumer to receive removed managed system events
			// Delete events are subscribed before the removal starts, so an event raised by
			// removeManagedSystem can notify lockObj.
			consumer.subscribeSystemDeleteEvents();
			logger.log(Loggable.Level.INFO,"setting DO_NOT_DELETE_MEP in revokeAccess()");
			// The delete-processing state for this MTMS is set to DO_NOT_DELETE_MEP before any
			// delete event can be produced by the removal.
			DeleteEventProcessor.getInstance().setDeleteEventProcessingState(mtms, DeleteEventProcessingState.DO_NOT_DELETE_MEP);

			// Unlike requestAccess, only 0 skips the wait, so a failed removal (5) and a started
			// removal (2) both wait up to the timeout.
			lockObj.connectionState = removeManagedSystem(accessInfo, lockObj);


			if(lockObj.connectionState != 0){
				synchronized(lockObj){
					try{
						logger
						.log(Loggable.Level.INFO,
								new StringBuilder(
										"NETC Remote Service Access Point is waiting for the CEC/Frame delete event for accessinfo ")
								.append(accessInfo).toString());
						logger.log(Loggable.Level.INFO,new StringBuilder("Printing lock before waiting in revoke access").append(lockObj).toString());
						// Exceptions other than InterruptedException leave the synchronized block
						// and reach the outer catch, which returns 3.
						lockObj.wait(DEFAULT_THREAD_TIMEOUT);
					}catch(InterruptedException intExp){
						lockObj.connectionState = 5;
						logger.throwing(intExp);
					}
				}
				// No consumer update within the timeout: a revoke timeout event is logged when the
				// bundle exists, and 2 is returned whatever removeManagedSystem gave.
				if(lockObj.lastUpdatedBy==null){
					//If no event log has been generated, generate one 
					logger
					.log(Loggable.Level.INFO,
							new StringBuilder("[Revoke Access] Last updated by is missing. But the connection state is ")
							.append(lockObj.connectionState).toString());
					ResourceBundleLoader loader = NETCAccessPointPlugin.getResourceBundle();
					if(loader != null){
						NETCUtils.logEvent(lockObj.getMtms(),lockObj.resourceType, 0, loader.getTString(EventLog.TEXT_REVOKE_ACCESS.key()), loader.getTString(EventLog.TYPE_REVOKE_ACCESS.key()), loader.getTString(EventLog.VALUE_TIME_OUT.key()));
					}
					logger
					.log(Loggable.Level.INFO,
							"[Revoke Access] Setting connection state to Not Available.");
					lockObj.connectionState = 2;
				}
			}
			logger
			.log(Loggable.Level.INFO,
					new StringBuilder("Revoke accesss returns the state ").append(lockObj.connectionState)
					.append(" for the accessinfo ").append(accessInfo).toString());
			return lockObj.connectionState;
		}catch(NullPointerException npe){
			logger.log(Loggable.Level.SEVERE,
			"There's an NPE while revoking access. Check if DPSM service is running.");
			logger.throwing(npe);
			return 3;
		}catch(Exception e){
			logger.log(Loggable.Level.SEVERE,
			"There's an exception while revoking access.");
			logger.throwing(e);
			return 3;
		}
	}

	/**
	 * <p>
	 * Checks whether duplicate dummy MTMS connections (0-0* cases) exist for
	 * the IP of the requested valid MTMS.
	 * 
	 * <p>
	 * Procedure:
	 * <p>
	 * 1. Get all connections from the Core Runtime
	 * <p>
	 * 2. Search for all 0-0* mtmss in the connections
	 * <p>
	 * 3. If found then compare the IPs associated with these 0-0* mtmss with the cached IPs
	 * <p>
	 * 4. If any match, wait, then disconnect those dummy mtmss
	 * <p>
	 * 5. Wait up to three times for the disconnects to complete
	 * <p>
	 * 6. If a connection for any of these mtmss (or the requested one) still exists,
	 * do not proceed with the current request access
	 * 
	 * @param mtms
	 *            Valid MTMS
	 * @param ipAddress
	 *            IP address associated with passed MTMS
	 * @param endPointType
	 * 			  The endpoint type passed to request access. Value will be either FSP or BPA
	 * @return false if a potential duplicate connection exists or the check failed
	 */
	private boolean manageDummyConnections(String mtms, String ipAddress, String endPointType) {
		// Called once per candidate IP from addManagedSystem, while the instance monitor is held,
		// so its sleeps block other add and remove calls on this instance.
		final String methodName = "manageDummyConnections";

		logger.log(Loggable.Level.FINEST, new StringBuilder("passed params mtms :").append(mtms).append(" ipAddress :").append(ipAddress).toString());
		ConnectionManager connMgr = new ConnectionManager();
		try {
			logger.log(Loggable.Level.INFO, new StringBuilder("[" + methodName + "] Checking ALL existing connection(s)").toString());
			// Every connection the Core Runtime holds, alive or dead, is scanned for dummy MTMS
			// values.
			PropertySet[] allConnections = connMgr.getAllConnectionsFromCR();
			logger.log(Loggable.Level.FINEST, new StringBuilder("[" + methodName + "] ALL connection(s): ").append(allConnections).toString());

			// The two strings grow in step as ";"-separated lists. For example, dummy 0-0*A at ip1
			// and dummy 0-0*B without an IP give ";0-0*A" and ";ip1".
			String dummyMtms = "";
			String ipOfDummyMtms = "";
			String stSeparator = ";";
			HashMap<String, String> dupConns = new HashMap<String, String>();


			if ((allConnections != null) && (allConnections.length != 0)) { // existing connections (dead or alive) found
				logger.log(Loggable.Level.FINEST, new StringBuilder("[" + methodName + "] Existing connections (dead or alive) found. Parsing through these.").toString());

				for (int i = 0; i < allConnections.length; i++) {
					String tmpMtms = NETCUtils.verifyNull((String) allConnections[i].get(ConnectionProperty.MTMS).getValue());
					logger.log(Loggable.Level.FINEST, new StringBuilder("[" + methodName + "] MTMS found is: ").append(tmpMtms).toString());

					// The match is a substring test, so "0-0*" anywhere in the MTMS marks it as a
					// dummy, not only at the start.
					if (tmpMtms.contains("0-0*")) { // dummy MTMS, like 0-0*XXX

						String tmpIp = NETCUtils.verifyNull((String) allConnections[i].get(ConnectionProperty.IPADDRESS).getValue());
						logger.log(Loggable.Level.INFO, new StringBuilder("[" + methodName + "] This is a dummy MTMS: ").append(tmpMtms).append(" with IP: ").append(tmpIp).toString());
						// A dummy without an IP can match no address, and is left out so that the
						// MTMS and IP lists below stay paired.
						if ("".equals(tmpIp)) {
							continue;
						}
						// Temporarily storing the dummy mtms and their IPs
						dummyMtms = dummyMtms + stSeparator + tmpMtms;
						// Each dummy with an IP is appended here, paired with its MTMS by
						// position.
						ipOfDummyMtms = ipOfDummyMtms + stSeparator + tmpIp;
					}
				}

				// Both strings start empty and grow only when a dummy with an IP is found, so a
				// length of 0 means none.
				if (ipOfDummyMtms.length() <= 1) {// dummy mtms not found
					logger.log(Loggable.Level.INFO, new StringBuilder("[" + methodName + "] No dummy MTMS found").toString());
				} else {// dummy mtms found
					logger.log(Loggable.Level.INFO, new StringBuilder("[" + methodName + "] Dummy MTMS found: ").append(dummyMtms).toString());
					logger.log(Loggable.Level.INFO, new StringBuilder("[" + methodName + "] IPs of the dummy MTMS found: ").append(ipOfDummyMtms).toString());
					String tmpMtms = null;
					String tmpIp = null;

					// StringTokenizer skips empty tokens; every dummy entry has a non-empty IP, so
					// MTMS and IP stay paired by position.
					StringTokenizer stMtms = new StringTokenizer(dummyMtms, stSeparator);
					// Both tokenizers use the same separator, so the n-th MTMS token is read
					// together with the n-th IP token.
					StringTokenizer stIp = new StringTokenizer(ipOfDummyMtms, stSeparator);

					try {
						while (stMtms.hasMoreElements()) {
							// every dummy mtms is checked, not only the first one
							tmpMtms = (String) stMtms.nextElement();
							// reading corresponding ip even if mtms is blank to keep both tokenizers in step
							tmpIp = (String) stIp.nextElement();

							if ("".equals(tmpMtms)) {
								continue;
							}


							// An UnknownHostException here, or a NullPointerException, leaves this
							// whole loop through the catches below, keeping the matches collected
							// so far.
							InetAddress inetAddress1 = InetAddress.getByName(tmpIp);
							// Each dummy's IP is compared against every address in the IP list
							// held by this ConnectionManager's connection.
							List<String> allIPsFromConnection = connMgr.connection.getAllIps();
							Iterator<String> iterator = allIPsFromConnection.iterator();
							while (iterator.hasNext()) {
								String stringIP = iterator.next();
								logger.log(Loggable.Level.FINEST, new StringBuilder("stringIp before % check ").append(stringIP).toString());
								// The scope suffix of a link-local IPv6 address is removed before
								// resolving, so "fe80::1%eth0" is compared as "fe80::1"; the
								// dummy's own IP is not trimmed this way.
								if (stringIP.contains("%")) {
									stringIP = stringIP.substring(0, stringIP.indexOf("%"));
								}
								logger.log(Loggable.Level.FINEST, new StringBuilder("stringIp after % check ").append(stringIP).toString());
								InetAddress inetAddress2 = InetAddress.getByName(stringIP);
								logger.log(Loggable.Level.INFO, new StringBuilder("[" + methodName + "] Maching IP ").append(inetAddress1.getHostAddress()).append(" with cached IP ").append(inetAddress2.getHostAddress()).toString());
								// Comparing getHostAddress forms lets different spellings of one
								// address match, for example "::1" and "0:0:0:0:0:0:0:1".
								if (inetAddress1.getHostAddress().equals(inetAddress2.getHostAddress())) {
									// collecting the duplicate dummy mtms to disconnect
									logger.log(Loggable.Level.INFO, new StringBuilder("[" + methodName + "] Dummy MTMS: ").append(tmpMtms).append(", match found with current request. dummy mtms associated with IP: ").append(tmpIp).append(". Disconnecting dummy MTMS before the requested connection attempt.").toString());
									// Keyed by MTMS, so a dummy matching several addresses is
									// stored and disconnected once.
									dupConns.put(tmpMtms, tmpIp);
								}
							}
						}
					} catch (NullPointerException e) {
						logger.throwing(e);
					} catch (UnknownHostException e) {
						logger.throwing(e);
					}
				}
				if (dupConns.size() > 0) {
					try {
						// A fixed 60,000 ms pause before disconnecting; an interrupt only ends the
						// pause early and is logged.
						Thread.sleep(60000);
					} catch (InterruptedException e) {
						logger.throwing(e);
					}

					Iterator<String> itr = dupConns.keySet().iterator();
					while (itr.hasNext()) {
						String keyMtms = itr.next();
						// Every matched dummy is disconnected as a "Server", whatever endPointType
						// the request carries.
						connMgr.disconnect(keyMtms, "Server");
					}

					//clubbing the current request access with dup list
					dupConns.put(mtms, ipAddress);

					Set<String> dupKeys = dupConns.keySet(); // key set now includes the current request as well
					try {

						boolean stillConnected = false;
						// Each round checks the keys until the first one still connected, then
						// sleeps DEFAULT_DISCONNECT_WAIT; a round that finds none connected ends
						// the loop early. After DEFAULT_DISCONNECT_WAIT_RETRY rounds, the code
						// moves on anyway to the final check below.
						for (int i = 0; i < ConnectionManager.DEFAULT_DISCONNECT_WAIT_RETRY; i++) {

							Iterator<String> itr1 = dupKeys.iterator();
							while (itr1.hasNext()) {
								String keyMtms = itr1.next();
								stillConnected = connMgr.isAlreadyConnected(keyMtms);
								if(stillConnected){
									logger.log(Loggable.Level.FINEST, new StringBuilder("[" + methodName + "] Connection still exist for ").append(keyMtms).append(". Waiting further ").append(ConnectionManager.DEFAULT_DISCONNECT_WAIT).append("ms.").toString());

									break; // breaking from inner while loop only
								}
							}
							if (stillConnected) {
								logger.log(Loggable.Level.FINEST, new StringBuilder("Request Access waiting for disconnect of connections which are duplicated to the current request access of IP: ").append(ipAddress).toString());
								Thread.sleep(ConnectionManager.DEFAULT_DISCONNECT_WAIT);
							} else {
								break;
							}
						}
					} catch (InterruptedException e) {
						logger.throwing(e);
					}
					// after clearing of connections in Core-Runtime, check again if all dup keys are cleared
					PropertySet[] connectionStatusArray = connMgr.getConnectionStateFromCR(mtms, endPointType);
					// The final check covers every dummy plus the requested MTMS; any connection
					// record still present in the Core Runtime for one of them makes the method
					// return false. Each call overwrites the array from the line above.
					Iterator<String> itr1 = dupKeys.iterator();
					while (itr1.hasNext()) {
						String keyMtms = itr1.next();
						logger.log(Loggable.Level.FINEST, new StringBuilder("[" + methodName + "] Checking existing connection(s) for MTMS: ").append(keyMtms).append(" with endPointType is: ").append(endPointType).toString());
						connectionStatusArray = connMgr.getConnectionStateFromCR(keyMtms, endPointType);
						if ((connectionStatusArray != null) && (connectionStatusArray.length != 0)) { // existing connection (dead or alive) found
							logger.log(Loggable.Level.FINEST, new StringBuilder("[" + methodName + "] Another connection (dead or alive) exists for MTMS: ").append(keyMtms).append(". Thus not trying to connect with ip ").append(ipAddress).toString());
							return false;
						}
						logger.log(Loggable.Level.FINEST, new StringBuilder("[" + methodName + "] No existing connection found for MTMS: ").append(keyMtms).append(". Proceeding for further checking or connect with ip ").append(ipAddress).append(" as applicable.").toString());
					}

				}

			} else { // no connection info found
				logger.log(Loggable.Level.FINEST, new StringBuilder("[" + methodName + "] No existing connection found. Proceeding to connect with ip ").append(ipAddress).toString());
			}
		} catch (SystemException e) {
			logger.log(Loggable.Level.INFO, new StringBuilder("[" + methodName + "] Unable to get all the connections from core-runtime. Dummy MTMS check is failing. Unable to precced. Exiting.").toString());
			logger.throwing(e);
			return false;
		} catch (ConnectionException e) {
			logger.log(Loggable.Level.INFO, new StringBuilder("[" + methodName + "] Unable to connect to core-runtime to get all the existing server connections. Dummy MTMS check is failing. Unable to precced. Exiting.").toString());
			logger.throwing(e);
			return false;
		}

		// Also reached when no dummy matched; then the requested MTMS itself is not checked here,
		// since addManagedSystem already did that.
		return true;
	}

	/**
	 * Synchronized on the instance, like removeManagedSystem and getConnectionStatus, so adds and
	 * removes on one access point never overlap.
	 */
	private synchronized int addManagedSystem(String accessInfo, String uid, String pwd, PropertyHintList propertyList, LockObject lockObj) {
		String logReturning = " returning from addManagedSystem ";
		logger.log(Loggable.Level.INFO, new StringBuilder("[addManagedSystem] Adding Managed System and the details are accessInfo: ").append(accessInfo).append(", uid: ").append(uid).append(", propertyList: ").append(propertyList).toString());
		String mtms = null;
		// Each map in the vector describes one candidate endpoint, with IP_ADDRESS and
		// END_POINT_TYPE entries read in the probe loop below.
		Vector<HashMap<String, String>> requestInfo = NETCUtils.parseAccessInfo(accessInfo);
		Iterator<HashMap<String, String>> iterator = requestInfo.iterator();
		int connectionStatus = 2;

		String ipAddress = null;
		String endPointType = null;
		HashMap<String, String> hmAccessInfo = null;

		// The MTMS is looked up in order: the "Display MTMS" property, then the manageable element
		// with the property's OID, then a discovery lookup by access info.
		mtms = (String) propertyList.getAttributeValue("Display MTMS");
		logger.log(Loggable.Level.INFO, "[addManagedSystem] MTMS from propertylist: " + mtms);

		if (mtms == null || ("").equals(mtms.trim())) {

			// If several elements come back, the last one that constructs an MTMS wins; a failed
			// construction is logged and leaves the earlier value in place.
			Long oid = (Long) propertyList.getAttributeValue("OID");

			IManageableElementService meService = NETCAccessPointPlugin.getManageableElementService();

			ArrayList<Long> oids = new ArrayList<Long>();
			oids.add(oid);
			List<IManageableElement> mElements = meService.getByID(oids);
			Iterator<IManageableElement> iter = mElements.iterator();
			while(iter.hasNext()) {
				IManageableElement me = iter.next();
				try {
					mtms = NETCUtils.constructMTMSFromManageableElement(me);
					logger.log(Loggable.Level.INFO, "[addManagedSystem] Constructed MTMS: " + mtms);
				} catch (Exception e) {
					logger.throwing(e);
				}
			}

		}

		// The discovery lookup is used only when exactly one resource instance matches the access
		// info; zero or several leave mtms as it was.
		if (mtms == null || ("").equals(mtms.trim())) {
			logger.log(Loggable.Level.INFO, "[addManagedSystem] getting MTMS from getMTMSByAccessInfo");

			DiscoveryRCService discoveryRCService = new DiscoveryRCService();
			ResourceInstance[] resInstances = discoveryRCService.getMTMSByAccessInfo(accessInfo);
			if (resInstances.length == 1) {
				try {
					mtms = NETCUtils.constructMTMSFromRI(resInstances[0]);
				} catch (Exception e) {
					logger.throwing(e);
				}
			}
			logger.log(Loggable.Level.INFO, "[addManagedSystem] MTMS from getMTMSByAccessInfo after constructMTMSFromRI: " + mtms);

		}


		// Only null stops the request here, with 5; a blank value from the property is carried on.
		if (mtms == null) {
			// Unable to determine MTMS, fail request because connection won't be able to be identified without it
			logger.log(Loggable.Level.SEVERE, new StringBuilder("MTMS is Null").append(logReturning).toString());
			return 5;
		}

		// A system that is already connected gets 5, so requestAccess returns without waiting for
		// events.
		ConnectionManager connMgr = new ConnectionManager();
		// passed mtms already exists
		if(connMgr.isAlreadyConnected(mtms)){
			logger.log(Loggable.Level.INFO, new StringBuilder("[addManagedSystem] MTMS=").append(mtms).append(" is already connected, not attempting connecting with ").append(ipAddress).append(logReturning).toString());
			return 5;
		}

		try{
			// endPointType is still null at this point, so this pre-check always asks about an
			// "FSP" connection; ipAddress is likewise still null in the log messages before the
			// probe loop.
			if (endPointType == null) endPointType = "FSP";
			logger.log(Loggable.Level.INFO, new StringBuilder("[addManagedSystem] Checking existing connection(s) for MTMS: ").append(mtms).append(" with endPointType is: ").append(endPointType).toString());

			PropertySet[] connectionStatusArray = connMgr.getConnectionStateFromCR(mtms, endPointType);
			// An existing Core Runtime record stops the request with 5, unless the record is in
			// the first-time-password state or the failed-authentication state, where the request
			// goes on to update the password.
			if((connectionStatusArray == null) || (connectionStatusArray.length == 0)){

				logger.log(Loggable.Level.INFO, new StringBuilder("[addManagedSystem] No existing connection found for MTMS: ").append(mtms).append(". Proceeding to connect with ip ").append(ipAddress).toString());


			} else {

				if (checkIfFirstTimePWDScenario(mtms)) { //connection already exists, but the rest of the request access still runs to update the passed password
					logger.log(Loggable.Level.INFO, new StringBuilder("[addManagedSystem] FirstTimePWDScenario existing connection found for MTMS: ").append(mtms).toString());

				} else {
					// a connection in failed authentication state is allowed, so it can be updated with the new password
					if (checkIfServerInFailedAuthState(mtms)) {
						logger.log(Loggable.Level.INFO, new StringBuilder("[addManagedSystem] Failed Authentication existing found for MTMS: ").append(mtms).toString());
					} else {
						logger.log(Loggable.Level.INFO, new StringBuilder("[addManagedSystem] Another connection (dead or alive) exists for MTMS: ").append(mtms).append(". Thus not trying to connect with ip ").append(ipAddress).append(logReturning).toString());
						return 5;
					}
				}
			}
		}catch(SystemException e){
			// A failed lookup is only logged, and the request goes on as if no connection existed.
			logger.throwing(e);
		}catch(ConnectionException e){
			logger.throwing(e);
		}


		// Clearing the removal marker means a later removeManagedSystem for this MTMS is not
		// skipped as a duplicate.
		if(mtmsInProcess.containsKey(mtms)){
			mtmsInProcess.remove(mtms);
		} 

		DiscoveryManagement discoMgmtService = NETCAccessPointPlugin.getDiscoveryManagementService();

		// A single criteria slot is used; the loop ends at the first connectable service
		// processor, so criteria[0] holds that endpoint only.
		PropertySet[] criteria = new PropertySet[1];
		int i = 0;

		boolean isIPConnectable = false;

		// For example, if ip1 refuses the port and ip2 accepts it and is a service processor, ip2
		// is added; if no IP qualifies, the failure branch at the end runs.
		while (iterator.hasNext() && !isIPConnectable) {
			hmAccessInfo = iterator.next();
			ipAddress = hmAccessInfo.get(NETCConstatnts.IP_ADDRESS);
			endPointType = hmAccessInfo.get(NETCConstatnts.END_POINT_TYPE);
			logger.log(Loggable.Level.INFO,new StringBuilder("[addManagedSystem] ipAddress: ").append(ipAddress).append(", endPointType: ").append(endPointType).toString());
			logger.log(Loggable.Level.INFO,new StringBuilder("[addManagedSystem] Checking dummy connections for MTMS: ").append(mtms).append(" and ip ").append(ipAddress).toString());

			// if return false that means a potential duplication exists
			if(!manageDummyConnections(mtms, ipAddress, endPointType)){
				// A possible duplicate found by manageDummyConnections stops the request with 5
				// before any IP is probed.
				return 5;
			}

			// A TCP connect with a 10,000 ms timeout to the NETC message port decides whether this
			// candidate is probed further.
			if (isConnectable(ipAddress, NETCConstatnts.DEFAULT_FSP_NETS_MESSAGE_SERVER_PORT)) {
				logger.log(Loggable.Level.INFO,new StringBuilder("[addManagedSystem] The IP ").append(ipAddress).append(":").append(NETCConstatnts.DEFAULT_FSP_NETS_MESSAGE_SERVER_PORT).append(" is connectable").toString());
				// A connectable address that is not a service processor for this MTMS is skipped,
				// and the next candidate is tried.
				if (!connMgr.isServiceProcessor(mtms, ipAddress, endPointType)) {
					logger.log(Loggable.Level.INFO,new StringBuilder("[addManagedSystem] The IP ").append(ipAddress).append(":").append(NETCConstatnts.DEFAULT_FSP_NETS_MESSAGE_SERVER_PORT).append(" is NOT a Service Processor").toString());
					continue;
				}
				isIPConnectable = true;
				try{
					InetAddress inetAddress = InetAddress.getByName(ipAddress);

					// For a link-local address, reachability is tested within 1,000 ms. An
					// unreachable address is still used and only logged.
					if(inetAddress.isLinkLocalAddress()){ //if it is a link local address
						//Ping that Link-Local Address
						logger.log(Loggable.Level.INFO,new StringBuilder("[addManagedSystem] Got a link local ip address to check if pingable ").append(ipAddress).toString());
						boolean isReachable = inetAddress.isReachable(1000);
						if(!isReachable){
							logger.log(Loggable.Level.WARNING,new StringBuilder("[addManagedSystem] The LLA is not reachable").append(ipAddress).toString());
						}
						else
						{
							logger.log(Loggable.Level.INFO,new StringBuilder("[addManagedSystem] The reachable LLA is :: ").append(ipAddress).toString());
							// A reachable link-local address without a scope gets the name of the
							// interface from llaGetIf appended, for example "fe80::1" becoming
							// "fe80::1%eth0"; if no interface is found, the address stays
							// unscoped.
							if (!ipAddress.contains("%")) {
								logger.log(Loggable.Level.INFO,new StringBuilder("[addManagedSystem] This LLA is reachable but does not contain the scope ").append(ipAddress).toString());
								NetworkInterface netInt = NETCUtils.llaGetIf(inetAddress, NETCConstatnts.DEFAULT_FSP_NETS_MESSAGE_SERVER_PORT);
								if (netInt != null) {
									String interfacename = netInt.getName();
									ipAddress = ipAddress + "%" + interfacename;
									logger.log(Loggable.Level.INFO,new StringBuilder("[addManagedSystem] After adding the interface the LLA becomes ").append(ipAddress).toString());
								}
							}
						}

					}
				}catch(UnknownHostException e1){
					logger.throwing(e1);
				} catch (IOException e2){
					logger.throwing(e2);
				}

				// The criteria carry the possibly scoped IP, the credentials, the MTMS, and a
				// management type taken from the endpoint type; any endpoint type other than "FSP"
				// is treated as BPA.
				criteria[i] = new PropertySet();
				criteria[i].add(ManagedSystemCriteriaProperty.IPADDRESS, ipAddress);
				criteria[i].add(ManagedSystemCriteriaProperty.USER, uid);
				criteria[i].add(ManagedSystemCriteriaProperty.PASSWORD, pwd);
				if ("FSP".equals(endPointType)) {
					criteria[i].add(ManagedSystemCriteriaProperty.TYPE, SystemManagementType.FSP);
					// resourceType and the MTMS stored on lockObj are what requestAccess uses when
					// it logs a timeout event.
					lockObj.resourceType = "Server";
				} else {
					criteria[i].add(ManagedSystemCriteriaProperty.TYPE, SystemManagementType.BPA);
					lockObj.resourceType = "PowerUnit";
				}
				criteria[i].add(ManagedSystemCriteriaProperty.MTMS, mtms);
				lockObj.setMtms(mtms); //Setting the mtms into the lock object
				lockObj.ipAddress = ipAddress;

				if (logger.isLoggable(Loggable.Level.INFO)) {
					StringBuffer sb = new StringBuffer(
							"Connection details: ");
					sb.append(" MTMS: ").append(
							mtms).append(", IP Address: ").append(
									ipAddress).append(", Type: ").append(endPointType);
					logger.log(Loggable.Level.INFO,sb.toString());
				}
				// isIPConnectable is now true, so the loop condition ends the search here.
				continue;
			}
			logger.log(Loggable.Level.INFO,new StringBuilder("[addManagedSystem]The IP ").append(ipAddress).append(":").append(NETCConstatnts.DEFAULT_FSP_NETS_MESSAGE_SERVER_PORT).append(" is not connectable").toString());
		}

		if(isIPConnectable){
			try{
				// crMTMS is cleared so that a value left by an earlier request is never used.
				this.crMTMS = null;
				// getConnectionStatus may set crMTMS through convertStatusCode, which the
				// credential branch below relies on.
				connectionStatus = getConnectionStatus(ipAddress, mtms, endPointType, accessInfo);
				logger.log(Loggable.Level.INFO,new StringBuilder("[addManagedSystem] connectionStatus : ").append(connectionStatus).toString());
				// The first-time-password state is read from the Core Runtime once and used in
				// both branch conditions.
				boolean isFirstTimeScenario = checkIfFirstTimePWDScenario(mtms);
				// A status of 2 means no usable connection yet: the MTMS-to-IP mapping is recorded
				// first, so a later getConnectionStatus finds it, and then the system is added.
				if((2 == connectionStatus) && (! isFirstTimeScenario)){
					logger.log(Loggable.Level.INFO,"Requesting Access call made in regular scenario");

					// This mapping is what getConnectionStatus reads back as crIPAddress when it
					// checks a later request for the same access info and MTMS.
					connMgr.setMTMSIPAddressMap(accessInfo, ipAddress, mtms);

					discoMgmtService.addManagedSystems(criteria);
				}else if(4 == getConnectionStatus(ipAddress,
						mtms, endPointType, accessInfo) || isFirstTimeScenario){
					// Reached in the first-time-password state, or when a second Core Runtime
					// query, which can differ from the first, reports failed authentication (4).
					// Only the stored credentials are replaced, and the first status is still
					// returned, so a 4 makes requestAccess wait for events.
					try{
						ElementID elementID = null;
						logger.log(Loggable.Level.INFO,new StringBuilder("[addManagedSystem] this.crMTMS ").append(this.crMTMS).toString());
						logger.log(Loggable.Level.INFO,new StringBuilder("[addManagedSystem] mtms ").append(mtms).toString());

						// crMTMS holds the MTMS passed to convertStatusCode during this request.
						// This mtms is used only while crMTMS is unset.
						if(this.crMTMS==null){
							this.crMTMS = mtms;
						}
						if ("FSP".equals(endPointType)) {
							elementID = new ElementID(this.crMTMS, ElementType.TYPE_PHYSICAL_SERVER);
						} else {
							elementID = new ElementID(this.crMTMS, ElementType.TYPE_PHYSICAL_FRAME);
						}

						logger.log(Loggable.Level.INFO,"[addManagedSystem] newest setClientCredential call is made");
						// The element type follows the endpoint type, for example a physical
						// server for "FSP" and a physical frame otherwise.
						discoMgmtService.setClientCredentials(elementID, uid, pwd);
					}catch(InvalidIDException e){
						logger.throwing(e);
					}
				}
			} catch (RemoteException e) {
				// Every failure here is logged and gives 3, for which no event is waited on.
				logger.throwing(e);
				connectionStatus = 3;
			} catch (InvalidParameterException e) {
				logger.throwing(e);
				connectionStatus = 3;
			} catch (SystemException e) {
				logger.throwing(e);
				connectionStatus = 3;
			} catch (Exception e) {
				logger.throwing(e);
				connectionStatus = 3;
			}
		}else{
			// Not able to perform request access
			logger.log(Loggable.Level.INFO,"Not able to perform request access.");
			// No candidate was usable: a not-able-to-proceed event naming the access info is
			// logged and 5 is returned.
			ResourceBundleLoader loader = NETCAccessPointPlugin.getResourceBundle();
			NETCUtils.logEvent(mtms, "FSP".equals(endPointType) ? "Server" : "PowerUnit", 0, loader.getTString(EventLog.TEXT_REQUEST_ACCESS_NOT_ABLE_TO_PROCEED.key(),new String[]{accessInfo}), loader.getTString(EventLog.TYPE_REQUEST_ACCESS.key()), loader.getTString(EventLog.VALUE_TIME_OUT.key()));
			connectionStatus = 5;
		}

		return connectionStatus;
	}

	

	/**
	 * Removed the MS corresponding to the given accessInfo from DPSM. Returns
	 * the status indicating success or failure.
	 */
	private synchronized int removeManagedSystem(String accessInfo, LockObject lockObj) {
		logger.log(Loggable.Level.INFO,new StringBuilder("[removeManagedSystem] Removing Managed System and the details are accessInfo: ").append(accessInfo).toString());
		// 2 is left in place after a successful removal call, which makes revokeAccess wait for
		// the delete event.
		int status = 2;
		DiscoveryManagement discoMgmtService = NETCAccessPointPlugin.getDiscoveryManagementService();
		String mtms = null;

		try {

			DiscoveryRCService discoveryRCService = new DiscoveryRCService();
			// Exactly one resource instance must match the access info; none or several return 5
			// without contacting the manager.
			ResourceInstance [] resInstances = discoveryRCService.getMTMSByAccessInfo(accessInfo);
			ElementID elementId = null;
			ElementType elementType = null;
			if(resInstances.length == 1){
				ResourceInstance ri = resInstances[0];
				mtms = NETCUtils.constructMTMSFromRI(resInstances[0]);

				lockObj.setMtms(mtms);
				lockObj.resourceType = ri.getResourceType();

			// If this MTMS is already marked and the access info is not among the map's values,
			// the marker is cleared and 0 is returned. For example, a revoke through ip1 marks the
			// MTMS with ip1; a later revoke through ip2 finds the mark, clears it and returns 0,
			// so revokeAccess does not wait.
			if(mtmsInProcess.containsKey(mtms)){
				
				if(mtmsInProcess.containsValue(accessInfo)){
					// Nothing to proceed
				}
				else
				{
					if(logger.isLoggable(Loggable.Level.FINEST)){
						logger
						.log(Loggable.Level.FINEST,
								new StringBuilder("Removal of the manged system  ").append(mtms).append(" already in process, so the accessinfo ").append(accessInfo).append(" won't be processed.").toString());
					}
					mtmsInProcess.remove(mtms);
					return 0;
				}
			}

			// The marker stays after the removal call and is cleared only by a later
			// addManagedSystem or by a skipped removal.
			mtmsInProcess.put(mtms, accessInfo);

				// Resource types other than PowerUnit and Server leave elementType null when the
				// ElementID is built.
				if(ri.getResourceType().equalsIgnoreCase("PowerUnit")){
					elementType = ElementType.TYPE_PHYSICAL_FRAME;
				} else if(ri.getResourceType().equalsIgnoreCase("Server")){
					elementType = ElementType.TYPE_PHYSICAL_SERVER;
				}
			} else {
				if(resInstances.length == 0){
					if(logger.isLoggable(Loggable.Level.WARNING)){
						logger
						.log(Loggable.Level.WARNING,
								new StringBuilder("No resources found for this accessInfo ").append(accessInfo).append(", ignoring").toString());
					}
					return 5;
				} else if(resInstances.length > 1){
					if(logger.isLoggable(Loggable.Level.WARNING)){
						logger
						.log(Loggable.Level.WARNING,
								new StringBuilder("More than one resources found for this accessInfo ").append(accessInfo).append(", ignoring").toString());
					}
					return 5;
				}
			}

			elementId = new ElementID(mtms, elementType);

			discoMgmtService.removeManagedSystem(elementId);
			
			ConnectionManager connMgr = new ConnectionManager();
			// The MTMS-to-IP mapping is dropped so that getConnectionStatus treats a later request
			// as new; this step is skipped when the removal call throws.
			connMgr.removeMTMSIPAddressMap(accessInfo, mtms);
		} catch (RemoteException remoteExp) {
			logger.throwing(remoteExp);
			status = 5;
		} catch (InvalidParameterException invParamExp) {
			logger.throwing(invParamExp);
			status = 5;
		} catch (SystemException sysExp) {
			// Message ID 026B is logged as the system not being found and is reported as 0, so
			// revokeAccess returns without waiting; any other SystemException gives 5.
			if("026B".equals(sysExp.getMessageID())){
				if(logger.isLoggable(Loggable.Level.FINEST)){
					logger
					.log(Loggable.Level.FINEST,
							new StringBuilder("The system ").append(mtms).append(" is not found. It might have been removed already.").toString());
				}
				status = 0;
			} else {
				status = 5;
				logger.throwing(sysExp);
			}
		} catch (InvalidIDException invIDExp) {
			status = 5;
			logger.throwing(invIDExp);
		} catch (NullPointerException npExp) {
			// For example, a null discovery service reaches here through removeManagedSystem and
			// gives 5.
			logger.throwing(npExp);
			status = 5;
		} catch (Exception exp) {
			status = 5;
			logger.throwing(exp);
		}
		logger.log(Loggable.Level.INFO,new StringBuilder("The status of the remove manage system operation for the access info ").append(accessInfo).append(" is ").append(status).toString());
		return status;
	}

	/**
	 * Stores the credential for the given access info with the USMI client
	 * service.
	 */
	@SuppressWarnings("static-access")
	public boolean setCredential(String accessInfo, String userId,
			String password) {

		// Any null argument stores nothing and returns false.
		if (accessInfo == null || userId == null || password == null) {
			return false;
		}

		IUsmiClientService clientService = NETCAccessPointPlugin
		.getClientService();
		String OPERATION_CONTEXT_NETC = "NETC";
		
		// An over-long accessInfo is logged and nothing is stored.
		if (accessInfo.length() > 256){ // the limit for a property is 261
			logger.log(Loggable.Level.SEVERE,"AccessInfo is over the max property length of 261, Credentials will not be saved!");
			return false;
		}
		
		// The fixed "NETC" context matches the one revokeAccess passes to removeAllCredentials, so
		// credentials stored here are removed there.
		clientService.addCredential(accessInfo, OPERATION_CONTEXT_NETC,
				userId, new PasswordCredential(password.toCharArray()));
		return true;
	}

	public boolean isConnectable(String ipAddress, int serverPort) {
		boolean isConnected = false;
		Socket socket = null;
		try {
			// An unconnected socket is created first so that connect can use a 10,000 ms timeout;
			// an unresolvable host or a timeout surfaces as an IOException and gives false.
			socket = new Socket();
			SocketAddress socketAddress = new InetSocketAddress(ipAddress, serverPort);

			/*
			 * connect throws an IOException if the connection is refused by
			 * remote host
			 */
			socket.connect(socketAddress, 10000);
			if (socket.isConnected()) {
				logger.log(Loggable.Level.FINE, new StringBuilder("[isConnectable] The IP ").append(ipAddress).append(" Port ").append(serverPort)
						.append(" is connectable").toString());
				isConnected = true;
			} else {
				logger.log(Loggable.Level.FINE, new StringBuilder("[isConnectable] The IP ").append(ipAddress).append(" Port ").append(serverPort)
						.append(" is not connectable").toString());
			}

		} catch (UnknownHostException e) {
			isConnected = false;
			logger.throwing(e);
		} catch (IOException e) {
			isConnected = false;
			logger.throwing(e);
		} finally {
			// The probe socket is always closed, so the check only opens and closes one TCP
			// connection.
			if (socket != null) {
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
	 * Gets the Core Runtime connection state of the managed system and
	 * converts it into a request access status.
	 * 
	 * @return The Core Runtime connection status
	 */

	private synchronized int getConnectionStatus(String ipAddress, String mtms,
			String endPointType, String accessInfo) {
		int crConnectionStatus = 2;




		logger.log(Loggable.Level.INFO, new StringBuilder("[getConnectionStatus] Get Connection State using getConnectionStatus Core Runtime for the IP Address ").append(ipAddress).append(" and End Point type ").append(endPointType).toString());

		ConnectionManager connMgr = new ConnectionManager();
		// crIPAddress is the IP recorded by addManagedSystem for this access info and MTMS;
		// without it, the system counts as new and 2 is returned.
		String crIPAddress = connMgr.getMTMSIPAddressMap(accessInfo, mtms);
		PropertySet[] connStatus = null;

		if((crIPAddress != null) && (!"".equals(crIPAddress))){ 
			try{
				connStatus = connMgr.getConnectionStateFromCR(mtms, endPointType);
			}catch(ConnectionException e){
				// A failed Core Runtime connection gives 5. A SystemException removes the mapping
				// and gives 2, since crConnectionStatus already holds 2 in both of its cases.
				logger.log(Loggable.Level.SEVERE, e.getMessage());
				return 5;
			}catch(SystemException e){
				logger.log(Loggable.Level.SEVERE, e.getMessage());
				if(NETCConstatnts.ERR_CODE_SYSTEM_NOT_FOUND.equals(e.getMessageID())) {
					crConnectionStatus = 2;
				}
				connMgr.removeMTMSIPAddressMap(accessInfo, mtms);
				return crConnectionStatus;
			}
		} else {
			logger.log(Loggable.Level.INFO, new StringBuilder("[getConnectionStatus] Managed System with IP ").append(ipAddress).append(" is not found in the Core Runtime").toString());
			return 2;
		}

		// No status records also removes the mapping and gives 2.
		if (connStatus == null) {
			connMgr.removeMTMSIPAddressMap(accessInfo, mtms);
			return crConnectionStatus;
		}

		// Every record is evaluated in turn, and a later record's result replaces an earlier one.
		for (int i = 0; i < connStatus.length; i++) {

			String connState = NETCUtils
			.verifyNull((String) connStatus[i].get(
					ConnectionStatus.PROP_CONN_STATE).getValue());

			// Same IP as recorded and present in the access info: the Core Runtime state decides,
			// and contains is a plain substring test on the access info text.
			if(ipAddress.equals(crIPAddress) && (accessInfo.contains(crIPAddress))){
				logger.log(Loggable.Level.INFO, new StringBuilder("[getConnectionStatus] Connection state is ").append(connState).toString());

				crConnectionStatus = convertStatusCode(connState, mtms, crIPAddress);

				// Here 2 would mean the connection exists with no blocking state, so the request
				// is refused with 5 instead of adding again.
				if(crConnectionStatus == 2) {
					logger.log(Loggable.Level.INFO, new StringBuilder("[getConnectionStatus] Request access for ip ").append(ipAddress).append(" cannot proceed as connection already exist").toString());
					crConnectionStatus = 5;
				}
			} else if(!ipAddress.equals(crIPAddress)){ // found an alternate IP Address
				if(accessInfo.contains(ipAddress)){
					crConnectionStatus = convertStatusCode(connState, mtms, ipAddress);
					if(crConnectionStatus == 2){
						connMgr.removeMTMSIPAddressMap(accessInfo, mtms);
						// For example, recorded ip1, requested ip2, and state empty: the result is
						// 2, so the mapping is dropped, ip1 is disconnected, and 2 lets
						// addManagedSystem add through ip2.
						connMgr.disconnect(crIPAddress);
					}
				} else {
					// A different IP that is not part of this access info is not checked against
					// the Core Runtime state and gives 2.
					crConnectionStatus = 2;
				}
			}
		} // end of connStatus array processing/traversing
		return crConnectionStatus;
	}

	private int convertStatusCode(String connState, String mtms, String ipAddress){
		int crConnectionStatus = 2;
		// Recorded on every call, even for an empty state; addManagedSystem uses this value as the
		// ElementID when it updates credentials.
		this.crMTMS = mtms;
		// An empty state gives 2, and so does any non-empty state not listed below.
		if ("".equals(connState)) {
			return 2;
		}

		// Failed authentication gives 4, which leads addManagedSystem to update the credentials;
		// the other listed states give 0, so requestAccess returns without waiting.
		if (NETCConstatnts.CONNSTATE_AUTH_FAILED.equals(connState)) {
			// Authentication failed and needs to try with a valid
			// user name and password, So, don't retry for new connection
			logger.log(Loggable.Level.INFO, new StringBuilder("Authentication failed due to incorrect password for the IP ").append(ipAddress).toString());
			crConnectionStatus = 4;
		} else if (NETCConstatnts.CONNSTATE_FSP_MISMATCH.equals(connState)) {
			// FSP version mistmatch, so, don't retry for new connection
			logger.log(Loggable.Level.FINE, new StringBuilder("FSP Version Mismatch, do not retry connection to IP ").append(ipAddress).toString());
			crConnectionStatus = 0;
		} else if (NETCConstatnts.CONNSTATE_CREATING_SOCKET.equals(connState)){
			// Creating Socket
			logger.log(Loggable.Level.FINE, new StringBuilder("Creating Socket, do not retry connection to IP ").append(ipAddress).toString());
			crConnectionStatus = 0;
		} else if (NETCConstatnts.CONNSTATE_UNSUPPORTED_TOOLTYPE.equals(connState)){
			// Unsupported Tool Type
			logger.log(Loggable.Level.FINE, new StringBuilder("Unsupported Tool Type, do not retry connection to IP ").append(ipAddress).toString());
			crConnectionStatus = 0;
		} else if (NETCConstatnts.CONNSTATE_SENDING_INTERFACE.equals(connState)){
			// Sending down interface Command
			logger.log(Loggable.Level.FINE, new StringBuilder("Sending down interface Command, do not retry connection to IP ").append(ipAddress).toString());
			crConnectionStatus = 0;
		} else if (NETCConstatnts.CONNSTATE_SENDING_PWD.equals(connState)){
			// Sending down password
			logger.log(Loggable.Level.FINE, new StringBuilder("Sending down password, do not retry connection to IP ").append(ipAddress).toString());
			crConnectionStatus = 0;
		} else if (NETCConstatnts.CONNSTATE_CONNECTED.equals(connState)){
			// Core Runtime already has a valid connection with the Managed System
			logger.log(Loggable.Level.INFO,new StringBuilder("The IP ").append(ipAddress).append(" is already has connection in the Core Runtime").toString());
			crConnectionStatus = 0;
		}
		return crConnectionStatus;
	}

	private boolean checkIfFirstTimePWDScenario(String mtms) {

		try {

			ConnectionManager connMgr = new ConnectionManager();
			String connState = null;
			String errReasonCode = null;

			// Only the first FSP status record is read, whatever the endpoint type of the request.
			PropertySet[] connectionStatusArray = connMgr.getConnectionStateFromCR(mtms, "FSP");
			if((connectionStatusArray != null) && (connectionStatusArray.length > 0)){

				if((connectionStatusArray[0].getValue(ConnectionStatus.PROP_CONN_STATE) != null)) {
					connState = connectionStatusArray[0].getValue(ConnectionStatus.PROP_CONN_STATE).toString();
					logger.log(Loggable.Level.INFO,new StringBuilder("[addManagedSystem.checkIfFirstTimePWDScenario] for MTMS: ").append(mtms).append(" the PROP_CONN_STATE is ").append(connState).toString());

				}
				if((connectionStatusArray[0].getValue(ConnectionStatus.PROP_ERR_REASON) != null)) {
					errReasonCode = connectionStatusArray[0].getValue(ConnectionStatus.PROP_ERR_REASON).toString();
					logger.log(Loggable.Level.INFO,new StringBuilder("[addManagedSystem.checkIfFirstTimePWDScenario] for MTMS: ").append(mtms).append(" the PROP_ERR_REASON is ").append(errReasonCode).toString());
				}

				// Both checks ignore case; true needs the failed-authentication state and the
				// first-time-password reason code, and a null state or reason gives false.
				if (NETCConstatnts.CONNSTATE_AUTH_FAILED.equalsIgnoreCase(connState)
						&& (NETCConstatnts.ERR_REASON_CODE_FOR_FIRST_TIME_PWD.equalsIgnoreCase(errReasonCode)
								)) {
					logger.log(Loggable.Level.INFO, "[addManagedSystem.checkIfFirstTimePWDScenario] returning true ");
					return true;
				} else {
					logger.log(Loggable.Level.INFO, "[addManagedSystem.checkIfFirstTimePWDScenario] returning false ");
				
					return false;
				}
		
			}
		} catch (Exception e) {
			// Any exception from the lookup is logged and gives false.
			logger.throwing(e);
		} 
		
		logger.log(Loggable.Level.INFO, "[addManagedSystem.checkIfFirstTimePWDScenario] returning false ");
		return false;
	}


	private boolean checkIfServerInFailedAuthState(String mtms) {
		try 
		{

			ConnectionManager connMgr = new ConnectionManager();
			String connState = null;

			// The same first-record FSP lookup as the first-time check, but only the state is
			// compared, so every failed-authentication record qualifies whatever its reason code.
			PropertySet[] connectionStatusArray = connMgr.getConnectionStateFromCR(mtms, "FSP");
			if((connectionStatusArray != null) && (connectionStatusArray.length > 0) && (connectionStatusArray[0].getValue(ConnectionStatus.PROP_CONN_STATE) != null)) {
				connState = connectionStatusArray[0].getValue(ConnectionStatus.PROP_CONN_STATE).toString();
				logger.log(Loggable.Level.INFO,new StringBuilder("[addManagedSystem.checkIfServerInFailedAuthState] for MTMS: ").append(mtms).append(" the PROP_CONN_STATE is ").append(connState).toString());
				if(NETCConstatnts.CONNSTATE_AUTH_FAILED.equalsIgnoreCase(connState)) {
					return true;
				}
			}
		} catch (Exception e) { 
			logger.throwing(e);
		} 

		logger.log(Loggable.Level.INFO, "[addManagedSystem.checkIfServerInFailedAuthState] returning false ");
		return false;
	}
	
}
