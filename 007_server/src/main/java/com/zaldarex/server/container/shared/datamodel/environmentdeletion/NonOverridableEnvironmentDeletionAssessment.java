/*
 * An assessment that always refuses deletion and carries problems that no override can clear. It
 * reports no overridable problems, so inside a composite it forces the NO verdict.
 */
package com.zaldarex.server.container.shared.datamodel.environmentdeletion;

import com.zaldarex.server.container.shared.utils.CollectionUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class NonOverridableEnvironmentDeletionAssessment implements
		EnvironmentDeletionAssessment {

	private Set<NonOverridableEnvironmentDeletionProblem> problems;

	/**
	 * The no-argument constructor leaves problems null until the serialisation framework fills the
	 * field.
	 */
	@SuppressWarnings("unused")
	NonOverridableEnvironmentDeletionAssessment() {
		// for serialisation
	}

	public NonOverridableEnvironmentDeletionAssessment(
			final NonOverridableEnvironmentDeletionProblem problem) {
		this.problems = CollectionUtils.asSet(problem);
	}

	public NonOverridableEnvironmentDeletionAssessment(
			final Collection<NonOverridableEnvironmentDeletionProblem> problems) {
		// Copies the given problems into its own set, so later changes to the caller's collection
		// do not reach this assessment.
		this.problems = new HashSet<NonOverridableEnvironmentDeletionProblem>();
		this.problems.addAll(problems);
	}

	@Override
	public IsDeletable isDeletable() {
		return IsDeletable.NO;
	}

	@Override
	public Set<NonOverridableEnvironmentDeletionProblem> getNonOverridableProblems() {
		return problems;
	}

	@Override
	public Set<OverridableEnvironmentDeletionProblem> getOverridableProblems() {
		return Collections.emptySet();
	}
}
