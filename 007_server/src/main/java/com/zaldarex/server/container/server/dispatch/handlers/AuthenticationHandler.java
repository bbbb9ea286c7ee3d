/*
 * Checks a username and password with AuthenticationService. It packs the outcome, the session
 * inactivity timeout and, for a successful login, the user's capabilities into one result.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.capability.CapabilityService;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.AuthenticationResponse;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.shared.action.AuthenticationAction;
import com.zaldarex.server.container.shared.action.AuthenticationResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class AuthenticationHandler extends
        ContainerBaseHandler<AuthenticationAction, AuthenticationResult> {
    private final AuthenticationService authenticationService;
    private final CapabilityService capabilityService;

    public AuthenticationHandler(AuthenticationService authenticationService, CapabilityService capabilityService) {
        this.authenticationService = authenticationService;
        this.capabilityService = capabilityService;
    }

    @Override
    public AuthenticationResult execute(AuthenticationAction action, ExecutionContext context)
                    throws DispatchException {
        AuthenticationResponse authenticated = authenticationService.authenticate(action.getUsername(),
                        action.getPassword());
        // The authenticated flag, the user and the token are passed through from the response
        // unchanged. The timeout is read from the service on every call.
        return new AuthenticationResult(authenticated.isAuthenticated(), authenticated.getUser(),
                        authenticated.getToken(), authenticationService.getSessionInactiveTimeout(),
                        authenticated.isAuthenticated() ?
                                capabilityService.get(authenticated.getUser()) : null);
    }

}
