/*
 * Creates a user with the given password unless a user with that name already exists, and reports
 * whether the user was created.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.shared.action.CreateUserAction;
import com.zaldarex.server.container.shared.action.CreateUserResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class CreateUserHandler extends ContainerBaseHandler<CreateUserAction, CreateUserResult> {

    private final AuthenticationService authenticationService;

    public CreateUserHandler(AuthenticationService authenticationService) {
        this.authenticationService = authenticationService;
    }

    @Override
    public CreateUserResult execute(CreateUserAction action, ExecutionContext context)
                    throws DispatchException {
        // The existence check runs first, so this handler does not overwrite existing credentials.
        // The result is the inverse of the check, so true means a new user was saved. The name is
        // not trimmed.
        boolean userExists = authenticationService.userExists(action.getUsername());
        if (!userExists) {
            authenticationService.saveCredentials(action.getUsername(), action.getPassword());
        }
        return new CreateUserResult(!userExists);
    }

}
