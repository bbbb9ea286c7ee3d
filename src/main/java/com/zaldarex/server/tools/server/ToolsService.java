/*
 * Contract for listing the available tools with their details.
 */
package com.zaldarex.server.tools.server;

import com.zaldarex.server.tools.shared.datamodel.ToolDetails;

import java.util.List;

public interface ToolsService {

	public List<ToolDetails> getTools();

}
