/*
 * Returns a single WireExecutionRecord as the root of a tree. The other records are reached
 * through that root's getChildren list, not through separate fields here.
 */
package com.zaldarex.server.results.shared.action;

import com.zaldarex.server.results.shared.datamodel.WireExecutionRecord;

import net.customware.gwt.dispatch.shared.Result;

public class GetExecutionRecordsResult implements Result {

    private WireExecutionRecord rootExecutionRecord;

    public GetExecutionRecordsResult(WireExecutionRecord rootExecutionRecord) {
        this.rootExecutionRecord = rootExecutionRecord;
    }

    // for serialization
    @SuppressWarnings("unused")
    GetExecutionRecordsResult() {
    }

    public WireExecutionRecord getRootExecutionRecord() {
        return rootExecutionRecord;
    }

}
