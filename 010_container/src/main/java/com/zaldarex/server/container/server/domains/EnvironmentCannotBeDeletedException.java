/*
 * Checked exception for a refused environment deletion; it carries the assessment behind the
 * refusal, which DeleteEnvironmentHandler turns into a failure result.
 */
package com.zaldarex.server.container.server.domains;

import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;

public class EnvironmentCannotBeDeletedException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * The constructor stores the argument unchecked, so it may be null.
	 */
	private final EnvironmentDeletionAssessment environmentDeletionAssessment;

	public EnvironmentCannotBeDeletedException(
			EnvironmentDeletionAssessment environmentDeletionAssessment) {
		this.environmentDeletionAssessment = environmentDeletionAssessment;
	}

	public EnvironmentDeletionAssessment getEnvironmentDeletionAssessment() {
		return environmentDeletionAssessment;
	}
}
