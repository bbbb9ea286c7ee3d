/*
 * Names the artifact kinds, each paired with a key string.
 */
package com.zaldarex.server.library.shared;

public enum ArtifactType {
    RECORDING("recording");

    private String key;

    private ArtifactType(final String k) {
        key = k;
    }

    public String getKey() {
        return key;
    }

    /**
     * Matches on the enum name, not the key, ignoring case: "recording" or "RECORDING" both give
     * RECORDING; no match or null input returns null.
     */
    public static ArtifactType lookupArtifactType(final String artifactString) {
        for (final ArtifactType type : ArtifactType.values()) {
            if (type.toString().equalsIgnoreCase(artifactString))
                return type;
        }
        return null;
    }
}
