/*
 * Gives a caller the set of labels used in one domain's library, provided they hold the library
 * view right there. execute first runs hasPermission. That method resolves the current command's
 * security token, builds a permissions service scoped to that token and the action's domain id,
 * and checks LIBRARY_VIEW. If the check passes and a domain id is present, the repository service
 * supplies the labels; otherwise an empty sorted set is returned.
 */
package com.zaldarex.server.library.server.dispatch.handler;

import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.dispatch.DomainDetailsFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.server.security.SecurityContext;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.library.server.ArtifactsRepositoryService;
import com.zaldarex.server.library.server.dispatch.BaseHandler;
import com.zaldarex.server.library.shared.action.GetLabelsAction;
import com.zaldarex.server.library.shared.action.GetLabelsResult;

import java.util.Set;
import java.util.TreeSet;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetLabelsHandler extends BaseHandler<GetLabelsAction, GetLabelsResult> {

	private final ArtifactsRepositoryService artifactsRepositoryService;
	private final PermissionsServiceFactory permissionsServiceFactory;
	private final ContextService contextService;

	public GetLabelsHandler(final DomainService domainService,
			final ArtifactsRepositoryService artifactsRepositoryService,
			final DomainDetailsFactory domainDetailsFactory,
			final PermissionsServiceFactory permissionsServiceFactory,
			final ContextService contextService) {
		this.artifactsRepositoryService = artifactsRepositoryService;
		this.permissionsServiceFactory = permissionsServiceFactory;
		this.contextService = contextService;
	}

	@Override
	public GetLabelsResult execute(final GetLabelsAction action,
			final ExecutionContext context) throws DispatchException {
		final Set<String> labels;
		// A missing right and a null domain id both lead to the empty set rather than an error, so
		// the client sees no labels either way.
		if (hasPermission(action) && action.getDomainId() != null) {
			labels = artifactsRepositoryService.getLabels(action.getDomainId());
		}
		else {
			// TreeSet keeps the empty fallback a sorted set of strings.
			labels = new TreeSet<String>();
		}
		return new GetLabelsResult(labels);
	}

	/**
	 * Builds the permissions service fresh for each call from this request's token and domain id,
	 * and checks only LIBRARY_VIEW.
	 */
	private boolean hasPermission(final GetLabelsAction action) {
		final SecurityToken securityToken = contextService
				.getCommandContext().getSecurityToken();
		final PermissionsService permissionService = permissionsServiceFactory
				.getPermissionService(new SecurityContext(securityToken, action
						.getDomainId()));
		final boolean canAction = permissionService
				.isPermissioned(Permission.LIBRARY_VIEW);
		return canAction;
	}

}
