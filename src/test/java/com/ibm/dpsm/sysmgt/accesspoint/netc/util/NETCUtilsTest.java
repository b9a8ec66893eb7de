/*
 * Checks NETCUtils' parsing of access info and MTMS, the IPv6 widening, and the stripping of
 * enclosing characters.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class NETCUtilsTest {

	@Test
	void accessInfoParsingDropsDefaultAddresses() {
		List<HashMap<String, String>> parsed = NETCUtils
				.parseAccessInfo("netc://169.254.2.147:30000/FSP,netc://127.0.0.5:30000/FSP,netc://127.0.0.6:30000/BPA");
		assertEquals(2, parsed.size());
		assertEquals(Map.of(NETCConstatnts.IP_ADDRESS, "127.0.0.5", NETCConstatnts.END_POINT_TYPE, "FSP"), parsed.get(0));
		assertEquals(Map.of(NETCConstatnts.IP_ADDRESS, "127.0.0.6", NETCConstatnts.END_POINT_TYPE, "BPA"), parsed.get(1));
	}

	@Test
	void mtmsIsParsedAndConstructed() {
		// parseMTMS splits at "-" and "*". constructMTMS joins the three parts back together, and
		// gives "" if any part is null.
		assertEquals(Map.of(NETCConstatnts.MACHINE_TYPE, "8233", NETCConstatnts.MODEL, "E8B", NETCConstatnts.SERIAL_NUMBER, "0612345"),
				NETCUtils.parseMTMS("8233-E8B*0612345"));
		assertEquals("8233-E8B*0612345", NETCUtils.constructMTMS("8233", "E8B", "0612345"));
		assertEquals("", NETCUtils.constructMTMS("8233", null, "0612345"));
	}

	@Test
	void compressedIPv6IsWidenedAndOtherValuesGiveEmpty() {
		// "::" is filled with zero groups up to eight groups, and an IPv4 address gives "".
		assertEquals("fe80:0:0:0:0:0:0:1", NETCUtils.widenToLongFormat("fe80::1"));
		assertEquals("0:0:0:0:0:0:0:1", NETCUtils.widenToLongFormat("::1"));
		assertEquals("", NETCUtils.widenToLongFormat("127.0.0.5"));
	}

	@Test
	void correctedValueStripsTheEnclosingCharacters() {
		// The first and last characters are removed, and a blank value gives null.
		assertEquals("8233-E8B*0612345", NETCUtils.getCorrectedValue("[8233-E8B*0612345]"));
		assertNull(NETCUtils.getCorrectedValue(" "));
	}
}
