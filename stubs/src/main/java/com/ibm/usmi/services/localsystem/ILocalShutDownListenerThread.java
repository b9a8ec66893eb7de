// Stand-in for the host's shutdown-listener type.
package com.ibm.usmi.services.localsystem;

import java.util.concurrent.CountDownLatch;

/**
 * Runs when the host shuts down and counts down the latch it was given.
 */
public interface ILocalShutDownListenerThread extends Runnable {

	/**
	 * Returns the listener's name.
	 */
	String getName();

	/**
	 * Stops the listener.
	 */
	void kill();

	/**
	 * Sets the latch to count down when done.
	 */
	void setCountDownLatch(CountDownLatch countDownLatch);
}
