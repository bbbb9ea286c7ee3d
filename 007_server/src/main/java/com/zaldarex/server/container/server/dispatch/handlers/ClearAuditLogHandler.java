/*
 * Clears the audit log through AuditService when the current user holds the clear capability, and
 * returns an empty result either way.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.capability.CapabilityService;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.shared.action.ClearAuditLogAction;
import com.zaldarex.server.container.shared.action.ClearAuditLogResult;
import com.zaldarex.server.container.shared.capability.RootCapability;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class ClearAuditLogHandler extends ContainerBaseHandler<ClearAuditLogAction, ClearAuditLogResult> {
    private AuditService auditService;
    private CapabilityService capabilityService;

    /**
     * Package-visible no-argument constructor; it leaves both service fields null.
     */
    ClearAuditLogHandler() {
        // Do nothing
    }

    public ClearAuditLogHandler(AuditService auditService, CapabilityService capabilityService) {
        this.auditService = auditService;
        this.capabilityService = capabilityService;
    }

    @Override
    public ClearAuditLogResult execute(ClearAuditLogAction action, ExecutionContext context) throws DispatchException {
        RootCapability capability = capabilityService.get(action.getCurrentUser());
        // Without the capability the log is left untouched, but the same empty result is returned.
        // The caller therefore cannot tell from the result whether clearing happened.
        if (capability.has("admin/auditLog/clear")) {
            auditService.clearLog();
        }
        return new ClearAuditLogResult();
    }

}
