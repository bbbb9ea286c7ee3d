/*
 * Builds two linked dynamic capabilities, both cached. The one at admin/domains offers an
 * administration child only to admins, or to anyone when security is off. That child is a second
 * dynamic capability whose own factory always offers create. So create can be reached only through
 * administration, and the gate sits solely on the outer factory.
 */
package com.zaldarex.server.container.server.capability.providers;

import com.zaldarex.server.container.server.capability.CapabilityCreator;
import com.zaldarex.server.container.server.capability.CapabilityProvider;
import com.zaldarex.server.container.server.capability.ServerCapabilityFactory;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.capability.CapabilityContext;
import com.zaldarex.server.container.shared.capability.MutableCapability;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides capabilities for the admin panel.
 */
public class DomainAdminCapabilityProvider implements CapabilityProvider {
    private final SecurityEnablementService securityEnablementService;

    public DomainAdminCapabilityProvider(final SecurityEnablementService securityEnablementService) {
        this.securityEnablementService = securityEnablementService;
    }

    @Override
    public Map<String, MutableCapability> getCapabilities(final CapabilityCreator creator) {
        Map<String, MutableCapability> capabilities = new HashMap<>();

        // create - usable when the factory is used, meaning with access to admin/domains
        final MutableCapability viewCapability = creator.makeCapability(new ServerCapabilityFactory() {
            @Override
            public Map<String, MutableCapability> getCapabilities(CapabilityContext context) {
                Map<String, MutableCapability> adminDomainsAdminCapabilities = new HashMap<>();
                // There is no user or security check here: access control relies on this
                // capability being reachable only through administration.
                adminDomainsAdminCapabilities.put("create", creator.makeCapability());
                return adminDomainsAdminCapabilities;
            }
        }, true);

        // administration - viewable when the factory is used, meaning admin + domains capability
        capabilities.put("admin/domains", creator.makeCapability(new ServerCapabilityFactory() {
            @Override
            public Map<String, MutableCapability> getCapabilities(CapabilityContext context) {
                Map<String, MutableCapability> adminDomainsCapabilities = new HashMap<>();
                User user = context.getUser();
                boolean securityDisabled = !securityEnablementService.isSecurityEnabled();
                if (securityDisabled || user.hasRole("admin")) {

                    adminDomainsCapabilities.put("administration", viewCapability);
                }
                return adminDomainsCapabilities;
            }
        }, true));
        return capabilities;
    }
}
