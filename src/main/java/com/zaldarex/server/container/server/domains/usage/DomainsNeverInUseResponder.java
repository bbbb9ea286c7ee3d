/*
 * Shared single responder that answers every query with the same not-in-use response and ignores
 * the domain it is given.
 */
package com.zaldarex.server.container.server.domains.usage;

import com.zaldarex.server.container.server.datamodel.Domain;

public class DomainsNeverInUseResponder implements DomainInUseResponder {

    public static final DomainsNeverInUseResponder INSTANCE = new DomainsNeverInUseResponder();

    /**
     * Private, so INSTANCE is the only object.
     */
    private DomainsNeverInUseResponder() {
    }

    @Override
    public DomainInUseResponse isDomainInUse(final Domain domain) {
        return DomainNotInUseResponse.INSTANCE;
    }

}
