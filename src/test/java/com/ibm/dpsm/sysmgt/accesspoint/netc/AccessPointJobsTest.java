/*
 * Drives the access point through text commands on one Host that is started once for the class and
 * stopped after the last test. In these commands, "device" starts a listening service processor at
 * an address, "discover" records a system and returns its access info, "request" and "revoke"
 * return an access state as a string, and "show" lists connection, endpoint, rsap and system
 * lines. All tests share the host, so each one uses its own loopback addresses and serial numbers.
 * Each test then checks the returned state, the show lines, the credential store and the event
 * log.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc;

import static com.ibm.dpsm.sysmgt.accesspoint.netc.HostTestSupport.assertShown;
import static com.ibm.dpsm.sysmgt.accesspoint.netc.HostTestSupport.await;
import static com.ibm.dpsm.sysmgt.accesspoint.netc.HostTestSupport.awaitShown;
import static com.ibm.dpsm.sysmgt.accesspoint.netc.HostTestSupport.run;
import static com.ibm.dpsm.sysmgt.accesspoint.netc.HostTestSupport.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dpsm.sysmgt.accesspoint.netc.connection.ConnectionCleanerThread;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.Host;
import host.ServiceProcessor;

/**
 * The access point's jobs through the host stand-in: one host, and systems and addresses of each
 * test's own.
 */
class AccessPointJobsTest {

	/**
	 * Shared by every test, so devices, credentials and events from earlier tests stay in place
	 * for later ones.
	 */
	private static Host host;

	@BeforeAll
	static void startHost() throws Exception {
		host = Host.start();
	}

	@AfterAll
	static void stopHost() throws Exception {
		host.stop();
	}

	/**
	 * Counts the credential mappings stored under the access info as the target service; 0 means
	 * nothing was stored or everything was removed.
	 */
	private static int credentials(String accessInfo) throws Exception {
		return host.credentials.cts.getAllMappingsByTargetService(accessInfo).size();
	}

	/**
	 * Matches the whole event text exactly, so any change to the wording of a message breaks the
	 * assertions that use it.
	 */
	private static boolean logged(String event) {
		return host.eventLog.getEvents().contains(event);
	}

	@Test
	void protocolAndWeightsComeFromPluginXml() {
		// One space-separated line: the protocol name, the access, query and management weights in
		// that order, then the port.
		assertEquals("NETC access 50 query 40 management 30 port 30000", run(host, "protocol"));
	}

	@Test
	void requestAccessConnectsAndUpdatesTheResourceStore() throws Exception {
		run(host, "device 127.0.0.10 FSP 8233-E8B 0610001 secret");
		String accessInfo = run(host, "discover Server 8233-E8B*0610001 1001 1 127.0.0.10");
		run(host, "discover Server 8233-E8B*0610015 1015 1 127.0.0.100");

		// State 0 is success, and the connection line reads MTMS, address, type and core-runtime
		// state 0. The endpoint line is awaited because it is written after the request returns,
		// while the connection line is already there.
		assertEquals("0", run(host, "request " + accessInfo + " HMC secret"));
		assertShown(host, "connection 8233-E8B*0610001 127.0.0.10 FSP 0");
		awaitShown(host, "endpoint 127.0.0.10 IsManagement=true");
		assertShown(host, "rsap " + accessInfo + " Unlocked");
		assertEquals(1, credentials(accessInfo));
	}

	@Test
	void wrongPasswordGivesFourThenTheRightOneUpdatesTheCredentials() {
		run(host, "device 127.0.0.12 FSP 8233-E8B 0610002 right");
		String accessInfo = run(host, "discover Server 8233-E8B*0610002 1002 1 127.0.0.12");

		// The wrong password gives access state 4 and leaves the connection in core-runtime state
		// 32773, the code that CoreRuntimeConnectionStateTest maps to 4. The second request must
		// reuse that connection and bring it to 0.
		assertEquals("4", run(host, "request " + accessInfo + " HMC wrong"));
		assertShown(host, "connection 8233-E8B*0610002 127.0.0.12 FSP 32773");
		assertEquals("0", run(host, "request " + accessInfo + " HMC right"));
		assertShown(host, "connection 8233-E8B*0610002 127.0.0.12 FSP 0");
	}

	@Test
	void frameConnectionIsFoundForTheRetryAndTheUnitUnlocked() {
		run(host, "device 127.0.0.14 BPA 9458-100 0610003 right");
		String accessInfo = run(host, "discover PowerUnit 9458-100*0610003 1003 1 127.0.0.14");

		// Same retry with a BPA frame: the failed connection has to be found again, and the
		// PowerUnit system's AccessState turns Unlocked after the request returns.
		assertEquals("4", run(host, "request " + accessInfo + " HMC wrong"));
		assertEquals("0", run(host, "request " + accessInfo + " HMC right"));
		assertShown(host, "connection 9458-100*0610003 127.0.0.14 BPA 0");
		awaitShown(host, "system PowerUnit 9458-100*0610003 AccessState=Unlocked");
	}

