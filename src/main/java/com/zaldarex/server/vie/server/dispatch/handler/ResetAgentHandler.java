/*
 * Resets an agent instance by writing an audit entry and then stopping its deployment through the
 * agent management service. An instance with no UUID is treated as having nothing to stop, and it
 * gets the same success result without any logging or stop call.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.vie.server.agent.alt.AgentManagementService;
import com.zaldarex.server.vie.shared.action.ResetAgentAction;
import com.zaldarex.server.vie.shared.action.ResetAgentResult;
import com.zaldarex.server.vie.shared.datamodel.WireAgentInstance;

import java.util.logging.Level;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class ResetAgentHandler extends BaseHandler<ResetAgentAction, ResetAgentResult> {
    private final AgentManagementService agentService;
    private final AuditService auditService;

    public ResetAgentHandler(final AgentManagementService agentService, final AuditService auditService) {
        this.agentService = agentService;
        this.auditService = auditService;
    }

    @Override
    public ResetAgentResult execute(final ResetAgentAction action, final ExecutionContext context)
            throws DispatchException {
        WireAgentInstance wireInstance = action.getAgentInstance();
        // A null UUID returns success at once, so the caller cannot tell this case apart from a
        // real reset.
        if (wireInstance.getInstanceUUID() == null) {
            return new ResetAgentResult(true);
        }

        // The audit entry is written before the stop call, so it is recorded even if stopping
        // throws. The remote address and instance name are passed, in that order, as parameters of
        // the entry.
        auditService.log(Level.INFO, "resetAgentHandler_clear", AuditAction.CLEAR,
                new String[]{wireInstance.getRemoteAddress(), wireInstance.getInstanceName()});
        agentService.stopDeployment(wireInstance.getInstanceUUID());

        return new ResetAgentResult(true);
    }
}
