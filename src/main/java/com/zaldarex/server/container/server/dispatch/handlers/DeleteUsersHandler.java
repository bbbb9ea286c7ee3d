/*
 * Deletes a batch of users by name after checking that the calling user holds USER_ADMIN_ALTER,
 * and returns how many deletions the authentication service reported as successful. A permissions
 * service is built from each action, so the check applies to the user attached to that action.
 * When the check fails, a severe audit entry naming the current user is written and zero is
 * returned without deleting anyone.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.shared.action.DeleteUsersAction;
import com.zaldarex.server.container.shared.action.DeleteUsersResult;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.logging.Level;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/** Handles {@link DeleteUsersAction}. */
public class DeleteUsersHandler extends ContainerBaseHandler<DeleteUsersAction, DeleteUsersResult> {

    private final AuthenticationService authenticationService;
    private final AuditService auditService;
    private final PermissionsServiceFactory permissionServiceFactory;

    public DeleteUsersHandler(
        final AuthenticationService authenticationService,
        final AuditService auditService, final PermissionsServiceFactory permissionServiceFactory) {
        this.authenticationService = authenticationService;
        this.auditService = auditService;
        this.permissionServiceFactory = permissionServiceFactory;
    }

    @Override
    public DeleteUsersResult execute(
        final DeleteUsersAction action, final ExecutionContext context)
        throws DispatchException {
        final PermissionsService permissionService = permissionServiceFactory.getPermissionService(action);
        if (!permissionService.isPermissioned(Permission.USER_ADMIN_ALTER)) {
            auditService.log(Level.SEVERE, "handler_notAuthorized", AuditAction.DELETE_USERS,
                action.getCurrentUser().getName());
            return new DeleteUsersResult(0);
        }
        // Counts only users for which deleteUser returned true; for example, three users where the
        // second call returns false gives 2.
        int i = 0;
        for (final User user : action.getUsers()) {
            if (authenticationService.deleteUser(user.getName())) {
                i += 1;
            }
        }
        return new DeleteUsersResult(i);
    }

    @Override
    public Permission getRequiredPermission() {
        // The permission reported here is RTCP_VIEW; the USER_ADMIN_ALTER rule is checked inside
        // execute instead.
        return Permission.RTCP_VIEW;
    }
}
