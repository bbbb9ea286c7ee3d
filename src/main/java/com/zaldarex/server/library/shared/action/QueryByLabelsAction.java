/*
 * Requests artifacts by label, giving a type string, a match-required setting and the labels as
 * one string, typed so dispatch yields a QueryByLabelsResult.
 */
package com.zaldarex.server.library.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;

public class QueryByLabelsAction extends BaseUserAction<QueryByLabelsResult> {

    private String type;
    private String matchRequired;
    /**
     * All requested labels travel in this single String, like Artifact's own labels field; how
     * they are separated is not decided here.
     */
    private String labels;

    @SuppressWarnings("unused")
    QueryByLabelsAction() {
        super();
    }

    public QueryByLabelsAction(final String type, final String matchRequired, final String labels) {
        super();
        this.type = type;
        this.matchRequired = matchRequired;
        this.labels = labels;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getMatchRequired() {
        return matchRequired;
    }

    public void setMatchRequired(final String matchRequired) {
        this.matchRequired = matchRequired;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(final String labels) {
        this.labels = labels;
    }
}