	@Test
	void requestToAnAddressWithNothingListeningIsRefusedWithAnEventOfTheSystem() {
		String accessInfo = run(host, "discover Server 8233-E8B*0610004 1004 1 127.0.0.16");

		assertEquals("5", run(host, "request " + accessInfo + " HMC pw"));
		assertTrue(logged("Server 1004: Access cannot be requested for " + accessInfo
				+ ": none of its addresses is a reachable service processor of the managed system. [Request access: Time out]"));
		assertFalse(run(host, "show").contains("8233-E8B*0610004 127.0.0.16"));
	}

	@Test
	void serviceProcessorOfAnotherSystemOrTypeOrWithoutItsMtmsInSlpIsRefused() throws Exception {
		// The device reports serial 0619999, but the discover names 0610005, so the address
		// belongs to another system.
		run(host, "device 127.0.0.18 FSP 8233-E8B 0619999 pw");
		String otherSystem = run(host, "discover Server 8233-E8B*0610005 1005 1 127.0.0.18");
		// A BPA answers for a Server, so the address is not accepted as its service processor.
		run(host, "device 127.0.0.20 BPA 8233-E8B 0610006 pw");
		String otherType = run(host, "discover Server 8233-E8B*0610006 1006 1 127.0.0.20");

		assertEquals("5", run(host, "request " + otherSystem + " HMC pw mtms=8233-E8B*0610005"));
		assertTrue(logged("Server 1005: The address 127.0.0.18 belongs to 8233-E8B*0619999, not to the expected managed system"
				+ " 8233-E8B*0610005. [Request access: Address belongs to another system]"));
		assertEquals("5", run(host, "request " + otherType + " HMC pw oid=1006"));
		assertTrue(logged("Server 1006: The address 127.0.0.20 is not a service processor. [Request access: Invalid service processor]"));

		// Started directly with an empty model, so its SLP data lacks part of the MTMS. It is
		// stopped before the log check, and the event was already logged when the request
		// returned.
		ServiceProcessor withoutTypeModel = new ServiceProcessor("127.0.0.39", "FSP", "", "0610014", "pw");
		String noMtms = run(host, "discover Server 8233-E8B*0610014 1014 1 127.0.0.39");
		assertEquals("5", run(host, "request " + noMtms + " HMC pw"));
		withoutTypeModel.stop();
		assertTrue(logged("Server 1014: The address 127.0.0.39 may be a service processor, but its machine type, model or serial"
				+ " number is not set in SLP. [Request access: Invalid service processor]"));
	}

	@Test
	void accessInfoOverThePropertyLimitStoresNoCredential() throws Exception {
		String accessInfo = IntStream.rangeClosed(10, 20).mapToObj(i -> "netc://127.0.1." + i + ":30000/FSP")
				.collect(Collectors.joining(","));

		run(host, "request " + accessInfo + " HMC pw");
		assertEquals(0, credentials(accessInfo));
	}

	@Test
	void configureTimeRequestUsesTheStoredCredentials() {
		String accessInfo = run(host, "discover Server 8233-E8B*0610007 1007 1 127.0.0.22");

		// "- -" gives no user or password. With nothing stored, the state is 1. After "HMC pw" is
		// stored it still gives 5 while no device listens, and once the device starts it gives 0
		// from the stored credentials.
		assertEquals("1", run(host, "request " + accessInfo + " - -"));
		assertEquals("5", run(host, "request " + accessInfo + " HMC pw"));
		run(host, "device 127.0.0.22 FSP 8233-E8B 0610007 pw");
		assertEquals("0", run(host, "request " + accessInfo + " - -"));
		assertShown(host, "connection 8233-E8B*0610007 127.0.0.22 FSP 0");
	}

	@Test
	void revokeAccessRemovesTheCredentialsAndTheConnection() throws Exception {
		run(host, "device 127.0.0.24 FSP 8233-E8B 0610008 pw");
		String accessInfo = run(host, "discover Server 8233-E8B*0610008 1008 1 127.0.0.24");
		assertEquals("0", run(host, "request " + accessInfo + " HMC pw"));

		// The credentials and the connection are gone when revoke returns, but the rsap switches
		// to Locked later, so that line is awaited.
		assertEquals("0", run(host, "revoke " + accessInfo));
		assertEquals(0, credentials(accessInfo));
		assertFalse(run(host, "show").contains("connection 8233-E8B*0610008"));
		awaitShown(host, "rsap " + accessInfo + " Locked");
	}

