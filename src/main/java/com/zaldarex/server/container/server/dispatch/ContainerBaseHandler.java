/*
 * Abstract base for container action handlers that joins the library's SimpleActionHandler to
 * PermissionedActionHandler. Any subclass therefore passes the servlet's registration check and
 * must supply getRequiredPermission and execute.
 */
package com.zaldarex.server.container.server.dispatch;

import com.zaldarex.server.container.shared.action.Action;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.server.SimpleActionHandler;
import net.customware.gwt.dispatch.shared.DispatchException;
import net.customware.gwt.dispatch.shared.Result;

public abstract class ContainerBaseHandler<A extends Action<R>, R extends Result>
        extends SimpleActionHandler<A, R>
        implements PermissionedActionHandler<A, R>
{
    @Override
    public abstract R execute(A action, ExecutionContext context) throws DispatchException;
}
