package com.zaldarex.server.oslc.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.PermissionedActionHandler;
import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.datamodel.Permission;

import net.customware.gwt.dispatch.server.SimpleActionHandler;
import net.customware.gwt.dispatch.shared.Result;

/**
 * Base for OSLC dispatch handlers. Each handler requires the OSLC view permission unless a
 * subclass overrides getRequiredPermission.
 */
public abstract class BaseHandler<A extends Action<R>, R extends Result> extends SimpleActionHandler<A, R> implements
PermissionedActionHandler<A, R> {
	@Override
	public Permission getRequiredPermission() {
		return Permission.OSLC_MODULE_VIEW;
	}
}
