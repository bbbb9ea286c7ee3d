/*
 * Returns an EnvironmentLockDetails as requestReference in a public field, left null by the
 * package-private no-argument constructor.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;

import net.customware.gwt.dispatch.shared.Result;

public class RemoveEnvironmentUnlockRequestResult implements Result {

    public EnvironmentLockDetails requestReference;

    RemoveEnvironmentUnlockRequestResult() {
    }

    public RemoveEnvironmentUnlockRequestResult(EnvironmentLockDetails requestReference) {
        this.requestReference = requestReference;
    }

}
