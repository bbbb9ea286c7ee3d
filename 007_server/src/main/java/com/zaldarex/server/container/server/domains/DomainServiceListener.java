/*
 * Callback contract for components that react to domains and environments being added or deleted,
 * and that can block a deletion or rename by reporting the domain in use.
 */
package com.zaldarex.server.container.server.domains;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;

public interface DomainServiceListener {
    void environmentAdded(Domain domain, Environment env);

    void domainAdded(Domain domain);

    void domainDeleted(Domain domain);

    DomainInUseResponse isDomainInUse(Domain domain);

}
