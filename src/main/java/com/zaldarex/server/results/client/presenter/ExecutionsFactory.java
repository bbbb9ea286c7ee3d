/*
 * Converts wire execution records into client-side execution models for the executions view, with
 * one model per record in input order. The test cycle and root suite references are optional and
 * are wrapped only when present.
 */
package com.zaldarex.server.results.client.presenter;

import com.zaldarex.server.results.client.datamodel.ExecutionImpl;
import com.zaldarex.server.results.client.datamodel.ExecutionRecordRefImpl;
import com.zaldarex.server.results.client.view.IExecutionsView;
import com.zaldarex.server.results.shared.datamodel.WireExecution;

import java.util.ArrayList;
import java.util.List;

public class ExecutionsFactory {

    public List<IExecutionsView.Execution> createModel(List<WireExecution> wireExecutions) {
        List<IExecutionsView.Execution> clientInstances = new ArrayList<IExecutionsView.Execution>();
        // A null input list yields an empty list, never null.
        if (wireExecutions != null) {
            for (WireExecution wireInstance : wireExecutions) {
                // The reference is built only when getTestCycle() is non-null, and its ID is not
                // checked; a missing cycle passes null to the model.
                ExecutionRecordRefImpl testCycle = wireInstance.getTestCycle() == null ? null
                        : new ExecutionRecordRefImpl(wireInstance.getTestCycleId(), wireInstance.getTestCycle());
                ExecutionRecordRefImpl rootSuite = wireInstance.getRootSuite() == null ? null
                        : new ExecutionRecordRefImpl(wireInstance.getRootId(), wireInstance.getRootSuite());
                IExecutionsView.Execution clientInstance = new ExecutionImpl(wireInstance.getId(), wireInstance.getStartTime(), wireInstance.getEndTime(), wireInstance.getStatus(),
                        wireInstance.getEnvironment(), wireInstance.getLabel(), testCycle, rootSuite, wireInstance.getParentScenario());
                clientInstances.add(clientInstance);
            }
        }
        return clientInstances;
    }

}
