/*
 * Read-only view of a capability tree: path queries and an availability flag.
 */
package com.zaldarex.server.container.shared.capability;

import com.google.gwt.user.client.rpc.IsSerializable;

public interface Capability extends IsSerializable {
    boolean has(String path);
    Capability get(String path);
    boolean isAvailable();
}
