/*
 * Returns the artifacts matched by a field query to the caller as a gwt-dispatch Result.
 */
package com.zaldarex.server.library.shared.action;

import com.zaldarex.server.library.shared.Artifact;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

public class QueryByFieldsResult implements Result {

    private List<Artifact> artifacts;

    @SuppressWarnings("unused")
    QueryByFieldsResult() {
        super();
    }

    /**
     * Keeps the given list reference without copying; null stays null.
     */
    public QueryByFieldsResult(final List<Artifact> aArtifacts) {
        super();
        this.artifacts = aArtifacts;
    }

    public List<Artifact> getArtifacts() {
        return artifacts;
    }
}
