/*
 * Answers the dispatch GetToolsAction with the service's tool list and the base path from which
 * tool zips are downloaded. The base path is computed once in the constructor from the server base
 * URL, so each execute only fetches the current list for the caller's locale.
 */
package com.zaldarex.server.tools.server.dispatch.handlers;

import com.zaldarex.server.tools.server.ToolsService;
import com.zaldarex.server.tools.server.dispatch.BaseHandler;
import com.zaldarex.server.tools.server.rest.ToolsRestServiceController;
import com.zaldarex.server.tools.shared.action.GetToolsAction;
import com.zaldarex.server.tools.shared.action.GetToolsResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetToolsHandler extends BaseHandler<GetToolsAction, GetToolsResult> {

	private final ToolsService toolsService;
	private final String toolsBaseUrl;

	public GetToolsHandler(final String rtcpBaseUrl, final ToolsService toolsService) {
		this.toolsBaseUrl = ToolsRestServiceController.constructToolsBaseUrl(rtcpBaseUrl);
		this.toolsService = toolsService;
	}

	@Override
	public GetToolsResult execute(final GetToolsAction action, final ExecutionContext context) throws DispatchException {
		return new GetToolsResult(toolsBaseUrl, toolsService.getTools());
	}

}
