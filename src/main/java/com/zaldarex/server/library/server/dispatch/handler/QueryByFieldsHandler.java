/*
 * Searches one domain's artifacts by field values for a caller who holds the library view right
 * there. execute first calls hasPermission. That method takes the security token of the current
 * command, builds a permissions service for that token and the action's domain id, and checks
 * LIBRARY_VIEW. On success every search criterion of the action goes unchanged to the repository
 * service. On refusal an empty list is returned instead of an error.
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
import com.zaldarex.server.library.shared.Artifact;
import com.zaldarex.server.library.shared.action.QueryByFieldsAction;
import com.zaldarex.server.library.shared.action.QueryByFieldsResult;

import java.util.ArrayList;
import java.util.List;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class QueryByFieldsHandler extends BaseHandler<QueryByFieldsAction, QueryByFieldsResult> {
	
	private final ArtifactsRepositoryService artifactsRepositoryService;
	private final PermissionsServiceFactory permissionsServiceFactory;
	private final ContextService contextService;

	public QueryByFieldsHandler(final DomainService domainService,
			final ArtifactsRepositoryService artifactsRepositoryService,
			final DomainDetailsFactory domainDetailsFactory,
			final PermissionsServiceFactory permissionsServiceFactory,
			final ContextService contextService) {
		this.artifactsRepositoryService = artifactsRepositoryService;
		this.permissionsServiceFactory = permissionsServiceFactory;
		this.contextService = contextService;
	}

	@Override
	public QueryByFieldsResult execute(final QueryByFieldsAction action,
			final ExecutionContext context) throws DispatchException {
		final List<Artifact> artifacts;
		// The type, match flag, search fields, search term and time bounds pass straight through;
		// what they mean and any checks on them belong to queryByFields.
		if (hasPermission(action)) {
			artifacts = artifactsRepositoryService.queryByFields(
					action.getDomainId(), action.getType(), action
							.getMatchRequired(), action.getSearchFields(),
					action.getSearchTerm(), action.getFromTime(), action
							.getToTime());
		}
		else {
			// A refused caller gets an empty list, which looks the same in the result as a search
			// that found nothing.
			artifacts = new ArrayList<>();
		}
		return new QueryByFieldsResult(artifacts);
	}

	/**
	 * Only LIBRARY_VIEW is consulted, and the permissions service is scoped by the action's domain
	 * id.
	 */
	private boolean hasPermission(final QueryByFieldsAction action) {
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
