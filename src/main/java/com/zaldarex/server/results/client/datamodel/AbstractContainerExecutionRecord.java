/*
 * Base for execution records that hold child records, kept in the order addChild is called.
 */
package com.zaldarex.server.results.client.datamodel;

import com.zaldarex.server.results.client.view.IExecutionRecordsView.ContainerExecutionRecord;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.ExecutionRecord;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.ExecutionRecordVisitor;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractContainerExecutionRecord extends AbstractExecutionRecord implements ContainerExecutionRecord {

    private final List<ExecutionRecord> children = new ArrayList<ExecutionRecord>();

    public void addChild(ExecutionRecord child) {
        children.add(child);
    }

    @Override
    public List<ExecutionRecord> getChildren() {
        // Returns the live list, so callers can change the children without going through
        // addChild.
        return children;
    }

    @Override
    public void accept(ExecutionRecordVisitor visitor) {
        // The visitor is called once with this record and is not handed the children here.
        visitor.visit(this);
    }
}
