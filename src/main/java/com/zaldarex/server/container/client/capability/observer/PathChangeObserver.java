/*
 * Holds one RootCapability in a single eagerly created instance. Each setRoot call replaces it for
 * every later getRoot caller, and getRoot returns null until the first setRoot.
 */
package com.zaldarex.server.container.client.capability.observer;

import com.zaldarex.server.container.shared.capability.RootCapability;

/**
 * Single holder of the capability root the client currently works with.
 */
public final class PathChangeObserver {
    private static final PathChangeObserver INSTANCE = new PathChangeObserver();

    private RootCapability root;

    private PathChangeObserver() {
    }

    public static PathChangeObserver getInstance() {
        return INSTANCE;
    }

    public void setRoot(final RootCapability root) {
        this.root = root;
    }

    public RootCapability getRoot() {
        return root;
    }
}
