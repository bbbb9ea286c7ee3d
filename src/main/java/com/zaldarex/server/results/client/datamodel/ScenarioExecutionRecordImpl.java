/*
 * Scenario kind of container execution record. accept calls the container visitor's scenario
 * overload, so a visitor tells scenarios apart without instanceof checks.
 */
package com.zaldarex.server.results.client.datamodel;

import com.zaldarex.server.results.client.view.IExecutionRecordsView.ContainerExecutionRecordVisitor;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.ScenarioExecutionRecord;

public class ScenarioExecutionRecordImpl extends AbstractContainerExecutionRecord implements ScenarioExecutionRecord {

    @Override
    public void accept(ContainerExecutionRecordVisitor visitor) {
        visitor.visit(this);
    }
}
