/*
 * Ends a session by passing the action's token to AuthenticationService.unauthenticate and
 * returning an empty LogoutResult.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.shared.action.LogoutAction;
import com.zaldarex.server.container.shared.action.LogoutResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class LogoutHandler extends
        ContainerBaseHandler<LogoutAction, LogoutResult> {

    private final AuthenticationService authenticationService;


    private LogoutHandler(final AuthenticationService authenticationService) {
        this.authenticationService = authenticationService;
    }


    @Override
    public LogoutResult execute(final LogoutAction action,
            final ExecutionContext context) throws DispatchException {

        // This handler adds no check of its own: it reports success whenever unauthenticate
        // returns without throwing, whatever the token was.
        authenticationService.unauthenticate(action.getToken());
        return new LogoutResult();
    }

}
