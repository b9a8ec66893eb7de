/*
 * Checks SLP serial formatting: "12345" gets two leading zeros to reach seven characters, while an
 * eight-character serial stays as it is.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc.slp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SLPUserAgentTest {

	@Test
	void serialNumbersArePaddedToSevenCharacters() {
		assertEquals("0012345", SLPUserAgent.format("12345"));
		assertEquals("06123456", SLPUserAgent.format("06123456"));
	}
}
