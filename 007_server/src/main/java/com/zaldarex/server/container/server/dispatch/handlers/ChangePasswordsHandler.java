/*
 * Sets one shared password for every user in the action's list and reports how many users were
 * updated.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.shared.action.ChangePasswordsAction;
import com.zaldarex.server.container.shared.action.ChangePasswordsResult;
import com.zaldarex.server.container.shared.datamodel.User;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class ChangePasswordsHandler extends ContainerBaseHandler<ChangePasswordsAction, ChangePasswordsResult> {

    private final AuthenticationService authenticationService;

    public ChangePasswordsHandler(AuthenticationService authenticationService) {
        this.authenticationService = authenticationService;
    }

    @Override
    public ChangePasswordsResult execute(ChangePasswordsAction action, ExecutionContext context)
    throws DispatchException {
        // count grows by one per saveCredentials call, so it equals the list size: three users
        // give 3 and an empty list gives 0. Unlike the single-user handler, this one does not trim
        // names.
        int count = 0;
        for (User user : action.getUsers()) {
            authenticationService.saveCredentials(user.getName(), action.getPassword());
            count++;
        }
        return new ChangePasswordsResult(count);
    }
}
