/*
 * Carries one execution's summary: three int ids, start and end times as longs, an ExecutionStatus
 * and five descriptive strings. Values are fixed at construction and only read back through
 * getters.
 */
package com.zaldarex.server.results.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

public class WireExecution implements IsSerializable {

    /**
     * Ids are int here while WireExecutionRecord uses long ids, so values passed between the two
     * types need a narrowing or widening conversion.
     */
    private int id;
    private int testCycleId;
    private int rootId;

    private long startTime;
    private long endTime;

    private ExecutionStatus status;

    private String environment;
    private String label;
    private String testCycle;
    private String rootSuite;
    private String parentScenario;

    // for serialization
    @SuppressWarnings("unused")
    WireExecution() {
    }

    /**
     * Argument order differs from field order. Environment is the last parameter even though its
     * field is declared before label, so positional callers must pass it eleventh.
     */
    public WireExecution(int id, int testCycleId, int rootId, long startTime, long endTime, ExecutionStatus status,
                         String label, String testCycle, String rootSuite, String parentScenario, String environment) {
        this.id = id;
        this.testCycleId = testCycleId;
        this.rootId = rootId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.status = status;
        this.environment = environment;
        this.label = label;
        this.testCycle = testCycle;
        this.rootSuite = rootSuite;
        this.parentScenario = parentScenario;
    }

    public int getId() {
        return id;
    }

    public int getTestCycleId() {
        return testCycleId;
    }

    public int getRootId() {
        return rootId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public ExecutionStatus getStatus() {
        return status;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getLabel() {
        return label;
    }

    public String getTestCycle() {
        return testCycle;
    }

    public String getRootSuite() {
        return rootSuite;
    }

    public String getParentScenario() {
        return parentScenario;
    }

}
