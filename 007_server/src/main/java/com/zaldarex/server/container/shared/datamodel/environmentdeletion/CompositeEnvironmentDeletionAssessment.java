/*
 * Combines several deletion assessments into one, so a caller can ask a single object whether an
 * environment can be removed. The verdict is the strictest child verdict: NO beats
 * BY_OVERRIDING_PROBLEMS, which beats YES. The problem getters merge every child's problems into
 * fresh sets, so problems that are equal collapse into one.
 */
package com.zaldarex.server.container.shared.datamodel.environmentdeletion;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CompositeEnvironmentDeletionAssessment implements EnvironmentDeletionAssessment {

	/**
	 * Children are checked in the order they were added. An empty list yields YES and empty
	 * problem sets.
	 */
	protected List<EnvironmentDeletionAssessment> environmentUsages = new LinkedList<EnvironmentDeletionAssessment>();

	public void add(EnvironmentDeletionAssessment environmentUsage) {
		environmentUsages.add(environmentUsage);
	}

	@Override
	public IsDeletable isDeletable() {
		// Example: children YES, BY_OVERRIDING_PROBLEMS, YES give BY_OVERRIDING_PROBLEMS. A NO
		// child anywhere returns NO as soon as the loop reaches it.
		boolean requiresOverrides = false;
		for (EnvironmentDeletionAssessment environmentUsage : environmentUsages) {
			if (IsDeletable.NO.equals(environmentUsage.isDeletable())) {
				return IsDeletable.NO;
			} else if (IsDeletable.BY_OVERRIDING_PROBLEMS.equals(environmentUsage
					.isDeletable())) {
				requiresOverrides = true;
			}
		}
		if (requiresOverrides) {
			return IsDeletable.BY_OVERRIDING_PROBLEMS;
		}
		return IsDeletable.YES;
	}

	@Override
	public Set<NonOverridableEnvironmentDeletionProblem> getNonOverridableProblems() {
		Set<NonOverridableEnvironmentDeletionProblem> problems = new HashSet<NonOverridableEnvironmentDeletionProblem>();
		for (EnvironmentDeletionAssessment environmentUsage : environmentUsages) {
			problems.addAll(environmentUsage.getNonOverridableProblems());
		}
		return problems;
	}

	@Override
	public Set<OverridableEnvironmentDeletionProblem> getOverridableProblems() {
		Set<OverridableEnvironmentDeletionProblem> problems = new HashSet<OverridableEnvironmentDeletionProblem>();
		for (EnvironmentDeletionAssessment environmentUsage : environmentUsages) {
			problems.addAll(environmentUsage.getOverridableProblems());
		}
		return problems;
	}

	@Override
	public String toString() {
		return "CompositeEnvionmentUsage [environmentUsages="
				+ environmentUsages + "]";
	}

}
