package com.zaldarex.server.proxies.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.container.shared.datamodel.DomainId;

/**
 * Asks for the agent tags of a domain with their counts. The reply is GetAgentTagCloudDataResult.
 */
@SuppressWarnings("serial")
public class GetAgentTagCloudDataAction extends BaseAction<GetAgentTagCloudDataResult> {

    private DomainId domainId;

    GetAgentTagCloudDataAction() {
        // For serialization
    }

    public GetAgentTagCloudDataAction(final DomainId domainId) {
        this.domainId = domainId;
    }

    public DomainId getDomainId() {
        return this.domainId;
    }
}
