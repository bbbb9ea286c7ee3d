/*
 * Answers the licensed modules request with a result built from no arguments, ignoring the action
 * and the execution context, so the handler needs no services.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.shared.action.GetLicensedModulesAction;
import com.zaldarex.server.container.shared.action.GetLicensedModulesResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetLicensedModulesHandler extends ContainerBaseHandler<GetLicensedModulesAction, GetLicensedModulesResult> {
    @Override
    public GetLicensedModulesResult execute(final GetLicensedModulesAction action, final ExecutionContext context) throws DispatchException {
        // No state is read, so each call returns an equivalent result.
        return new GetLicensedModulesResult();
    }
}
