/*
 * Module code for domains: it requires DOMAIN_VIEW and replaces the interface's default null
 * capability path with "domains". It is shared through INSTANCE.
 */
package com.zaldarex.server.container.shared.dispatch;

import com.zaldarex.server.container.shared.datamodel.Permission;

public class ContainerModuleCode implements ModuleCode {
	public static final ModuleCode INSTANCE = new ContainerModuleCode();

	protected ContainerModuleCode() {
	}

	@Override
	public String getCapabilityPath() {
		return "domains";
	}

	@Override
	public Permission getViewPermission() {
		return Permission.DOMAIN_VIEW;
	}
}
