/*
 * Lists fixed user display names and maps a name string back to its constant.
 */
package com.zaldarex.server.container.shared.datamodel;

public enum DefaultUserNames {
    DEFAULT_USER_NAME("no user"), REMOTE_PROXY_USER_NAME("Remote proxy"), REMOTE_RIT_USER_NAME("Remote RIT client");

    private final String name;

    private DefaultUserNames(
            final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Compares against the display name, not the constant name, case-sensitively; "Remote proxy"
     * gives REMOTE_PROXY_USER_NAME, while unknown or null input gives null.
     */
    public static DefaultUserNames from(final String value) {
        for (final DefaultUserNames defaultUser : DefaultUserNames.values()) {
            if (defaultUser.getName().equals(value)) {
                return defaultUser;
            }
        }
        return null;
    }
}
