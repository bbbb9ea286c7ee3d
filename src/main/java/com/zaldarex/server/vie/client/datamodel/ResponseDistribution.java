/*
 * Distribution kinds, each with a display name that toString returns; byDisplayName reverses that
 * mapping.
 */
package com.zaldarex.server.vie.client.datamodel;

public enum ResponseDistribution {
    FIXED("Fixed"),
    UNIFORM("Uniform"),
    GAUSSIAN("Gaussian");

    private final String displayName;

    private ResponseDistribution(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * Linear, case-sensitive exact match over all constants. An unknown name such as "fixed"
     * returns null rather than throwing.
     */
    public static ResponseDistribution byDisplayName(String displayName) {
        for (ResponseDistribution obj : ResponseDistribution.values()) {
            if (obj.getDisplayName().equals(displayName))
                return obj;
        }
        return null;
    }
}
