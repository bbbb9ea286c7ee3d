/*
 * Contract for components that report whether a given domain is in use.
 */
package com.zaldarex.server.container.server.domains.usage;

import com.zaldarex.server.container.server.datamodel.Domain;

public interface DomainInUseResponder {

    DomainInUseResponse isDomainInUse(Domain domain);
}
