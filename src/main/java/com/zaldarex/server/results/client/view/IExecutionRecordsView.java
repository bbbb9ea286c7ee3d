/*
 * Defines the contract between the execution records view and its presenter, plus the record and
 * report types passed between them. Records form a tree: ExecutionRecordVisitor treats every
 * container alike, while ContainerExecutionRecordVisitor tells suite, scenario and test cycle
 * apart. The presenter gets navigation and row selection, and the view gets the root record and
 * the reports of the chosen record.
 */
package com.zaldarex.server.results.client.view;

import java.util.List;

public interface IExecutionRecordsView {

    public interface Presenter {
        void onPreviousButtonClick();

        void onNextButtonClick();

        void onExecutionRecordSelected(ExecutionRecord executionRecord);
    }

    /**
     * A node of the record tree; accept dispatches to the ExecutionRecordVisitor overload for the
     * record's kind.
     */
    public interface ExecutionRecord {
        void accept(ExecutionRecordVisitor visitor);

        long getId();

        String getName();

        int getTotalIterations();

        int getPassedCount();

        int getFailedCount();

        String getStartTime();

        String getEndTime();
    }

    public interface ContainerExecutionRecord extends ExecutionRecord {
        List<ExecutionRecord> getChildren();

        /**
         * Second dispatch for containers, used when the kind of container matters.
         */
        void accept(ContainerExecutionRecordVisitor visitor);
    }

    public interface SuiteExecutionRecord extends ContainerExecutionRecord {
    }

    public interface StubExecutionRecord extends ExecutionRecord {
        String getStatus();
    }

    public interface ScenarioExecutionRecord extends ContainerExecutionRecord {
    }

    public interface TestExecutionRecord extends ExecutionRecord {
        String getStatus();
    }

    public interface TestCycleExecutionRecord extends ContainerExecutionRecord {
    }
    
    public interface UnknownTypeExecutionRecord extends ExecutionRecord {
    }

    public interface ExecutionRecordVisitor {
        void visit(ContainerExecutionRecord container);

        void visit(TestExecutionRecord test);

        void visit(StubExecutionRecord stub);

        void visit(UnknownTypeExecutionRecord record);
    }

    public interface ContainerExecutionRecordVisitor {
        void visit(SuiteExecutionRecord suite);

        void visit(ScenarioExecutionRecord scenario);

        void visit(TestCycleExecutionRecord testCycle);
    }

    /**
     * ExecutionRecordsView uses the name as the tab title and as the key of the cached frame, and
     * loads the URL into that frame.
     */
    public interface ExecutionReport {
        String getName();

        String getURL();
    }

    void setPresenter(Presenter presenter);

    /**
     * ExecutionRecordsView rebuilds its grid from this root and then selects the root's row.
     */
    void setRootExecutionRecord(ExecutionRecord executionRecords);

    void clearExecutionRecords();

    void setReports(List<ExecutionReport> executionReports);

    void setSelectedReport(ExecutionReport executionReport);

    void clearReports();

    void saveState();

}
