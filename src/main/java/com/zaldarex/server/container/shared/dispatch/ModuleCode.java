package com.zaldarex.server.container.shared.dispatch;

import com.zaldarex.server.container.shared.datamodel.Permission;

/**
 * Names the permission a user needs to see a module, and the capability path of the older
 * capability model (null for modules that have none).
 */
public interface ModuleCode {
	Permission getViewPermission();

	default String getCapabilityPath() {
		return null;
	}
}
