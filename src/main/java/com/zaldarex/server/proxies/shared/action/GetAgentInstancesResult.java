/*
 * Reply that holds a list of WireAgentInstance values. The constructor stores the list by
 * reference, and the getter returns that same list, so no copy is made at either step.
 */
package com.zaldarex.server.proxies.shared.action;

import com.zaldarex.server.vie.shared.datamodel.WireAgentInstance;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

@SuppressWarnings("serial")
public class GetAgentInstancesResult implements Result {

    private List<WireAgentInstance> agentInstances;

    /**
     * Package-private, and it leaves the list null, so a result built this way returns null from
     * getAgentInstances.
     */
    GetAgentInstancesResult() {
        // For serialization
    }

    public GetAgentInstancesResult(final List<WireAgentInstance> agentInstances) {
        this.agentInstances = agentInstances;
    }

    public List<WireAgentInstance> getAgentInstances() {
        return this.agentInstances;
    }

}
