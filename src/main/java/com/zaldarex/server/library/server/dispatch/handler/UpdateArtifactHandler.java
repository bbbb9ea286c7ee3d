/*
 * Updates the stored metadata of a library artifact after checking the caller's editing rights in
 * the artifact's domain. execute asks hasPermission first. That method reads the current command's
 * security token and builds a permissions service for it and the action's domain id. For the
 * own-artifact right it also loads the stored artifact to compare its created user with the
 * current user's name. The returned result is empty and the same whether or not the update ran.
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
import com.zaldarex.server.library.server.orm.JpaArtifactManager;
import com.zaldarex.server.library.shared.action.UpdateArtifactAction;
import com.zaldarex.server.library.shared.action.UpdateArtifactResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class UpdateArtifactHandler extends BaseHandler<UpdateArtifactAction, UpdateArtifactResult> {

	private final ArtifactsRepositoryService artifactsRepositoryService;
	private final PermissionsServiceFactory permissionsServiceFactory;
	private final ContextService contextService;
	private final JpaArtifactManager artifactManager;

	public UpdateArtifactHandler(final DomainService domainService,
			final ArtifactsRepositoryService artifactsRepositoryService,
			final DomainDetailsFactory domainDetailsFactory,
			final PermissionsServiceFactory permissionsServiceFactory,
			final ContextService contextService,
			final JpaArtifactManager artifactManager) {
		this.artifactsRepositoryService = artifactsRepositoryService;
		this.permissionsServiceFactory = permissionsServiceFactory;
		this.contextService = contextService;
		this.artifactManager = artifactManager;
	}

	@Override
	public UpdateArtifactResult execute(final UpdateArtifactAction action,
			final ExecutionContext context) throws DispatchException {
		// A caller without rights gets no exception, only the same empty result as a successful
		// update.
		if (hasPermission(action)) {
			artifactsRepositoryService.updateArtifactMetadata(action
					.getDomainId(), action.getArtifact());
		}
		return new UpdateArtifactResult();
	}

	/**
	 * Builds a permissions service for this request's token and domain id on each call.
	 */
	private boolean hasPermission(final UpdateArtifactAction action) {
		final SecurityToken securityToken = contextService
				.getCommandContext().getSecurityToken();
		final PermissionsService permissionService = permissionsServiceFactory
				.getPermissionService(new SecurityContext(securityToken, action
						.getDomainId()));
		// && binds tighter than ||, so this reads (EDIT_OWN and the current user's name equals the
		// stored created user) or EDIT_OTHERS or ADMIN. Example: a user holding only EDIT_OWN
		// whose name matches the created user passes the first term. A user holding EDIT_OWN whose
		// name differs fails that term and needs EDIT_OTHERS or ADMIN. Short-circuiting means the
		// artifact is loaded from the manager only when EDIT_OWN is held.
		final boolean canAction = permissionService
				.isPermissioned(Permission.LIBRARY_ARTIFACTS_EDIT_OWN)
				&& action.getCurrentUser().getName()
						.equals(artifactManager.getJpaArtifact(action.getDomainId(),
								action.getArtifact().getId()).getCreatedUser())
				|| permissionService
						.isPermissioned(Permission.LIBRARY_ARTIFACTS_EDIT_OTHERS)
				|| permissionService.isPermissioned(Permission.LIBRARY_ADMIN);
		return canAction;
	}

}
