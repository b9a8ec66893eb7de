/*
 * Checks the mapping between core-runtime connection codes and states: the lookup by code, whether
 * a code qualifies for failover, and the access state each code gives.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CoreRuntimeConnectionStateTest {

	@Test
	void everyStateIsFoundByItsCode() {
		for (CoreRuntimeConnectionState state : CoreRuntimeConnectionState.values()) {
			// valueOf(int) must find each state by its own getCrValue, and a code with no state,
			// such as 2, gives null.
			assertEquals(state, CoreRuntimeConnectionState.valueOf(state.getCrValue()));
		}
		assertNull(CoreRuntimeConnectionState.valueOf(2));
	}

	@Test
	void lostLinesQualifyForFailoverButAuthenticationAndVersionFailuresDoNot() {
		// 32768 is the state of the refused failover in AccessPointJobsTest, and 32773 the state
		// of the wrong password there, whose access state 4 matches what request returned.
		assertTrue(CoreRuntimeConnectionState.valueOf(32768).isHAqualified());
		assertEquals(5, CoreRuntimeConnectionState.valueOf(32771).getDrValue());
		assertFalse(CoreRuntimeConnectionState.valueOf(32773).isHAqualified());
		assertEquals(4, CoreRuntimeConnectionState.valueOf(32773).getDrValue());
		assertFalse(CoreRuntimeConnectionState.valueOf(32775).isHAqualified());
		assertEquals(0, CoreRuntimeConnectionState.valueOf(11).getDrValue());
		// A state can give -1 as its access state value.
		assertEquals(-1, CoreRuntimeConnectionState.valueOf(32770).getDrValue());
	}
}
