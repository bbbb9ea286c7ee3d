/*
 * Carries the outcome of an environment deletion back to the caller as a dispatch result, built
 * only through two static factories. A success records the deletion status with the assessment
 * IS_DELETABLE, while a failure records the assessment and leaves the status null.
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

  DeleteEnvironmentResult() {
  }

  private DeleteEnvironmentResult(final Set<EnvironmentId> environmentIds, final DeletionStatus deletionStatus,
      final EnvironmentDeletionAssessment environmentDeletionAssessment) {
    this.environmentIds = environmentIds;
    this.deletionStatus = deletionStatus;
    this.environmentDeletionAssessment = environmentDeletionAssessment;
  }

  /**
   * Fixes the assessment to IS_DELETABLE, so only the status varies between successful results.
   */
  public static DeleteEnvironmentResult success(final Set<EnvironmentId> environmentIds,
      final DeletionStatus deletionStatus) {
    return new DeleteEnvironmentResult(environmentIds, deletionStatus,
        EnvironmentDeletionAssessment.IS_DELETABLE);
  }

  /**
   * Leaves deletionStatus null, so code reading a failed result must check the assessment before
   * it uses the status.
   */
  public static DeleteEnvironmentResult failure(final Set<EnvironmentId> environmentIds,
      final EnvironmentDeletionAssessment environmentDeletionAssessment) {
    return new DeleteEnvironmentResult(environmentIds, null, environmentDeletionAssessment);
  }
}
