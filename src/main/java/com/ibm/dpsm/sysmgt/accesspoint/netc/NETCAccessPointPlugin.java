/*
 * Tracks a set of OSGi platform services for the NETC access point bundle and hands them to the
 * rest of the bundle through static getters. start opens one ServiceTracker per service interface,
 * each using this plugin as its customizer, so every arrival and departure goes through
 * addingService and removedService. Those methods store or clear a static field per service and
 * wake any thread waiting on that service's mutex. The getters wait in bounded, timed rounds until
 * the field is set. The CoreRuntimeService arriving or leaving starts a background thread that
 * runs the daemon life-cycle phase for up or down, and the local system service arriving registers
 * the shutdown listener.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc;

import com.ibm.dpsm.api.CoreRuntimeService;
import com.ibm.dpsm.api.ops.CECManagement;
import com.ibm.dpsm.api.ops.FrameManagement;
import com.ibm.dpsm.api.ops.ManagerManagement;
import com.ibm.dpsm.api.runtime.DiscoveryManagement;
import com.ibm.dpsm.event.core.PEventRouter;
import com.ibm.dpsm.event.core.ResynchThreadStatus;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.logging.services.Loggable.Level;
import com.ibm.dpsm.sysmgt.accesspoint.netc.connection.ManageableElementListener;
import com.ibm.dpsm.sysmgt.accesspoint.netc.event.DiscoveryEventConsumer;
import com.ibm.dpsm.sysmgt.accesspoint.netc.lifecycle.DaemonLifeCycleHandler;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.NETCConstatnts;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.ResourceBundleLoader;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.usmi.client.services.IUsmiClientService;
import com.ibm.usmi.kernel.localsystem.USMSLocalSystemService;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.services.events.IEventRouterService;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.slp.service.IUserAgent;

import java.util.Locale;
import java.util.MissingResourceException;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Serves as the customizer for every tracker it opens, so all services pass through one pair of
 * callbacks that dispatch by instanceof.
 */
public class NETCAccessPointPlugin extends Plugin implements ServiceTrackerCustomizer{
	
