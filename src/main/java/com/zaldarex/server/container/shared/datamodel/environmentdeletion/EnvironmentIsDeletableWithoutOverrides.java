/*
 * A stateless answer of YES with no problems of either kind. One shared instance, also exposed as
 * EnvironmentDeletionAssessment.IS_DELETABLE, serves every caller.
 */
package com.zaldarex.server.container.shared.datamodel.environmentdeletion;

import java.util.Collections;
import java.util.Set;

public final class EnvironmentIsDeletableWithoutOverrides implements EnvironmentDeletionAssessment {

    public static final EnvironmentIsDeletableWithoutOverrides INSTANCE = new EnvironmentIsDeletableWithoutOverrides();

    /**
     * Package-private, so code outside this package uses INSTANCE.
     */
    EnvironmentIsDeletableWithoutOverrides() {

    }

    @Override
    public IsDeletable isDeletable() {

        return IsDeletable.YES;
    }

    @Override
    public Set<NonOverridableEnvironmentDeletionProblem> getNonOverridableProblems() {

        return Collections.emptySet();
    }

    @Override
    public Set<OverridableEnvironmentDeletionProblem> getOverridableProblems() {

        return Collections.emptySet();
    }
}
