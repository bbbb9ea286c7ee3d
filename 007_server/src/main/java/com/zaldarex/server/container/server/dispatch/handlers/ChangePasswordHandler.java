/*
 * Stores a new password for one named user through AuthenticationService.saveCredentials and
 * returns an empty result.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.shared.action.ChangePasswordAction;
import com.zaldarex.server.container.shared.action.ChangePasswordResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class ChangePasswordHandler extends ContainerBaseHandler<ChangePasswordAction, ChangePasswordResult> {

    private final AuthenticationService authenticationService;

    public ChangePasswordHandler(AuthenticationService authenticationService) {
        this.authenticationService = authenticationService;
    }

    @Override
    public ChangePasswordResult execute(ChangePasswordAction action, ExecutionContext context)
    throws DispatchException {
        // The username is trimmed before saving, so for example " admin " is stored under "admin".
        // The password is passed exactly as received.
        authenticationService.saveCredentials(action.getUsername().trim(), action.getPassword());
         return new ChangePasswordResult();
    }

}
