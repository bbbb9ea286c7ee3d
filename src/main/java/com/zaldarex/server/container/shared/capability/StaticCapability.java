/*
 * Plain capability node with a stored map of children, deep-copied onto a new root.
 */
package com.zaldarex.server.container.shared.capability;

import java.util.Map;

public final class StaticCapability extends AbstractStaticCapability {

    @Override
    public int hashCode() {
        // Hashes the current children on every call instead of returning the cached hashValue.
        return computeHash();
    }

    @Override
    public StaticCapability copy(Root root) {
        StaticCapability copy = getNew();
        // Children are copied first against the target root, then attached one by one to the fresh
        // node.
        Map<String, MutableCapability> copies = copyChildren(root, children);
        for (String name : copies.keySet()) {
            copy.addChild(name, copies.get(name));
        }
        return copy;
    }

    @Override
    protected StaticCapability getNew() {
        return new StaticCapability();
    }
}
