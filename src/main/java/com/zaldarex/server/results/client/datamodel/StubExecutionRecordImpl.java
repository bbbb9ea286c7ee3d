/*
 * Stub execution record carrying a status string that stays null until setStatus is called. accept
 * routes to the visitor's stub overload, which ExecutionRecordsDataProvider.typeOf maps to STUB.
 */
package com.zaldarex.server.results.client.datamodel;

import com.zaldarex.server.results.client.view.IExecutionRecordsView.ExecutionRecordVisitor;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.StubExecutionRecord;

public class StubExecutionRecordImpl extends AbstractExecutionRecord implements StubExecutionRecord {

    private String status;

    @Override
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public void accept(ExecutionRecordVisitor visitor) {
        visitor.visit(this);
    }
}
