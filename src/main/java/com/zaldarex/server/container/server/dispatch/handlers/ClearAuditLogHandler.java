/*
 * Clears every audit log entry, but only when the caller's permission service grants
 * AUDIT_LOG_CLEAR.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.shared.action.ClearAuditLogAction;
import com.zaldarex.server.container.shared.action.ClearAuditLogResult;
import com.zaldarex.server.container.shared.datamodel.Permission;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/**
 * Handler for erasing all of the audit log entries.
 *
 */
public class ClearAuditLogHandler extends ContainerBaseHandler<ClearAuditLogAction, ClearAuditLogResult> {

    private AuditService auditService;
    private PermissionsServiceFactory permissionServiceFactory;

    ClearAuditLogHandler() {
    }

    public ClearAuditLogHandler(final AuditService auditService, final PermissionsServiceFactory permissionServiceFactory) {
        this.auditService = auditService;
        this.permissionServiceFactory = permissionServiceFactory;
    }

    @Override
    public ClearAuditLogResult execute(final ClearAuditLogAction action, final ExecutionContext context)
            throws DispatchException {

        // The action is passed as the security context, so the permission check is made for the
        // user who sent this request.
        final PermissionsService permissionService = this.permissionServiceFactory.getPermissionService(action);
        final boolean canClearAuditLog = permissionService.isPermissioned(Permission.AUDIT_LOG_CLEAR);
        if (canClearAuditLog) {
            this.auditService.clearLog();
        }

        // An empty result is returned whether or not the log was cleared, so the result alone does
        // not show whether the permission check passed.
        return new ClearAuditLogResult();
    }

    /**
     * Only RTCP_VIEW is declared as the handler's required permission. The AUDIT_LOG_CLEAR check
     * is made separately inside execute.
     */
    @Override
    public Permission getRequiredPermission() {
        return Permission.RTCP_VIEW;
    }
}
