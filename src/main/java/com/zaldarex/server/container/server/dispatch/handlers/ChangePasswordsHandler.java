/*
 * Sets one new password for a list of users on behalf of an administrator. The caller must hold
 * the user-admin password permission, otherwise the attempt is audited and a count of zero is
 * returned. Each listed user's credentials are then saved with the same password, and the number
 * saved is returned.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.shared.action.ChangePasswordsAction;
import com.zaldarex.server.container.shared.action.ChangePasswordsResult;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.logging.Level;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class ChangePasswordsHandler
    extends
        ContainerBaseHandler<ChangePasswordsAction, ChangePasswordsResult> {

    private final AuthenticationService authenticationService;
    private final AuditService auditService;
    private final PermissionsServiceFactory permissionServiceFactory;

    public ChangePasswordsHandler(final AuthenticationService authenticationService,
                                  final AuditService auditService,
                                  final PermissionsServiceFactory permissionServiceFactory) {
        this.authenticationService = authenticationService;
        this.auditService = auditService;
        this.permissionServiceFactory = permissionServiceFactory;
    }

    @Override
    public ChangePasswordsResult execute(final ChangePasswordsAction action,
                                         final ExecutionContext context) throws DispatchException {
        PermissionsService permissionService = permissionServiceFactory.getPermissionService(action);
        // The password-admin permission is checked here because the dispatcher only requires
        // RTCP_VIEW.
        if (!permissionService.isPermissioned(Permission.USER_ADMIN_PASSWORD)) {
            auditService.log(Level.SEVERE, "handler_notAuthorized", AuditAction.CHANGE_PASSWORDS,
                    action.getCurrentUser().getName());
            // Zero tells the client that no password was changed.
            return new ChangePasswordsResult(0);
        }

        // The count rises once per saveCredentials call, so an empty user list returns zero, the
        // same as a refusal.
        int i = 0;
        for (User user : action.getUsers()) {
            authenticationService.saveCredentials(user.getName(), action.getPassword());
            i++;
        }
        return new ChangePasswordsResult(i);
    }

    @Override
    public Permission getRequiredPermission() {
        // Only RTCP_VIEW is declared here; USER_ADMIN_PASSWORD is enforced in execute.
        return Permission.RTCP_VIEW;
    }

}
