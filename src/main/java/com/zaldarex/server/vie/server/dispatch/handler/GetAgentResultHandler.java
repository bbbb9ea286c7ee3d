/*
 * Fetches one agent result by id for the dispatch client and fails with a server-side error when
 * the id is missing or matches nothing.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.vie.server.agent.AgentResultService;
import com.zaldarex.server.vie.server.nls.VieNLSResources;
import com.zaldarex.server.vie.shared.action.GetAgentResultAction;
import com.zaldarex.server.vie.shared.action.GetAgentResultResult;
import com.zaldarex.server.vie.shared.agent.AgentResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetAgentResultHandler extends BaseHandler<GetAgentResultAction, GetAgentResultResult> {

	private final AgentResultService resultService;

	public GetAgentResultHandler(final AgentResultService resultService){
		this.resultService = resultService;
	}
	
	@Override
	public GetAgentResultResult execute(final GetAgentResultAction action, final ExecutionContext context)
			throws DispatchException {
		
		// A null id is rejected with a fixed English message rather than a localized one.
		if(action.resultIdToFind != null) {
			AgentResult agentResult = resultService.get(action.resultIdToFind.id);
			// A lookup that finds nothing is reported with a localized message that includes the
			// requested id, never as a null result.
			if(agentResult == null) {
				throw new ServerSideException(VieNLSResources.getInstance().get("GetAgentResultHandler_notFound", action.resultIdToFind.id));
			}
			return new GetAgentResultResult(agentResult);
		} else {
			throw new ServerSideException("Null AgentResultID passed");
		}
	}
}
