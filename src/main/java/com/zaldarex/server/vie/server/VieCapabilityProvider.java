/*
 * Publishes one capability, "modules/vie2", whose nested capabilities are worked out per context
 * by a factory. The nested "view" capability appears only while the domain service reports a valid
 * state and the licence handler reports the module as licensed; otherwise the nested map is empty.
 */
package com.zaldarex.server.vie.server;

import com.zaldarex.server.container.server.capability.CapabilityCreator;
import com.zaldarex.server.container.server.capability.CapabilityProvider;
import com.zaldarex.server.container.server.capability.ServerCapabilityFactory;
import com.zaldarex.server.container.server.dispatch.handlers.ILicenceHandler;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.capability.CapabilityContext;
import com.zaldarex.server.container.shared.capability.MutableCapability;

import java.util.Collections;
import java.util.Map;

public class VieCapabilityProvider implements CapabilityProvider {

  private final ILicenceHandler licenceHandler;
  private final DomainService domainService;

  private VieCapabilityProvider(final ILicenceHandler licenceHandler, final DomainService domainService) {
    this.licenceHandler = licenceHandler;
    this.domainService = domainService;
  }

  public Map<String, MutableCapability> getCapabilities(final CapabilityCreator service) {
    // The outer map always holds exactly this one key, whatever the licence or domain state.
    return Collections.<String, MutableCapability> singletonMap("modules/vie2", service.makeCapability(new ServerCapabilityFactory() {

      @Override
      public Map<String, MutableCapability> getCapabilities(final CapabilityContext context) {
        // This check runs on every call with a context, not when the provider is built, so a
        // change in licence or domain state shows on the next evaluation.
        if (domainService.hasValidState() && licenceHandler.isVieLicensed()) {
          return Collections.<String, MutableCapability> singletonMap("view", service.makeCapability());
        } else {
          return Collections.emptyMap();
        }
      }
    }, false));
  }

}
