/*
 * Keeps the NETC connection state of discovered hardware in the resource caching service. It marks
 * RemoteServiceAccessPoint (RSAP) resources Locked or Unlocked and flags which IPProtocolEndpoint
 * of the related management controller carries the management address. Lookups use query strings:
 * an RSAP is found by an AccessInfo pattern built from an IP address, and a Server or PowerUnit by
 * the machine type, model and serial parsed from an MTMS string. From there, the "accessedVia" and
 * "hosts" relations lead to RSAPs, the controller and its endpoints. Most writes are preceded by a
 * check of the director shutdown flag, so a shutdown stops further writes, and the updateRSAP
 * methods finish with refreshMEP.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc.rcs;

import com.ibm.dpsm.api.keys.ConnectionProperty;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.sysmgmt.bpcfactory.BPCMEP;
import com.ibm.dpsm.sysmgt.accesspoint.netc.LocalShutdownListenerThreadDiscoveryNETCPlugin;
import com.ibm.dpsm.sysmgt.accesspoint.netc.NETCAccessPointPlugin;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.NETCConstatnts;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.NETCUtils;
import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipFilter;
import com.ibm.sysmgmt.resource.collection.RelationshipFilterClause;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Its only fields are the static logger name and logger, so every instance behaves alike and the
 * methods need no call order.
 */
