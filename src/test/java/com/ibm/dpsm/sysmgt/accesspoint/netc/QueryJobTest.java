package com.ibm.dpsm.sysmgt.accesspoint.netc;

import static com.ibm.dpsm.sysmgt.accesspoint.netc.HostTestSupport.assertShown;
import static com.ibm.dpsm.sysmgt.accesspoint.netc.HostTestSupport.awaitShown;
import static com.ibm.dpsm.sysmgt.accesspoint.netc.HostTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.Host;

/**
 * Querying the operational status while the core runtime has lost its connections.
 */
class QueryJobTest {

	private static Host host;
	private static String secondAddressActive;
	private static String activeAddressGone;

	@BeforeAll
	static void connectThenLoseTheConnections() throws Exception {
		host = Host.start();
		run(host, "device 127.0.0.62 FSP 8233-E8B 0620001 pw");
		secondAddressActive = run(host, "discover Server 8233-E8B*0620001 2001 1 127.0.0.61,127.0.0.62");
		assertEquals("0", run(host, "request " + secondAddressActive + " HMC pw"));
		run(host, "device 127.0.0.61 FSP 8233-E8B 0620001 pw");

		run(host, "device 127.0.0.71 FSP 8233-E8B 0620002 pw");
		activeAddressGone = run(host, "discover Server 8233-E8B*0620002 2002 1 127.0.0.71,127.0.0.72");
		assertEquals("0", run(host, "request " + activeAddressGone + " HMC pw"));
		awaitShown(host, "endpoint 127.0.0.71 IsManagement=true");

		run(host, "cr-down");
		run(host, "device-stop 127.0.0.71");
	}

	@AfterAll
	static void stopHost() throws Exception {
		host.stop();
	}

	@Test
	void levelOneReconnectsThroughTheActiveAddress() {
		assertEquals("5", run(host, "query " + secondAddressActive + " 1"));
		awaitShown(host, "connection 8233-E8B*0620001 127.0.0.62 FSP 0");
		assertFalse(run(host, "show").contains("127.0.0.61 FSP"));
	}

	@Test
	void levelOneWithTheActiveAddressGoneLocksTheAccessPointAndItsEndpoints() {
		// Level 2 on the server whose active device was stopped returns 5, locks its rsap, sets
		// its endpoint to IsManagement=false and removes its connection line.
		assertEquals("5", run(host, "query " + activeAddressGone + " 2"));
		assertShown(host, "rsap " + activeAddressGone + " Locked");
		assertShown(host, "endpoint 127.0.0.71 IsManagement=false");
		assertFalse(run(host, "show").contains("connection 8233-E8B*0620002"));
	}

	@Test
	void otherLevelsAreNotHandledAndABadAccessInfoFails() {
		// Level 3 gives 4, and an access info that cannot be parsed gives 3.
		assertEquals("4", run(host, "query " + secondAddressActive + " 3"));
		assertEquals("3", run(host, "query bad-access-info 1"));
	}
}
