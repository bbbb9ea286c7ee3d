/*
 * Immutable Execution for the executions view. The constructor fixes all nine values, and each
 * getter returns its field unchanged.
 */
package com.zaldarex.server.results.client.datamodel;

import com.zaldarex.server.results.client.view.IExecutionsView.Execution;
import com.zaldarex.server.results.client.view.IExecutionsView.ExecutionRecordRef;
import com.zaldarex.server.results.shared.datamodel.ExecutionStatus;

public class ExecutionImpl implements Execution {

    private final long id;
    /**
     * Start and end times are raw long values, unlike the string times of execution records; no
     * formatting happens here.
     */
    private final long startTime;
    private final long endTime;
    private final ExecutionStatus status;
    private final String environment;
    private final String label;
    /**
     * The test cycle and root suite are held as ExecutionRecordRef references, not as records.
     */
    private final ExecutionRecordRef testCycle;
    private final ExecutionRecordRef rootSuite;
    /**
     * The parent scenario is a plain string, unlike the two references above.
     */
    private final String parentScenario;

    /**
     * Arguments are stored without checks, so a null status, string or reference passes straight
     * through to its getter.
     */
    public ExecutionImpl(long id, long startTime, long endTime, ExecutionStatus status, String environment, String label,
            ExecutionRecordRef testCycle, ExecutionRecordRef rootSuite, String parentScenario) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.status = status;
        this.environment = environment;
        this.label = label;
        this.testCycle = testCycle;
        this.rootSuite = rootSuite;
        this.parentScenario = parentScenario;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public ExecutionStatus getStatus() {
        return status;
    }

    @Override
    public String getEnvironment() {
        return environment;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public ExecutionRecordRef getTestCycle() {
        return testCycle;
    }

    @Override
    public ExecutionRecordRef getRootSuite() {
        return rootSuite;
    }

    @Override
    public String getParentScenario() {
        return parentScenario;
    }
}
