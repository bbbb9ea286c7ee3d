/*
 * Base class for this module's dispatch action handlers: every action it handles requires the
 * tools module's view permission, so subclasses such as GetToolsHandler supply only the execution
 * logic.
 */
package com.zaldarex.server.tools.server.dispatch;

import com.zaldarex.server.container.server.dispatch.PermissionedActionHandler;
import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.tools.shared.dispatch.ToolsModuleCode;

import net.customware.gwt.dispatch.server.SimpleActionHandler;
import net.customware.gwt.dispatch.shared.Result;

public abstract class BaseHandler<A extends Action<R>, R extends Result>
		extends SimpleActionHandler<A, R>
		implements PermissionedActionHandler<A, R> {

	@Override
	public Permission getRequiredPermission() {
		return ToolsModuleCode.INSTANCE.getViewPermission();
	}
}
