/*
 * Supplies the children of a dynamic capability node when asked for them.
 */
package com.zaldarex.server.container.shared.capability;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Map;

public interface CapabilityFactory extends IsSerializable {
    Map<String, MutableCapability> getCapabilities(DynamicCapability parent);
}
