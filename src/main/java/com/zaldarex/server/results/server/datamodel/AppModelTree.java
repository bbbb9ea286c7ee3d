/*
 * Holds the top-level app model items returned by the results service. The list starts empty, and
 * a null list passed to the constructor leaves it empty rather than null.
 */
package com.zaldarex.server.results.server.datamodel;

import java.util.Collections;
import java.util.List;

public class AppModelTree {

    private List<AppModelItem> projects = Collections.emptyList();

    public AppModelTree() {

    }

    public AppModelTree(final List<AppModelItem> projects) {
        if (projects != null) {
            this.projects = projects;
        }
    }

    public List<AppModelItem> getProjects() {
        return this.projects;
    }
}
