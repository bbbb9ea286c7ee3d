/*
 * Returns every artifact of one domain to a caller who holds the library view right there, and an
 * empty list otherwise. execute calls hasPermission, which takes the security token from the
 * current command context. It then asks a permissions service built for that token and the
 * action's domain id whether LIBRARY_VIEW is held. Only when that passes and the domain id is set
 * does execute ask the repository service for the artifacts.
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
import com.zaldarex.server.library.shared.action.GetAllArtifactsAction;
import com.zaldarex.server.library.shared.action.GetAllArtifactsResult;

import java.util.ArrayList;
import java.util.List;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetAllArtifactsHandler extends BaseHandler<GetAllArtifactsAction, GetAllArtifactsResult> {

	private final ArtifactsRepositoryService artifactsRepositoryService;
	private final PermissionsServiceFactory permissionsServiceFactory;
	private final ContextService contextService;

	public GetAllArtifactsHandler(final DomainService domainService,
			final ArtifactsRepositoryService artifactsRepositoryService,
			final DomainDetailsFactory domainDetailsFactory,
			final PermissionsServiceFactory permissionsServiceFactory,
			final ContextService contextService) {
		this.artifactsRepositoryService = artifactsRepositoryService;
		this.permissionsServiceFactory = permissionsServiceFactory;
		this.contextService = contextService;
	}

	@Override
	public GetAllArtifactsResult execute(final GetAllArtifactsAction action,
			final ExecutionContext context) throws DispatchException {
		final List<Artifact> artifacts;
		// The permission check runs before the null test, so a security context is built even for
		// a missing domain id. A missing right or a missing domain id each yields an empty list
		// rather than an exception.
		if (hasPermission(action) && action.getDomainId() != null) {
			artifacts = artifactsRepositoryService.getAllArtifacts(action
					.getDomainId());
		}
		else {
			// In the refused or domain-less case the result gets an empty list rather than null.
			artifacts = new ArrayList<>();
		}

		return new GetAllArtifactsResult(
				artifacts);
	}

	/**
	 * True only when the permissions service for this token and domain reports LIBRARY_VIEW; no
	 * other right is consulted here.
	 */
	private boolean hasPermission(final GetAllArtifactsAction action) {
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
