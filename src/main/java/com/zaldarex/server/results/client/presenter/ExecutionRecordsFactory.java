/*
 * Converts the wire record tree into client records in one recursive pass. convertExecutionRecord
 * picks a type-specific converter, and the three container converters call back into
 * convertExecutionRecord for each child before the parent's shared fields are filled in. Leaf
 * converters set the status label and a narrowed id. Start and end timestamps of each non-null
 * record go through the single DateFormatter given at construction.
 */
package com.zaldarex.server.results.client.presenter;

import com.zaldarex.server.container.client.DateFormatter;
import com.zaldarex.server.results.client.datamodel.AbstractContainerExecutionRecord;
import com.zaldarex.server.results.client.datamodel.AbstractExecutionRecord;
import com.zaldarex.server.results.client.datamodel.ScenarioExecutionRecordImpl;
import com.zaldarex.server.results.client.datamodel.StubExecutionRecordImpl;
import com.zaldarex.server.results.client.datamodel.SuiteExecutionRecordImpl;
import com.zaldarex.server.results.client.datamodel.TestCycleExecutionRecordImpl;
import com.zaldarex.server.results.client.datamodel.TestExecutionRecordImpl;
import com.zaldarex.server.results.client.datamodel.UnknownTypeExecutionRecordImpl;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.ExecutionRecord;
import com.zaldarex.server.results.shared.action.GetExecutionRecordsResult;
import com.zaldarex.server.results.shared.datamodel.WireExecutionRecord;
import com.zaldarex.server.results.shared.datamodel.WireExecutionRecord.ExecutionRecordStatus;

/**
 * Turns the wire record tree from a GetExecutionRecordsResult into the client-side ExecutionRecord
 * tree, recursing through container records.
 */
public class ExecutionRecordsFactory {

    /**
     * Shared by all conversions and used only to turn each record's start and end timestamps into
     * display strings.
     */
    private final DateFormatter dateFormatter;

    public ExecutionRecordsFactory(DateFormatter dateFormatter) {
        this.dateFormatter = dateFormatter;
    }

    /**
     * The root is converted like any other record, so a null root gives a blank unknown-type
     * record rather than null.
     */
    public ExecutionRecord createModel(GetExecutionRecordsResult executionRecordsResult) {
        return convertExecutionRecord(executionRecordsResult.getRootExecutionRecord());
    }

    /**
     * Never returns null, because every path ends with either a typed record or an
     * UnknownTypeExecutionRecordImpl.
     */
    private ExecutionRecord convertExecutionRecord(WireExecutionRecord wireRecord) {
        AbstractExecutionRecord clientRecord = null;
        if (wireRecord == null || wireRecord.getType() == null) {
            // Records without a type fall back to the unknown type below.
        } else {
            // Enum values not listed here leave clientRecord null, so they become unknown-type
            // records.
            switch (wireRecord.getType()) {
                case SUITE:
                    clientRecord = convertSuiteExecutionRecord(wireRecord);
                    break;
                case SCENARIO:
                    clientRecord = convertScenarioExecutionRecord(wireRecord);
                    break;
                case TEST:
                    clientRecord = convertTestExecutionRecord(wireRecord);
                    break;
                case STUB:
                    clientRecord = convertStubExecutionRecord(wireRecord);
                    break;
                case TEST_CYCLE:
                    clientRecord = convertTestCycleExecutionRecord(wireRecord);
                    break;
            }
        }
        if (clientRecord == null) {
            clientRecord = new UnknownTypeExecutionRecordImpl();
        }
        // A null wire record has nothing to copy, and calling its getters would throw, so the
        // blank unknown record is returned as it is.
        if (wireRecord == null) {
            return clientRecord;
        }
        // Runs after the type-specific converters, so these common values replace anything they
        // set, including the id.
        clientRecord.setId(wireRecord.getId());
        clientRecord.setName(wireRecord.getName());

        // Total counts only passed and failed. For example, 3 passed and 1 failed gives 4
        // iterations.
        clientRecord.setTotalIterations(wireRecord.getPassedCount() + wireRecord.getFailedCount());
        // Passed and failed counts are copied unchanged, so a container shows the wire's own
        // figures rather than sums over its converted children.
        clientRecord.setPassedCount(wireRecord.getPassedCount());
        clientRecord.setFailedCount(wireRecord.getFailedCount());

        // Raw timestamps are not kept on the client record; only the formatted start and end
        // strings are stored.
        long startTimestamp = wireRecord.getStartTime();
        String startTime = dateFormatter.formatTimestamp(startTimestamp);
        clientRecord.setStartTime(startTime);

        long endTimestamp = wireRecord.getEndTime();
        String endTime = dateFormatter.formatTimestamp(endTimestamp);
        clientRecord.setEndTime(endTime);

        return clientRecord;
    }

