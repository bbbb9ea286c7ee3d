package com.zaldarex.vie.comms.util;

/**
 * Small helpers shared by the server's message handling.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * True for null and for "".
	 */
	public static boolean isEmpty(final String value) {
		return value == null || value.isEmpty();
	}
}
