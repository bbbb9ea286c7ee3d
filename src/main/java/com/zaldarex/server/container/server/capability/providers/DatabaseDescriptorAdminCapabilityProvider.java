/*
 * Places a cached dynamic capability at admin/databaseDescriptors and lets its factory decide the
 * children per user. The only child, update, is added when security is disabled or the user has
 * the admin role; otherwise the factory returns an empty map.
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
public class DatabaseDescriptorAdminCapabilityProvider implements CapabilityProvider {
	
    private final SecurityEnablementService securityEnablementService;

    public DatabaseDescriptorAdminCapabilityProvider(final SecurityEnablementService securityEnablementService) {
        this.securityEnablementService = securityEnablementService;
    }

    @Override
    public Map<String, MutableCapability> getCapabilities(CapabilityCreator creator) {
        Map<String, MutableCapability> capabilities = new HashMap<>();
        // Making the dynamic capability also stores this factory in the creator under a random ID;
        // the path key stays fixed.
        capabilities.put("admin/databaseDescriptors", creator.makeCapability(new ServerCapabilityFactory() {
            @Override
            public Map<String, MutableCapability> getCapabilities(CapabilityContext context) {
                Map<String, MutableCapability> descriptorCapabilities = new HashMap<>();
                User user = context.getUser();
                boolean securityDisabled = !securityEnablementService.isSecurityEnabled();
                // With security on, the result depends only on the admin role; the user comes from
                // the context and is not null-checked here.
                if (securityDisabled || user.hasRole("admin")) {
                	descriptorCapabilities.put("update", creator.makeCapability());
                }
                return descriptorCapabilities;
            }
        }, true));
        return capabilities;
    }
}
