/*
 * Dynamic capability that re-reads its children from the factory every time they are needed. A
 * copy carries only the root and the id.
 */
package com.zaldarex.server.container.shared.capability;

import java.util.HashMap;
import java.util.Map;

public class NonCachingDynamicCapability extends AbstractDynamicCapability {

    NonCachingDynamicCapability() {
        // hashCode here returns hashValue, which is still 0, so the cached hash starts at 0.
        hashValue = hashCode();
        children = new HashMap<>();
    }

    public NonCachingDynamicCapability(Root root, String id) {
        super(root, id);
        hashValue = hashCode();
        children = new HashMap<>();
    }

    @Override
    public NonCachingDynamicCapability copy(Root root) {
        // No children are copied; the copy rebuilds them from its root's factory on access.
        return new NonCachingDynamicCapability(root, getId());
    }

    @Override
    protected Map<String, MutableCapability> getChildren() {
        // Overwrites the stored map on every call. When the factory returns null, the previous map
        // is reused.
        children = new HashMap<>(super.getChildren());
        return children;
    }
}
