/*
 * Implementers supply a module code and an execute method, and the inherited permission
 * requirement is derived from that code, so every handler tied to one module needs the same view
 * permission unless it overrides the default.
 */
package com.zaldarex.server.container.server.dispatch;

import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.dispatch.ModuleCode;

import net.customware.gwt.dispatch.server.ActionHandler;
import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;
import net.customware.gwt.dispatch.shared.Result;

/**
 * Lets a handler name its module, so DispatchServlet can check that module's view permission.
 */
public interface ModuleActionHandler<A extends Action<R>, R extends Result> extends PermissionedActionHandler<A, R> {
	public ModuleCode getModuleCode();

	/**
	 * getModuleCode is called on each invocation, so a null module code makes this throw
	 * NullPointerException.
	 */
	@Override
	default Permission getRequiredPermission() {
		return getModuleCode().getViewPermission();
	}
	
	public R execute(A action, ExecutionContext context) throws DispatchException;
}
