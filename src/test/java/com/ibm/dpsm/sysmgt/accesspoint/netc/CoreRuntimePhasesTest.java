/*
 * Runs in a fixed order on one host. Setup connects a server and a frame, and also creates a
 * server directly in the resource store with no Virtual property. Order 1 takes the core runtime
 * down and checks that both systems' AccessState becomes Unknown. Order 2 brings it up and expects
 * both connections back at state 0, which relies on the down phase having run first.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc;

import static com.ibm.dpsm.sysmgt.accesspoint.netc.HostTestSupport.awaitShown;
import static com.ibm.dpsm.sysmgt.accesspoint.netc.HostTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.sysmgmt.resource.collection.Property;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import host.Host;

/**
 * The core runtime going down, then up again, with a connected server and frame, and a server
 * without the Virtual property.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CoreRuntimePhasesTest {

	private static Host host;

	@BeforeAll
	static void connectAServerAndAFrame() throws Exception {
		host = Host.start();
		// Written straight into the store with no device at 127.0.0.85. It is the server without
		// the Virtual property that the core runtime phases must get past.
		host.store.createResource("Server", new Property("MachineType", "8233", 1), new Property("Model", "E8B", 1),
				new Property("SerialNumber", "0630003", 1), new Property("PlatformManagerType", "DPSM", 1),
				new Property("IPv4Address", new String[] { "127.0.0.85" }, 1));
		run(host, "device 127.0.0.81 FSP 8233-E8B 0630001 pw");
		// The access info returned by discover is passed directly to request; state 0 means the
		// server is connected before the phases start.
		assertEquals("0", run(host, "request " + run(host, "discover Server 8233-E8B*0630001 3001 1 127.0.0.81") + " HMC pw"));
		run(host, "device 127.0.0.83 BPA 9458-100 0630002 pw");
		assertEquals("0", run(host, "request " + run(host, "discover PowerUnit 9458-100*0630002 3002 1 127.0.0.83") + " HMC pw"));
		// Waits for the frame's endpoint update so that setup has finished before cr-down runs.
		awaitShown(host, "endpoint 127.0.0.83 IsManagement=true");
	}

	@AfterAll
	static void stopHost() throws Exception {
		host.stop();
	}

	@Test
	@Order(1)
	void coreRuntimeDownMakesTheAccessStateUnknown() {
		run(host, "cr-down");
		awaitShown(host, "system Server 8233-E8B*0630001 AccessState=Unknown");
		awaitShown(host, "system PowerUnit 9458-100*0630002 AccessState=Unknown");
	}

	@Test
	@Order(2)
	void coreRuntimeUpReconnectsEveryManagedServerAndFrame() {
		run(host, "cr-up");
		awaitShown(host, "connection 8233-E8B*0630001 127.0.0.81 FSP 0");
		// Both connections must come back on their original addresses with state 0, with no new
		// request from the test.
		awaitShown(host, "connection 9458-100*0630002 127.0.0.83 BPA 0");
	}
}
