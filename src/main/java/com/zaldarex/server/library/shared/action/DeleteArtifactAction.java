/*
 * Requests deletion of the carried Artifact, typed so its dispatch yields a DeleteArtifactResult.
 */
package com.zaldarex.server.library.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.library.shared.Artifact;

public class DeleteArtifactAction extends BaseUserAction<DeleteArtifactResult> {

    private Artifact artifact;

    /**
     * Package-private no-arg constructor for GWT serialization, which needs one to rebuild the
     * object; it leaves artifact null.
     */
    @SuppressWarnings("unused")
    DeleteArtifactAction() {
        super();
    }

    public DeleteArtifactAction(final Artifact artifact) {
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
