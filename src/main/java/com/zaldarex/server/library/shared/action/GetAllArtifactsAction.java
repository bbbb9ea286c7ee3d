/*
 * Adds no fields; the domain id passed to the second constructor is held by the base action, while
 * the first passes none.
 */
package com.zaldarex.server.library.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.container.shared.datamodel.DomainId;

/**
 * Asks for all artifacts of the action's domain.
 */
public class GetAllArtifactsAction extends BaseUserAction<GetAllArtifactsResult> {

    public GetAllArtifactsAction() {
        super();
    }

    public GetAllArtifactsAction(final DomainId domainId) {
        super(domainId);
    }
}
