package com.zaldarex.server.container.server.domains.landscape;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;

/**
 * Told when a value is placed in or taken out of a domain and environment cell.
 */
public interface DomainLandscapeListener<V> {

    void valueAdded(Domain domain, Environment environment, V value);

    void valueRemoved(Domain domain, Environment environment, V value);
}
