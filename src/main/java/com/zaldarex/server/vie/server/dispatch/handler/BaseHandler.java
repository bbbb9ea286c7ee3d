/*
 * Gives action handlers a shared base that pairs SimpleActionHandler's handling with the
 * ModuleActionHandler contract, so each subclass reports one module code.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.server.dispatch.ModuleActionHandler;
import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.dispatch.ModuleCode;
import com.zaldarex.server.vie.shared.dispatch.VieModuleCode;

import net.customware.gwt.dispatch.server.SimpleActionHandler;
import net.customware.gwt.dispatch.shared.Result;

/**
 * Subclasses fix an Action type, tied to its Result type, and supply the handling logic.
 */
public abstract class BaseHandler<A extends Action<R>,R extends Result> extends SimpleActionHandler<A, R>implements ModuleActionHandler<A,R>  {

	@Override
	public ModuleCode getModuleCode() {
		// Every subclass returns this same shared instance.
		return VieModuleCode.INSTANCE;
	}

}
