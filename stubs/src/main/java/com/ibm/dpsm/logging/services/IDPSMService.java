// Stand-in for the host's logging service entry point; hands on to java.util.logging.
package com.ibm.dpsm.logging.services;

/**
 * The host's DPSM service; only its log service is used.
 */
public interface IDPSMService {

	/**
	 * Gives the logger of a package.
	 */
	final class LogService {

		private LogService() {
		}

		/**
		 * Returns the logger named after the given package.
		 */
		public static Loggable getLogger(String name) {
			return new Loggable(name);
		}
	}
}
