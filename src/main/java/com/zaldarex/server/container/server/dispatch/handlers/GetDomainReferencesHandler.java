/*
 * Passes the whole action to DomainService.getDomainReferences and wraps the returned list
 * unchanged in the result. Any filtering or ordering is therefore whatever the service applies.
 * The handler reports RTCP_VIEW as the permission it requires.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.action.GetDomainReferencesAction;
import com.zaldarex.server.container.shared.action.GetDomainReferencesResult;
import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.datamodel.Permission;

import java.util.List;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetDomainReferencesHandler extends
		ContainerBaseHandler<GetDomainReferencesAction, GetDomainReferencesResult> {
	
	private final DomainService domainService;
	
	public GetDomainReferencesHandler(final DomainService domainService){
		this.domainService = domainService;
	}
	
	@Override
	public GetDomainReferencesResult execute(
			final GetDomainReferencesAction action,
			final ExecutionContext context) throws DispatchException {
		// No sorting, filtering or copying happens here, so an empty list from the service yields
		// an empty result.
		List<DomainReference> domainReferences = domainService.getDomainReferences(action);
		return new GetDomainReferencesResult(domainReferences);
	}

	@Override
	public Permission getRequiredPermission() {
		return Permission.RTCP_VIEW;
	}

}
