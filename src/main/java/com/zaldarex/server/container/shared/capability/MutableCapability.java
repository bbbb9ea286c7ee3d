/*
 * Capability that can be built up by path or by child, copied onto another root, and filled
 * recursively.
 */
package com.zaldarex.server.container.shared.capability;

public interface MutableCapability extends Capability {
    MutableCapability getCapability(String path);

    MutableCapability copy(Root root);

    void addPath(String path, MutableCapability capability);

    MutableCapability addChild(String name, MutableCapability child);

    void fill();
}
