/*
 * Returns a set of label strings as a gwt-dispatch Result; being a Set, it holds each distinct
 * label once.
 */
package com.zaldarex.server.library.shared.action;

import java.util.Set;

import net.customware.gwt.dispatch.shared.Result;

public class GetLabelsResult implements Result {

    private Set<String> labels;

    /**
     * No-arg constructor for GWT serialization; it leaves labels null.
     */
    @SuppressWarnings("unused")
    GetLabelsResult() {
        super();
    }

    public GetLabelsResult(final Set<String> labels) {
        super();
        this.labels = labels;
    }

    public Set<String> getLabels() {
        return labels;
    }
}
