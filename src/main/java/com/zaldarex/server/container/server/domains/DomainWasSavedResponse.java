/*
 * Successful save response with no messages. The one-argument constructor reports the domain's
 * database details as not in use.
 */
package com.zaldarex.server.container.server.domains;

import com.zaldarex.server.container.server.datamodel.Domain;

public class DomainWasSavedResponse extends AbstractSaveDomainResponse {

    public DomainWasSavedResponse(final Domain savedDomain, final boolean domainDatabaseDetailsInUse) {
        super(true, domainDatabaseDetailsInUse, savedDomain);
    }

    public DomainWasSavedResponse(final Domain domain) {
        this(domain, false);
    }
}
