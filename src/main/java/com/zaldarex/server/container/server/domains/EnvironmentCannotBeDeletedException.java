/*
 * Checked exception used when an environment cannot be deleted. It carries the deletion assessment
 * that explains why, for callers to inspect, and it sets no detail message of its own.
 */
package com.zaldarex.server.container.server.domains;

import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;

public class EnvironmentCannotBeDeletedException extends Exception {

    private static final long serialVersionUID = 1L;
    private final EnvironmentDeletionAssessment environmentDeletionAssessment;

    public EnvironmentCannotBeDeletedException(final EnvironmentDeletionAssessment environmentDeletionAssessment) {
        this.environmentDeletionAssessment = environmentDeletionAssessment;
    }

    public EnvironmentDeletionAssessment getEnvironmentDeletionAssessment() {
        return environmentDeletionAssessment;
    }
}
