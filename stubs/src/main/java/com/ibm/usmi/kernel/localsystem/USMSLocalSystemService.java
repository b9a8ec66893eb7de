// Stand-in for the host's local-system service: runs the shutdown listeners when the host shuts down.
package com.ibm.usmi.kernel.localsystem;

import com.ibm.usmi.services.localsystem.ILocalShutDownListenerThread;
import com.ibm.usmi.services.localsystem.ILocalSystemService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the shutdown listeners and runs them at shutdown.
 */
public class USMSLocalSystemService implements ILocalSystemService {

	private final List<ILocalShutDownListenerThread> listeners = new CopyOnWriteArrayList<ILocalShutDownListenerThread>();

	@Override
	public void registerShutdownListenerThread(ILocalShutDownListenerThread listener) {
		listeners.add(listener);
	}

	/**
	 * Hands each listener a latch, runs it and waits for its count-down; returns the names of the
	 * listeners that were run.
	 */
	public List<String> shutdown() throws InterruptedException {
		List<String> names = new CopyOnWriteArrayList<String>();
		for (ILocalShutDownListenerThread listener : listeners) {
			CountDownLatch latch = new CountDownLatch(1);
			listener.setCountDownLatch(latch);
			new Thread(listener, "shutdown-" + listener.getName()).start();
			latch.await(10, TimeUnit.SECONDS);
			names.add(listener.getName());
		}
		return names;
	}
}
