/*
 * Test cycle kind of container execution record. accept calls the container visitor's test cycle
 * overload, which ExecutionRecordsDataProvider.typeOf maps to TEST_CYCLE.
 */
package com.zaldarex.server.results.client.datamodel;

import com.zaldarex.server.results.client.view.IExecutionRecordsView.ContainerExecutionRecordVisitor;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.TestCycleExecutionRecord;

public class TestCycleExecutionRecordImpl extends AbstractContainerExecutionRecord implements TestCycleExecutionRecord {

    @Override
    public void accept(ContainerExecutionRecordVisitor visitor) {
        visitor.visit(this);
    }
}
