/*
 * Base for action handlers of the container module; every subclass reports `ContainerModuleCode`,
 * whose capability path `DispatchServlet` checks before running the handler.
 */
package com.zaldarex.server.container.server.dispatch;

import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.dispatch.ContainerModuleCode;
import com.zaldarex.server.container.shared.dispatch.ModuleCode;

import net.customware.gwt.dispatch.server.SimpleActionHandler;
import net.customware.gwt.dispatch.shared.Result;

public abstract class ContainerBaseHandler<A extends Action<R>, R extends Result> extends SimpleActionHandler<A, R> implements ModuleActionHandler<A ,R>{

	@Override
	public ModuleCode getModuleCode() {
		return ContainerModuleCode.INSTANCE;
	}

}
