package com.zaldarex.server.container.server.rest.environments;

import java.util.List;

/**
 * A list of environments in REST bodies.
 */
public class Environments {
    public List<Environment> environments;

    public Environments() {
    }

    public Environments(final List<Environment> environments) {
        this.environments = environments;
    }
}
