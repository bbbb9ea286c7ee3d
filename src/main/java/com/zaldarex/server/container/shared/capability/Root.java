/*
 * Tree owner that dynamic nodes ask for their factory and notify when their children change.
 */
package com.zaldarex.server.container.shared.capability;

public interface Root {
    CapabilityFactory getFactory();
    void changed();
}
