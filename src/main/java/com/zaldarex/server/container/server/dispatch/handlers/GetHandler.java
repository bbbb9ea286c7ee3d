/*
 * Reports licence-key figures: the domain limit, the current domain count, the expiry and the
 * agent limit, all gathered from the domain service. If reading the key fails with an I/O or set
 * error, a no-key result is returned instead of an error.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.action.GetAction;
import com.zaldarex.server.container.shared.action.GetResult;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.dispatch.SetException;

import java.io.IOException;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetHandler extends ContainerBaseHandler<GetAction, GetResult> {
	private final DomainService domainService;

	private GetHandler(DomainService domainService) {
		this.domainService = domainService;
	}

	@Override
	public Permission getRequiredPermission() {
		return Permission.RTCP_VIEW;
	}

	@Override
	public GetResult execute(final GetAction action, final ExecutionContext context) throws DispatchException {
		try {
			final Integer limit;
			limit = domainService.getLimitFromKey();
			// The count is the number of domains the service holds at the time of the call.
			final int count = domainService.getDomains().size();
			final Integer expiry = domainService.getExpiry();
			final long agentLimit = domainService.getAgentsFromKey();
			return GetResult.withKey (limit, count, expiry, agentLimit);
		} catch (IOException e) {
			return GetResult.noKey();
		} catch (SetException e) {
			return GetResult.noKey();
		}
	}
}
