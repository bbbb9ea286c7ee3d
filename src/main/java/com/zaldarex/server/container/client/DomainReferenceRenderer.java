/*
 * Turns a domain reference into display text using its name field, and returns an empty string
 * rather than failing on null.
 */
package com.zaldarex.server.container.client;

import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.utils.Function;

/**
 * Shows a domain by its name.
 */
public class DomainReferenceRenderer implements Function<DomainReference, String> {
    @Override
    public String apply(final DomainReference input) {
        return input == null ? "" : input.name;
    }
}