public class DiscoveryRCService {

	
	/**
	 * The package name, used as the logger name
	 */
	private static final String PACKAGENAME = DiscoveryRCService.class.getPackage().getName();

	
	/**
	 * Shared by every method. Most messages are built only inside an isLoggable guard, so no
	 * string assembly happens when that level is off.
	 */
	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGENAME);
	
	
	/**
	 * This method updates the RSAP AccessState and the IsManagement property
	 * of the IPProtocolEndpoints in the ResourceCaching Service
	 */
	public void update(HashMap attrib)
	{
		String mtms = null;
		String ipAddress = null;
		String accessState = null; 
		/*
		 * To set AccessState as Unlock when connection is succesfull  and 
		 * Locked when it failed, we use IsManagement property
		 * For Exampple, Server can connect using ipv6 address even 
		 * if ipv4 address is disconnected. In this case server's 
		 * access state should be unlock as we can connect, even though one address is not
		 */
		boolean isManagement = false; 

		// The values are read under the names of ConnectionProperty constants. MTMS, IPADDRESS and
		// STATE must be present as Strings, because each is dereferenced without a null check.
		mtms=(String)attrib.get(ConnectionProperty.MTMS.name());
		//Sometimes MTMS has "()" so remove them
		mtms = mtms.substring(1, mtms.length() - 1);
		ipAddress=(String)attrib.get(ConnectionProperty.IPADDRESS.name());
		accessState = (String)attrib.get(ConnectionProperty.STATE.name());
		// Same trimming as for MTMS: the first and last characters are dropped whatever they are,
		// so a STATE of "(2)" becomes "2" for the parseInt below.
		accessState = accessState.substring(1, accessState.length() - 1);

		if (logger.isLoggable(Loggable.Level.INFO)) {
			StringBuffer sb = new StringBuffer("Connection Details: ");
			sb.append("MTMS:").append(mtms)
			 .append(", IP Address:").append(ipAddress)
			 .append(new StringBuilder(", Access State: ").append(accessState).toString());
			logger.log(Loggable.Level.INFO, sb.toString());
		}
		
		
		// Only consulted in the LINE_DOWN branch, where an error code that contains the
		// max-connections code still unlocks the RSAP.
		String connErrorCode = NETCUtils.verifyNull((String) attrib.get(ConnectionProperty.CONNECTION_ERROR_CODE.name()));
		
		// Addresses are compared below as plain strings, so a compressed IPv6 form is first
		// widened by NETCUtils.widenToLongFormat.
		if(ipAddress.contains("::")) {
			ipAddress = NETCUtils.widenToLongFormat(ipAddress);
		} 
		
		//Sometimes getLocalHost returns with %#	throw it away to find the match
		if(ipAddress.contains("%")) {
			// Keeps everything before the first '%', so an address ending in "%4" loses those two
			// characters.
			ipAddress = ipAddress.substring(0,ipAddress.indexOf("%"));
		}
		
		String accessInfo = constructAccessInfo(ipAddress);

		// Null means no single RSAP matched: there were none or several, or the query failed. In
		// that case nothing is updated, endpoints included.
		ResourceInstance rsapInst = getRemoteServiceAccessPoint(accessInfo);
		if(rsapInst == null) {
			if (logger.isLoggable(Loggable.Level.INFO)) {
				logger.log (Loggable.Level.WARNING, new StringBuilder("RSAP is not found for the IP ").append(ipAddress).toString());	
			}
			return;
		}
		
		try {
			// A non-numeric state throws NumberFormatException, which is caught below. AccessState
			// is then left unwritten and isManagement stays false, yet the endpoint pass after the
			// catch still runs.
			int intAccessState = Integer.parseInt(accessState);

			// Reachable states unlock the RSAP and make isManagement true, which later marks the
			// endpoint whose address matches.
			if(intAccessState == NETCConstatnts.LINE_UP || intAccessState == NETCConstatnts.PW_CHANGE_PENDING) {
				rsapInst.setProperty(new Property("AccessState", "Unlocked", 1));
				isManagement = true;
			} else if(intAccessState == NETCConstatnts.LINE_DOWN) {
				// A LINE_DOWN whose error code contains the max-connections code is handled
				// exactly like LINE_UP.
				if(connErrorCode.contains(NETCConstatnts.CONNECTION_ERROR_CODE_MAX_CONN_REACHED)) {
					rsapInst.setProperty(new Property("AccessState", "Unlocked", 1));
					isManagement = true;
				} else {
					rsapInst.setProperty(new Property("AccessState", "Locked", 1));
				}
			} else if (intAccessState == NETCConstatnts.AUTHINTICATION_FAILED) {
				rsapInst.setProperty(new Property("AccessState", "Locked", 1));
			}

			// A state matching none of the four constants sets no property, but the RSAP is still
			// written back here as loaded.
			ResourceCachingService service = NETCAccessPointPlugin.getResourceCachingService();
			service.changeResource(rsapInst);
		} catch(ResourceCollectionException e) {
			logger.log(Loggable.Level.SEVERE, new StringBuilder("\n\n ResourceCollectionException while updating AccessState property ").append(e.toString()).toString());
			logger.throwing(e);
		} catch (ResourceCachingException e){
			logger.log(Loggable.Level.SEVERE, new StringBuilder("\n\n ResourceCachingException while updating AccessState property ").append(e.toString()).toString());
			logger.throwing(e);		
		} catch (NumberFormatException numExcp) {
			logger.log(Loggable.Level.SEVERE, new StringBuilder("\n\n ResourceCollectionException while updating AccessState property ").append(numExcp.toString()).toString());
			logger.throwing(numExcp);
		} catch (Exception ex) {
			logger.log(Loggable.Level.SEVERE, new StringBuilder("\n\n ResourceCollectionException while updating AccessState property ").append(ex.toString()).toString());
			logger.throwing(ex);
		}

		//first retrieve the MCs through the RSAP 
		//than set the IsManagement property of the MC's IPProtocolEndpoints
		
		ResourceCachingService rcs = NETCAccessPointPlugin.getResourceCachingService();
		try {
			// Each exception above is only logged, so this pass runs even when the RSAP write
			// failed. The controller is reached from the RSAP over "accessedVia", and its
			// endpoints over "hosts".
			ResourceReference[] resRef = rcs.getRelatedReferences(rsapInst.getResourceReference(), "accessedVia", "ManagementController");
			if (resRef != null){
				// A controller count of zero or of two or more goes to the warning branch and
				// leaves every endpoint untouched.
				if (resRef.length == 1) {
					ResourceInstance[] resInt = rcs.getRelatedResources(resRef[0], "hosts", "IPProtocolEndpoint");
					if (resInt != null){
						for (int i = 0; i < resInt.length; i++) {
							// Reset for each endpoint so that an address read from the previous
							// endpoint cannot carry over.
							String ipAddressIPP = null; 
							// An endpoint with both addresses is matched by either one.
							// getActiveIPAddress and the three-argument setIsManagement check
							// IPv4Address first.
							if(resInt[i].getProperty("IPv6Address") != null) {
								ipAddressIPP = resInt[i].getProperty("IPv6Address").getValue(); 
							}
							if(!ipAddress.equals(ipAddressIPP) && resInt[i].getProperty("IPv4Address") != null) {
								ipAddressIPP = resInt[i].getProperty("IPv4Address").getValue(); 
							}

							if (ipAddressIPP != null && ipAddressIPP.equals(ipAddress)) {
								// Only the matching endpoint gets the computed flag, and every
								// other endpoint is forced to false. A successful event for one
								// address therefore clears the flag on the controller's other
								// endpoints.
								resInt[i].setProperty(new Property("IsManagement", isManagement, 15));
								// The shutdown flag is read just before each write. On shutdown
								// the method returns with earlier endpoints already written and
								// later ones unchanged.
								if (LocalShutdownListenerThreadDiscoveryNETCPlugin.getInstance().isDirectorShuttingDown()){
									logger.log(Loggable.Level.INFO,"Director is shutting down aborting RCS set process");
									return ;
								}
								if (LocalShutdownListenerThreadDiscoveryNETCPlugin.getInstance().isDirectorShuttingDown()){
									logger.log(Loggable.Level.INFO,"Director is shutting down aborting RCS set process");
									return ;
								}
								rcs.changeResource(resInt[i]);
							} else {
								resInt[i].setProperty(new Property("IsManagement", false, 15));
								if (LocalShutdownListenerThreadDiscoveryNETCPlugin.getInstance().isDirectorShuttingDown()){
									logger.log(Loggable.Level.INFO,"Director is shutting down aborting RCS set process");
									return ;
								}
								rcs.changeResource(resInt[i]);
							}
						}
					}	
				} else {
					if (logger.isLoggable (Loggable.Level.WARNING)) {
						logger.log(Loggable.Level.WARNING,"There are more than one Management Controllers, so ignoring");
					}
				}
			}
		} catch (ResourceCachingException e){
			// Failures are only logged. A failure partway through leaves the endpoint writes made
			// before it in place.
			logger.throwing(e);
			return;
		} catch (ResourceCollectionException e) {
			logger.throwing(e);
			return;
		} 
	}
		
	public ResourceInstance getRemoteServiceAccessPoint ( String accessInfo ) {
		logger.entering(new StringBuilder("Retrieving the RemoteServiceAccessPoint resource for the accessInfo :: ").append(accessInfo).toString());
		ResourceInstance rsapInstance = null;
		ResourceCachingService service = NETCAccessPointPlugin.getResourceCachingService();
		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.setResourceType("RemoteServiceAccessPoint");
		StringBuffer sb = new StringBuffer();
		sb.append("AccessInfo");
		sb.append(" LIKE '%");
		sb.append(escapeQueryValue(accessInfo));
		sb.append("%'");
		

		logger.log(Loggable.Level.FINER,new StringBuilder("Criteria Query is :: ").append(sb).toString());
		criteria.setQueryString(sb.toString());
		try {
			// Any exception other than ResourceCachingException is not caught here and reaches the
			// caller.
			ResourceInstance [] rinst = service.getResources(criteria);
			if (rinst != null) {
				if (rinst.length > 0) {
					if (rinst.length == 1) {
						rsapInstance = rinst[0];
					} else {
						if (logger.isLoggable (Loggable.Level.WARNING))
							logger.log(Loggable.Level.WARNING,new StringBuilder("There are more than one instance exist wrongly in the repository for the search criteria ").append(sb).toString());
					}
				} else {
					if (logger.isLoggable (Loggable.Level.WARNING))
						logger.log(Loggable.Level.WARNING,new StringBuilder("No RemoteServiceAccessPoint resource instance exists  for the search criteria ").append(sb).toString());

				}
			}
		} catch (ResourceCachingException e ){
			logger.log(Loggable.Level.SEVERE,new StringBuilder("\n\nResourcecollection exception while retriving RemoteServiceAccessPoint resource for search criteria ").append(sb).append(" ").append(e.toString()).toString());
			logger.throwing(e);
		}
		return rsapInstance;
	}

	/**
	 * Null or empty mtms returns null before any query. Otherwise the MTMS is split by
	 * NETCUtils.parseMTMS into machine type, model and serial, and the query runs against the
	 * given resourceType, such as "Server" or "PowerUnit". As with the RSAP lookup, only a single
	 * hit is returned, and anything else yields null.
	 */
	public ResourceInstance getResource ( String mtms, String resourceType) {
		if(mtms ==null || mtms.isEmpty()) {
			return null;
		}
		logger.entering(new StringBuilder("Retrieving the RemoteServiceAccessPoint resource for the mtms :: ").append(mtms).toString());
		ResourceInstance resourceInstance = null;
		ResourceCachingService service = NETCAccessPointPlugin.getResourceCachingService();
		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.setResourceType(resourceType);
		HashMap<String, String> mtmsMap = NETCUtils.parseMTMS(mtms);
		String machineType = mtmsMap.get(NETCConstatnts.MACHINE_TYPE);
		String model = mtmsMap.get(NETCConstatnts.MODEL);
		String serialNumber = mtmsMap.get(NETCConstatnts.SERIAL_NUMBER);
		StringBuffer sb = new StringBuffer();
		// Each part is escaped for quoting. A part missing from the map is null, and
		// StringBuilder.append writes it into the query as the text "null".
		sb.append(new StringBuilder("MachineType = '").append(escapeQueryValue(machineType)).append("'").toString());
		sb.append(new StringBuilder(" AND Model = '").append(escapeQueryValue(model)).append("'").toString());
		sb.append(new StringBuilder(" AND SerialNumber = '").append(escapeQueryValue(serialNumber)).append("'").toString());
		// Only non-virtual resources match; Virtual is compared as the quoted text 'false'.
		sb.append(" AND Virtual = 'false'");


		if(logger.isLoggable(Loggable.Level.FINEST))
			logger.log(Loggable.Level.FINEST, new StringBuilder("sb.toString() :: ").append(sb.toString()).toString());

		criteria.setQueryString(sb.toString());
		try {
			ResourceInstance [] rinst = service.getResources(criteria);
			if (rinst != null) {
				if (rinst.length > 0) {
					if (rinst.length == 1) {
						resourceInstance = rinst[0];
					} else {
						if (logger.isLoggable (Loggable.Level.WARNING))
							logger.log(Loggable.Level.WARNING,new StringBuilder("There are more than one instance exist wrongly in the repository for the search criteria ").append(sb).toString());
					}
				} else {
					if (logger.isLoggable (Loggable.Level.WARNING))
						logger.log(Loggable.Level.WARNING,new StringBuilder("No ").append(resourceType).append(" resource instance exists  for the search criteria ").append(sb).toString());
					
				}
			}
		} catch (ResourceCachingException e ){
			logger.throwing(e);
		}
		return resourceInstance;
	}
	
	/**
	 * Builds only the prefix used for substring lookups, not a full stored AccessInfo;
	 * getAccessInfo turns the prefix into the complete stored value.
	 */
	public String constructAccessInfo(String ipAddress) {
		StringBuffer sbAccessInfo = new StringBuffer();
		sbAccessInfo.append("netc://");
		sbAccessInfo.append(ipAddress);
		// The port separator ends the address, so it matches no longer address it is a prefix of.
		sbAccessInfo.append(":");
		return sbAccessInfo.toString();
	}
	
	/**
	 * Returns null unless exactly one PowerUnit or Server is accessed via an RSAP with this exact
	 * AccessInfo. An exception from NETCUtils.constructMTMSFromRI is logged and also yields null.
	 */
	public String getMTMS(String accessInfo) {
		String mtms = null;
		
		/*
		 * 1. get PowerUnit or Server instance, accessed by RSAP
		 * 2. get its MTMS
		 */
		ResourceInstance[] resourceInstance = getMTMSByAccessInfo(accessInfo);
		
		//expect that we will get each PowerUnit accessed by separate RSAP
		//each RSAP connected to same BPC would have same AccessInfo
		if (resourceInstance != null && resourceInstance.length == 1) {
			try {
				mtms = NETCUtils.constructMTMSFromRI(resourceInstance[0]);
			} catch (Exception e) {
				logger.throwing(e);
			}
		}
		
		return mtms;
	}
	
	/**
	 * Unlike getRemoteServiceAccessPoint, AccessInfo is compared with '=' here and AccessType must
	 * be 'NETC', so accessInfo must equal the stored value exactly. getAccessInfo can supply that
	 * value from an IP address. One relationship clause is shared by the PowerUnit and the Server
	 * filter, and both filters go into a single criteria object. Returns null if the cache throws.
	 */
	public ResourceInstance[] getMTMSByAccessInfo(String accessInfo){
		ResourceInstance[] resInstances = null;
		//need to query for the dependent PowerUnit or Server
		String queryString = new StringBuilder(" AccessType='NETC' AND AccessInfo ='").append(escapeQueryValue(accessInfo)).append("'").toString();
		
		ResourceFilter puFilter = new ResourceFilter("PowerUnit");
		RelationshipFilterClause relFC = new RelationshipFilterClause(RelationshipFilterClause.UNION);
		RelationshipFilter relationshipFilter = new RelationshipFilter("accessedVia");
		relationshipFilter.setTargetResourceFilter(new ResourceFilter("RemoteServiceAccessPoint",null,queryString));
	    
	    relFC.addRelationshipFilter(relationshipFilter);
	    
	    puFilter.addRelationshipFilterClause(relFC);
	    
		ResourceFilter fspFilter = new ResourceFilter("Server");
		fspFilter.addRelationshipFilterClause(relFC);
		
		ResourceListCriteria resLC = new ResourceListCriteria();
		resLC.addResourceFilter(puFilter);
		resLC.addResourceFilter(fspFilter);

	    List<String> mtms = new ArrayList<String>();
	    try {
			ResourceReference[] resReferences = getRCS().getResourceReferences(resLC);
			// One slot per reference, filled in the order the cache returned the references, each
			// resolved to a full instance.
			resInstances = new ResourceInstance[resReferences.length];
			for (int i=0;i<resReferences.length;i++) {
				ResourceInstance ri = getRCS().getResource(resReferences[i]);
				resInstances[i] = ri;
				Property machineType = ri.getProperty("MachineType");
				Property model = ri.getProperty("Model");
				Property serialNo = ri.getProperty("SerialNumber");
				mtms.add((new StringBuilder(String.valueOf(machineType.getValue()))).append("-").append(model.getValue()).append("*").append(
						serialNo.getValue()).toString());
			}
			
			return resInstances;
		} catch (ResourceCachingException e) {
			logger.throwing(e);
		}
		return resInstances;
	}
	
	/**
	 * Same exact-match query as getMTMSByAccessInfo, restricted to ManagementController resources
	 * reached through a NETC RSAP.
	 */
	public ResourceInstance[] getManagementControllerByAccessInfo(String accessInfo){
		ResourceInstance[] resInstances = null;
		//need to query for the ManagementController accessed via the RSAP
		String queryString = new StringBuilder(" AccessType='NETC' AND AccessInfo ='").append(escapeQueryValue(accessInfo)).append("'").toString();
		
		ResourceFilter mcFilter = new ResourceFilter("ManagementController");
		RelationshipFilterClause relFC = new RelationshipFilterClause(RelationshipFilterClause.UNION);
		RelationshipFilter relationshipFilter = new RelationshipFilter("accessedVia");
		relationshipFilter.setTargetResourceFilter(new ResourceFilter("RemoteServiceAccessPoint",null,queryString));
	    
	    relFC.addRelationshipFilter(relationshipFilter);
	    
	    mcFilter.addRelationshipFilterClause(relFC);
		
		ResourceListCriteria resLC = new ResourceListCriteria();
		resLC.addResourceFilter(mcFilter);

	    List<String> mtms = new ArrayList<String>();
	    try {
			ResourceReference[] resReferences = getRCS().getResourceReferences(resLC);
			resInstances = new ResourceInstance[resReferences.length];
			for (int i=0;i<resReferences.length;i++) {
				ResourceInstance ri = getRCS().getResource(resReferences[i]);
				resInstances[i] = ri;
				Property machineType = ri.getProperty("MachineType");
				Property model = ri.getProperty("Model");
				Property serialNo = ri.getProperty("SerialNumber");
				mtms.add((new StringBuilder(String.valueOf(machineType.getValue()))).append("-").append(model.getValue()).append("*").append(
						serialNo.getValue()).toString());
			}
			
			return resInstances;
		} catch (ResourceCachingException e) {
			logger.throwing(e);
		}
		return resInstances;
	}
	
	/**
	 * Utility to get ResourceCachingService instance
	 * @return Resource Caching Service
	 */
	private ResourceCachingService getRCS() {
		// This comes from BaseResourceCachingService.getInstance(), whereas the other methods
		// fetch the service through NETCAccessPointPlugin.getResourceCachingService().
		return BaseResourceCachingService.getInstance();
	}

	/**
	 * Doubles single quotes so the value stays a literal inside a quoted query term
	 */
	private static String escapeQueryValue(String value) {
		// Example: "a'b" becomes "a''b"; a null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	// return active address
	public String getActiveIPAddress(String accessInfo) {
		// Walks from the RSAP (found by substring match on accessInfo) to its single controller
		// and then to the hosted endpoints. It returns the first endpoint whose IsManagement is
		// true, taking its IPv4Address in preference to its IPv6Address. Returns null if no
		// endpoint is flagged or a relation is missing. Any exception, including one from a null
		// RSAP, is logged and also yields null.
		String ipAddressActive = null;
		try {
			ResourceInstance remoteSAP = getRemoteServiceAccessPoint(accessInfo);
			ResourceCachingService rcs = NETCAccessPointPlugin.getResourceCachingService();
			// get MC for the given RSAP
			ResourceReference[] mcResourceRef = rcs.getRelatedReferences(remoteSAP.getResourceReference(), "accessedVia", "ManagementController");
			// Zero or several controllers log the warning below, and the method returns null.
			if(mcResourceRef!=null && mcResourceRef.length==1){
				ResourceInstance[] ipProtcolEndPtInsts = rcs.getRelatedResources(mcResourceRef[0], "hosts", "IPProtocolEndpoint");
				if(ipProtcolEndPtInsts!=null && ipProtcolEndPtInsts.length>0){
					for (int i=0; i< ipProtcolEndPtInsts.length; i++){
						ResourceInstance ipProtcolEndPtInst = ipProtcolEndPtInsts[i];
						if (ipProtcolEndPtInst.getProperty("IsManagement") != null){
							// Expects a Boolean, as written by update and the setIsManagement
							// methods. Any other type throws ClassCastException, which ends in the
							// catch with null.
							Boolean isMgmt = (Boolean) ipProtcolEndPtInst.getProperty("IsManagement").getValueObject();
							if (isMgmt) {
								if (ipProtcolEndPtInst.getProperty("IPv4Address") != null) {
									ipAddressActive = ipProtcolEndPtInst.getProperty("IPv4Address").getValue(); 
								} else if(ipProtcolEndPtInst.getProperty("IPv6Address") != null) {
									ipAddressActive = ipProtcolEndPtInst.getProperty("IPv6Address").getValue(); 
								}
								//whichever is first entry for IsManagent property as true will treated as active IP.
								if(ipAddressActive!=null){
									return ipAddressActive;
								}
							}

						}
					}
				}
			}else{
				if(logger.isLoggable(Loggable.Level.WARNING))
					logger.log(Loggable.Level.WARNING,"There are more than one or no resource insatnce");
			}

		} catch (Exception exp){
			logger.throwing(exp);
		}
		return ipAddressActive;
	}  
	/**
	 * Status 0 unlocks and any other value locks. Only RSAPs whose AccessType is NETC are changed,
	 * but all RSAPs related to the resource, including unchanged ones, are passed to
	 * changeResources together.
	 */
	public void updateRSAP( String mtms, String resourceType,int connectionStatus ) {

		try { 
			ResourceInstance resInstance = getResource(mtms, resourceType);
			// If mtms finds no single resource, nothing is written, but refreshMEP below still
			// runs.
			if(resInstance!=null){
				ResourceCachingService rcs = NETCAccessPointPlugin.getResourceCachingService();
				ResourceInstance [] resInstances = rcs.getRelatedResources(resInstance.getResourceReference(), "accessedVia", "RemoteServiceAccessPoint");
				if(resInstances != null) {
					for(int i=0; i < resInstances.length; i++) {
						if(!isNETCRSAP(resInstances[i])){
							continue;
						}
						String accessState = translateConnectionState(connectionStatus);
						resInstances[i].setProperty(new Property("AccessState", accessState, 1));
						// A reference comparison holds here because translateConnectionState
						// returns string literals, and equal literals are the same interned
						// object.
						if("Locked"== accessState) {
							// The two-argument setIsManagement writes each endpoint right away, so
							// the endpoints are updated before the RSAPs themselves.
							setIsManagement(resInstances[i], false);	
						}else{
							setIsManagement(resInstances[i], true);	
						}
						
						
					}
				}
				// A shutdown at this point skips both the RSAP write and refreshMEP.
				if (LocalShutdownListenerThreadDiscoveryNETCPlugin.getInstance().isDirectorShuttingDown()){
					logger.log(Loggable.Level.INFO,"Director is shutting down aborting RCS set process");
					return ;
				}
				rcs.changeResources(resInstances);
			}
			//TO make DPsm know that it s topology change, need to make use of MEP. 
			refreshMEP(mtms);
		}catch (Exception exp){
			logger.throwing(exp);
		}
	}

	/*
	 * Refresh the MEP corresponding to the instance 
	 */
	public void refreshMEP(String mtms) {
		// Server is tried before PowerUnit with the same MTMS, and manageable elements are then
		// looked up with the resource id as GUID. Only the PowerUnit case acts: each element is
		// cast to BPCMEP and asked to redetermine its access state. For a Server the method ends
		// after the lookup. An element of another type throws in the cast, and the catch logs it
		// and stops the loop.
		try {
			ResourceInstance resourceInstance = getResource(mtms, "Server");
			if(resourceInstance ==null){
				resourceInstance = getResource(mtms, "PowerUnit");
				if(resourceInstance == null){
					logger.log (Loggable.Level.FINEST,  new StringBuilder("mtms ").append(mtms).append(", doesn't belong to Server or PowerUnit, so not able to refresh the MEP.").toString());
					return;
				}
			}
			//now use resource id to find the MEPs 
			IManageableElementService meService = NETCAccessPointPlugin.getManageableElementService();
			if(resourceInstance!=null && meService!=null){
				List<IManageableElement> meList = meService.getByGUID(resourceInstance.getResourceId());
				if(meList!=null){
					//refresh the MEP
					if("PowerUnit".equals(resourceInstance.getResourceType())){
						//for power unit to make dpsm informed about physical topology change
						for (IManageableElement me :meList){
							BPCMEP bpcMEP = (BPCMEP)me;
							//for BPC in environment UM
							bpcMEP.determineSetAccessState();
						}
						return;
					}
				}
			}	
		} catch (Exception e){
			logger.throwing(e);
		}
	}
	
	public String translateConnectionState(int connectionStatus){
		String accessState =null;
		// Only 0 unlocks; every other value, negatives included, gives "Locked".
		if(connectionStatus == 0) {
			accessState = "Unlocked";
		}else{
			accessState = "Locked";
		}
		
		return accessState;
	}

	public boolean isNETCRSAP(ResourceInstance resourceInstance){
		boolean isNETCRSAP = false;
		// A null instance or a missing AccessType gives false, and the match against "NETC" is
		// case-sensitive.
		if(resourceInstance!=null) {
			String accessType = null;
			//we have to seperate the Local_CJT Access Type
			if (resourceInstance.getProperty("AccessType") != null){
				accessType = resourceInstance.getProperty("AccessType").getValue();
				if("NETC".equals(accessType)) {
					isNETCRSAP = true;
				}
			}
		}
		return isNETCRSAP;
	}
	
	/**
	 * Writes the same flag to every endpoint of the RSAP's single controller without looking at
	 * addresses. Each endpoint is written as soon as it is set, so a shutdown or exception
	 * mid-loop leaves a mix of old and new values. With zero or several controllers nothing is
	 * written.
	 */
	public void setIsManagement (ResourceInstance remoteSAPInstance, Boolean isActive) {
		logger.entering("Setting all the active IPProtocolEndpoint to inactive");
		ResourceCachingService rcs = NETCAccessPointPlugin.getResourceCachingService();
		try {
			ResourceReference[] resRef = rcs.getRelatedReferences (remoteSAPInstance.getResourceReference(), "accessedVia", "ManagementController");
			if (resRef != null){
				if (resRef.length == 1) {
					ResourceInstance[] resInt = rcs.getRelatedResources(resRef[0], "hosts", "IPProtocolEndpoint");
					if (resInt != null){
						for (int i = 0; i < resInt.length; i++) {
							resInt[i].setProperty(new Property("IsManagement", isActive, 15));
							if (LocalShutdownListenerThreadDiscoveryNETCPlugin.getInstance().isDirectorShuttingDown()){
								logger.log(Loggable.Level.INFO,"Director is shutting down aborting RCS set process");
								return ;
							}
							rcs.changeResource(resInt[i]);
						}
					}	
				} else {
					if (logger.isLoggable (Loggable.Level.WARNING)){
						logger.log(Loggable.Level.WARNING,"There are more than once accessedVia relation between ManagementController and RemoteServiceAccessPoint. It should be always one-One relationship");
					}
				}
			}
		} catch (ResourceCachingException exp){
			logger.throwing(exp);
		} catch (ResourceCollectionException exp ){
			logger.throwing(exp);
		}

	}
	/**
	 * The RSAP is found by substring match and used without a null check, so accessInfo must match
	 * exactly one RSAP. Only the exact, case-sensitive text "Locked" clears the active endpoint;
	 * any other value, null included, marks it active.
	 */
	public void updateRSAP( String mtms, String accessInfo, String accessState, String activeIP ) {
		// PU/Server -> accessedVia -> RSAP
		logger.entering(new StringBuilder("Updating RSAP... with the AccessState ").append(accessState).toString()); 
		ResourceCachingService rcs = NETCAccessPointPlugin.getResourceCachingService();
		ResourceInstance resourceInstance = getRemoteServiceAccessPoint(accessInfo);
		try { 
			resourceInstance.setProperty(new Property("AccessState", accessState, 1));
			//If access state is locked than IsManagement should be set to false. 
			if("Locked".equals(accessState)) {
				// The endpoints are written before the RSAP. A shutdown detected just after this
				// step leaves the endpoint changes written but the RSAP's AccessState not.
				setIsManagement(resourceInstance, false, activeIP);
			}else{
				setIsManagement(resourceInstance, true, activeIP);	
			}
			if (LocalShutdownListenerThreadDiscoveryNETCPlugin.getInstance().isDirectorShuttingDown()){
				logger.log(Loggable.Level.INFO,"Director is shutting down aborting RCS set process");
				return ;
			}
			// A caught exception still falls through to refreshMEP below; only a shutdown return
			// skips it.
			rcs.changeResource(resourceInstance);
		} catch (ResourceCollectionException e) {
			logger.throwing(e);
		} catch (ResourceCachingException e) {
			logger.throwing(e);
		}
		//TO make DPsm know that it s topology change, need to make use of MEP. 
		refreshMEP(mtms);
	}
	/**
	 * The endpoint whose address equals activeIP is written with isActive, every other one with
	 * false. IPv4Address is checked before IPv6Address.
	 */
	public void setIsManagement (ResourceInstance remoteSAPInstance, Boolean isActive, String activeIP) {
		logger.entering("Setting all the active IPProtocolEndpoint to inactive");
		ResourceCachingService rcs = NETCAccessPointPlugin.getResourceCachingService();
		String ipAddressIPPE = null;
		try {
			ResourceReference[] resRef = rcs.getRelatedReferences (remoteSAPInstance.getResourceReference(), "accessedVia", "ManagementController");
			if (resRef != null){
				if (resRef.length == 1) {
					ResourceInstance[] resInt = rcs.getRelatedResources(resRef[0], "hosts", "IPProtocolEndpoint");
					if (resInt != null){
						for (int i = 0; i < resInt.length; i++) {
							// Cleared for each endpoint, so an endpoint with neither address
							// compares as null and is set to false.
							ipAddressIPPE = null;
							if(resInt[i].getProperty("IPv4Address") != null) {
								ipAddressIPPE = resInt[i].getProperty("IPv4Address").getValue(); 
							} else if(resInt[i].getProperty("IPv6Address") != null) {
								ipAddressIPPE = resInt[i].getProperty("IPv6Address").getValue(); 
							}

							if(ipAddressIPPE != null && ipAddressIPPE.equals(activeIP)) {
								resInt[i].setProperty(new Property("IsManagement", isActive, 15));
								if (LocalShutdownListenerThreadDiscoveryNETCPlugin.getInstance().isDirectorShuttingDown()){
									logger.log(Loggable.Level.INFO,"Director is shutting down aborting RCS set process");
									return ;
								}
								rcs.changeResource(resInt[i]);
							} else {
								resInt[i].setProperty(new Property("IsManagement", false, 15));
								if (LocalShutdownListenerThreadDiscoveryNETCPlugin.getInstance().isDirectorShuttingDown()){
									logger.log(Loggable.Level.INFO,"Director is shutting down aborting RCS set process");
									return ;
								}
								rcs.changeResource(resInt[i]);
							}
						}
					}	
				} else {
					if (logger.isLoggable (Loggable.Level.WARNING)){
						logger.log(Loggable.Level.WARNING,"There are more than once accessedVia relation between ManagementController and RemoteServiceAccessPoint. It should be always one-One relationship");
					}
				}
			}
		} catch (ResourceCachingException exp){
			logger.throwing(exp);
		} catch (ResourceCollectionException exp ){
			logger.throwing(exp);
		}

	}
	/**
	 * This method returns the RSAPs by the give MachineType, Model, SerialNumber
	 * 
	 * @param mType
	 * @param mModel
	 * @param mSerial
	 * @param resourceType
	 * @param rsapType
	 * @return List<ResourceInstance>
	 */
	public List<ResourceInstance> getRSAPs(String mType, String mModel, String mSerial, String resourceType,String rsapType){
		// Joins the three parts with NETCUtils.constructMTMS and delegates. The resulting string
		// must be one that NETCUtils.parseMTMS in getResource can split back.
		return getRSAPs(NETCUtils.constructMTMS(mType, mModel, mSerial), resourceType, rsapType);
	}
	/**
	 * This method returns the RSAPs by the give MTMS
	 * 
	 * @param mtms
	 * @param resourceType
	 * @param rsapType
	 * @return List<ResourceInstance>
	 */
	public List<ResourceInstance> getRSAPs(String mtms, String resourceType,String rsapType){
		// Never returns null. The list is empty when mtms resolves to no single resource or when
		// the cache throws.
		List<ResourceInstance> rsapsList = new ArrayList<ResourceInstance>();
		// mtms must resolve to one resource, else no RSAP is returned.
		ResourceInstance serverOrPwoerUnit = getResource(mtms, resourceType);
		if (serverOrPwoerUnit == null) {
			return rsapsList;
		}
		ResourceCachingService rcs = NETCAccessPointPlugin.getResourceCachingService();
		ResourceInstance [] rsaps;
		try {
			rsaps = rcs.getRelatedResources(serverOrPwoerUnit.getResourceReference(), "accessedVia", "RemoteServiceAccessPoint");
			if(rsaps != null ){
				for(int i=0; i < rsaps.length; i++) {
					// An rsapType of "NETC" keeps only NETC RSAPs; any other value, null included,
					// keeps every related RSAP.
					if("NETC".equals(rsapType)){
						if(isNETCRSAP(rsaps[i])){
							rsapsList.add(rsaps[i]);
						}
					}else{
						rsapsList.add(rsaps[i]);
					}
				}
			}	
		} catch (ResourceCachingException e) {
			logger.log(Loggable.Level.SEVERE,"While getting RSAPS, caught ",e);
		}
		return rsapsList;
	}
	/**
	 * This method returns the AccessInfos by the give MachineType, Model, SerialNumber
	 * 
	 * @param mType
	 * @param mModel
	 * @param mSerial
	 * @param resourceType
	 * @param rsapType
	 * @return List<String>
	 */
	
	public List<String> getAccessInfos(String mType, String mModel, String mSerial, String resourceType,String rsapType){
		// One entry per RSAP, in getRSAPs order. Each RSAP must carry an AccessInfo property,
		// because it is read without a null check.
		List<String> accessInfos = new ArrayList<String>();
		List<ResourceInstance> rsaps = getRSAPs(mType,mModel,mSerial,resourceType,rsapType);
		String accessInfo = null;
		for(ResourceInstance rsap : rsaps){
			accessInfo = rsap.getProperty("AccessInfo").getValue();
			accessInfos.add(accessInfo);
		}
		return accessInfos;
	}
	/**
	 * This method returns the AccessInfos by the give MTMS
	 * 
	 * @param mtms
	 * @param resourceType
	 * @param rsapType
	 * @return List<String>
	 */
	public List<String> getAccessInfos(String mtms,  String resourceType,String rsapType){
		// Same mapping as the five-argument form, starting from a ready MTMS string.
		List<String> accessInfos = new ArrayList<String>();
		List<ResourceInstance> rsaps = getRSAPs(mtms,resourceType,rsapType);
		String accessInfo = null;
		for(ResourceInstance rsap : rsaps){
			accessInfo = rsap.getProperty("AccessInfo").getValue();
			accessInfos.add(accessInfo);
		}
		return accessInfos;
	}
	public String getAccessInfo(String ipAddress){
		String accessInfo = null;
		ResourceInstance rsapInst = getRemoteServiceAccessPoint(constructAccessInfo(ipAddress));
		if(rsapInst!=null){
			accessInfo = rsapInst.getProperty("AccessInfo").getValue();
		}
		return accessInfo;		
	}
	
	/**
	 * Only AccessState changes; unlike updateRSAP, the endpoints' IsManagement flags and the MEP
	 * are left alone. RSAPs are written one at a time, so a shutdown or exception stops the loop
	 * with earlier RSAPs already written.
	 */
	public void updateRSAPs(String mType, String mModel, String mSerial, String resourceType,String rsapType,String accessState){
		List<ResourceInstance> rsaps = getRSAPs(mType,mModel,mSerial,resourceType,rsapType);
		ResourceCachingService rcService = NETCAccessPointPlugin.getResourceCachingService();
		try {
			for(ResourceInstance rsap : rsaps) {
				rsap.setProperty(new Property("AccessState",accessState, 1));
				if (LocalShutdownListenerThreadDiscoveryNETCPlugin.getInstance().isDirectorShuttingDown()){
					logger.log(Loggable.Level.INFO,"Director is shutting down aborting RCS set process");
					return ;
				}
				rcService.changeResource(rsap);
			}
		} catch (ResourceCollectionException e) {
			logger.log(Loggable.Level.WARNING, "Resource Collection Exception while updating RSAPs", e);
		} catch (ResourceCachingException e) {
			logger.log(Loggable.Level.WARNING, "Resource Caching Exception while updating RSAPs", e);
		}
	}

}
