/*
 * Adds a cached dynamic capability at admin/auditLog whose children depend on the requesting user.
 * Its factory returns view and clear only when security is disabled or the user has the admin
 * role, and an empty map for everyone else.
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
 * Provides capabilities for the admin panel that implement audit log capability
 */
public class AuditLogCapabilityProvider implements CapabilityProvider {
    private final SecurityEnablementService securityEnablementService;

    public AuditLogCapabilityProvider(final SecurityEnablementService securityEnablementService) {
        this.securityEnablementService = securityEnablementService;
    }

    @Override
    public Map<String, MutableCapability> getCapabilities(CapabilityCreator creator) {
        Map<String, MutableCapability> capabilities = new HashMap<>();
        // The creator registers this anonymous factory under a fresh ID and returns the capability
        // bound to it; true selects caching.
        capabilities.put("admin/auditLog", creator.makeCapability(new ServerCapabilityFactory() {
            @Override
            public Map<String, MutableCapability> getCapabilities(CapabilityContext context) {
                Map<String, MutableCapability> adminAuditLogCapabilities = new HashMap<>();
                User user = context.getUser();
                // Read on each factory call, not captured at construction.
                boolean securityDisabled = !securityEnablementService.isSecurityEnabled();
                // Both children are granted together or not at all; a non-admin with security on
                // gets an empty map, not a missing path.
                if (securityDisabled || user.hasRole("admin")) {
                    adminAuditLogCapabilities.put("view", creator.makeCapability());
                    adminAuditLogCapabilities.put("clear", creator.makeCapability());
                }
                return adminAuditLogCapabilities;
            }
        }, true));
        return capabilities;
    }
}
