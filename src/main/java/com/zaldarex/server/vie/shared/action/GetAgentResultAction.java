/*
 * Asks for the agent result named by resultIdToFind, answered with a GetAgentResultResult; the
 * package-private constructor leaves that id null.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.vie.shared.agent.AgentResultId;

public class GetAgentResultAction extends BaseUserAction<GetAgentResultResult> {
    
    public AgentResultId resultIdToFind;

    GetAgentResultAction() {
        
    }

    public GetAgentResultAction( AgentResultId resultIdToFind) {
        this.resultIdToFind = resultIdToFind;
    }


}
