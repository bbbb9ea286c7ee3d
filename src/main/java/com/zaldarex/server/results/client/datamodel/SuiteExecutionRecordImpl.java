/*
 * Suite kind of container execution record. accept calls the container visitor's suite overload,
 * which ExecutionRecordsDataProvider.typeOf maps to SUITE.
 */
package com.zaldarex.server.results.client.datamodel;

import com.zaldarex.server.results.client.view.IExecutionRecordsView.ContainerExecutionRecordVisitor;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.SuiteExecutionRecord;

public class SuiteExecutionRecordImpl extends AbstractContainerExecutionRecord implements SuiteExecutionRecord {

    @Override
    public void accept(ContainerExecutionRecordVisitor visitor) {
        visitor.visit(this);
    }
}
