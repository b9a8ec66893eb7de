package com.ibm.dpsm.sysmgt.accesspoint.netc.lifecycle;

import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.sysmgt.accesspoint.netc.NETCAccessPointPlugin;
import com.ibm.dpsm.sysmgt.accesspoint.netc.connection.ConnectionManager;
import com.ibm.dpsm.sysmgt.accesspoint.netc.rcs.DiscoveryRCService;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.NETCUtils;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.MessageException;
import com.ibm.usmi.properties.AccessStateProperty;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Handles core runtime phase events. When the runtime goes down, Server and PowerUnit elements are
 * marked Unknown. When it comes up, each of their NETC access infos is re-analyzed on a shared
 * pool.
 */
public class DaemonLifeCycleHandler {
	
	private static final String PACKAGENAME = DaemonLifeCycleHandler.class.getPackage().getName();

	// Get the logger for this package
	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGENAME);

	/**
	 * This is the maximum pool size. Because the work queue below is an unbounded
	 * LinkedBlockingQueue, ThreadPoolExecutor never creates threads beyond its core size of 1, so
	 * queued tasks run one at a time.
	 */
	private static final int WORK_QUEUE_THREADS = 4;
	
	public static final String PHASE_CR_UP = "PHASE_CR_UP";
	
	public static final String PHASE_CR_DOWN = "PHASE_CR_DOWN";
	
	/**
	 * Idle keep-alive in milliseconds. It applies only to threads above the core size.
	 */
	private static final int WORK_QUEUE_THREAD_IDLE_TIMEOUT = 5000;

	private static final ConnectionThreadFactory threadFactory = new ConnectionThreadFactory();
	
	/**
	 * The pool is static, so every handler instance shares one queue. Tasks are never rejected for
	 * lack of queue space.
	 */
	private static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, WORK_QUEUE_THREADS, WORK_QUEUE_THREAD_IDLE_TIMEOUT,
																TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);

	/**
	 * Phases other than PHASE_CR_UP and PHASE_CR_DOWN are ignored.
	 */
	public void handle(String phase){
		logger.entering("Daemon Life Cycle handler received the pahse event " + phase);
		
		IManageableElementService meService = NETCAccessPointPlugin.getManageableElementService();
		
		List<IManageableElement> mes = null;
		
		try {
			
			// Mark the access state of all Server and PowerUnit MSs as Unknown when CR goes DOWN
			if(PHASE_CR_DOWN.equals(phase)){
				
				logger.log(Loggable.Level.FINEST,"Core Runtime is down, so the Access State of the Server and Power Units will be unknown");
				
				mes = meService.getByCriteria(getResourceCollectionCriteria("Server"));
				// A null list skips that resource type. Servers are handled before PowerUnits.
				if(mes != null) {
					setAccessState(mes,"Unknown","Server");
				}
				
				mes = meService.getByCriteria(getResourceCollectionCriteria("PowerUnit"));
				if(mes != null) {
					setAccessState(mes,"Unknown","PowerUnit");
				}
			} 
			// Reconnect Server and PowerUnit MSs
			else if(PHASE_CR_UP.equals(phase)){
				
				logger.log(Loggable.Level.FINEST,"Core Runtime is up and running, Managed System will be getting added in the Core Runtime...");
				
				// Reconnect Servers.
				mes = meService.getByCriteria(getResourceCollectionCriteria("Server"));
				if(mes != null) {
					reconnect(mes,"Server");
				}

				// Reconnect PowerUnits.
				mes = meService.getByCriteria(getResourceCollectionCriteria("PowerUnit"));
				if(mes != null) {
					reconnect(mes,"PowerUnit");
				}
			
			}
		} catch (MessageException e) {
			logger.log(Loggable.Level.WARNING,"While handling the DLC pahse " + phase + ", an exception occured ",e);
			e.printStackTrace();
		} 
	}

	/**
	 * Updating the access state of the Server/Power unit with UNKNOWN state.
	 * 
	 * @param mes
	 */
	private void setAccessState(List<IManageableElement> mes, String accessState, String resourceType) {
		for(IManageableElement me : mes) {
			// A failure on one element is printed, and the remaining elements are still updated.
			try {
				me.setProperty(new AccessStateProperty("Unknown",Locale.getDefault()));
			} catch (ResourceCollectionException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reconnecting the Servers or Power units into the CR.
	 * 
	 * @param mes
	 * @param resourceType
	 */
	private void reconnect(List<IManageableElement> mes, String resourceType) {
		String mType = null;
		String mModel = null; 
		String mSerial = null;
		String mtms = null;
		List<String> accessInfos = null;
		DiscoveryRCService discoRCService = new DiscoveryRCService();

		for(IManageableElement me : mes) {
			// Each property but Virtual, which the query lets be absent, is assumed present. A
			// missing one throws NullPointerException, which handle does not catch, so the
			// remaining elements are skipped.
			mType = me.getProperty("MachineType",Locale.getDefault()).getValue();
			mModel = me.getProperty("Model",Locale.getDefault()).getValue();
			mSerial = me.getProperty("SerialNumber",Locale.getDefault()).getValue();
			String ipAddress = me.getProperty("IPv4Address",Locale.getDefault()).getValue();
			Property virtual = me.getProperty("Virtual",Locale.getDefault());
			String virtualMEP = virtual == null ? null : virtual.getValue();
			
			mtms = NETCUtils.constructMTMS(mType, mModel, mSerial);
			logger.log(Loggable.Level.INFO, "The managed system "+ mtms +" connection details are getting analyzed...");
			
			// Fetch all NETC access infos of the managed system.
			accessInfos = discoRCService.getAccessInfos(mType, mModel,mSerial,resourceType,"NETC");


			// accessInfos is iterated directly, so a null list would throw here.
			for(String accessInfo : accessInfos) {
				logger.log(Loggable.Level.INFO, "Connection details are being verified for access info "+ accessInfo +" of the Managed System " + mtms);

				// Analyze the connection of each access info on a thread from the pool.
				Runnable connAnlyzer = new ConnectionAnalyzer(accessInfo);
				// Tasks run asynchronously, so reconnect returns before any analysis finishes.
				runInThreadPool(connAnlyzer);
			}
		}
	}

	/**
	 * Threads are daemon threads, so pool workers do not keep the JVM alive.
	 */
	private static class ConnectionThreadFactory implements ThreadFactory {
		private static final String WORK_QUEUE_THREAD_NAME = "Connection-Thread- ";
		private static int count = 0;

		public Thread newThread(Runnable runnable) {
			String newThreadName = WORK_QUEUE_THREAD_NAME.concat(Integer
					.toString(count));
			incrementCount();
			Thread thread = new Thread(runnable, newThreadName);
			thread.setDaemon(true);
			return thread;
		}

		private void incrementCount() {
			// The counter runs 0..1001 and then resets to 0, so thread names repeat after 1002
			// threads.
			if (count <= 1000) {
				count++;
			} else
				count = 0;
		}
	}
	
	/**
	 * Add the work to be executed to the thread pool. The work will run on
	 * another thread.
	 * 
	 * @param task
	 *            object of the work to be executed on another thread.
	 * @return boolean true if the work was handed to the pool or false if the
	 *         work was not run.
	 */
	public static boolean runInThreadPool(Runnable task) {
		// Returns false when the pool is null or shut down, or when execute throws, e.g.
		// RejectedExecutionException.
		boolean result = true;
		if(threadPoolExecutor != null && !threadPoolExecutor.isShutdown()) {
			try {
				threadPoolExecutor.execute(task);
			} catch (Exception e) {
				result = false;
				if (logger.isLoggable(Loggable.Level.SEVERE)) {
					logger.log(Loggable.Level.SEVERE, "DefaultSAPManageableEndpoint.runInThreadPool Caught Exception: ", e);
				}
			}
		}
		else {
			result = false;
		}
		return result;
	} // runInThreadPool()
	
	/**
	 * One task per access info. This is an inner class, so it needs an enclosing
	 * DaemonLifeCycleHandler instance.
	 */
	public class ConnectionAnalyzer implements Runnable {
		
		String accessInfo = null;
		
		public ConnectionAnalyzer(String accessInfo) {
			this.accessInfo = accessInfo;
		}
		
		@Override
		public void run() {

			logger.log(Loggable.Level.FINE, "Connection is being analyzed for the AccessInfo "+ accessInfo + " by the thread " + Thread.currentThread().getName());
			try {
				ConnectionManager connMger = new ConnectionManager();
				connMger.caller = "DLC Module";
				connMger.manage(accessInfo);
			} catch (Exception exp) {
				logger.log(Loggable.Level.WARNING, "There is a problem while analyzing the connection for the AccessInfo "+ accessInfo, exp);
				exp.printStackTrace();
			} 
		}
	}
	
	/**
	 * Prepare and return with a Resource Base Collection criteria for the resource type.
	 * @param resourceType of type string
	 * @return Resource Base Collection criteria
	 */
	public static ResourceCollectionCriteria getResourceCollectionCriteria(String resourceType) {

		// This is the same filter the ManageableElementListener constructor registers with. Keep
		// the two identical.
		String queryString = "PlatformManagerType = 'DPSM' AND (Virtual is-null OR Virtual='false')";
		ResourceListCriteria resourceCritOne = new ResourceListCriteria(resourceType, null, queryString);
		ResourceCollectionCriteria rcc = new ResourceCollectionCriteria();
		rcc.addResourceListCriteria(resourceCritOne);

		return rcc;
	}
}
