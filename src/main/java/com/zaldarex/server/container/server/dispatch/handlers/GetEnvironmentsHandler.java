/*
 * Returns the environment references of the domain named by action.domainId, taken straight from
 * DomainService and wrapped unchanged in the result. Unlike the domain-and-environments handler,
 * this one does no sorting or conversion. It reports DOMAIN_VIEW as the permission it requires.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.action.GetEnvironmentsAction;
import com.zaldarex.server.container.shared.action.GetEnvironmentsResult;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentReference;
import com.zaldarex.server.container.shared.datamodel.Permission;

import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetEnvironmentsHandler extends
		ContainerBaseHandler<GetEnvironmentsAction, GetEnvironmentsResult> {
	
	private final DomainService domainService;

	public GetEnvironmentsHandler(final DomainService domainService){
		this.domainService = domainService;
	}
	
	@Override
	public GetEnvironmentsResult execute(final GetEnvironmentsAction action,
			final ExecutionContext context) throws DispatchException {
	
        DomainId domainId = action.domainId;
        // The set is passed through as given, so any order the client sees comes from the service.
        Set<EnvironmentReference> environments = domainService.getEnvironmentReferences(domainId);
        return new GetEnvironmentsResult(environments);
    }

	@Override
	public Permission getRequiredPermission() {
		return Permission.DOMAIN_VIEW;
	}

}
