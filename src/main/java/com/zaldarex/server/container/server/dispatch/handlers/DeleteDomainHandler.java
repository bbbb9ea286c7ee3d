/*
 * Deletes a domain on request, but never the last one the caller can see. Deletion is attempted
 * only while the DomainService lists more than one domain for the action's security context. A
 * domain that is still in use is not deleted, and the service's reasons are returned. When one
 * domain or none remains, a localised one-domain-left message is returned instead.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.dispatch.DomainDetailsFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.shared.action.DeleteDomainAction;
import com.zaldarex.server.container.shared.action.DeleteDomainResult;
import com.zaldarex.server.container.shared.datamodel.Permission;

import java.util.ArrayList;
import java.util.List;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class DeleteDomainHandler extends ContainerBaseHandler<DeleteDomainAction, DeleteDomainResult> {

    private static final NLSResources nlsResources = NLSResources.getInstance();

	private final DomainService domainService;
	private final DomainDetailsFactory domainDetailsFactory;

	public DeleteDomainHandler(final DomainService domainService) {
		this.domainService = domainService;
		this.domainDetailsFactory = new DomainDetailsFactory(domainService);
	}

	/**
	 * Delete the specified domain.
	 */
	@Override
	public DeleteDomainResult execute(final DeleteDomainAction action, final ExecutionContext context)
			throws DispatchException {
		// The client domain is converted before the count check, so the conversion runs even when
		// deletion is then refused.
		final Domain domain = this.domainDetailsFactory.toRealDomain(action.getDomain());
		// Example: with two visible domains the size is 2 and deletion is attempted; with one the
		// size is 1 and the request is refused below.
		if (this.domainService.getDomains(action).size() > 1) {
			final DomainInUseResponse domainDeletionResult = this.domainService.deleteDomain(domain);
			if (domainDeletionResult.isInUse()) {
				// The domain is in use, report why it was not deleted
				return new DeleteDomainResult(false, domainDeletionResult.getMessages());
			} else {
				return new DeleteDomainResult(true);
			}
		}
		final List<String> messageList = new ArrayList<String>();
		messageList.add(DeleteDomainHandler.nlsResources.get("deleteDomainHandler_oneDomainLeft"));
		return new DeleteDomainResult(false, messageList);
	}

	/**
	 * DOMAIN_DELETE is declared here, and execute makes no permission check of its own.
	 */
	@Override
	public Permission getRequiredPermission() {
		return Permission.DOMAIN_DELETE;
	}
}
