package com.zaldarex.server.container.shared.capability;

/**
 * A capability that cannot have children, and returns {@code false} for {@link #isAvailable()}.
 */
class NullCapability implements Capability {

    private static final Capability INSTANCE = new NullCapability();

    private NullCapability() {}

    @Override
    public boolean has(String path) {
        return false;
    }

    @Override
    public Capability get(String path) {
        // This returns itself for any path, so chained get calls on a missing path stay
        // unavailable and never yield null.
        return this;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    static Capability get() {
        return INSTANCE;
    }
}
