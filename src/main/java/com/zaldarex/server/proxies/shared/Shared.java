package com.zaldarex.server.proxies.shared;

import com.google.gwt.core.client.EntryPoint;

/**
 * This {@link EntryPoint} class doesn't need to do anything.
 */
public class Shared implements EntryPoint {

    /**
     * Empty body: nothing needs to run when GWT loads this module.
     */
    @Override
    public void onModuleLoad() {
    }

}
