/*
 * Adds and removes roles on one user for a caller who holds the user-admin alter permission. A
 * caller without it is written to the audit log and gets the user back unchanged. Otherwise each
 * role to add and then each role to remove is applied through the authentication service, and the
 * user it returns after the last call is sent back.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.shared.action.AlterRolesAction;
import com.zaldarex.server.container.shared.action.AlterRolesResult;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.logging.Level;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class AlterRolesHandler extends ContainerBaseHandler<AlterRolesAction, AlterRolesResult> {

    private final AuthenticationService authenticationService;
    private final AuditService auditService;
    private final PermissionsServiceFactory permissionServiceFactory;

    public AlterRolesHandler(final AuthenticationService authenticationService,
                             final AuditService auditService,
                             final PermissionsServiceFactory permissionServiceFactory) {
        this.authenticationService = authenticationService;
        this.auditService = auditService;
        this.permissionServiceFactory = permissionServiceFactory;
    }

    @Override
    public AlterRolesResult execute(final AlterRolesAction action,
                                    final ExecutionContext context) throws DispatchException {
        User user = action.getUser();
        PermissionsService permissionService = permissionServiceFactory.getPermissionService(action);

        // The alter permission is checked here; the dispatcher itself only requires RTCP_VIEW.
        if (!permissionService.isPermissioned(Permission.USER_ADMIN_ALTER)) {
            auditService.log(Level.SEVERE, "handler_notAuthorized", AuditAction.ALTER_ROLES,
                    action.getCurrentUser().getName());
            // A refused request returns the user as sent, so the client gets no error and sees no
            // change.
            return new AlterRolesResult(user);
        }

        // Each call returns an updated user that feeds the next call, so the returned user
        // reflects every change made.
        for (Role role : action.getRolesToAdd()) {
            user = authenticationService.addRole(user, role);
        }
        // Removals run after additions, so a role listed in both ends up removed.
        for (Role role : action.getRolesToRemove()) {
            user = authenticationService.removeRole(user, role);
        }
        return new AlterRolesResult(user);
    }

    @Override
    public Permission getRequiredPermission() {
        // Only the general view permission is required here; the admin check is in execute.
        return Permission.RTCP_VIEW;
    }
}
