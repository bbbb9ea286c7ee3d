/*
 * Answers whether a username is known by passing it to AuthenticationService.userExists and
 * wrapping the boolean in a UserExistsResult.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.shared.action.UserExistsAction;
import com.zaldarex.server.container.shared.action.UserExistsResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class UserExistsHandler extends ContainerBaseHandler<UserExistsAction, UserExistsResult> {

    private final AuthenticationService authenticationService;

    public UserExistsHandler(AuthenticationService authenticationService) {
        this.authenticationService = authenticationService;
    }

    @Override
    public UserExistsResult execute(UserExistsAction action, ExecutionContext context) throws DispatchException {
        // The name is passed on exactly as received, with no trimming or change of case.
        return new UserExistsResult(authenticationService.userExists(action.getUsername()));
    }

}
