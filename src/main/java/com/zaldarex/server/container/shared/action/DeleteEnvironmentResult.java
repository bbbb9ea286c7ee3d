/*
 * Result of an environment deletion request, normally built through the success and failure
 * factories, which fill the three public fields differently.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.DeletionStatus;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;

import java.util.Set;

import net.customware.gwt.dispatch.shared.Result;

public class DeleteEnvironmentResult implements Result {

    public Set<EnvironmentId> environmentIds;
    public DeletionStatus deletionStatus;
    public EnvironmentDeletionAssessment environmentDeletionAssessment;

    @SuppressWarnings("unused")
    DeleteEnvironmentResult() {
        // for serialisation
    }

    private DeleteEnvironmentResult(Set<EnvironmentId> environmentIds, DeletionStatus deletionStatus,
            EnvironmentDeletionAssessment environmentDeletionAssessment) {
        this.environmentIds = environmentIds;
        this.deletionStatus = deletionStatus;
        this.environmentDeletionAssessment = environmentDeletionAssessment;
    }

    /**
     * A success always reports the assessment IS_DELETABLE alongside the given deletion status.
     */
    public static DeleteEnvironmentResult success(Set<EnvironmentId> environmentIds, DeletionStatus deletionStatus) {
        return new DeleteEnvironmentResult(environmentIds, deletionStatus, EnvironmentDeletionAssessment.IS_DELETABLE);
    }

    /**
     * A failure carries the given assessment and leaves deletionStatus null, so callers can tell
     * the two outcomes apart by that field.
     */
    public static DeleteEnvironmentResult failure(Set<EnvironmentId> environmentIds,
            EnvironmentDeletionAssessment environmentDeletionAssessment) {
        return new DeleteEnvironmentResult(environmentIds, null, environmentDeletionAssessment);
    }

}
