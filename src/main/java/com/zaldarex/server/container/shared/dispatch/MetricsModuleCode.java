/*
 * Ties the metrics pages to the one permission needed to view them, through a shared INSTANCE.
 */
package com.zaldarex.server.container.shared.dispatch;

import com.zaldarex.server.container.shared.datamodel.Permission;

/**
 * Module code of the metrics pages.
 */
public class MetricsModuleCode implements ModuleCode {

	public static final MetricsModuleCode INSTANCE = new MetricsModuleCode();

	/**
	 * Protected, so code outside the package and its subclasses uses INSTANCE.
	 */
	protected MetricsModuleCode() {
	}

	@Override
	public Permission getViewPermission() {
		return Permission.METRICS_MODULE_VIEW;
	}
}
