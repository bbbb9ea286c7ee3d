/*
 * Deletes each user named in the action through the authentication service and reports how many of
 * those calls returned true.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.shared.action.DeleteUsersAction;
import com.zaldarex.server.container.shared.action.DeleteUsersResult;
import com.zaldarex.server.container.shared.datamodel.User;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class DeleteUsersHandler extends ContainerBaseHandler<DeleteUsersAction, DeleteUsersResult> {

    private final AuthenticationService authenticationService;

    public DeleteUsersHandler(AuthenticationService authenticationService) {
        this.authenticationService = authenticationService;
    }

    @Override
    public DeleteUsersResult execute(final DeleteUsersAction action, final ExecutionContext context) throws DispatchException {

        // Counts the deleteUser calls that returned true. For three users where only the second
        // call returns true, the result carries 1; an empty user list gives 0.
        int remaining = 0;
        for (User usr : action.getUsers()) {
            // Only the user's name is passed on, so no other field of the wire User plays a part.
            if (authenticationService.deleteUser(usr.getName())) {
                remaining++;
            }
        }

        return new DeleteUsersResult(remaining);
    }
}
