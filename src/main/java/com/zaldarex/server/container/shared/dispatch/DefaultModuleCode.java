/*
 * Fallback module code, shared as one instance, that reports capability path "domains/valid" and
 * requires RTCP_VIEW to view the module.
 */
package com.zaldarex.server.container.shared.dispatch;

import com.zaldarex.server.container.shared.datamodel.Permission;

/**
 * Module code used by default, with capability path "domains/valid".
 */
public class DefaultModuleCode implements ModuleCode {
	/**
	 * Typed as DefaultModuleCode rather than ModuleCode, so callers get the concrete type without
	 * a cast.
	 */
	public static final DefaultModuleCode INSTANCE = new DefaultModuleCode();

	protected DefaultModuleCode() {
	}

	@Override
	public String getCapabilityPath() {
		return "domains/valid";
	}

	@Override
	public Permission getViewPermission() {
		return Permission.RTCP_VIEW;
	}
}
