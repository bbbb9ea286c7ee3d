/*
 * Describes the VIE module to the container's dispatch layer: a shared instance reports the
 * permission needed to view the module and a capability path built from fixed string constants.
 */
package com.zaldarex.server.vie.shared.dispatch;

import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.dispatch.ModuleCode;

public class VieModuleCode implements ModuleCode {
	private static final String sep = "/";

	public static final String VIE_FRAGMENT = "vie2";
	/**
	 * Gives "modules/vie2"; MODULE_VIE_VIEW, the capability path, is "modules/vie2/view".
	 */
	public static final String MODULE_VIE = "modules" + sep + VIE_FRAGMENT;
	public static final String MODULE_VIE_VIEW = MODULE_VIE + sep + "view";

	public static final VieModuleCode INSTANCE = new VieModuleCode();

	/**
	 * Protected, so code outside this package and its subclasses uses INSTANCE instead of
	 * constructing its own.
	 */
	protected VieModuleCode() {

	}
	
	@Override
	public Permission getViewPermission() {
		return Permission.VIE_MODULE_VIEW;
	}

	@Override
	public String getCapabilityPath() {
		return MODULE_VIE_VIEW;
	}
}
