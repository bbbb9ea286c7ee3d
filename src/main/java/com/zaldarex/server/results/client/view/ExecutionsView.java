/*
 * Lists executions in a paged data grid with eight columns, filled by whatever data provider
 * setExecutionInstances attaches. The start time, test cycle and root suite cells are links of the
 * form "#" + Results place identifier + ":" + a token built from the presenter's current place, so
 * the presenter must be set before any row is rendered. The start time links to a child place for
 * that execution's id, while the test cycle and root suite link to root places searched by that
 * cycle's or suite's id with the matching search type. Times are formatted by the DateFormatter
 * given to the constructor.
 */
package com.zaldarex.server.results.client.view;

import com.google.gwt.cell.client.SafeHtmlCell;
import com.google.gwt.cell.client.TextCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.cellview.client.SimplePager;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.AbstractDataProvider;
import com.zaldarex.server.container.client.DateFormatter;
import com.zaldarex.server.container.client.HtmlTemplates;
import com.zaldarex.server.container.client.PlaceHistoryMapper;
import com.zaldarex.server.results.client.place.Results;
import com.zaldarex.server.results.shared.datamodel.ExecutionStatus;
import com.zaldarex.server.results.shared.datamodel.ResultsSearchType;

public class ExecutionsView extends Composite implements IExecutionsView {

    interface Binder extends UiBinder<Widget, ExecutionsView> {
    }

    private static final Binder        binder                   = GWT.create(Binder.class);

    @UiField
    DataGrid<Execution>                executionsGrid;
    @UiField
    SimplePager                        pager;

    private static final HtmlTemplates HTML_TEMPLATES              = GWT.create(HtmlTemplates.class);

    /**
     * Read by the link columns each time a cell is rendered, without a null check.
     */
    private Presenter                  presenter;

    /**
     * addDataDisplay makes the provider push rows into the grid for the range the grid asks for.
     */
    private AbstractDataProvider<Execution> executionInstances;
    protected DateFormatter            dateFormatter;

    public ExecutionsView(DateFormatter dateFormatter) {
        this.dateFormatter = dateFormatter;
        initWidget(binder.createAndBindUi(this));
        // The link points to a child of the current place keyed by the execution id, and its text
        // is the formatted start time.
        executionsGrid.addColumn(new Column<Execution, SafeHtml>(new SafeHtmlCell()) {
            @Override
            public SafeHtml getValue(Execution execution) {
                return HTML_TEMPLATES.a(
                        UriUtils.fromTrustedString("#" + PlaceHistoryMapper.getPlaceIdentifier(Results.class) + ":"
                                + presenter.getPlace().createChild(execution.getId()).getToken()),
                        dateFormatter.formatTimestamp(execution.getStartTime()));
            }
        }, "Start time");
        executionsGrid.addColumn(new Column<Execution, String>(new TextCell()) {
            @Override
            public String getValue(Execution execution) {
                return dateFormatter.formatTimestamp(execution.getEndTime());
            }
        }, "End time");
        executionsGrid.addColumn(new Column<Execution, SafeHtml>(new SafeHtmlCell()) {
            @Override
            public SafeHtml getValue(Execution execution) {
                // A null status gives an empty cell; FAILED and PASSED use their own templates,
                // and any other status is shown as escaped plain text of its name.
                ExecutionStatus status = execution.getStatus();
                if (status == null) {
                    return SafeHtmlUtils.EMPTY_SAFE_HTML;
                } else {
                    switch (status) {
                    case FAILED:
                        return HTML_TEMPLATES.failedText(status.getName());
                    case PASSED:
                        return HTML_TEMPLATES.passedText(status.getName());
                    default:
                        return SafeHtmlUtils.fromString(status.getName());
                    }
                }
            }
        }, "Status");
        executionsGrid.addColumn(new Column<Execution, SafeHtml>(new SafeHtmlCell()) {
            @Override
            public SafeHtml getValue(Execution execution) {
                // Without a test cycle the cell is empty rather than a link.
                if (execution.getTestCycle() == null) {
                    return SafeHtmlUtils.EMPTY_SAFE_HTML;
                }
                // Builds a root place from the cycle id with the TEST_CYCLE search type, so
                // following the link searches results by that test cycle.
                return HTML_TEMPLATES.a(UriUtils.fromTrustedString("#"
                        + PlaceHistoryMapper.getPlaceIdentifier(Results.class) + ":"
                        + presenter.getPlace()
                                .createRoot(execution.getTestCycle().getId(), ResultsSearchType.TEST_CYCLE).getToken()),
                        execution.getTestCycle().getName());
            }
        }, "Test cycle");
        executionsGrid.addColumn(new Column<Execution, SafeHtml>(new SafeHtmlCell()) {
            @Override
            public SafeHtml getValue(Execution execution) {
                // Without a root suite the cell is empty rather than a link.
                if (execution.getRootSuite() == null) {
                    return SafeHtmlUtils.EMPTY_SAFE_HTML;
                }
                // Same link form as the test cycle column, but keyed by the suite id with the
                // SUITE search type.
                return HTML_TEMPLATES.a(UriUtils.fromTrustedString("#"
                        + PlaceHistoryMapper.getPlaceIdentifier(Results.class) + ":"
                        + presenter.getPlace().createRoot(execution.getRootSuite().getId(), ResultsSearchType.SUITE)
                                .getToken()),
                        execution.getRootSuite().getName());
            }
        }, "Root suite");
        // The remaining columns show plain strings through TextCell, which escapes them as text.
        executionsGrid.addColumn(new Column<Execution, String>(new TextCell()) {
            @Override
            public String getValue(Execution execution) {
                return execution.getParentScenario();
            }
        }, "Parent scenario");
        executionsGrid.addColumn(new Column<Execution, String>(new TextCell()) {
            @Override
            public String getValue(Execution execution) {
                return execution.getEnvironment();
            }

        }, "Environment");
        executionsGrid.addColumn(new Column<Execution, String>(new TextCell()) {
            @Override
            public String getValue(Execution execution) {
                return execution.getLabel();
            }

        }, "Label");
    }

    @Override
    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setExecutionInstances(AbstractDataProvider<Execution> instances) {
        executionInstances = instances;
        executionInstances.addDataDisplay(executionsGrid);
    }

}
