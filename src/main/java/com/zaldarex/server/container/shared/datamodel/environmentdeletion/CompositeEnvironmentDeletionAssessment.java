/*
 * Combines several deletion assessments into one verdict and merges their problems. Children are
 * added with add; isDeletable ranks NO above BY_OVERRIDING_PROBLEMS above YES, and each problem
 * getter builds a fresh union of every child's problems.
 */
package com.zaldarex.server.container.shared.datamodel.environmentdeletion;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CompositeEnvironmentDeletionAssessment implements EnvironmentDeletionAssessment {

    protected List<EnvironmentDeletionAssessment> environmentUsages = new LinkedList<EnvironmentDeletionAssessment>();

    public void add(EnvironmentDeletionAssessment environmentUsage) {

        environmentUsages.add(environmentUsage);
    }

    @Override
    public IsDeletable isDeletable() {

        // Kept until the loop ends, since a later child answering NO must still win.
        boolean requiresOverrides = false;

        for (EnvironmentDeletionAssessment environmentUsage : environmentUsages) {

            // The first NO ends the scan, e.g. children [BY_OVERRIDING_PROBLEMS, NO, YES] give NO
            // without reading the third.
            if (IsDeletable.NO.equals(environmentUsage.isDeletable())) {

                return IsDeletable.NO;
            }

            if (IsDeletable.BY_OVERRIDING_PROBLEMS.equals(environmentUsage.isDeletable())) {

                requiresOverrides = true;
            }
        }

        if (requiresOverrides) {

            return IsDeletable.BY_OVERRIDING_PROBLEMS;
        }

        // Also reached with no children, so an empty composite counts as deletable.
        return IsDeletable.YES;
    }

    @Override
    public Set<NonOverridableEnvironmentDeletionProblem> getNonOverridableProblems() {

        // A new set each call; equal problems from different children appear once.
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
        return "CompositeEnvionmentUsage [environmentUsages=" + environmentUsages + "]";
    }
}
