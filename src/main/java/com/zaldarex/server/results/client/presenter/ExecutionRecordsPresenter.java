/*
 * Coordinates the execution-records view with its data provider, whose calls all return results
 * through asynchronous callbacks. Starting loads the root record into the view. Selecting a record
 * loads its report list and selects the first report. The previous and next buttons ask the
 * provider for a neighbouring execution id and then either navigate to that execution under the
 * current place or show an alert.
 */
package com.zaldarex.server.results.client.presenter;

import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.dialog.AlertDialog;
import com.zaldarex.server.results.client.datamodel.ExecutionRecordsDataProvider;
import com.zaldarex.server.results.client.place.Results;
import com.zaldarex.server.results.client.view.IExecutionRecordsView;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.ExecutionRecord;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.ExecutionReport;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.Presenter;

import java.util.List;

public class ExecutionRecordsPresenter implements Presenter {
    
    private final IExecutionRecordsView view;
    private final ExecutionRecordsDataProvider dataProvider;
    private final Results place;
    private final String baseURL;
    private final IClientSessionContext clientSessionContext;
    /**
     * Kept between clicks so that a dialog still showing can be detected before another is made.
     */
    private AlertDialog alertDialog;
    
    public ExecutionRecordsPresenter(IExecutionRecordsView view, ExecutionRecordsDataProvider dataProvider, Results resultsPlace, String baseURL, IClientSessionContext clientSessionContext) {
        this.view = view;
        this.dataProvider = dataProvider;
        this.place = resultsPlace;
        this.baseURL = baseURL;
        this.clientSessionContext = clientSessionContext;
    }
    
    public void start() {
        // Loads the root record and clears the reports, so reports from an earlier selection are
        // not left in the view.
        this.dataProvider.getExecutionRecords(new DefaultAsyncCallback<ExecutionRecord>() {
            @Override
            public void onSuccess(ExecutionRecord rootExecutionRecord) {
                view.setRootExecutionRecord(rootExecutionRecord);
                view.clearReports();
            }
        });
    }
    
    @Override
    public void onExecutionRecordSelected(ExecutionRecord executionRecord) {
        // Report links are resolved against baseURL; on success the list replaces the view's
        // reports.
        this.dataProvider.listReports(baseURL, executionRecord, new DefaultAsyncCallback<List<ExecutionReport>>() {
            @Override
            public void onSuccess(List<ExecutionReport> reports) {
                view.setReports(reports);
                // Selects the first report only when there is one, so an empty list leaves nothing
                // selected.
                if (!reports.isEmpty()) {
                    view.setSelectedReport(reports.get(0));
                }
            }
        });
    }
    
    public void saveState() {
        this.view.saveState();
    }
    
    @Override
    public void onPreviousButtonClick() {
        this.dataProvider.lookupPreviousExecution(new DefaultAsyncCallback<Long>() {
            @Override
            public void onSuccess(Long executionId) {
                // Both null and zero mean no neighbour was found; any other id becomes a child of
                // the current place with the same path and filters.
                if (executionId != null && executionId != 0) {
                    ExecutionRecordsPresenter.this.clientSessionContext.getPlaceController().goTo(ExecutionRecordsPresenter.this.place.createChild(executionId));
                } else {
                    // A new dialog is made only when there is no earlier one or the earlier one is
                    // no longer showing, so a dialog that is still open is kept as it is.
                    if (alertDialog == null || !alertDialog.isShowing()) {
                        alertDialog = new AlertDialog("No earlier execution", "No earlier execution has been found");
                    }
                }
            }
        });
    }
    
    @Override
    public void onNextButtonClick() {
        this.dataProvider.lookupNextExecution(new DefaultAsyncCallback<Long>() {
            @Override
            public void onSuccess(Long executionId) {
                // Same handling as onPreviousButtonClick, but for the following execution.
                if (executionId != null && executionId != 0) {
                    ExecutionRecordsPresenter.this.clientSessionContext.getPlaceController().goTo(ExecutionRecordsPresenter.this.place.createChild(executionId));
                } else {
                    if (alertDialog == null || !alertDialog.isShowing()) {
                        alertDialog = new AlertDialog("No later execution", "No later execution has been found");
                    }
                }
            }
        });
    }
}