    /**
     * PASSED and FAILED map to display labels, any other status gives "", and a null status leaves
     * the status unset.
     */
    private TestExecutionRecordImpl convertTestExecutionRecord(WireExecutionRecord wireRecord) {
        // Leaf record: no children are read here, even if the wire record carries some.
        TestExecutionRecordImpl clientRecord = new TestExecutionRecordImpl();

        String clientStatus = "";
        ExecutionRecordStatus wireStatus = wireRecord.getStatus();
        if (wireStatus != null) {
            switch (wireStatus) {
                case PASSED:
                    clientStatus = "Passed";
                    break;
                case FAILED:
                    clientStatus = "Failed";
                    break;
            }
            clientRecord.setStatus(clientStatus);
        }
        // The (int) cast keeps only the low 32 bits of the id.
        clientRecord.setId(((int) wireRecord.getId()));
        return clientRecord;
    }

    private StubExecutionRecordImpl convertStubExecutionRecord(WireExecutionRecord wireRecord) {
        // Same status mapping and id narrowing as the test converter, and stub records are also
        // leaves whose children are not read.
        StubExecutionRecordImpl clientRecord = new StubExecutionRecordImpl();

        String clientStatus = "";
        ExecutionRecordStatus wireStatus = wireRecord.getStatus();
        if (wireStatus != null) {
            switch (wireStatus) {
                case PASSED:
                    clientStatus = "Passed";
                    break;
                case FAILED:
                    clientStatus = "Failed";
                    break;
            }
            clientRecord.setStatus(clientStatus);
        }
        clientRecord.setId(((int) wireRecord.getId()));
        return clientRecord;
    }

    private SuiteExecutionRecordImpl convertSuiteExecutionRecord(WireExecutionRecord wireRecord) {
        SuiteExecutionRecordImpl clientRecord = new SuiteExecutionRecordImpl();
        // Children are converted and attached here, before convertExecutionRecord sets this
        // container's id, name, counts and times, so the whole subtree is built before its
        // parent's shared fields.
        convertContainerExecutionRecordChildren(wireRecord, clientRecord);
        return clientRecord;
    }

    private ScenarioExecutionRecordImpl convertScenarioExecutionRecord(WireExecutionRecord wireRecord) {
        ScenarioExecutionRecordImpl clientRecord = new ScenarioExecutionRecordImpl();
        convertContainerExecutionRecordChildren(wireRecord, clientRecord);
        return clientRecord;
    }

    /**
     * Suite, scenario and test-cycle records differ only in the class created, and all three share
     * the child conversion below.
     */
    private TestCycleExecutionRecordImpl convertTestCycleExecutionRecord(WireExecutionRecord wireRecord) {
        TestCycleExecutionRecordImpl clientRecord = new TestCycleExecutionRecordImpl();
        convertContainerExecutionRecordChildren(wireRecord, clientRecord);
        return clientRecord;
    }

    /**
     * Children are converted recursively in wire order, so recursion depth equals tree depth.
     * Records without children get none added.
     */
    private void convertContainerExecutionRecordChildren(WireExecutionRecord wireRecord, AbstractContainerExecutionRecord clientRecord) {
        if (wireRecord.hasChildren()) {
            for (WireExecutionRecord wireChild : wireRecord.getChildren()) {
                // A null or untyped child still comes back as an unknown-type record, so each wire
                // child produces exactly one client child.
                ExecutionRecord clientChild = convertExecutionRecord(wireChild);
                clientRecord.addChild(clientChild);
            }
        }

    }
}
