/*
 * Action requesting deletion of the environment identified by environmentId, carrying a forceAll
 * flag; its typed result is DeleteEnvironmentResult.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;

public class DeleteEnvironmentAction extends BaseUserAction<DeleteEnvironmentResult> {

    public EnvironmentId environmentId;
    public boolean forceAll;

    @SuppressWarnings("unused")
    DeleteEnvironmentAction() {
        // for serialisation
    }

    public DeleteEnvironmentAction(EnvironmentId environmentId, boolean forceAll) {
        this.environmentId = environmentId;
        this.forceAll = forceAll;
    }

}
