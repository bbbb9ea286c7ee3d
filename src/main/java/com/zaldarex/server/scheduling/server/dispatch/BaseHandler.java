/*
 * Base for the scheduling module's dispatch action handlers: every subclass requires the
 * scheduling module's view permission, unless it overrides getRequiredPermission with a different
 * one.
 */
package com.zaldarex.server.scheduling.server.dispatch;

import com.zaldarex.server.container.server.dispatch.PermissionedActionHandler;
import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.scheduling.shared.dispatch.SchedulingModuleCode;

import net.customware.gwt.dispatch.server.SimpleActionHandler;
import net.customware.gwt.dispatch.shared.Result;

public abstract class BaseHandler<A extends Action<R>, R extends Result>  extends SimpleActionHandler<A, R> implements
PermissionedActionHandler<A, R> {
	@Override
	public Permission getRequiredPermission() {
		return SchedulingModuleCode.INSTANCE.getViewPermission();
	}
}