	@Test
	void revokeWhoseWaitEndsWithoutTheDeleteEventLogsARevokeEvent() {
		run(host, "device 127.0.0.26 FSP 8233-E8B 0610009 pw");
		String accessInfo = run(host, "discover Server 8233-E8B*0610009 1009 1 127.0.0.26");
		assertEquals("0", run(host, "request " + accessInfo + " HMC pw"));

		// With the interrupt flag set, revokeAccess's wait for the delete event ends at once,
		// giving state 2 and the time-out event.
		Thread.currentThread().interrupt();
		int state = host.accessPoint.revokeAccess(accessInfo);
		// Clears the flag so that the Thread.sleep in HostTestSupport.await does not throw in
		// later checks or tests.
		Thread.interrupted();
		assertEquals(2, state);
		assertTrue(logged("Server 1009: No delete event arrived in time for the access revocation of the managed system."
				+ " [Revoke access: Time out]"));
	}

	@Test
	void lostConnectionFailsOverToTheOtherAddress() {
		run(host, "device 127.0.0.28 FSP 8233-E8B 0610010 pw");
		run(host, "device 127.0.0.29 FSP 8233-E8B 0610010 pw");
		String accessInfo = run(host, "discover Server 8233-E8B*0610010 1010 1 127.0.0.28,127.0.0.29");
		assertEquals("0", run(host, "request " + accessInfo + " HMC pw"));

		run(host, "device-stop 127.0.0.28");
		awaitShown(host, "connection 8233-E8B*0610010 127.0.0.29 FSP 0");
		await("failover event", () -> logged("Server 1010: The connection moved from the address 127.0.0.28 to the address"
				+ " 127.0.0.29. [IP failover: IP failover]"));
		awaitShown(host, "endpoint 127.0.0.29 IsManagement=true");
		assertShown(host, "endpoint 127.0.0.28 IsManagement=false");
	}

	@Test
	void failoverIsRefusedWhenTheOtherAddressBelongsToAnotherSystem() {
		run(host, "device 127.0.0.32 FSP 8233-E8B 0610011 pw");
		run(host, "device 127.0.0.33 FSP 8233-E8B 0619998 pw");
		String accessInfo = run(host, "discover Server 8233-E8B*0610011 1011 1 127.0.0.32,127.0.0.33");
		assertEquals("0", run(host, "request " + accessInfo + " HMC pw"));

		run(host, "device-stop 127.0.0.32");
		await("refused failover event", () -> logged("Server 1011: IP failover is not possible: no alternate address of the"
				+ " service processor is reachable. [IP failover: IP failover]"));
		assertShown(host, "connection 8233-E8B*0610011 127.0.0.32 FSP 32768");
		assertShown(host, "rsap " + accessInfo + " Locked");
	}

	@Test
	void deletedSystemLosesItsCredentialsAndItsAddressesAreRecorded() throws Exception {
		run(host, "device 127.0.0.35 FSP 8233-E8B 0610012 pw");
		String accessInfo = run(host, "discover Server 8233-E8B*0610012 1012 1 127.0.0.35");
		assertEquals("0", run(host, "request " + accessInfo + " HMC pw"));
		Path removedFile = Path.of(ConnectionCleanerThread.REMOVED_FILE);
		// The removed file may already hold lines from earlier tests or runs, so only the bytes
		// written after this size are searched.
		long before = Files.exists(removedFile) ? Files.size(removedFile) : 0;

		assertEquals("deleted 8233-E8B*0610012", run(host, "delete 8233-E8B*0610012"));
		assertEquals(0, credentials(accessInfo));
		await("removed-file line", () -> readFrom(removedFile, before).contains("127.0.0.35 "));
	}

	/**
	 * Reads from the offset to the end of the file, decoding with the platform charset. On an
	 * IOException, for example when the file does not exist yet, it returns "" so that await keeps
	 * polling.
	 */
	private static String readFrom(Path file, long offset) {
		try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r")) {
			in.seek(offset);
			byte[] bytes = new byte[(int) (in.length() - offset)];
			in.readFully(bytes);
			return new String(bytes);
		} catch (IOException e) {
			return "";
		}
	}

	@Test
	void cleanUpDisconnectsTheConnectionsOfSystemsGoneFromTheStore() {
		run(host, "device 127.0.0.37 FSP 8233-E8B 0610013 pw");
		String accessInfo = run(host, "discover Server 8233-E8B*0610013 1013 1 127.0.0.37");
		assertEquals("0", run(host, "request " + accessInfo + " HMC pw"));
		// Deleting the system from the store leaves its connection in place, as the next check
		// confirms. Only the cleanup command disconnects it.
		run(host, "delete 8233-E8B*0610013");
		assertShown(host, "connection 8233-E8B*0610013 127.0.0.37 FSP 0");

		run(host, "cleanup");
		assertFalse(shows(host, "connection 8233-E8B*0610013 127.0.0.37 FSP 0"));
	}
}
