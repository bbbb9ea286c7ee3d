/*
 * Requests the reports for one execution in a results database, carrying a WireExecutionRecordType
 * alongside the id. The answer comes back as a ListReportsResult.
 */
package com.zaldarex.server.results.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;
import com.zaldarex.server.results.shared.datamodel.WireExecutionRecord;

public class ListReportsAction extends BaseAction<ListReportsResult> {

    private WireResultsDatabaseDescriptor database;
    private long executionId;
    /**
     * Uses the record type nested in WireExecutionRecord (SUITE, SCENARIO, TEST, STUB,
     * TEST_CYCLE), not ResultsSearchType or AppModelItemType. A caller holding one of those other
     * enums must supply the matching WireExecutionRecordType value.
     */
    private WireExecutionRecord.WireExecutionRecordType type;

    public ListReportsAction(WireResultsDatabaseDescriptor database, long executionId,
            WireExecutionRecord.WireExecutionRecordType type) {
        super();
        this.database = database;
        this.executionId = executionId;
        this.type = type;
    }

    // for serialization
    @SuppressWarnings("unused")
    ListReportsAction() {
    }

    public WireResultsDatabaseDescriptor getDatabase() {
        return database;
    }

    public long getExecutionId() {
        return executionId;
    }

    public WireExecutionRecord.WireExecutionRecordType getType() {
        return type;
    }
    
}
