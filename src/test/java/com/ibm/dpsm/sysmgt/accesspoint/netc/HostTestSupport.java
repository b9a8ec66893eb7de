package com.ibm.dpsm.sysmgt.accesspoint.netc;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.function.BooleanSupplier;

import host.Host;

/**
 * Runs host commands for the job tests and waits for what the host's threads bring about.
 */
final class HostTestSupport {

	private HostTestSupport() {
	}

	/**
	 * Runs a command, failing the test on an exception.
	 */
	static String run(Host host, String command) {
		try {
			return host.execute(command);
		} catch (Exception e) {
			throw new AssertionError(command, e);
		}
	}

	/**
	 * Waits up to 20 s for the condition.
	 */
	static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Waits until the host's show lists the line.
	 */
	static void awaitShown(Host host, String line) {
		await(line, () -> shows(host, line));
	}

	/**
	 * Tells whether the host's show lists the line.
	 */
	static boolean shows(Host host, String line) {
		return run(host, "show").lines().anyMatch(line::equals);
	}

	/**
	 * Asserts that the host's show lists the line.
	 */
	static void assertShown(Host host, String line) {
		String shown = run(host, "show");
		assertTrue(shown.lines().anyMatch(line::equals), () -> "'" + line + "' not in\n" + shown);
	}
}
