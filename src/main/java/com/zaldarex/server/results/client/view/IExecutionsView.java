/*
 * Declares the widget contract for a grid of executions: the view receives its rows through a GWT
 * AbstractDataProvider of Execution values and asks its Presenter for the current Results place.
 */
package com.zaldarex.server.results.client.view;

import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.view.client.AbstractDataProvider;
import com.zaldarex.server.results.client.place.Results;
import com.zaldarex.server.results.shared.datamodel.ExecutionStatus;

/**
 * The grid of executions of the app model item selected in the results gallery.
 */
public interface IExecutionsView extends IsWidget {

    public interface Execution {
        long getId();

        long getStartTime();

        long getEndTime();

        ExecutionStatus getStatus();

        ExecutionRecordRef getTestCycle();

        ExecutionRecordRef getRootSuite();

        String getParentScenario();

        String getEnvironment();

        String getLabel();
    }

    /**
     * Pairs a record's numeric id with its display name, and serves as both the test cycle and the
     * root suite of an execution.
     */
    public interface ExecutionRecordRef {
        long getId();

        String getName();
    }

    public interface Presenter {
        Results getPlace();
    }

    void setPresenter(Presenter presenter);

    void setExecutionInstances(AbstractDataProvider<Execution> executionInstances);
}
