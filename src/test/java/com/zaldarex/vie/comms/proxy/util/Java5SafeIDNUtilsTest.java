/*
 * Checks by example that the encode and decode helpers convert only the host of a JDBC URI to or
 * from its "xn--" IDNA form. The host is found after "//", after user info ending in "@" (with or
 * without a password) and after an Oracle-style "@". Null and host-less URIs come back unchanged.
 */
package com.zaldarex.vie.comms.proxy.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class Java5SafeIDNUtilsTest {

	@Test
	void convertsOnlyTheHost() {
		// The path "bücher" keeps its umlaut while the identical host is encoded, so the path is
		// not touched.
		assertEquals("jdbc:mysql://xn--bcher-kva.de:3306/bücher",
				Java5SafeIDNUtils.encodeHostWithinURI("jdbc:mysql://bücher.de:3306/bücher"));
		assertEquals("jdbc:mysql://bücher.de:3306/db", Java5SafeIDNUtils.decodeHostWithinURI("jdbc:mysql://xn--bcher-kva.de:3306/db"));
	}

	@Test
	void findsHostAfterUserInfoAndOracleAt() {
		// The user "sä" stays non-ASCII, so the host must start after the "@" and not after "//".
		assertEquals("jdbc:jtds:sqlserver://sä@xn--hst-sna/db", Java5SafeIDNUtils.encodeHostWithinURI("jdbc:jtds:sqlserver://sä@höst/db"));
		assertEquals("jdbc:oracle:thin:@xn--hst-sna:1521:sid", Java5SafeIDNUtils.encodeHostWithinURI("jdbc:oracle:thin:@höst:1521:sid"));
	}

	@Test
	void findsHostAfterUserInfoWithPassword() {
		assertEquals("jdbc:jtds:sqlserver://sa:pw@xn--hst-sna/db", Java5SafeIDNUtils.encodeHostWithinURI("jdbc:jtds:sqlserver://sa:pw@höst/db"));
	}

	@Test
	void leavesNullAndHostlessUnchanged() {
		assertNull(Java5SafeIDNUtils.encodeHostWithinURI(null));
		assertEquals("jdbc:h2:mem:test", Java5SafeIDNUtils.encodeHostWithinURI("jdbc:h2:mem:test"));
	}
}
