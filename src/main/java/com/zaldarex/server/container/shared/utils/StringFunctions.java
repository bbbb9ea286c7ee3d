/*
 * Shared string functions for trimming and upper-casing, each a stateless singleton of the
 * Function interface.
 */
package com.zaldarex.server.container.shared.utils;

public final class StringFunctions {

    private StringFunctions() {}

    public static final Function<String, String> TRIM = new Trim();

    private static final class Trim implements Function<String, String> {

        @Override
        public String apply(String input) {

            // Null input throws NullPointerException.
            return input.trim();
        }
    }

    public static final Function<String, String> TO_UPPER_CASE = new ToUpperCase();

    private static final class ToUpperCase implements Function<String, String> {

        @Override
        public String apply(String input) {

            // Uses the default locale, so results can differ between locales.
            return input.toUpperCase();
        }
    }

}
