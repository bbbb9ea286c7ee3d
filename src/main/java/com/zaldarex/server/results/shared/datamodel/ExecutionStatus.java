/*
 * Lists the pass and fail execution outcomes plus UNKNOWN, each carrying a fixed name string that
 * getName returns.
 */
package com.zaldarex.server.results.shared.datamodel;

public enum ExecutionStatus {
    PASSED("Passed"),
    FAILED("Failed"),
    UNKNOWN("");

    private final String name;

    private ExecutionStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
