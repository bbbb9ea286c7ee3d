package com.zaldarex.server.library.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.container.shared.datamodel.DomainId;

/**
 * Asks for the artifact labels of the action's domain.
 */
public class GetLabelsAction extends BaseUserAction<GetLabelsResult> {

    public GetLabelsAction() {
        super();
    }

    public GetLabelsAction(final DomainId domainId) {
        super(domainId);
    }
}
