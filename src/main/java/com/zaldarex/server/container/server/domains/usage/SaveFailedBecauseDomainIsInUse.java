/*
 * Adapts a domain usage answer into a save response. The save counts as successful exactly when
 * the domain is not in use, and the messages are those of the usage answer.
 */
package com.zaldarex.server.container.server.domains.usage;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.domains.SaveDomainResponse;

import java.util.List;

public class SaveFailedBecauseDomainIsInUse implements SaveDomainResponse {

    private final DomainInUseResponse domainInUseResponse;
    private final Domain domain;

    public SaveFailedBecauseDomainIsInUse(final DomainInUseResponse domainInUseResponse, final Domain domain) {
        this.domainInUseResponse = domainInUseResponse;
        this.domain = domain;
    }

    @Override
    public boolean isSuccess() {
        return !domainInUseResponse.isInUse();
    }

    @Override
    public boolean isDatabaseDetailsInUse() {
        // Always false here, whatever the usage answer reports.
        return false;
    }

    @Override
    public List<String> getMessages() {
        // Delegated, so the list is whatever the wrapped answer builds.
        return domainInUseResponse.getMessages();
    }

    @Override
    public Domain getDomain() {
        return domain;
    }

}
