package com.zaldarex.server.container.server.domains.landscape;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;

/**
 * Told when a value is placed in or taken out of a domain and environment cell.
 */
public interface DomainMapListener<E> {

    void valueAdded(Domain domain, Environment environment, E value);

    void valueRemoved(Domain domain, Environment environment, E value);
}
