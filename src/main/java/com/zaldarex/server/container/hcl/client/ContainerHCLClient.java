/*
 * Builds the resource bundle when the GWT module loads, injects its stylesheet, and keeps the
 * bundle in a static field for shared access.
 */
package com.zaldarex.server.container.hcl.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;

public class ContainerHCLClient implements EntryPoint {

    private static Resources resources;

    @Override
    public void onModuleLoad() {
        // Create the resource bundle and inject its stylesheet
        resources = GWT.create(Resources.class);
        resources.style().ensureInjected();
    }

    /**
     * Returns null if called before onModuleLoad has run.
     */
    public static Resources getResources() {
        return resources;
    }

}
