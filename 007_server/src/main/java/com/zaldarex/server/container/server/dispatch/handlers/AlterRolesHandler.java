/*
 * Adds roles to a user and then removes roles through AuthenticationService, returning the user as
 * it stands after the last change.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.shared.action.AlterRolesAction;
import com.zaldarex.server.container.shared.action.AlterRolesResult;
import com.zaldarex.server.container.shared.datamodel.User;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class AlterRolesHandler extends ContainerBaseHandler<AlterRolesAction, AlterRolesResult> {
    private final AuthenticationService authenticationService;

    public AlterRolesHandler(AuthenticationService authenticationService) {
        this.authenticationService = authenticationService;
    }

    @Override
    public AlterRolesResult execute(AlterRolesAction action, ExecutionContext context)
    throws DispatchException {
        User user = action.getUser();
        // Each call returns a user that feeds the next call, so all additions run before any
        // removal. A role listed in both ends up removed, and with both lists empty the action's
        // user comes back unchanged.
        for(String role : action.getRolesToAdd()) {
            user = authenticationService.addRole(user, role);
        }
        for(String role : action.getRolesToRemove()) {
            user = authenticationService.removeRole(user, role);
        }

        return new AlterRolesResult(user);
    }

}
