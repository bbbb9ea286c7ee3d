/*
 * Request that carries one WireProxy and is typed so its reply is a GetAgentInstancesResult. It
 * has no setter, so the agent is fixed once constructed.
 */
package com.zaldarex.server.proxies.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy;

@SuppressWarnings("serial")
public class GetAgentInstancesAction extends BaseAction<GetAgentInstancesResult> {

    private WireProxy agent;

    /**
     * Package-private, and it leaves the agent null.
     */
    GetAgentInstancesAction() {
        // For serialization
    }

    public GetAgentInstancesAction(final WireProxy agent) {
        this.agent = agent;
    }

    public WireProxy getAgent() {
        return this.agent;
    }

}
