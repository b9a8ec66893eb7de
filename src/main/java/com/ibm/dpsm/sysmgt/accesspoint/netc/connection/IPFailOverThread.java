/*
 * Runs one failover for an MTMS and IP on whatever thread executes it, using a fresh
 * ConnectionManager tagged with this class as caller. Unlike IPFailoverExecutorTask, it does not
 * check for a failover already running for the same MTMS.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc.connection;

import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;

@Deprecated
public class IPFailOverThread implements Runnable {



	private static final String PACKAGENAME = IPFailOverThread.class.getPackage().getName();
	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGENAME);

	String mtms = null;
	String ipAddress = null;


	public IPFailOverThread(String mtms,String ipAddress) {
		this.mtms = mtms;
		this.ipAddress = ipAddress;
	}


	public void run() {
		logger.log(Loggable.Level.FINE, "IP address "+ipAddress+" is being processed for IPFailOver");
		// Any exception is logged and printed here, so run returns normally and the thread ends.
		try {
			ConnectionManager connMger = new ConnectionManager();
			connMger.caller = IPFailOverThread.class.getName();
			connMger.processIPFailOver(mtms, ipAddress);
		} catch (Exception exp) {
			logger.log(Loggable.Level.WARNING, "There is a exception while processing IP address "+ipAddress+" for IPFailOver");
			exp.printStackTrace();
		}

	}

}
