/*
 * Creates a user with a name and password when the caller holds USER_CREATE. A caller without that
 * permission is written to the audit log at SEVERE level under CREATE_USER and gets a failed
 * result. Otherwise the credentials are saved only if no user with that name exists, and the
 * result's flag is true only when a new user was saved.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.shared.action.CreateUserAction;
import com.zaldarex.server.container.shared.action.CreateUserResult;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.Permission;

import java.util.logging.Level;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/**
 * Handler for creating users with their credentials.
 *
 */
public class CreateUserHandler extends ContainerBaseHandler<CreateUserAction, CreateUserResult> {

    private final AuthenticationService authenticationService;
    private final AuditService auditService;
    private final PermissionsServiceFactory permissionServiceFactory;

    public CreateUserHandler(final AuthenticationService authenticationService, final AuditService auditService,
            final PermissionsServiceFactory permissionServiceFactory) {
        this.authenticationService = authenticationService;
        this.auditService = auditService;
        this.permissionServiceFactory = permissionServiceFactory;
    }

    @Override
    public CreateUserResult execute(final CreateUserAction action, final ExecutionContext context)
            throws DispatchException {
        // The action serves as the security context, so the permissions are those of the user
        // sending the request.
        final PermissionsService permissionService = this.permissionServiceFactory.getPermissionService(action);
        if (!permissionService.isPermissioned(Permission.USER_CREATE)) {
            // The audit entry records the requesting user's name, not the name of the user they
            // tried to create.
            this.auditService.log(Level.SEVERE, "handler_notAuthorized", AuditAction.CREATE_USER,
                    action.getCurrentUser().getName());
            return new CreateUserResult(false);
        }

        // userExists returns the matching User or null, so a non-null value marks the name as
        // taken and the save below is skipped.
        boolean userExists = this.authenticationService.userExists(action.getUsername()) != null;
        if (!userExists) {
            this.authenticationService.saveCredentials(action.getUsername(), action.getPassword());
        }
        // Example: for an existing name userExists is true, nothing is saved and the result
        // carries false; for a new name the credentials are saved and the result carries true.
        return new CreateUserResult(!userExists);
    }

    /**
     * Only RTCP_VIEW is declared here; USER_CREATE is enforced inside execute.
     */
    @Override
    public Permission getRequiredPermission() {
        return Permission.RTCP_VIEW;
    }
}
