/*
 * Answers the dispatch request for the tool list, pairing the localised tools from the service
 * with the base URL under which the REST controller serves tool zips. The base URL is computed
 * once at construction.
 */
package com.zaldarex.server.tools.server.dispatch.handlers;

import com.zaldarex.server.tools.server.ToolsService;
import com.zaldarex.server.tools.server.dispatch.BaseHandler;
import com.zaldarex.server.tools.server.rest.ToolsRestServiceController;
import com.zaldarex.server.tools.shared.action.GetToolsAction;
import com.zaldarex.server.tools.shared.action.GetToolsResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetToolsHandler
        extends BaseHandler<GetToolsAction, GetToolsResult> {

    private final ToolsService toolsService;
	private final String toolsBaseUrl;

    public GetToolsHandler(String rtcpBaseUrl, ToolsService toolsService) {
    	this.toolsBaseUrl = ToolsRestServiceController.constructToolsBaseUrl(rtcpBaseUrl);
        this.toolsService = toolsService;
    }

    @Override
    public GetToolsResult execute(GetToolsAction action, ExecutionContext context) throws DispatchException {
        // Tools are fetched on every call so the locale set for the current thread applies.
        return new GetToolsResult(toolsBaseUrl, toolsService.getTools());
    }

}
