/*
 * Registers two uncached dynamic capabilities. domains gets a valid child whenever the domain
 * service reports a valid state, without looking at the user. admin/license exists only if the
 * licence handler is enabled when providers are added. It then offers update to admins, or to
 * anyone while security is disabled.
 */
package com.zaldarex.server.container.server.capability.providers;

import com.zaldarex.server.container.server.capability.CapabilityCreator;
import com.zaldarex.server.container.server.capability.CapabilityProvider;
import com.zaldarex.server.container.server.capability.ServerCapabilityFactory;
import com.zaldarex.server.container.server.dispatch.handlers.ILicenceHandler;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.capability.CapabilityContext;
import com.zaldarex.server.container.shared.capability.MutableCapability;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LicensingProvider implements CapabilityProvider {
    private final ILicenceHandler licenceHandler;
    private final DomainService domainService;
    private final SecurityEnablementService securityEnablementService;

    public LicensingProvider(final ILicenceHandler licenceHandler, final DomainService domainService, SecurityEnablementService securityEnablementService) {
        this.licenceHandler = licenceHandler;
        this.domainService = domainService;
        this.securityEnablementService = securityEnablementService;
    }

    @Override
    public Map<String, MutableCapability> getCapabilities(final CapabilityCreator service) {
        Map<String, MutableCapability> capabilities = new HashMap<>();
        // Not cached: evaluated on each request
        capabilities.put("domains", service.makeCapability(new ServerCapabilityFactory() {
            @Override
            public Map<String, MutableCapability> getCapabilities(CapabilityContext context) {
                HashMap<String, MutableCapability> licenseCapabilities = new HashMap<>();
                // Depends only on domain state, so every user sees the same result for a given
                // evaluation.
                if (domainService.hasValidState()) {
                    licenseCapabilities.put("valid", service.makeCapability());
                }
                return licenseCapabilities;
            }
        }, false));

        // Checked once at registration; enabling the handler later does not add the path, since
        // getCapabilities runs only when providers are added.
        if (licenceHandler.isEnabled()) {
            capabilities.put("admin/license", service.makeCapability(new ServerCapabilityFactory() {
                @Override
                public Map<String, MutableCapability> getCapabilities(CapabilityContext context) {
                    // Unlike the other admin providers, this null-checks the user; a null user
                    // counts as non-admin.
                    boolean userIsAdmin = context.getUser() != null && context.getUser().hasRole("admin");

                    if (securityEnablementService.isSecurityEnabled() && !userIsAdmin) {
                        // does not expose update capability if user is not admin
                        return Collections.emptyMap();
                    } else {
                        // Reached when security is off or the user is admin. The singleton and
                        // empty maps are immutable, and getChildren's HashMap copy sidesteps that
                        // for its callers.
                        return Collections.singletonMap("update", service.makeCapability());
                    }
                }
            }, false));
        }
        return capabilities;
    }

}