	/**
	 * The logger is named after this class's package, so every class in the package that asks for
	 * the same name shares its output settings.
	 */
	private static final String PACKAGENAME = NETCAccessPointPlugin.class.getPackage().getName();
	
	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGENAME);
	
	public static final String PLUGIN_ID = "com.ibm.sysmgmt.psm.netc.accesspoint"; //$NON-NLS-1$
	
	/**
	 * Set in start before any tracker is opened; both tracker callbacks use it to get and release
	 * service objects.
	 */
	private BundleContext context = null;
	
	// The shared instance
	private static NETCAccessPointPlugin plugin = null;
	
	// The shared event consumer
	DiscoveryEventConsumer discEventConsumer = null;
	
	/**
	 * Each tracker below is created and opened in start and closed in stop; closing one fires
	 * removedService for the service it still holds.
	 */
	private ServiceTracker	frameMgmtServiceTracker = null;
	private ServiceTracker clientServiceTracker = null;
	private ServiceTracker discoMgmtServiceTracker = null;
	private ServiceTracker cecMgmtServiceTracker = null;
	
	// The clientService
	private static IUsmiClientService clientService = null;
	
	//The ResourceCachingService
	private static ResourceCachingService resCacheService = null;
	
	/**
	 * Like the other static service fields, this is written by the tracker callbacks on tracker
	 * threads and read by the static getters on caller threads.
	 */
	private static IManageableElementService meService = null;
	
	private ServiceTracker rcsTracker = null;
	private ServiceTracker meServiceTracker = null;
	private ServiceTracker localSystemTracker = null;
	
	//The EventRouterService
	private static IEventRouterService eventRouterService = null;
	
	private ServiceTracker eventRouterServiceTracker = null;
	
	//The ICTS service
	private static ICTS cts = null;
	
	private ServiceTracker ctsServTracker = null;
	
	//The PEventRouter
	private static PEventRouter pEventRouter = null;
	
	private ServiceTracker pEventRouterTracker = null;
	
	//The CoreRunTimeService
	private static CoreRuntimeService crService = null;
	/**
	 * Static, unlike the other trackers, but it is assigned in start and closed in stop in the
	 * same way.
	 */
	private static ServiceTracker crServiceTracker = null;
	
	/**
	 * Holds the same object as usmsLocalSystemService; the two fields have separate mutexes and
	 * getters.
	 */
	private static ILocalSystemService localSystemService = null;
	private ServiceTracker managerServiceTracker = null;
	
	// Second reference to the local system service, used for the shutdown listener
	private static ILocalSystemService usmsLocalSystemService = null;
	
	private ServiceTracker userAgentTracker = null;
	
	private static IUserAgent userAgentService = null;
	
	private static DiscoveryManagement discoMgmtService = null;
	
	private static ManagerManagement managerMgmtService = null;
	
	/**
	 * The CEC Management Service
	 */
	private static CECManagement cecMgmtService = null;
	
	/**
	 * The Frame Management Service
	 */
	private static FrameManagement frameMgmtService = null;
	/**
	 * Each mutex pairs with one service field and is used only for wait and notifyAll. The field
	 * itself is read and written outside the lock, so a getter that checks just before a notify
	 * simply waits out its timeout and checks again.
	 */
	private static Object _mutexClientService = new Object();
	private static Object _mutexResCacheService = new Object();
	private static Object _mutexMEService = new Object();
	private static Object _mutexCTSService = new Object();
	private static Object _mutexPEventRouterService = new Object();
	private static Object _mutexCoreRuntimeService = new Object();
	private static Object _mutexEventRouterService = new Object();
	private static Object _mutexDiscoMgmtService = new Object();
	private static Object _mutexCECMgmtService = new Object();
	private static Object _mutexFrameMgmtService = new Object();
	private static Object _mutexUserAgentService = new Object();
	private static Object _mutexLocalSystemService = new Object();
	private static Object _mutexManagerMgmtService = new Object();
	private static Object _mutexUSMSLocalSystemService = new Object();
	/**
	 * Resource bundle loader...
	 */
	public static ResourceBundleLoader resourceBundleLoader = null;
	
	/**
	 * The constructor
	 */
	public NETCAccessPointPlugin() {
		// Set in the constructor, not in start, so getDefault returns this instance from
		// construction until stop clears it.
		plugin = this;
		
		try {
			logger.log(Level.INFO,"Resource Bundle Instantiation");
			
			// Loaded with the JVM default locale at construction time; a later change to the
			// default locale does not reload it.
			resourceBundleLoader = new ResourceBundleLoader(NETCConstatnts.RESOURCE_BUNDLE_NAME,Locale.getDefault());
			
		} catch (MissingResourceException exp ) {
			// Left null when the bundle is missing, and construction still succeeds, so every
			// reader of resourceBundleLoader must handle null.
			resourceBundleLoader = null;
			logger.log(Level.WARNING,"Cannot load the resource bundle, caught: "+exp.toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		// The base Plugin is started before any tracker opens, so tracker callbacks run against a
		// started plugin.
		super.start(context);
		// Stored before any tracker opens because open() calls addingService at once for services
		// that are already registered, and addingService needs the context.
		this.context = context;
		
		// Created without keeping a reference, so its effect lies entirely in its constructor.
		new ManageableElementListener();
		
		//Start the client service tracker
		clientServiceTracker = new ServiceTracker(context, IUsmiClientService.class.getName(), this);
		// Since open() delivers already-registered services synchronously, the order of these
		// opens sets the order of addingService calls for them.
		clientServiceTracker.open();
		
		//Start the Discovery management service tracker
		discoMgmtServiceTracker = new ServiceTracker(context, DiscoveryManagement.class.getName(), this);
		discoMgmtServiceTracker.open();
		
		//Start the CEC Management Device tracker
		cecMgmtServiceTracker = new ServiceTracker(context, CECManagement.class.getName(), this);
		cecMgmtServiceTracker.open();
		
		//Start the Frame Management Device tracker
		frameMgmtServiceTracker = new ServiceTracker(context, FrameManagement.class.getName(), this);
		frameMgmtServiceTracker.open();		
		
		//Start the ResourceCachingService tracker
		rcsTracker = new ServiceTracker(context, ResourceCachingService.class.getName() , this);
		rcsTracker.open();
				
		//Start the ManageableElementService tracker
		meServiceTracker = new ServiceTracker(context, IManageableElementService.class.getName() , this);
		meServiceTracker.open();
		
		//Start the EventRouterService tracker
		eventRouterServiceTracker = new ServiceTracker(context, IEventRouterService.class.getName(), this);
		eventRouterServiceTracker.open();
		
		//Start the ICTS service tracker
		ctsServTracker = new ServiceTracker(context, ICTS.class.getName(), this);
		ctsServTracker.open();
		
		//Start the PEventRouter tracker
		pEventRouterTracker = new ServiceTracker(context, PEventRouter.class.getName(), this);
		pEventRouterTracker.open();

		//Start the CoreRuntimeService tracker
		crServiceTracker = new ServiceTracker(context, CoreRuntimeService.class.getName(), this);
		// If CoreRuntimeService is already registered, this open starts the daemon up-phase thread
		// while the user agent, local system and manager trackers below are not yet open.
		crServiceTracker.open();
		
		//Start the UserAgentService tracker
		userAgentTracker = new ServiceTracker(context, IUserAgent.class.getName(), this);
		userAgentTracker.open();
	
		//Start the ILocalSystemService tracker
		localSystemTracker = new ServiceTracker(context, ILocalSystemService.class.getName(), this);
		// When an ILocalSystemService is delivered here, addingService also registers the shutdown
		// listener.
		localSystemTracker.open();
		
		//Start the ManagerManagement Service tracker
		managerServiceTracker = new ServiceTracker(context, ManagerManagement.class.getName(), this);
		managerServiceTracker.open();
		
		logger.log(Level.FINEST,this.getClass().getName()+" is started");		
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
				
		//Unsubscribe from the components
		if(discEventConsumer != null)
		{
			// Runs only when discEventConsumer has been assigned, which nothing in this class
			// does. The consumer is passed to its own unsubscribe.
			discEventConsumer.unsubscribe(discEventConsumer);
			logger.log(Level.FINEST,"Events are unsubscribed");
		}
		// Cleared before the trackers close, so getDefault already returns null while
		// removedService runs for each departing service.
		plugin = null;
		//Cleaning up services
		rcsTracker.close();
		// Each close below ungets the tracked service and nulls its static field through
		// removedService; threads already inside a getter keep waiting until their rounds run out.
		meServiceTracker.close();
		ctsServTracker.close();
		pEventRouterTracker.close();
		// Closing this tracker starts the daemon down-phase thread from removedService, which then
		// runs alongside the rest of stop.
		crServiceTracker.close();
		userAgentTracker.close();
		frameMgmtServiceTracker.close();
		clientServiceTracker.close();
		discoMgmtServiceTracker.close();
		cecMgmtServiceTracker.close();
		eventRouterServiceTracker.close();
		localSystemTracker.close();
		managerServiceTracker.close();
		// The base Plugin is stopped last, after every tracker has released its service.
		super.stop(context);
		logger.log(Level.FINEST,this.getClass().getName()+" is stopped");
	}

	/**
	 * Returns null before the plugin is constructed and after stop.
	 */
	public static NETCAccessPointPlugin getDefault() {
		return plugin;
	}
	

	
	/*
	 * (non-Javadoc)
	 * @see org.osgi.util.tracker.ServiceTrackerCustomizer#addingService(org.osgi.framework.ServiceReference)
	 */
	public Object addingService(ServiceReference servRef)
	{
		// Every tracked reference goes through getService here. If it returns null, no branch
		// matches and null is returned, so the tracker does not track that reference.
		Object service = context.getService(servRef);
		
		// Branches are tested in a fixed order, so a service object that implements more than one
		// tracked interface is stored only under the first one that matches.
		if (service instanceof IUsmiClientService){
			logger.log(Level.INFO,"IUsmiClientService is added");
			// The field is assigned before the lock is taken, so a waiter woken by notifyAll sees
			// it set when it checks again.
			clientService = (IUsmiClientService) service;
			synchronized (_mutexClientService) {
				_mutexClientService.notifyAll();
			}
		}
		else	if (service instanceof DiscoveryManagement){
			logger.log(Level.INFO,"DiscoveryManagement is added");
			discoMgmtService=(DiscoveryManagement)service;
			synchronized (_mutexDiscoMgmtService) {
				_mutexDiscoMgmtService.notifyAll();
			}
		}
		else if (service instanceof CECManagement)
		{
			logger.log(Level.INFO,"CECManagement is added");
			
			cecMgmtService = (CECManagement)service;
			synchronized (_mutexCECMgmtService) {
				_mutexCECMgmtService.notifyAll();
			}
		}
		else if (service instanceof FrameManagement)
		{
			logger.log(Level.INFO,"FrameManagement is added");
			
			frameMgmtService= (FrameManagement)service;
			synchronized (_mutexFrameMgmtService) {
				_mutexFrameMgmtService.notifyAll();
			}
		}	
		else if (service instanceof ResourceCachingService) {
			logger.log(Level.INFO,"ResourceCachingService is added");
			resCacheService = (ResourceCachingService)service;
			synchronized (_mutexResCacheService) {
				_mutexResCacheService.notifyAll();
			}
		} 
		else if (service instanceof IManageableElementService) {
			logger.log(Level.INFO,"ResourceCachingService is added");
			meService = (IManageableElementService)service;
			synchronized (_mutexMEService) {
				_mutexMEService.notifyAll();
			}
		}
		else if (service instanceof IEventRouterService) {
			logger.log(Level.INFO,"IEventRouterService is added");
			eventRouterService = (IEventRouterService)service;
			synchronized (_mutexEventRouterService) {
				_mutexEventRouterService.notifyAll();
			}
		} 
		else if (service instanceof ICTS) {
			logger.log(Level.INFO,"ICTS is added");
			cts = (ICTS)service;
			synchronized (_mutexCTSService) {
				_mutexCTSService.notifyAll();
			}
		}
		else 	if (service instanceof PEventRouter) {
			logger.log(Level.INFO,"PEventRouter is added");
			pEventRouter = (PEventRouter)service;
			synchronized (_mutexPEventRouterService) {
				_mutexPEventRouterService.notifyAll();
			}
		}
		else 	if (service instanceof CoreRuntimeService) {
			logger.log(Level.INFO,"CoreRuntimeService is added");
			crService = (CoreRuntimeService)service;
			synchronized (_mutexCoreRuntimeService) {
				_mutexCoreRuntimeService.notifyAll();
			}
			// Now when CoreRuntime service is created successfully,
			// its time to call PSM DAEMONS.
			try {
				// Runs on its own thread so this callback returns to the tracker at once. The
				// catch only covers creating or starting the thread, since the handler's own
				// exceptions are caught inside run.
				Thread dlcThread = new Thread(new DaemonLifeCyclceThread(DaemonLifeCycleHandler.PHASE_CR_UP));
				dlcThread.start();
			} catch (Exception exp) {
				exp.printStackTrace();
				logger.log(Level.WARNING,"Exception occured while handling the pahse PHASE_CR_UP",exp);
			}
		}
		else 	if (service instanceof IUserAgent) {
			logger.log(Level.INFO,"IUserAgent Service is added");
			userAgentService = (IUserAgent)service;
			synchronized (_mutexUserAgentService) {
				_mutexUserAgentService.notifyAll();
			}
		}
		else 	if (service instanceof ManagerManagement) {
			logger.log(Level.INFO,"ManagerManagement is added");
			managerMgmtService = (ManagerManagement)service;
			synchronized (_mutexManagerMgmtService) {
				_mutexManagerMgmtService.notifyAll();
			}
		}
		else if(service instanceof ILocalSystemService)
		{
			logger.log(Level.INFO, "ILocalSystemService is added");
			// The same service object fills both local system fields, and each field's mutex is
			// notified so waiters on either getter wake.
			localSystemService = (ILocalSystemService) service;
			synchronized (_mutexLocalSystemService) {
				_mutexLocalSystemService.notifyAll();
			}
			
			// Second field for the same object, read through getUSMSLocalSystemService.
			usmsLocalSystemService = (ILocalSystemService)service;
			synchronized (_mutexUSMSLocalSystemService) {
				_mutexUSMSLocalSystemService.notifyAll();
			}
			
			// Registered DirectorShutdownListener as soon as Director is up and running
			LocalShutdownListenerThreadDiscoveryNETCPlugin.registerDirectorShutdownListener();
			logger.log(Level.INFO,"Registering NETC plugin LocalShutdownListenerThreadDiscoveryNETCPlugin to recieve director ShutDown Event");
		}
		// The object returned here is what the tracker stores and later passes back to
		// removedService.
		return service;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.osgi.util.tracker.ServiceTrackerCustomizer#modifiedService(org.osgi.framework.ServiceReference, java.lang.Object)
	 */
	public void modifiedService(ServiceReference servRef, Object service)
	{
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.osgi.util.tracker.ServiceTrackerCustomizer#removedService(org.osgi.framework.ServiceReference, java.lang.Object)
	 */
	public void removedService(ServiceReference reference, Object service) {
		// Removal releases the service got in addingService and clears the field, waking no one;
		// later getter calls wait again until the service is added once more.
		context.ungetService(reference);
		// Uses the same dispatch order as addingService, so each service is cleared from the same
		// field it was stored in.
		if (service instanceof IUsmiClientService){
			logger.log(Level.FINE,"IUsmiClientService is removed");
			clientService = null;
		}
		else	if (service instanceof DiscoveryManagement){
			logger.log(Level.FINE,"DiscoveryManagement is removed");
			System.out.println("DiscoveryManagement is removed");
			discoMgmtService = null;
		}
		else if (service instanceof CECManagement)
		{
			logger.log(Level.FINE,"CECManagement is removed");
			System.out.println("CECManagement is removed");
			cecMgmtService = null;
		}
		else if (service instanceof FrameManagement)
		{
			logger.log(Level.FINE,"FrameManagement is removed");
			System.out.println("FrameManagement is removed");
			frameMgmtService= null;
		}	
		else if (service instanceof ResourceCachingService) {
			logger.log(Level.FINE,"ResourceCachingService is removed");
			resCacheService = null;
		} 
		else if (service instanceof IManageableElementService) {
			logger.log(Level.FINE,"IManageableElementService is removed");
			meService = null;
		}else if (service instanceof IEventRouterService) {
			logger.log(Level.FINE,"IEventRouterService is removed");
			eventRouterService = null;
		} else if (service instanceof ICTS) {
			logger.log(Level.FINE,"ICTS is removed");
			cts = null;
		} else 	if (service instanceof PEventRouter) {
			logger.log(Level.FINE,"PEventRouter Service is removed");
			pEventRouter = null;
		}else 	if (service instanceof CoreRuntimeService) {
			logger.log(Level.FINE,"CoreRuntimeService is removed");
			crService = null;
			// Now when CoreRuntime service is removed which means you are handling shutdown
			// its time to unbind and shutdown all the PSM DAEMONS.
				Thread dlcThread = new Thread(new DaemonLifeCyclceThread(DaemonLifeCycleHandler.PHASE_CR_DOWN));
				// The down phase is started without the try/catch used for the up phase, so a
				// failure to start the thread propagates out of removedService.
				dlcThread.start();
		}
		else 	if (service instanceof IUserAgent) {
			logger.log(Level.FINE,"IUserAgent Service is removed");
			userAgentService = null;
		}
		else if ( service instanceof ILocalSystemService ) {
			logger.log(Level.FINE, "ILocalSystemService is removed");
			// Both fields are cleared because addingService filled both from the same object.
			localSystemService = null;
			usmsLocalSystemService = null;
		}
		else if ( service instanceof ManagerManagement) {
			logger.log(Level.FINE, "ManagerManagement is removed");
			managerMgmtService = null;
		}
		
		else if ( service instanceof USMSLocalSystemService ) {
			// Reached only for a service that matched none of the branches above.
			logger.log(Level.FINE, "USMSLocalSystemServicet is removed");
			usmsLocalSystemService = null;
		}
	}
	
		
	/**
	 * Getter for the client service
	 */
	public static IUsmiClientService getClientService()
	{
		// Checks the field, then waits up to OSGI_SERVICE_WAIT_TIME milliseconds on the mutex,
		// repeating for at most OSGI_SERVICE_NO_OF_RETRY rounds. For example, with a retry count
		// of 3 and a service that never arrives, the caller blocks for three full waits and gets
		// null.
		int i = 0;
		while(i<NETCConstatnts.OSGI_SERVICE_NO_OF_RETRY)
		{
			if(clientService !=null)
				break;
			synchronized(_mutexClientService)
			{
				try
				{
					// An interrupt ends the wait early and still counts as one round; the
					// interrupted status is not restored.
					_mutexClientService.wait(NETCConstatnts.OSGI_SERVICE_WAIT_TIME);
				}catch(InterruptedException exp)
				{
					
				}
				i++;
			}	
		}
		// The field is read once more after the loop, so a service added during the last wait is
		// still returned.
		return clientService;
	}
	
	
	/**
	 * Getter for the Discovery Management Service
	 */
	public static DiscoveryManagement getDiscoveryManagementService()
	{
		// Follows the same bounded wait as getClientService, on the discovery management mutex.
		int i = 0;
		while(i<NETCConstatnts.OSGI_SERVICE_NO_OF_RETRY)
		{
			
			if(discoMgmtService !=null)
				break;
		
			synchronized(_mutexDiscoMgmtService)
			{
				try
				{
					_mutexDiscoMgmtService.wait(NETCConstatnts.OSGI_SERVICE_WAIT_TIME);
				}catch(InterruptedException exp)
				{
					
				}
				i++;
			}	
		}	
		
		return discoMgmtService;
	}
	

	/**
	 * Getter for the CEC Management Sevice
	 */
	public static CECManagement getCECManagementService()
	{
		// Writes its progress to standard output as well, once per waiting round.
		System.out.println("NETCAccessPointPlugin::getCECManagementService - Starts");
		int i = 0;
		while(i<NETCConstatnts.OSGI_SERVICE_NO_OF_RETRY)
		{
			if(cecMgmtService !=null)
				break;
			System.out.println("NETCAccessPointPlugin::getCECManagementService :: " + i );
			synchronized(_mutexCECMgmtService)
			{
				try
				{
					_mutexCECMgmtService.wait(NETCConstatnts.OSGI_SERVICE_WAIT_TIME);
				}catch(InterruptedException exp)
				{
					
				}
				i++;
			}	
		}	
		System.out.println("NETCAccessPointPlugin::getCECManagementService - Ends");
		// Can still be null once the rounds run out, so callers must check the result.
		return cecMgmtService;
	}
	
	/**
	 * Getter for the FrameManagementSevice
	 */
	public static FrameManagement getFrameManagementService()
	{
		System.out.println("NETCAccessPointPlugin::getFrameManagementService - Starts");
		// Follows the same bounded wait as getClientService, on the frame management mutex.
		int i = 0;
		while(i<NETCConstatnts.OSGI_SERVICE_NO_OF_RETRY)
		{
			if(frameMgmtService !=null)
				break;
			System.out.println("NETCAccessPointPlugin::getFrameManagementService - iiii " + i);
			
			synchronized(_mutexFrameMgmtService)
			{
				try
				{
					_mutexFrameMgmtService.wait(NETCConstatnts.OSGI_SERVICE_WAIT_TIME);
				}catch(InterruptedException exp)
				{
					
				}
				i++;
			}	
		}	
		System.out.println("NETCAccessPointPlugin::getFrameManagementService - Ends");
		return frameMgmtService;
	}
	
	/**
	 * Getter for the ResourceCachingService
	 */
	public static ResourceCachingService getResourceCachingService()
	{
		// Follows the same bounded wait as getClientService, on the resource caching mutex.
		int i = 0;
		while(i<NETCConstatnts.OSGI_SERVICE_NO_OF_RETRY)
		{
			
			if(resCacheService != null)
				break;
			
			synchronized(_mutexResCacheService)
			{
				try
				{
					_mutexResCacheService.wait(NETCConstatnts.OSGI_SERVICE_WAIT_TIME);
				}catch(InterruptedException exp)
				{
					
				}
				i++;
			}	
		}	
		return resCacheService;
	}
	
	/**
	 * Getter for the ManageableElementService
	 */
	public static IManageableElementService getManageableElementService()
	{
		// Follows the same bounded wait as getClientService, on the manageable element mutex.
		int i = 0;
		while(i<NETCConstatnts.OSGI_SERVICE_NO_OF_RETRY)
		{
			
			if(meService !=null)
				{
					break;
				}
			
			synchronized(_mutexMEService)
			{
				try
				{
					_mutexMEService.wait(NETCConstatnts.OSGI_SERVICE_WAIT_TIME);
				}catch(InterruptedException exp)
				{
					
				}
				i++;
			}	
		}	
		return meService;
	}
	
	/**
	 * The getter for the PEventRouter service
	 * @return
	 */
	public static PEventRouter getPEventRouterService()
	{
		
		// Follows the same bounded wait as getClientService, on the PEventRouter mutex.
		int i = 0;
		while(i<NETCConstatnts.OSGI_SERVICE_NO_OF_RETRY)
		{
			if(pEventRouter != null)
				break;
			
			synchronized(_mutexPEventRouterService)
			{
				try
				{
					_mutexPEventRouterService.wait(NETCConstatnts.OSGI_SERVICE_WAIT_TIME);
				}catch(InterruptedException exp)
				{
					
				}
				i++;
			}	
		}	
		return pEventRouter;
	}
	
	/**
	 * The getter for the EventRouter service
	 * @return
	 */
	public static IEventRouterService getEventRouterService()
	{
		
		// Follows the same bounded wait as getClientService, on the event router mutex.
		int i = 0;
		while(i<NETCConstatnts.OSGI_SERVICE_NO_OF_RETRY)
		{
			if(eventRouterService != null)
				break;
			
			synchronized(_mutexEventRouterService)
			{
				try
				{
					_mutexEventRouterService.wait(NETCConstatnts.OSGI_SERVICE_WAIT_TIME);
				}catch(InterruptedException exp)
				{
					
				}
				i++;
			}	
		}	
		return eventRouterService;
	}
	
	/**
	 * The getter for CTSService
	 * 
	 * @return
	 */
	public static ICTS getCTS()
	{
		// Follows the same bounded wait as getClientService, on the CTS mutex; returns null if the
		// service never arrives.
		int i = 0;
		while(i<NETCConstatnts.OSGI_SERVICE_NO_OF_RETRY)
		{
			if(cts != null)
				break;
			
			synchronized(_mutexCTSService)
			{
				try
				{
					_mutexCTSService.wait(NETCConstatnts.OSGI_SERVICE_WAIT_TIME);
				}catch(InterruptedException exp)
				{
					
				}
				i++;
			}	
		}	
		return cts;
	}
	
	/**
	 * The getter for the UserAgentService
	 * @return
	 */
	public static IUserAgent getUserAgentService()
	{
		// Follows the same bounded wait as getClientService, on the user agent mutex.
		int i = 0;
		while(i<NETCConstatnts.OSGI_SERVICE_NO_OF_RETRY)
		{
			if(userAgentService != null)
				break;
			
			synchronized(_mutexUserAgentService)
			{
				try
				{
					_mutexUserAgentService.wait(NETCConstatnts.OSGI_SERVICE_WAIT_TIME);
				}catch(InterruptedException exp)
				{
					
				}
				i++;
			}	
		}	
		return userAgentService;
	}
	
	
	/**
	 * The getter for the ManagerManagementService
	 * @return
	 */
	public static ManagerManagement getManagerManagementService()
	{
		int i = 0;
		while(i<NETCConstatnts.OSGI_SERVICE_NO_OF_RETRY)
		{
			// The if/else form behaves the same as the other getters: break once the field is set,
			// otherwise wait one round.
			if(managerMgmtService != null)
			{
				break;
			}
			else
			{
				synchronized(_mutexManagerMgmtService)
				{
					try
					{
						_mutexManagerMgmtService.wait(NETCConstatnts.OSGI_SERVICE_WAIT_TIME);
					}catch(InterruptedException exp)
					{
						
					}
					i++;
				}	
			}
		}	
		return managerMgmtService;
	}
	
	
	/**
	 * The handler for the DaemonLifeCycle invocation
	 * 
	 *
	 */
	public class DaemonLifeCyclceThread implements Runnable
	{
		/**
		 * The phase string is handed unchanged to DaemonLifeCycleHandler.handle.
		 */
		String phase = null;
		/**
		 * Inner class, so each instance holds a reference to the enclosing plugin.
		 */
		public DaemonLifeCyclceThread(String phase)
		{
			this.phase = phase;
		}
		
		public void run()
		{
			logger.log(Level.FINE,"Daemon Life Cyclce Thread is satrted...and handling the pahese: "+phase);
			try {
				// A new handler is built for each phase, so no handler state carries over from the
				// up phase to the down phase.
				DaemonLifeCycleHandler handler = new DaemonLifeCycleHandler();
				
				handler.handle(phase);
			} catch (Exception exp) {
				// Only the exception's message is logged, not its stack trace, and the thread ends
				// normally.
				logger.log(Level.WARNING, "There is a problem while handling Daemon Life Cyclce"+ exp.getMessage());
			}
			logger.log(Level.FINE,"Daemon Life Cyclce Thread is getting stopped...");
		} 
	}

	
	
	/**
	 * 
	 * This method returns the status of the resynch thread.
	 * The boolean value tells whether the resynch is completed or not.
	 * If the resynch is completed it returns true otherwise it return false.
	 * 
	 */
	public static boolean getResynchThreadStatus()
	{
		// Fast path: if resync is already complete, the method returns true without taking the
		// lock.
		boolean resyncStatus = ResynchThreadStatus.getInstance().getStatus();
		
		if(resyncStatus == false)
		{
			logger.log(Level.INFO,"The lock in getResynchThreadStatus is changed to ResynchThreadStatus.getInstance()");
			// Waits on the shared ResynchThreadStatus instance, so completion is seen early only
			// if whoever marks it complete notifies that same instance.
			synchronized (ResynchThreadStatus.getInstance()) 
			{
				//just wait for 20 minutes till resynch thread finish.
				try
				{
					// Checked again under the lock, so a completion notified since the first
					// check does not cost the full wait.
					if (!ResynchThreadStatus.getInstance().getStatus()) {
						ResynchThreadStatus.getInstance().wait(20*60*1000);
					}
					// Read again after the wait, so a timeout with resync still running returns
					// false rather than blocking further.
					resyncStatus = ResynchThreadStatus.getInstance().getStatus();
				}catch(InterruptedException exp)
				{
					// On interrupt, resyncStatus keeps the false read before the lock, even if
					// resync has since finished.
					logger.log(Level.INFO,"Resynch Notified!");
				}
			}	
		}
		
		return resyncStatus;
	}
	
	public static ILocalSystemService getLocalSystemService(){
		
		// OSGI_SERVICE_WAIT_TIME is one minute per round, so at most about 20 minutes before
		// returning null.
		int i=0;
		
		// Follows the same bounded wait and null result as getClientService, on the local system
		// mutex.
		while(i<NETCConstatnts.OSGI_SERVICE_NO_OF_RETRY){
		
			if(localSystemService != null)
				break;
			
			synchronized(_mutexLocalSystemService){
				try{
					_mutexLocalSystemService.wait(NETCConstatnts.OSGI_SERVICE_WAIT_TIME);
				}catch(InterruptedException exp){
		
				}
				i++;
			}
		
		}
		return localSystemService;
		
	}
	
	/**
	 * The getter for the local system service used by the shutdown listener
	 */
	public static ILocalSystemService getUSMSLocalSystemService(){
		// Logged on entry, before any lock or wait.
		logger.log(Level.INFO,"Obtained lock for USMSLocalSystemService in RSAPNETC plugin");
		int i=0;
		
		while(i<NETCConstatnts.OSGI_SERVICE_NO_OF_RETRY){
		
			// Follows the same bounded wait as getLocalSystemService, but on its own mutex and
			// field.
			if(usmsLocalSystemService != null)
				break;
			
			synchronized(_mutexUSMSLocalSystemService){
				try{
					_mutexUSMSLocalSystemService.wait(NETCConstatnts.OSGI_SERVICE_WAIT_TIME);
				}catch(InterruptedException exp){
					// Unlike the other getters, an interrupt here is logged before the round is
					// counted.
					logger.log(Level.INFO,"Failed to get Lock on IlocalSystemService for Shutdown Listener");
				}
				i++;
			}
		
		}
		return usmsLocalSystemService;
	}
	
	/**
	 * Returns the resource bundle loader, or null if the bundle could not be loaded
	 */
	public static ResourceBundleLoader getResourceBundle(){
		// Logs the loader's string form, which shows null when the bundle failed to load.
		logger.log(Level.FINE,"resourceBundleLoader :: "+resourceBundleLoader);
		return resourceBundleLoader;
	}
}
