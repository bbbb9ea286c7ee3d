/*
 * Action carrying a CapabilityContext, answered by a CapabilitiesResult; the context is stored as
 * given and is null after the serialization constructor.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.capability.CapabilityContext;

public class CapabilitiesAction extends BaseAction<CapabilitiesResult> {
  private CapabilityContext context;

  CapabilitiesAction() {
    // Empty constructor for serialization
  }

  public CapabilitiesAction(CapabilityContext context) {
    this.context = context;
  }

  public CapabilityContext getContext() {
    return this.context;
  }
}
