/*
 * A verdict of NO carrying the blocking problems, built from one problem or from a collection. It
 * never reports overridable problems.
 */
package com.zaldarex.server.container.shared.datamodel.environmentdeletion;

import com.zaldarex.server.container.shared.utils.CollectionUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class NonOverridableEnvironmentDeletionAssessment implements EnvironmentDeletionAssessment {

    private Set<NonOverridableEnvironmentDeletionProblem> problems;

    /**
     * No-argument form for GWT RPC serialization.
     */
    NonOverridableEnvironmentDeletionAssessment() {}

    public NonOverridableEnvironmentDeletionAssessment(NonOverridableEnvironmentDeletionProblem problem) {

        this.problems = CollectionUtils.asSet(new NonOverridableEnvironmentDeletionProblem[] {problem});
    }
    
    public NonOverridableEnvironmentDeletionAssessment(Collection<NonOverridableEnvironmentDeletionProblem> problems) {

        // Copies into a new HashSet, so later changes to the caller's collection don't reach this
        // assessment, and duplicates by equals are merged.
        this.problems = new HashSet<NonOverridableEnvironmentDeletionProblem>();
        this.problems.addAll(problems);
    }
    
    @Override
    public IsDeletable isDeletable() {

        return IsDeletable.NO;
    }

    @Override
    public Set<NonOverridableEnvironmentDeletionProblem> getNonOverridableProblems() {

        // Returns the held set itself rather than a copy.
        return problems;
    }

    @Override
    public Set<OverridableEnvironmentDeletionProblem> getOverridableProblems() {

        return Collections.emptySet();
    }
}
