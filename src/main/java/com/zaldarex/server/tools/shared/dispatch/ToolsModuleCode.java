package com.zaldarex.server.tools.shared.dispatch;

import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.dispatch.ModuleCode;

public class ToolsModuleCode implements ModuleCode {
	/**
	 * Stateless shared instance. No permission of its own exists for tools, so viewing requires
	 * RTCP_VIEW.
	 */
	public static final ToolsModuleCode INSTANCE = new ToolsModuleCode();

	@Override
	public Permission getViewPermission() {
		return Permission.RTCP_VIEW;
	}
}
