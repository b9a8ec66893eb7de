// Stand-in for the host's resynch status: no resynch runs in the stand-in, so it reports finished.
package com.ibm.dpsm.event.core;

/**
 * Whether the host's resynch of the core runtime has finished.
 */
public final class ResynchThreadStatus {

	private static final ResynchThreadStatus instance = new ResynchThreadStatus();

	private ResynchThreadStatus() {
	}

	/**
	 * Returns the one status.
	 */
	public static ResynchThreadStatus getInstance() {
		return instance;
	}

	/**
	 * Returns true: no resynch runs here.
	 */
	public boolean getStatus() {
		return true;
	}
}
