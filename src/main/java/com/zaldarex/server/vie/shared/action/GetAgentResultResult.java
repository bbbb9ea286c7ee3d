/*
 * Returns one agent result in a public field, left null by the package-private constructor.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.vie.shared.agent.AgentResult;

import net.customware.gwt.dispatch.shared.Result;

public class GetAgentResultResult implements Result {
    
    public AgentResult result;

    GetAgentResultResult() {

    }
    
    public GetAgentResultResult( AgentResult result ) {
        this.result = result;
    }

}
