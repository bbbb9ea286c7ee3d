/*
 * Holds shared, stateless string functions as constants; the private constructor prevents
 * instances.
 */
package com.zaldarex.server.container.shared.utils;

public final class StringFunctions {

	private StringFunctions() {
	}

	public static final Function<String, String> TRIM = new Trim();

	private static final class Trim implements Function<String, String> {
		@Override
		public String apply(String input) {
			// A null input throws NullPointerException, and so does TO_UPPER_CASE.
			return input.trim();
		}
	}

	public static final Function<String, String> TO_UPPER_CASE = new ToUpperCase();

	private static final class ToUpperCase implements Function<String, String> {
		@Override
		public String apply(String input) {
			// Uses the JVM default locale, so the result can differ by locale.
			return input.toUpperCase();
		}
	}
}
