/*
 * Carries a search request over artifact fields: a type string, a match-required setting, the
 * fields to search, the search term and a time window given as fromTime and toTime, typed so
 * dispatch returns a QueryByFieldsResult. All parameters are held as given; the action does no
 * parsing or checking of them.
 */
package com.zaldarex.server.library.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;

public class QueryByFieldsAction extends BaseUserAction<QueryByFieldsResult> {

    private String type;
    private String matchRequired;
    private String searchFields;
    private String searchTerm;
    /**
     * Primitive longs, so a window value is always present; after the no-arg constructor both are
     * 0 while the strings are null.
     */
    private long fromTime;
    private long toTime;

    /**
     * Needed by GWT serialization to recreate the action before filling its fields.
     */
    @SuppressWarnings("unused")
    QueryByFieldsAction() {
        super();
    }

    public QueryByFieldsAction(final String type, final String matchRequired, final String searchFields,
            final String searchTerm, final long fromTime, final long toTime) {
        super();
        this.type = type;
        this.matchRequired = matchRequired;
        this.searchFields = searchFields;
        this.searchTerm = searchTerm;
        this.fromTime = fromTime;
        this.toTime = toTime;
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

    public String getSearchFields() {
        return searchFields;
    }

    public void setSearchFields(final String searchFields) {
        this.searchFields = searchFields;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(final String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public long getFromTime() {
        return fromTime;
    }

    public void setFromTime(final long fromTime) {
        this.fromTime = fromTime;
    }

    public long getToTime() {
        return toTime;
    }

    public void setToTime(final long toTime) {
        this.toTime = toTime;
    }

}
