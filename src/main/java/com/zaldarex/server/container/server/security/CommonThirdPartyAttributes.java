package com.zaldarex.server.container.server.security;

/**
 * Common configuration attributes that are used by third party authenticators
 *
 */
public interface CommonThirdPartyAttributes extends SecurityConfigurationAttributes {
    /**
     * Configuration key whose value is parsed into group-to-role mappings.
     */
    String GROUP_MAPPINGS = "groupMappings";
}
