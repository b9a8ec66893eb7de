/*
 * Checks the plug-in's life in its host across three tests that share one host, in a fixed order.
 * First the plug-in's static accessors must return the host's own service objects. Then the host's
 * shutdown runs the plug-in's listener, after which access can still be granted but endpoint
 * writes stop. Last, stopping the plug-in must release each service it tracks and clear its
 * default instance. There is no @AfterAll, so the host is stopped at the end of the last test.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc;

import static com.ibm.dpsm.sysmgt.accesspoint.netc.HostTestSupport.assertShown;
import static com.ibm.dpsm.sysmgt.accesspoint.netc.HostTestSupport.awaitShown;
import static com.ibm.dpsm.sysmgt.accesspoint.netc.HostTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import host.Host;

/**
 * The plug-in started in its host, the host shutting down, and the plug-in stopped. The shutdown
 * flag never resets, so these run in a JVM of their own.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PluginLifecycleTest {

	private static Host host;

	@BeforeAll
	static void startHost() throws Exception {
		host = Host.start();
	}

	@Test
	@Order(1)
	void startTracksTheHostServices() {
		assertNotNull(NETCAccessPointPlugin.getDefault());
		// Checked with assertSame: the plug-in must hand out the very objects the host registered,
		// not copies.
		assertSame(host.coreRuntime, NETCAccessPointPlugin.getDiscoveryManagementService());
		assertSame(host.store, NETCAccessPointPlugin.getResourceCachingService());
		assertSame(host.elements, NETCAccessPointPlugin.getManageableElementService());
		assertSame(host.localSystem, NETCAccessPointPlugin.getUSMSLocalSystemService());
	}

	@Test
	@Order(2)
	void shutdownRunsTheListenerAndStopsEndpointWrites() {
		// The shutdown command returns the class names of the listeners it ran, in a bracketed
		// list.
		assertEquals("shutdown listeners run: [" + LocalShutdownListenerThreadDiscoveryNETCPlugin.class.getName() + "]",
				run(host, "shutdown"));
		assertTrue(LocalShutdownListenerThreadDiscoveryNETCPlugin.getInstance().isDirectorShuttingDown());

		run(host, "device 127.0.0.91 FSP 8233-E8B 0640001 pw");
		String accessInfo = run(host, "discover Server 8233-E8B*0640001 4001 1 127.0.0.91");
		// After shutdown, a request still succeeds and the rsap turns Unlocked, but the endpoint
		// keeps IsManagement=false.
		assertEquals("0", run(host, "request " + accessInfo + " HMC pw"));
		awaitShown(host, "rsap " + accessInfo + " Unlocked");
		assertShown(host, "endpoint 127.0.0.91 IsManagement=false");
	}

	@Test
	@Order(3)
	void stopReleasesEveryTrackedServiceAndEndsThePlugin() throws Exception {
		NETCAccessPointPlugin plugin = NETCAccessPointPlugin.getDefault();
		BundleContext context = plugin.getBundle().getBundleContext();
		// A null class name with the objectClass filter selects every registered service whose
		// type starts with com.ibm. The count of 13 has to change if the host registers more or
		// fewer of them.
		ServiceReference<?>[] hostServices = context.getServiceReferences((String) null, "(objectClass=com.ibm.*)");
		assertEquals(13, hostServices.length);

		plugin.stop(context);
		for (ServiceReference<?> service : hostServices) {
			// In OSGi, getUsingBundles returns null once no bundle holds the service, so each
			// tracked service must have been released.
			assertNull(service.getUsingBundles(), service.toString());
		}
		assertNull(NETCAccessPointPlugin.getDefault());
		host.stop();
	}
}
