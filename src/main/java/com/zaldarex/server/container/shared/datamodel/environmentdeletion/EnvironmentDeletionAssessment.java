/*
 * Describes whether an environment may be deleted: a three-level verdict plus the problems behind
 * it, split into overridable and blocking ones.
 */
package com.zaldarex.server.container.shared.datamodel.environmentdeletion;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Set;

public interface EnvironmentDeletionAssessment extends IsSerializable {

    public enum IsDeletable {

        YES, BY_OVERRIDING_PROBLEMS, NO;

    }

    /**
     * Shares the single YES instance that has no problems.
     */
    public static final EnvironmentDeletionAssessment IS_DELETABLE = EnvironmentIsDeletableWithoutOverrides.INSTANCE;

    IsDeletable isDeletable();

    Set<NonOverridableEnvironmentDeletionProblem> getNonOverridableProblems();

    Set<OverridableEnvironmentDeletionProblem> getOverridableProblems();


}
