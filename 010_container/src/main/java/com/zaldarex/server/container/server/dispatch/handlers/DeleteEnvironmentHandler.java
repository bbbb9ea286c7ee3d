/*
 * Handles a delete-environment dispatch action: it looks up the domain and the environment named
 * by the action's environment id, asks the domain service to delete the environment, and returns
 * the outcome as a result object rather than an exception. Whether the deletion succeeds or is
 * refused, the result also carries the domain's environment ids as read after the attempt, so the
 * caller gets the current list either way.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.EnvironmentCannotBeDeletedException;
import com.zaldarex.server.container.server.overrides.ForceAll;
import com.zaldarex.server.container.server.overrides.ForceOverrides;
import com.zaldarex.server.container.shared.action.DeleteEnvironmentAction;
import com.zaldarex.server.container.shared.action.DeleteEnvironmentResult;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.DeletionStatus;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;

import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class DeleteEnvironmentHandler extends ContainerBaseHandler<DeleteEnvironmentAction, DeleteEnvironmentResult> {

  private final DomainService domainService;

  public DeleteEnvironmentHandler(final DomainService domainService) {
    this.domainService = domainService;
  }

  @Override
  public DeleteEnvironmentResult execute(
                                         final DeleteEnvironmentAction action,
                                         final ExecutionContext context)
    throws DispatchException
  {
    // Both lookups run outside the try block, so any exception they raise leaves execute directly
    // instead of becoming a failure result.
    final Domain domain = this.domainService.getDomain(action.environmentId.domainId);
    final Environment environment = this.domainService.getEnvironment(action.environmentId);
    try {
      // With forceAll set, the service receives the ForceAll singleton; otherwise null is passed
      // as the overrides.
      final ForceOverrides forceOverrides = getForceOverrides(action.forceAll);
      final DeletionStatus deletionStatus = this.domainService.deleteEnvironment(domain, environment, forceOverrides);
      return success(action, deletionStatus);
    }
    catch (final EnvironmentCannotBeDeletedException e) {
      // A refusal is returned as a failure result that carries the service's deletion assessment,
      // instead of the checked exception being rethrown.
      return failure(action, e.getEnvironmentDeletionAssessment());
    }
  }

  private DeleteEnvironmentResult success(
                                          final DeleteEnvironmentAction action,
                                          final DeletionStatus deletionStatus)
  {
    // The ids are read after deleteEnvironment returns, so they reflect the domain as it stands
    // after the deletion.
    final Set<EnvironmentId> environmentIds =
      this.domainService.getEnvironmentIds(action.environmentId.domainId);
    return DeleteEnvironmentResult.success(environmentIds, deletionStatus);
  }

  private DeleteEnvironmentResult failure(
                                          final DeleteEnvironmentAction action,
                                          final EnvironmentDeletionAssessment environmentDeletionAssessment)
  {
    // These ids are also read after the refused attempt, so the caller still receives the domain's
    // current environment ids alongside the assessment.
    final Set<EnvironmentId> environmentIds =
      this.domainService.getEnvironmentIds(action.environmentId.domainId);
    return DeleteEnvironmentResult.failure(environmentIds, environmentDeletionAssessment);
  }

  private ForceOverrides getForceOverrides(final boolean forceAll)
  {
    if (forceAll) {
      return ForceAll.INSTANCE;
    }
    return null;
  }

  @Override
  public Permission getRequiredPermission() {
    return Permission.ENVIRONMENT_DELETE;
  }
}
