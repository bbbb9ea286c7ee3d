/*
 * Execution record of no known kind. accept calls the visitor's unknown-type overload, for which
 * ExecutionRecordsDataProvider.typeOf returns null.
 */
package com.zaldarex.server.results.client.datamodel;

import com.zaldarex.server.results.client.view.IExecutionRecordsView.ExecutionRecordVisitor;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.UnknownTypeExecutionRecord;

public class UnknownTypeExecutionRecordImpl extends AbstractExecutionRecord implements UnknownTypeExecutionRecord {

    @Override
    public void accept(ExecutionRecordVisitor visitor) {
        visitor.visit(this);
    }
}
