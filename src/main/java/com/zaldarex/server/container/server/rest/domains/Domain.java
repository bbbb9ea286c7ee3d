/*
 * Domain shape for Jackson, with null fields left out of the JSON, so the constructor used decides
 * which keys appear: name and href for a reference, id and description added for a summary, or id,
 * name, description and nested environments for the full form.
 */
package com.zaldarex.server.container.server.rest.domains;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.zaldarex.server.container.server.rest.environments.Environments;

/**
 * A domain in REST bodies: a reference (name and link) or the full form with its environments.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Domain {
    public String id;
    public String name;
    public String href;
    public String description;
    public Environments environments;

    public Domain() {
    }

    public Domain(final String name, final String href) {
        this.name = name;
        this.href = href;
    }

    public Domain(final String id, final String name, final String href, final String description) {
        this(name, href);
        this.id = id;
        this.description = description;
    }

    /**
     * Sets no href, so the full form is written without a link.
     */
    public Domain(final String id, final String name, final String description, final Environments environments) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.environments = environments;
    }
}
