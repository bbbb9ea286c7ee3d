/*
 * Marks a dispatch handler that states the permission needed to run it. DispatchServlet.init
 * refuses handlers without it, and ActionPermissionsService checks its answer before each
 * dispatch.
 */
package com.zaldarex.server.container.server.dispatch;

import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.datamodel.Permission;

import net.customware.gwt.dispatch.server.ActionHandler;
import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;
import net.customware.gwt.dispatch.shared.Result;

public interface PermissionedActionHandler<A extends Action<R>, R extends Result>
        extends ActionHandler<A, R>
{
    Permission getRequiredPermission();

    @Override
    R execute(A action, ExecutionContext context) throws DispatchException;

}
