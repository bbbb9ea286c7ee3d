/*
 * An assessment saying deletion may go ahead once the listed problems are overridden. It reports
 * no non-overridable problems, and its verdict is BY_OVERRIDING_PROBLEMS whatever its set holds,
 * even when the set is empty.
 */
package com.zaldarex.server.container.shared.datamodel.environmentdeletion;

import com.zaldarex.server.container.shared.utils.CollectionUtils;

import java.util.Collections;
import java.util.Set;

public class OverridableEnvironmentDeletionAssessment implements EnvironmentDeletionAssessment {

	private Set<OverridableEnvironmentDeletionProblem> overridableProblems;

	@SuppressWarnings("unused")
	OverridableEnvironmentDeletionAssessment() {
		// for gwt
	}

	/**
	 * The varargs form goes through CollectionUtils.asSet into the set constructor.
	 */
	public OverridableEnvironmentDeletionAssessment(
			OverridableEnvironmentDeletionProblem... overridableProblems) {
		this(CollectionUtils.asSet(overridableProblems));
	}

	public OverridableEnvironmentDeletionAssessment(
			Set<OverridableEnvironmentDeletionProblem> overridableProblems) {
		// Keeps the given set itself, so the caller and this object share it from here on.
		this.overridableProblems = overridableProblems;
	}

	@Override
	public Set<NonOverridableEnvironmentDeletionProblem> getNonOverridableProblems() {
		return Collections.emptySet();
	}

	@Override
	public Set<OverridableEnvironmentDeletionProblem> getOverridableProblems() {
		return overridableProblems;
	}

	@Override
	public IsDeletable isDeletable() {
		return IsDeletable.BY_OVERRIDING_PROBLEMS;
	}

	@Override
	public String toString() {
		return "OverridableEnvironmentDeletionAssessment [problems="
				+ overridableProblems + "]";
	}

}
