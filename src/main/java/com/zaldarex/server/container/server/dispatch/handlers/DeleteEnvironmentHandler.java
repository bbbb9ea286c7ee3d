/*
 * Deletes one environment of a domain and reports the outcome along with the domain's environment
 * ids as they stand afterwards. execute looks up the domain and environment from the action's
 * environment id, optionally builds force overrides, and calls the domain service's delete. A
 * normal return becomes a success result carrying the deletion status. An
 * EnvironmentCannotBeDeletedException becomes a failure result carrying the service's deletion
 * assessment instead of propagating. Both result paths read the environment ids again after the
 * attempt, and the handler reports ENVIRONMENT_DELETE as its required permission.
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

/** Handles {@link DeleteEnvironmentAction}. */
public class DeleteEnvironmentHandler extends ContainerBaseHandler<DeleteEnvironmentAction, DeleteEnvironmentResult> {

    private final DomainService domainService;

    public DeleteEnvironmentHandler(final DomainService domainService) {
        this.domainService = domainService;
    }

    @Override
    public DeleteEnvironmentResult execute(final DeleteEnvironmentAction action, final ExecutionContext context)
        throws DispatchException {
    	final Domain domain = domainService.getDomain(action.environmentId.domainId);
        final Environment environment = domainService.getEnvironment(action.environmentId);
        
        try {
        	// The action's forceAll flag decides whether any overrides are passed; without it the
        	// delete receives null.
        	ForceOverrides forceOverrides = getForceOverrides(action.forceAll);
            final DeletionStatus deletionStatus
            		= domainService.deleteEnvironment(domain, environment, forceOverrides);
            
            // Now we can successfully send a success response back
            return success(action, deletionStatus);
        } catch (EnvironmentCannotBeDeletedException e) {
        	return failure(action, e.getEnvironmentDeletionAssessment());
        }
    }

	private DeleteEnvironmentResult success(final DeleteEnvironmentAction action, final DeletionStatus deletionStatus) {
		// Read after the delete has run, so the set reflects the domain as the service left it.
		final Set<EnvironmentId> environmentIds = domainService.getEnvironmentIds(action.environmentId.domainId);
	    return DeleteEnvironmentResult.success(environmentIds, deletionStatus);
	}

    private DeleteEnvironmentResult failure(final DeleteEnvironmentAction action, final EnvironmentDeletionAssessment environmentDeletionAssessment) {
		// Also read after the failed attempt, so the client gets a current id set even when
		// nothing was deleted.
		final Set<EnvironmentId> environmentIds = domainService.getEnvironmentIds(action.environmentId.domainId);
		return DeleteEnvironmentResult.failure(environmentIds, environmentDeletionAssessment);
	}

	/**
	 * Maps true to the shared ForceAll instance and false to null; no partial set of overrides is
	 * built here.
	 */
	private ForceOverrides getForceOverrides(final boolean forceAll) {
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
