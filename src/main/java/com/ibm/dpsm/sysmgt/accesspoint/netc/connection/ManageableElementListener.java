/*
 * Cleans up after DPSM Server and PowerUnit elements are deleted. The constructor registers the
 * instance for element notifications, filtered to DPSM elements that are not virtual. On a
 * deletion it rebuilds the element's MTMS from its machine type, model and serial number. For each
 * IPv4 address with a matching remote service access point, it removes that access info's NETC
 * credentials. It then starts a ConnectionCleanerThread with the addresses on a new thread.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc.connection;

import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.sysmgt.accesspoint.netc.NETCAccessPointPlugin;
import com.ibm.dpsm.sysmgt.accesspoint.netc.rcs.DiscoveryRCService;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.NETCUtils;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.usmi.client.services.IUsmiClientService;
import com.ibm.usmi.console.navigator.model.ext.UsmiService;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementListener;
import com.ibm.usmi.services.manageableelement.ManageableElementEvent;

import java.util.Locale;

public class ManageableElementListener implements IManageableElementListener {
	
	private static final String PACKAGENAME = ManageableElementListener.class.getPackage().getName();

	// Get the logger for this package
	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGENAME);

	
	public ManageableElementListener() {
		
		// Register for the IManageableElement Class Events.
		ResourceCollectionCriteria criteria = new ResourceCollectionCriteria();
		// Matches elements whose PlatformManagerType is 'DPSM' and whose Virtual property is
		// absent or 'false'. The same query is used for both resource types.
		String queryString = "PlatformManagerType = 'DPSM' AND (Virtual is-null OR Virtual='false')";

		// Frame the criterias.
		ResourceListCriteria resListCriteriaForServer = new ResourceListCriteria("Server", null, queryString); 

		ResourceListCriteria resListCriteriaForPowerUnit = new ResourceListCriteria("PowerUnit", null, queryString);

		criteria.addResourceListCriteria(resListCriteriaForServer);
		criteria.addResourceListCriteria(resListCriteriaForPowerUnit);

		// Registration happens inside the constructor, so creating an instance is enough to start
		// receiving events for both criteria.
		UsmiService.ManageableElement.registerNotificationListener(this, criteria);
		logger.log(Loggable.Level.INFO,"IManageableElementListener has been registered successfully.");
	}
	
	/**
	 * Creation events are ignored; only deletion triggers any work.
	 */
	@Override
	public void manageableElementCreated(ManageableElementEvent event) {

	}

	@Override
	public void manageableElementDeleted(ManageableElementEvent event) {
		logger.log(Loggable.Level.FINEST,"Manageable Endpoint has been deleted...");
		String mtms = null;
		String resourceType = null;
		try {
			IManageableElement me = (IManageableElement) event.getSource();
			// A null source ends the callback without logging anything further.
			if(me != null) {
				String platformManagerType = null;
				// The element is skipped only when PlatformManagerType is present and differs from
				// "DPSM". When the property is absent, cleanup still proceeds.
				if(me.getProperty("PlatformManagerType",Locale.ENGLISH) != null) {
					platformManagerType = me.getProperty("PlatformManagerType",Locale.getDefault()).getValue();
					//If the PlatformManagerType is not DPSM, we will not do anything here.
					if(!"DPSM".equals(platformManagerType)) {
						return;
					}
				}
				
				//Form the connection MTMS out of the deleted Managed System deatils.
				String machineType = getProperty(me,"MachineType");
				String model = getProperty(me,"Model");
				String serial = getProperty(me,"SerialNumber");
				// mtms and resourceType are held in outer variables so the catch block can name
				// the element, but they stay null if the failure comes before they are set.
				mtms = NETCUtils.constructMTMS(machineType, model, serial);
				resourceType = me.getResourceType();
				logger.log(Loggable.Level.INFO,"Manageable Endpoint "+mtms+" has been deleted from Director, so connections in the core runtime being cleared.");
				// Remove the credentials of the MEP's access infos and clear its connections.
				if(me.getProperty("IPv4Address",Locale.ENGLISH) != null){
					// The value object is cast to String[]. Any other type throws
					// ClassCastException, which the outer catch logs as a warning.
					String[] ipAddresses = (String[])me.getProperty("IPv4Address",Locale.ENGLISH).getValueObject();
					if(ipAddresses != null) {
						String accessInfo = null;
						
						// remove credentials from CTS for each IP address
						DiscoveryRCService rcServie = new DiscoveryRCService();
						for(int i=0;i<ipAddresses.length;i++) {
							accessInfo = rcServie.constructAccessInfo(ipAddresses[i]);
							// get RSAPs from CR to verify AccessInfo
							ResourceInstance rsapInst = rcServie.getRemoteServiceAccessPoint(accessInfo);
							
							// Credentials are removed only for addresses that have a remote
							// service access point. The AccessInfo stored on that access point
							// replaces the one built from the address.
							if (rsapInst != null) { // remove credentials where accessInfo exists
								accessInfo = rsapInst.getProperty("AccessInfo").getValue();
								IUsmiClientService clientService = NETCAccessPointPlugin.getClientService();
								clientService.removeAllCredentials(accessInfo, "NETC");
								logger.log(Loggable.Level.INFO, new StringBuilder(
										"Credentials has been removed for the AccessInfo ")
										.append(accessInfo).append(" from CTS.")
										.toString());
							}
						}
						
						// Every address in the array is handed on, including those without an
						// access point. Running on its own thread lets the callback return without
						// waiting for the cleanup.
						Thread connectionCleanupThread = new Thread(new ConnectionCleanerThread(ipAddresses));
						connectionCleanupThread.start();
					} else {
						logger.log(Loggable.Level.FINEST,"IP Addess property of the MEP is null, so connection clean up is not performed.");
					}
				}
				// Logged whether or not IPv4Address was present, and possibly before the cleanup
				// thread has finished.
				logger.log(Loggable.Level.INFO,"All connections in the core runtime for the " +me.getResourceType()+" "+ mtms + " are cleared successfully.");
			}
		} catch (Exception e) {
			logger.log(Loggable.Level.WARNING,"While clearing connections of the "+ resourceType+ " "+mtms+", caught "+e.getMessage());
			logger.throwing(e);
		}
	}

	/**
	 * Returns null when the element has no property under key. The property is looked up twice,
	 * once to test and once to read.
	 */
	private String getProperty(IManageableElement me, String key) {
		String value = null;
		if(me.getProperty(key,Locale.ENGLISH) != null) {
			value = me.getProperty(key,Locale.ENGLISH).getValue();
		}
		return value;
	}

	@Override
	public void manageableElementPropertiesChanged(ManageableElementEvent event) {

	}
}
