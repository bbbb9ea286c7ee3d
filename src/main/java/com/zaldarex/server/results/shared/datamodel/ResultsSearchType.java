/*
 * Maps each search category to a fixed URL string, and back again through lookup.
 */
package com.zaldarex.server.results.shared.datamodel;

public enum ResultsSearchType {
    SUITE("suites"),
    TEST("tests"),
    STUB("stubs"),
    TEST_CYCLE("testcycles");

    private final String urlValue;

    private ResultsSearchType(String urlValue) {
        this.urlValue = urlValue;
    }

    public String getUrlValue() {
        return urlValue;
    }

    /**
     * Scans the values in order, comparing with case-sensitive equals. For example, "tests" gives
     * TEST, while "Tests" or null gives null, so callers must handle a null return.
     */
    public static ResultsSearchType lookup(String urlValue) {
        for (ResultsSearchType type : ResultsSearchType.values()) {
            if (type.getUrlValue().equals(urlValue))
                return type;
        }
        return null;
    }
}
