/*
 * Requests an audit log summary over a time window, optionally bounded at both ends, with no
 * filter values selected.
 */
package com.zaldarex.server.container.shared.action;

import java.util.HashMap;

public class GetAuditLogSummaryAction extends BaseAuditLogQueryAction<GetAuditLogSummaryResult> {

    public GetAuditLogSummaryAction() {
        // A start of 0 puts no lower bound on the window.
        this(0L); // get everything
    }

    public GetAuditLogSummaryAction(long fromTime) {
        // Replaces the inherited filter map with an empty one, so each new action begins with no
        // selections.
        selectedFilterValues = new HashMap<>();
        this.startTimestamp = fromTime;
    }

    public GetAuditLogSummaryAction(long startTimestamp, long endTimestamp) {
        // Delegating first sets the filter map and start before the end bound is added.
        this(startTimestamp);
        this.endTimestamp = endTimestamp;
    }

}
