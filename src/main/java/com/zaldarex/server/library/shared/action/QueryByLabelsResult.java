/*
 * Returns the artifacts matched by a label query as a gwt-dispatch Result.
 */
package com.zaldarex.server.library.shared.action;

import com.zaldarex.server.library.shared.Artifact;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

public class QueryByLabelsResult implements Result {

    private List<Artifact> artifacts;

    /**
     * No-arg constructor for GWT serialization; getArtifacts returns null on an instance built
     * this way until deserialization fills the field.
     */
    @SuppressWarnings("unused")
    QueryByLabelsResult() {
        super();
    }

    public QueryByLabelsResult(final List<Artifact> aArtifacts) {
        super();
        this.artifacts = aArtifacts;
    }

    public List<Artifact> getArtifacts() {
        return artifacts;
    }
}
