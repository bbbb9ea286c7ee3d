/*
 * Holds the answer to a ListReportsAction as a list of string pairs. It keeps the given list
 * reference without copying or checking it.
 */
package com.zaldarex.server.results.shared.action;

import com.zaldarex.server.container.shared.tuple.Pair;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

public class ListReportsResult implements Result {

    private List<Pair<String, String>> reportUrls;

    public ListReportsResult(List<Pair<String, String>> reportUrls) {
        this.reportUrls = reportUrls;
    }

    // for serialization
    @SuppressWarnings("unused")
    ListReportsResult() {
    }

    public List<Pair<String, String>> getReportUrls() {
        return reportUrls;
    }

}
