/*
 * Capability node that owns a plain map of children, filled through addChild or addPath, and
 * caches a hash of that map when fill runs.
 */
package com.zaldarex.server.container.shared.capability;

import java.util.HashMap;
import java.util.Map;

abstract class AbstractStaticCapability extends BaseCapability {

    protected Map<String, MutableCapability> children = new HashMap<>();
    /**
     * super.hashCode() runs computeHash over the empty map assigned just above, so this starts at
     * 31*1 + 0 = 31.
     */
    protected int hashValue = super.hashCode();

    protected AbstractStaticCapability() {
    }

    @Override
    protected Map<String, MutableCapability> getChildren() {
        return children;
    }

    @Override
    public MutableCapability addChild(String name, MutableCapability child) {
        if (child == this) {
            throw new IllegalArgumentException(
                    "A Capability cannot be added as a child of itself");
        }
        // A null child means "create an empty intermediate node"; it is returned so addPath can
        // keep descending into it.
        MutableCapability capability = child == null ? getNew() : child;
        children.put(name, capability);
        return capability;
    }

    protected abstract AbstractStaticCapability getNew();

    @Override
    public void fill() {
        super.fill();
        // The hash is taken after every descendant has filled, so it reflects the complete
        // subtree.
        hashValue = computeHash();
    }
}
