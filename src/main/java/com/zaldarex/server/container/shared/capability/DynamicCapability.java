/*
 * Capability whose children can be replaced as a whole and that carries an identifier.
 */
package com.zaldarex.server.container.shared.capability;

import java.util.Map;

public interface DynamicCapability extends MutableCapability {
    String getId();

    void setChildren(Map<String, MutableCapability> children);
}
