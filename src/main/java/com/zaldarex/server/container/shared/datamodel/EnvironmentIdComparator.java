package com.zaldarex.server.container.shared.datamodel;

import java.util.Comparator;

/**
 * Orders environment ids by name ignoring case, then by domain id.
 */
public class EnvironmentIdComparator implements Comparator<EnvironmentId> {

    @Override
    public int compare(final EnvironmentId o1, final EnvironmentId o2) {
        final int byName = o1.name.compareToIgnoreCase(o2.name);
        return byName != 0 ? byName : Long.compare(o1.domainId.id, o2.domainId.id);
    }
}
