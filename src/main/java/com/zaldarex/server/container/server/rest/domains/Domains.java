package com.zaldarex.server.container.server.rest.domains;

import java.util.List;

/**
 * A list of domains in REST bodies.
 */
public class Domains {
    public List<Domain> domains;

    public Domains() {
    }

    public Domains(final List<Domain> domains) {
        this.domains = domains;
    }
}
