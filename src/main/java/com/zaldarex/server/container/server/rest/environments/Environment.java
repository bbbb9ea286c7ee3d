/*
 * Environment shape for Jackson, with null fields omitted, so a reference carries only name and
 * href, while the full form carries the details and lock state.
 */
package com.zaldarex.server.container.server.rest.environments;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.zaldarex.server.container.server.rest.Tag;

import java.util.ArrayList;

/**
 * An environment in REST bodies: a reference (name and link) or the full form.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Environment {
    public String name;
    public String href;
    public Environment baseEnvironment;
    public String description;
    public ArrayList<Tag> tags;
    public Lock lock;
    public Boolean pendingDelete;

    public Environment() {
    }

    public Environment(final String name, final String href) {
        this.name = name;
        this.href = href;
    }

    /**
     * Leaves href null, so the full form has no link; baseEnvironment nests another Environment
     * that follows the same null-omission rule.
     */
    public Environment(final String name, final Environment baseEnvironment, final String description,
            final ArrayList<Tag> tags, final Lock lock, final Boolean pendingDelete) {
        this.name = name;
        this.baseEnvironment = baseEnvironment;
        this.description = description;
        this.tags = tags;
        this.lock = lock;
        this.pendingDelete = pendingDelete;
    }
}
