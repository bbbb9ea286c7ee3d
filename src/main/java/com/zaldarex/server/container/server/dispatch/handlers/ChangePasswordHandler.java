/*
 * Changes the caller's own password. The target name must match the caller's name after trimming,
 * otherwise the attempt is audited and an empty result is returned. The caller's current password
 * is then checked, and only if it authenticates are the new credentials saved.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.AuthenticationResponse;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.shared.action.ChangePasswordAction;
import com.zaldarex.server.container.shared.action.ChangePasswordResult;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.Permission;

import java.util.logging.Level;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class ChangePasswordHandler
    extends
        ContainerBaseHandler<ChangePasswordAction, ChangePasswordResult> {
    private final AuthenticationService authenticationService;
    private final AuditService auditService;

    public ChangePasswordHandler(final AuthenticationService authenticationService,
                                 final AuditService auditService) {
        this.authenticationService = authenticationService;
        this.auditService = auditService;
    }

    @Override
    public ChangePasswordResult execute(final ChangePasswordAction action,
                                        final ExecutionContext context) throws DispatchException {
        // The names are trimmed before comparing, so one user can't change another user's password
        // through this handler.
        boolean userNameMatch = action.getCurrentUser().getName().trim()
                .equals(action.getUsername().trim());
        if (!userNameMatch) {
            auditService.log(Level.SEVERE, "handler_notAuthorized", AuditAction.CHANGE_PASSWORD,
                    action.getCurrentUser().getName());
            return new ChangePasswordResult();
        }

        // Authenticates with the caller's name and the current password; the new password is saved
        // only if this succeeds.
        AuthenticationResponse authenticationResponse = authenticationService.authenticate(action.getCurrentUser()
                .getName(), action.getCurrentPassword());
        if (authenticationResponse != null && authenticationResponse.isAuthenticated()) {
            // The trimmed target name is used, matching the trimmed comparison above.
            authenticationService.saveCredentials(action.getUsername().trim(), action.getNewPassword());
            return new ChangePasswordResult();
        }

        // The constructor with true is used only when the current password did not authenticate or
        // no response came back.
        return new ChangePasswordResult(true);
    }

    @Override
    public Permission getRequiredPermission() {
        // Only RTCP_VIEW is required; ownership and the current password are checked in execute.
        return Permission.RTCP_VIEW;
    }
}
