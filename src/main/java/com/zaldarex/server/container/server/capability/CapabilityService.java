package com.zaldarex.server.container.server.capability;

import com.zaldarex.server.container.shared.capability.RootCapability;
import com.zaldarex.server.container.shared.datamodel.User;

/**
 * Service used to manage and provide access to application capabilities.
 */
public interface CapabilityService {
    /**
     * Returns a filled copy of the capability tree for user; null means the default user.
     */
    RootCapability get(User user);

    /**
     * Add providers of capabilities.
     * @param providers Providers to add.
     * */
    void addProviders(CapabilityProvider... providers);
}
