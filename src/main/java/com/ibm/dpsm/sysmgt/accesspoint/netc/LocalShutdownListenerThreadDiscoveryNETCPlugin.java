/*
 * A single shared shutdown listener records that the director is shutting down and releases a
 * waiting latch. registerDirectorShutdownListener hands the instance to the local system service,
 * which can later invoke run. run sets the flag first and then counts the latch down, so
 * setCountDownLatch must be called beforehand. Other code polls isDirectorShuttingDown to see the
 * change.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc;

import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.usmi.services.localsystem.ILocalShutDownListenerThread;

import java.util.concurrent.CountDownLatch;

public class LocalShutdownListenerThreadDiscoveryNETCPlugin implements
		ILocalShutDownListenerThread {
	private static final String PACKAGE_NAME = LocalShutdownListenerThreadDiscoveryNETCPlugin.class
			.getPackage().getName();
	private static final String CLASS_NAME = LocalShutdownListenerThreadDiscoveryNETCPlugin.class
			.getName();
	private static final Loggable logger = IDPSMService.LogService
			.getLogger(PACKAGE_NAME);
	/**
	 * Only ever changes from false to true, and is read and written only through synchronized
	 * methods.
	 */
	private boolean directorShuttingDown = false;
	/**
	 * Stays null until setCountDownLatch is called, and is read by run without synchronization.
	 */
	private CountDownLatch countDownLatch;

	/**
	 * The single shared instance of LocalShutdownListenerThreadDiscoveryNETCPlugin.
	 */

	private static LocalShutdownListenerThreadDiscoveryNETCPlugin localShutdownListenerThreadDiscoveryNETCPlugin = new LocalShutdownListenerThreadDiscoveryNETCPlugin();

	/**
	 * Private, so the eager static instance returned by getInstance is the only one.
	 */
	private LocalShutdownListenerThreadDiscoveryNETCPlugin() {
	}

	/**
	 * Returns the shared instance of this listener.
	 *
	 * @return LocalShutdownListenerThreadDiscoveryNETCPlugin Instance
	 */

	public static synchronized LocalShutdownListenerThreadDiscoveryNETCPlugin getInstance() {

		return localShutdownListenerThreadDiscoveryNETCPlugin;
	}

	public synchronized boolean isDirectorShuttingDown() {
		return directorShuttingDown;
	}

	private synchronized void setDirectorShuttingDown() {
		logger.entering();
		logger.log(
				Loggable.Level.INFO,
				    "Set the flag directorShuttingDown as true in LocalShutdownListenerThreadDiscoveryNETCPlugin");
		directorShuttingDown = true;
	}

	public String getName() {
		return CLASS_NAME;
	}

	public void kill() {
		logger.entering();
		try {
			logger.log(
					Loggable.Level.INFO,
					    "Killing the current thread in LocalShutdownListenerThreadDiscoveryNETCPlugin ");
			// Interrupts whichever thread calls kill(), which is not necessarily the thread
			// executing run.
			Thread.currentThread().interrupt();
		} catch (Throwable e) {
			logger.log(Loggable.Level.INFO,
					"kill called,stopping ILocalShutdownListenerThreadDiscoveryNETCPlugin thread");
			logger.log(
					Loggable.Level.INFO,
					    "Exception during kill() Interruption of this thread in LocalShutdownListenerThreadDiscoveryNETCPlugin");
		}

	}

	public void setCountDownLatch(CountDownLatch countDownLatch) {
		logger.log(
				Loggable.Level.INFO,
				    "setting countDownLatch object to " + countDownLatch
				+ " in LocalShutdownListenerThreadDiscoveryNETCPlugin");
		this.countDownLatch = countDownLatch;
	}

	public void run() {
		try {
			logger.entering();
			// The flag is set before the latch is touched, so it becomes true even if the latch
			// was never supplied.
			setDirectorShuttingDown();
			// With a null latch this throws, and the catch below logs it as SEVERE instead of
			// propagating it.
			countDownLatch.countDown();
			logger.log(Loggable.Level.INFO,
					" FspHandler unsubscribed from listener and in LocalShutdownListenerThreadDiscoveryNETCPlugin");
		} catch (Throwable e) {
			logger.log(
					Loggable.Level.SEVERE,
					"Exception while executing LocalShutdownListenerThreadDiscoveryNETCPlugin's run()");
		}
	}

	/**
	 * This function gets the local system service and registers
	 * LocalShutdownListenerThreadDiscoveryNETCPlugin with it as a shutdown
	 * listener.
	 */
	public static void registerDirectorShutdownListener() {
		logger.entering();
		// Registers the same instance on every call, so calling this twice passes the service one
		// object twice.
		NETCAccessPointPlugin
		.getUSMSLocalSystemService()
		.registerShutdownListenerThread(
				getInstance());
		logger.log(
				Loggable.Level.INFO,
				    "Registered LocalShutdownListenerThreadDiscoveryNETCPlugin to recieve system Shutdown event");
	}

}
