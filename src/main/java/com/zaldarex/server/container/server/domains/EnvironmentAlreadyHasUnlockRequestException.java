/*
 * Checked exception for an environment that already has a pending unlock request. It carries that
 * existing request so callers can report it, and it sets no detail message.
 */
package com.zaldarex.server.container.server.domains;

import com.zaldarex.server.container.shared.datamodel.EnvironmentUnlockRequest;

public class EnvironmentAlreadyHasUnlockRequestException extends Exception {

    private static final long serialVersionUID = 1L;
    private final EnvironmentUnlockRequest existingRequest;

    public EnvironmentAlreadyHasUnlockRequestException(final EnvironmentUnlockRequest existingRequest) {
        this.existingRequest = existingRequest;
    }

    public EnvironmentUnlockRequest getExistingRequest() {
        return existingRequest;
    }

}
