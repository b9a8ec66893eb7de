// Stand-in for the host's logger; hands on to java.util.logging.
package com.ibm.dpsm.logging.services;

import java.util.logging.Logger;

/**
 * A logger of the host, written through java.util.logging.
 */
public class Loggable {

	/**
	 * Log levels, each bound to its java.util.logging level.
	 */
	public enum Level {
		SEVERE(java.util.logging.Level.SEVERE), WARNING(java.util.logging.Level.WARNING), INFO(java.util.logging.Level.INFO),
		CONFIG(java.util.logging.Level.CONFIG), FINE(java.util.logging.Level.FINE), FINER(java.util.logging.Level.FINER),
		FINEST(java.util.logging.Level.FINEST);

		private final java.util.logging.Level julLevel;

		Level(java.util.logging.Level julLevel) {
			this.julLevel = julLevel;
		}
	}

	private final Logger logger;

	/**
	 * Creates the logger of the given name.
	 */
	public Loggable(String name) {
		logger = Logger.getLogger(name);
	}

	/**
	 * Tells whether a message of the level would be written.
	 */
	public boolean isLoggable(Level level) {
		return logger.isLoggable(level.julLevel);
	}

	/**
	 * Logs a message.
	 */
	public void log(Level level, String message) {
		logger.log(level.julLevel, message);
	}

	/**
	 * Logs a message with its cause.
	 */
	public void log(Level level, String message, Throwable thrown) {
		logger.log(level.julLevel, message, thrown);
	}

	/**
	 * Logs a message whose {0}, {1}, ... take the given values.
	 */
	public void log(Level level, String message, Object[] params) {
		logger.log(level.julLevel, message, params);
	}

	/**
	 * Logs a message of a class and method.
	 */
	public void log(Level level, String sourceClass, String sourceMethod, String message) {
		logger.logp(level.julLevel, sourceClass, sourceMethod, message);
	}

	/**
	 * Logs the entry into a method.
	 */
	public void entering() {
		logger.finer("ENTRY");
	}

	/**
	 * Logs the entry into a method with a message.
	 */
	public void entering(String message) {
		logger.finer("ENTRY " + message);
	}

	/**
	 * Logs the return from a method with a message.
	 */
	public void exiting(String message) {
		logger.finer("RETURN " + message);
	}

	/**
	 * Logs the return from a method of a class.
	 */
	public void exiting(String sourceClass, String sourceMethod) {
		logger.exiting(sourceClass, sourceMethod);
	}

	/**
	 * Logs a caught exception.
	 */
	public void throwing(Throwable thrown) {
		logger.log(java.util.logging.Level.FINER, "THROW", thrown);
	}
}
