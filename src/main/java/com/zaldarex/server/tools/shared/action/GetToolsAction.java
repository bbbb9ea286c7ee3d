/*
 * A request with no fields for the list of tools, answered with a GetToolsResult.
 */
package com.zaldarex.server.tools.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;

public class GetToolsAction extends BaseAction<GetToolsResult> {
}
