/*
 * A verdict of BY_OVERRIDING_PROBLEMS carrying the problems that need overriding. It never reports
 * blocking problems.
 */
package com.zaldarex.server.container.shared.datamodel.environmentdeletion;

import com.zaldarex.server.container.shared.utils.CollectionUtils;

import java.util.Collections;
import java.util.Set;

public class OverridableEnvironmentDeletionAssessment implements EnvironmentDeletionAssessment {

    private Set<OverridableEnvironmentDeletionProblem> overridableProblems;

    /**
     * No-argument form for GWT RPC serialization.
     */
    OverridableEnvironmentDeletionAssessment() {
        
    }

    public OverridableEnvironmentDeletionAssessment(OverridableEnvironmentDeletionProblem ... overridableProblems) {

       // Varargs form turns the problems into a set through CollectionUtils.asSet and passes it to
       // the set constructor.
       this(CollectionUtils.asSet(overridableProblems));
    }
    
    public OverridableEnvironmentDeletionAssessment(Set<OverridableEnvironmentDeletionProblem> overridableProblems) {

        // Keeps the given set itself, unlike NonOverridableEnvironmentDeletionAssessment, which
        // copies. Later changes to this set show through getOverridableProblems.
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
        return "OverridableEnvironmentDeletionAssessment [problems=" + overridableProblems + "]";
    }
    
    
}
