/*
 * Checks a user name and password with the authentication service and returns the outcome together
 * with the user, that user's profile, the session token, the inactivity timeout and any lock
 * state.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.AuthenticationResponse;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.userprofile.UserProfileService;
import com.zaldarex.server.container.shared.action.AuthenticationAction;
import com.zaldarex.server.container.shared.action.AuthenticationResult;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class AuthenticationHandler extends ContainerBaseHandler<AuthenticationAction, AuthenticationResult> {

    private final AuthenticationService authenticationService;
    private final UserProfileService userProfileService;

    public AuthenticationHandler(final AuthenticationService authenticationService,
                                 final UserProfileService userProfileService) {
        this.authenticationService = authenticationService;
        this.userProfileService = userProfileService;
    }

    @Override
    public AuthenticationResult execute(final AuthenticationAction action,
                                        final ExecutionContext context) throws DispatchException {
        // The authentication service reports failure, locking and the lock expiry in its response
        // rather than by throwing, and all of it is passed back to the client.
        AuthenticationResponse authenticated = this.authenticationService.authenticate(action.getUsername(),
                                                                                       action.getPassword());
        User user = authenticated.getUser();
        // The profile is looked up by the name of the user in the response, which is read even
        // when authentication failed.
        return new AuthenticationResult(
                authenticated.isAuthenticated(),
                user,
                userProfileService.getUserProfile(user.getName()),
                authenticated.getToken(),
                authenticationService.getSessionInactiveTimeout(),
                authenticated.isLocked(),
                authenticated.getLockExpiryMinutes());
    }

    @Override
    public Permission getRequiredPermission() {
        // Only RTCP_VIEW is declared for this handler.
        return Permission.RTCP_VIEW;
    }

}
