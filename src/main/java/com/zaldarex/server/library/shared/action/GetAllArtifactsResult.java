/*
 * Carries a list of Artifact objects back to the caller as a gwt-dispatch Result.
 */
package com.zaldarex.server.library.shared.action;

import com.zaldarex.server.library.shared.Artifact;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

public class GetAllArtifactsResult implements Result {

    private List<Artifact> artifacts;

    @SuppressWarnings("unused")
    GetAllArtifactsResult() {
        super();
    }

    /**
     * Stores the given list reference as is, so later changes to it show through getArtifacts; a
     * null argument yields a null list.
     */
    public GetAllArtifactsResult(final List<Artifact> aArtifacts) {
        super();
        this.artifacts = aArtifacts;
    }

    public List<Artifact> getArtifacts() {
        return artifacts;
    }
}
