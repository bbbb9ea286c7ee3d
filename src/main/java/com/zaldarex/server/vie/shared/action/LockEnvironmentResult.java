/*
 * Reports whether a lock request succeeded, along with environment details; the no-argument
 * constructor leaves success false and environment null.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;

import net.customware.gwt.dispatch.shared.Result;

public class LockEnvironmentResult implements Result {

    public boolean success;
    public EnvironmentDetails environment;

    LockEnvironmentResult() {
    }

    public LockEnvironmentResult(boolean success, EnvironmentDetails environment) {
        this.success = success;
        this.environment = environment;
    }

}
