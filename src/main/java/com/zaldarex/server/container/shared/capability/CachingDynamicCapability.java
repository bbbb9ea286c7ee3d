/*
 * Dynamic capability that asks the factory for its children once and then keeps serving that map
 * until setChildren replaces it.
 */
package com.zaldarex.server.container.shared.capability;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CachingDynamicCapability extends AbstractDynamicCapability {

    CachingDynamicCapability() {
    }

    public CachingDynamicCapability(Root root, String id) {
        super(root, id);
    }

    @Override
    protected Map<String, MutableCapability> getChildren() {
        // After the first call, children is non-null, so later calls skip the factory entirely.
        return children = children == null ? new HashMap<>(super.getChildren()) : children;
    }

    @Override
    public CachingDynamicCapability copy(Root root) {
        CachingDynamicCapability copy = new CachingDynamicCapability(root, getId());
        // If children were never loaded, the copy's map stays null and it will consult the factory
        // on first access.
        Map<String, MutableCapability> map = children == null ? Collections.emptyMap() : children;
        Map<String, MutableCapability> copies = copyChildren(root, map);
        for (String name : copies.keySet()) {
            if (copy.children == null) {
                copy.children = new HashMap<>();
            }
            copy.children.put(name, copies.get(name));
        }
        return copy;
    }
}
