/*
 * Handles a request to delete a domain: the wire domain in the action is turned into a server
 * Domain, the domain service attempts the deletion, and the reply either reports success or
 * carries the service's in-use messages.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.dispatch.WireDomainFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.shared.action.DeleteDomainAction;
import com.zaldarex.server.container.shared.action.DeleteDomainResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class DeleteDomainHandler extends ContainerBaseHandler<DeleteDomainAction, DeleteDomainResult> {

	private final DomainService domainService;
	private final WireDomainFactory wireDomainFactory;


	public DeleteDomainHandler(DomainService domainService) {
		this.domainService = domainService;
		// The factory gets the same service instance that this handler deletes through.
		wireDomainFactory = new WireDomainFactory(domainService);
	}

	@Override
	public DeleteDomainResult execute(final DeleteDomainAction action, final ExecutionContext context) throws DispatchException {
		Domain domain = wireDomainFactory.toRealDomain(action.getDomain());
		DomainInUseResponse domainDeletionResult = domainService.deleteDomain(domain);
		// An in-use response gives success false together with its messages; any other response
		// gives success true with no messages.
		if (domainDeletionResult.isInUse()) {
			return new DeleteDomainResult(false, domainDeletionResult.getMessages());
		}
		else {
			return new DeleteDomainResult(true);
		}
	}
}
