/*
 * Reports to the dispatch caller whether the server edition is full; the handler keeps no state,
 * and the result holds only that boolean.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.Edition;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.shared.action.GetLicensedModulesAction;
import com.zaldarex.server.container.shared.action.GetLicensedModulesResult;
import com.zaldarex.server.container.shared.datamodel.Permission;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/**
 * Answers with the server's edition. The action's contents are never read.
 */
public class GetLicensedModulesHandler extends ContainerBaseHandler<GetLicensedModulesAction, GetLicensedModulesResult> {

	@Override
	public GetLicensedModulesResult execute(final GetLicensedModulesAction action, final ExecutionContext context)
			throws DispatchException {
		// Edition.isFull() is evaluated on every call, since the handler stores nothing between
		// requests.
		return new GetLicensedModulesResult(Edition.isFull());
	}

	@Override
	public Permission getRequiredPermission() {
		// The same permission that the domains and environments handler requires.
		return Permission.RTCP_VIEW;
	}

}
