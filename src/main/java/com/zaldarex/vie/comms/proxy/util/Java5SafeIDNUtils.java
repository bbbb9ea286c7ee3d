package com.zaldarex.vie.comms.proxy.util;

import java.net.IDN;

/**
 * Converts the host name inside a URI or JDBC URL between its Unicode form and the ASCII
 * (punycode) form that drivers and resolvers accept; the rest of the URI is kept as it is. The
 * host follows "//" (after any "user@"), or else the first "@" (e.g. jdbc:oracle:thin:@host:1521:sid),
 * and ends at ':', '/', ';', '?' or the end. Null and URIs without a host are returned unchanged.
 */
public final class Java5SafeIDNUtils {

	private Java5SafeIDNUtils() {
	}

	public static String encodeHostWithinURI(final String uri) {
		return convertHost(uri, true);
	}

	public static String decodeHostWithinURI(final String uri) {
		return convertHost(uri, false);
	}

	private static String convertHost(final String uri, final boolean toAscii) {
		if (uri == null) {
			return null;
		}
		int start = uri.indexOf("//");
		if (start >= 0) {
			start += 2;
			final int at = uri.indexOf('@', start);
			int end = start;
			while (end < uri.length() && "/;?".indexOf(uri.charAt(end)) < 0) {
				end++;
			}
			if (at >= 0 && at < end) {
				start = at + 1;
			}
		} else {
			start = uri.indexOf('@');
			if (start < 0) {
				return uri;
			}
			start++;
		}
		final int end = endOfHost(uri, start);
		if (end == start) {
			return uri;
		}
		final String host = uri.substring(start, end);
		final String converted = toAscii ? IDN.toASCII(host, IDN.ALLOW_UNASSIGNED) : IDN.toUnicode(host, IDN.ALLOW_UNASSIGNED);
		return uri.substring(0, start) + converted + uri.substring(end);
	}

	private static int endOfHost(final String uri, final int start) {
		int end = start;
		while (end < uri.length() && ":/;?".indexOf(uri.charAt(end)) < 0) {
			end++;
		}
		return end;
	}
}
