/*
 * Domain usage answer that also knows which environments use the domain. An environment in that
 * collection gets the supplied deletion assessment, and any other is reported as deletable. The
 * in-use flag and message come from the base class, and the public constructor sets an empty
 * message.
 */
package com.zaldarex.server.container.server.domains.usage;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;

import java.util.Collection;

public class EnvironmentsInUseResponse extends AbstractDomainInUseResponse {

    private final Collection<EnvironmentId> environmentsInUse;
    private final EnvironmentDeletionAssessment envDeletionAssessment;

    public EnvironmentsInUseResponse(final boolean isDomainInUse, final Collection<EnvironmentId> environmentsInUse,
            final EnvironmentDeletionAssessment environmentDeletionAssessment) {
        this(isDomainInUse, "", environmentsInUse, environmentDeletionAssessment);
    }

    private EnvironmentsInUseResponse(final boolean isDomainInUse, final String message,
            final Collection<EnvironmentId> environmentsInUse, final EnvironmentDeletionAssessment environmentDeletionAssessment) {
        super(isDomainInUse, message);
        this.environmentsInUse = environmentsInUse;
        this.envDeletionAssessment = environmentDeletionAssessment;
    }

    @Override
    public EnvironmentDeletionAssessment getEnvironmentDeletionAssessment(final EnvironmentId environmentId) {
        // The result depends on EnvironmentId equality through contains; for example, with
        // environments A and B in the collection, asking about C yields IS_DELETABLE.
        if (environmentsInUse.contains(environmentId)) {
            return envDeletionAssessment;
        } else {
            return EnvironmentDeletionAssessment.IS_DELETABLE;
        }
    }

}
