package com.zaldarex.server.container.server.domains;

/**
 * Whether an environment exists, or which part of its id was not found.
 */
public enum EnvironmentExistsResponse {
    EXISTS, DOMAIN_NOT_FOUND, ENVIRONMENT_NOT_FOUND
}
