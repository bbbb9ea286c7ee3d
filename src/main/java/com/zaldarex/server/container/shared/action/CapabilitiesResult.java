/*
 * Result holding capabilities keyed by string; the map passed in is returned as the same instance,
 * not copied, and is null after the serialization constructor.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.capability.MutableCapability;

import java.util.Map;

import net.customware.gwt.dispatch.shared.Result;

public class CapabilitiesResult implements Result {
  private Map<String, MutableCapability> capabilities;

  CapabilitiesResult() {
    // Empty constructor for serialization
  }

  public CapabilitiesResult(Map<String, MutableCapability> capabilities) {
    this.capabilities = capabilities;
  }

  public Map<String, MutableCapability> getCapabilities() {
    return capabilities;
  }

}
