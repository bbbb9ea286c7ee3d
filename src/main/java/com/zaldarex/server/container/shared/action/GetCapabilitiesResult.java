/*
 * Wraps the root of the capability tree sent to the client; the root is fixed at construction and
 * has no setter.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.capability.RootCapability;

import net.customware.gwt.dispatch.shared.Result;

public class GetCapabilitiesResult implements Result {

    private RootCapability root;

    /**
     * Leaves root null.
     */
    @SuppressWarnings("unused")
    GetCapabilitiesResult() {
    }

    public GetCapabilitiesResult(RootCapability root) {
        this.root = root;
    }

    public RootCapability getRoot() {
        return root;
    }

}
