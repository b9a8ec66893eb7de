/*
 * Checks ResourceBundleLoader's placeholder filling on a test bundle and the presence of every
 * EventLog key in the plug-in's bundle.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class ResourceBundleLoaderTest {

	@Test
	void placeholdersTakeTheValuesInOrderFirstOccurrenceOnly() {
		ResourceBundleLoader loader = new ResourceBundleLoader("com.ibm.dpsm.sysmgt.accesspoint.netc.util.testmessages", Locale.ROOT);
		new ResourceBundleLoader(NETCConstatnts.RESOURCE_BUNDLE_NAME, Locale.ROOT);
		// Values fill {0}, {1} and so on in array order.
		assertEquals("3 of 5", loader.getTString("range", new String[] { "3", "5" }));
		// Only the first {0} is replaced, and the second is left as literal text.
		assertEquals("a and {0}", loader.getTString("twice", new String[] { "a" }));
	}

	@Test
	void everyEventLogKeyResolvesInThePluginBundle() {
		ResourceBundleLoader loader = new ResourceBundleLoader(NETCConstatnts.RESOURCE_BUNDLE_NAME, Locale.ROOT);
		for (EventLog key : EventLog.values()) {
			// Every key must resolve to text that is not blank; the enum name labels the failure.
			assertFalse(loader.getTString(key.key()).isBlank(), key.name());
		}
	}
}
