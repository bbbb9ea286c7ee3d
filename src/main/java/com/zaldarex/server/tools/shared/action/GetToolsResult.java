/*
 * Dispatch result sent back for GetToolsAction. It keeps the base URL and the tools list exactly
 * as passed, and getTools returns that same list reference.
 */
package com.zaldarex.server.tools.shared.action;

import com.zaldarex.server.tools.shared.datamodel.ToolDetails;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

public class GetToolsResult implements Result {
	private String toolsBaseUrl;
	private List<ToolDetails> tools;

	/**
	 * No-argument constructor used by serialisation, which fills the non-final fields afterwards.
	 */
	@SuppressWarnings("unused")
	GetToolsResult() {
	}

	/**
	 * A tool downloads from toolsBaseUrl followed by its id.
	 */
	public GetToolsResult(final String toolsBaseUrl, final List<ToolDetails> tools) {
		this.toolsBaseUrl = toolsBaseUrl;
		this.tools = tools;
	}

	public String getToolsBaseUrl() {
		return toolsBaseUrl;
	}

	public List<ToolDetails> getTools() {
		return tools;
	}
}
