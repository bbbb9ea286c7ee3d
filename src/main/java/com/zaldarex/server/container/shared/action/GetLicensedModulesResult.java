/*
 * Wraps a single edition flag that is set once through the constructor and then only read through
 * its getter.
 */
package com.zaldarex.server.container.shared.action;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Carries the server's edition: full, or the starter edition.
 */
public class GetLicensedModulesResult implements Result {

    /**
     * False when the no-argument constructor is used.
     */
    private boolean fullEdition;

    public GetLicensedModulesResult() {
    }

    public GetLicensedModulesResult(final boolean fullEdition) {
        this.fullEdition = fullEdition;
    }

    public boolean isFullEdition() {
        return fullEdition;
    }

}
