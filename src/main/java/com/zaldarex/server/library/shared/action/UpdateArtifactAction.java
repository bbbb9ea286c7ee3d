/*
 * Sends a changed Artifact for update, typed so dispatch returns an UpdateArtifactResult.
 */
package com.zaldarex.server.library.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.library.shared.Artifact;

public class UpdateArtifactAction extends BaseUserAction<UpdateArtifactResult> {

    private Artifact artifact;

    @SuppressWarnings("unused")
    UpdateArtifactAction() {
        super();
    }

    /**
     * Keeps a reference to the caller's Artifact rather than a copy; setArtifact can replace it
     * before the action is sent.
     */
    public UpdateArtifactAction(final Artifact artifact) {
        super();
        this.artifact = artifact;
    }

    public Artifact getArtifact() {
        return artifact;
    }

    public void setArtifact(final Artifact artifact) {
        this.artifact = artifact;
    }
}
