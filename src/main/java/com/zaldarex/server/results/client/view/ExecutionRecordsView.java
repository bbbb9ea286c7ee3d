/*
 * Shows a tree of execution records as indented rows of a grid, and the reports of the selected
 * record as tabs of frames. setRootExecutionRecord rebuilds the grid by walking the records
 * depth-first and remembers which record each row holds. A click on a row, or the automatic pick
 * of row 1 after a rebuild, highlights that row, shows the loading label and asks the presenter
 * for the record's reports, which come back through setReports. The splitter height is read from
 * global preferences on construction and written back by saveState, and the previous and next
 * buttons placed on the main window's button bar forward to the presenter.
 */
package com.zaldarex.server.results.client.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.cellview.client.SimplePager;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DeckLayoutPanel;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.SplitLayoutPanel;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.Preferences;
import com.zaldarex.server.container.client.widget.ButtonBarWidget;
import com.zaldarex.server.results.client.ResultsClient;
import com.zaldarex.server.results.client.nls.GHMessages;
import com.zaldarex.server.results.client.widget.IndentedLabel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class ExecutionRecordsView extends Composite implements IExecutionRecordsView {

    /**
     * Key under the global preference scope that holds the north panel's height as a decimal
     * string.
     */
    private static final String                                         SPLITTER_POSITION_PREFERENCE      =
            "RESULTS_SPLITTER_POSITION";

    interface Binder extends UiBinder<Widget, ExecutionRecordsView> {
    }

    private static final Binder              binder                  = GWT.create(Binder.class);
    private static final GHMessages          MESSAGES                = GWT.create(GHMessages.class);

    /**
     * Set through setPresenter, and used without a null check by the bar buttons, row clicks and
     * setRootExecutionRecord, so it must be set before any of these run.
     */
    private Presenter                        presenter;

    @UiField
    Grid                                     executionRecordsGrid;
    @UiField
    DeckLayoutPanel                          executionReportsDeck;
    @UiField
    Label                                    loadingReportsLabel;
    @UiField
    TabLayoutPanel                           executionReportTabs;
    @UiField
    SplitLayoutPanel                         splitter;
    @UiField
    ScrollPanel                              northScrollPanel;

    /**
     * Maps a grid row index to the record shown in it; the header row 0 and the "Loading..." row
     * have no entry, so a click there only moves the highlight.
     */
    private final Map<Integer, ExecutionRecord> executionRecordsRowNumbers = new HashMap<Integer, ExecutionRecord>();
    /**
     * The list last given to setReports; tab i holds report i because tabs are added in list
     * order, and null here makes setSelectedReport do nothing.
     */
    private List<ExecutionReport>            executionReports;
    /**
     * Frames keyed by report name, so a report whose name was seen before gets the same frame back
     * on a later setReports call.
     */
    private final Map<String, Frame>         frames                  = new HashMap<String, Frame>();

    public ExecutionRecordsView() {
        initWidget(binder.createAndBindUi(this));

        displayExecutionRecordsHeader();
        // Adds row 1 after the header to hold the placeholder text until a root record arrives.
        executionRecordsGrid.resizeRows(executionRecordsGrid.getRowCount() + 1);

        executionRecordsGrid.setText(executionRecordsGrid.getRowCount() - 1, 0, "Loading...");

        String splitterSizeString = Client.getPreferences().get(Preferences.GLOBAL, SPLITTER_POSITION_PREFERENCE);
        // A missing or non-numeric preference makes Integer.valueOf throw NumberFormatException,
        // which is ignored so the layout's own default height stays.
        try {
            int splitterSize = Integer.valueOf(splitterSizeString);
            splitter.setWidgetSize(northScrollPanel, splitterSize);
        } catch (NumberFormatException nfe) {
        }

        // The buttons go onto the shared main window bar, so each new view adds another pair and
        // another spacer there.
        ButtonBarWidget buttonBar = Client.getMainWindowPresenter().getView().getButtonBar();
        buttonBar.addImageButton(((SimplePager.Resources) GWT.create(SimplePager.Resources.class)).simplePagerPreviousPage(),
                new ClickHandler() {

                    @Override
                    public void onClick(ClickEvent event) {
                        presenter.onPreviousButtonClick();
                    }
                }, MESSAGES.executionRecordsView_previousEntry());
        buttonBar.addImageButton(((SimplePager.Resources) GWT.create(SimplePager.Resources.class)).simplePagerNextPage(),
                new ClickHandler() {

                    @Override
                    public void onClick(ClickEvent event) {
                        presenter.onNextButtonClick();
                    }
                }, MESSAGES.executionRecordsView_nextEntry());
        buttonBar.addSpacer();
    }

    @Override
    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setRootExecutionRecord(ExecutionRecord executionRecord) {
        // Resets the grid to the header row and empties the row map, so rows from an earlier tree
        // never keep old record mappings.
        clearExecutionRecords();
        displayExecutionRecordsHeader();
        executionRecord.accept(new ExecutionRecordVisitor() {

            // Depth of the record being visited, used to indent its row.
            private int indentLevel = 0;

            @Override
            public void visit(ContainerExecutionRecord container) {
                // The container's row is added before its children's rows, giving pre-order; a
                // suite with two tests becomes row 1 for the suite at depth 0 and rows 2 and 3 for
                // the tests at depth 1.
                addExecutionRecord(container);
                ++indentLevel;
                for (final ExecutionRecord child : container.getChildren()) {
                    child.accept(this);
                }
                --indentLevel;
            }

            @Override
            public void visit(TestExecutionRecord test) {
                addExecutionRecord(test);
            }

            @Override
            public void visit(StubExecutionRecord stub) {
                addExecutionRecord(stub);
            }

            @Override
            public void visit(UnknownTypeExecutionRecord record) {
                addExecutionRecord(record);
            }

            private void addExecutionRecord(final ExecutionRecord executionRecord) {
                // The next row index is the current row count, so rows are appended in visit
                // order.
                int row = executionRecordsGrid.getRowCount();
                executionRecordsGrid.resizeRows(row + 1);

                executionRecordsGrid.getRowFormatter().addStyleName(row,
                        ResultsClient.getResources().style().executionRecord());
                executionRecordsRowNumbers.put(row, executionRecord);

                for (ExecutionRecordsGridColumn col : ExecutionRecordsGridColumn.values()) {
                    SafeHtml cellValue = col.getCellValue(executionRecord);
                    // Only columns marked indentable get an IndentedLabel, and only below the
                    // root; depth 0 cells are set as plain HTML.
                    if (col.isIndentable() && indentLevel > 0) {
                        IndentedLabel label = new IndentedLabel(cellValue, indentLevel);
                        executionRecordsGrid.setWidget(row, col.getColumnIndex(), label);
                    } else {
                        executionRecordsGrid.setHTML(row, col.getColumnIndex(), cellValue);
                    }
                }
            }

        });

        // Selects the root record's row right away, which highlights it and asks the presenter for
        // its reports.
        onExecutionRecordGridClick(1);
    }

    private void displayExecutionRecordsHeader() {
        // Resizing to one row drops every record row while keeping one column per grid column
        // value.
        executionRecordsGrid.resize(1, ExecutionRecordsGridColumn.values().length);
        for (ExecutionRecordsGridColumn col : ExecutionRecordsGridColumn.values()) {
            executionRecordsGrid.setText(0, col.getColumnIndex(), col.getHeader());
        }
    }

    @Override
    public void clearExecutionRecords() {
        // Removes widgets such as the IndentedLabels before the table is shrunk back to its header
        // row.
        executionRecordsGrid.clear();
        executionRecordsGrid.resizeColumns(ExecutionRecordsGridColumn.values().length);
        executionRecordsGrid.resizeRows(1);
        executionRecordsRowNumbers.clear();
    }

    @Override
    public void setReports(List<ExecutionReport> reports) {
        executionReports = reports;
        executionReportTabs.clear();
        // Each tab is added at once with an empty panel; the frame is created and filled later in
        // a finally command, after the current event has been handled.
        for (final ExecutionReport report : reports) {
            final SimplePanel panel = new SimplePanel();

            Scheduler.get().scheduleFinally(new Scheduler.ScheduledCommand() {
                @Override
                public void execute() {
                    final Frame frame = getFrame(report);
                    // Blanking the frame first means the later switch to the report URL is always
                    // a change, so a reused frame that already showed that URL loads it again.
                    frame.setUrl("about:blank");
                    Scheduler.get().scheduleFinally(new Scheduler.ScheduledCommand() {
                        @Override
                        public void execute() {
                            frame.setUrl(report.getURL());
                        }
                    });
                    frame.addStyleName(ResultsClient.getResources().style().reportFrame());
                    panel.add(frame);
                }
            });

            executionReportTabs.add(panel, report.getName());
        }
        // Replaces the loading label in the deck with the tabs.
        executionReportsDeck.setWidget(executionReportTabs);
    }

    private Frame getFrame(ExecutionReport report) {
        if (frames.containsKey(report.getName())) {
            return frames.get(report.getName());
        } else {
            Frame frame = new Frame();
            frames.put(report.getName(), frame);
            return frame;
        }
    }

    @Override
    public void setSelectedReport(ExecutionReport report) {
        if (executionReports != null) {
            // indexOf compares with equals; a report not in the list gives -1, which falls into
            // the logged branch and leaves the tab choice as it was.
            int index = executionReports.indexOf(report);
            if (index >= 0 && index < executionReportTabs.getWidgetCount()) {
                executionReportTabs.selectTab(index);
            } else {
                Logger.getLogger(ExecutionRecordsView.class.getName()).severe(
                        "Could not select report at index " + index + ": " + report.getName());
            }
        }
    }

    @Override
    public void clearReports() {
        // After this, setSelectedReport is ignored until setReports is called again; the cached
        // frames are kept.
        executionReports = null;
        executionReportTabs.clear();
    }

    @UiHandler("executionRecordsGrid")
    public void onExecutionRecordsGridClick(ClickEvent event) {
        HTMLTable.Cell cell = executionRecordsGrid.getCellForEvent(event);
        // getCellForEvent gives null when the click does not land on a cell, for example on a
        // border.
        if (cell == null) {
            return;
        }
        int row = cell.getRowIndex();
        onExecutionRecordGridClick(row);
    }

    /**
     * The highlight moves even for rows without a record, while the loading label and the
     * presenter call happen only when a record is mapped to the row.
     */
    private void onExecutionRecordGridClick(int row) {
        setSelectedRowStyle(row);
        ExecutionRecord executionRecord = executionRecordsRowNumbers.get(row);
        if (executionRecord != null) {
            executionReportsDeck.setWidget(loadingReportsLabel);
            presenter.onExecutionRecordSelected(executionRecord);
        }
    }

    private void setSelectedRowStyle(int row) {
        HTMLTable.RowFormatter rowFormatter = executionRecordsGrid.getRowFormatter();
        // Clears the selected style from every row first, so only one row is highlighted at a
        // time.
        for (int i = 0; i < executionRecordsGrid.getRowCount(); i++) {
            rowFormatter.removeStyleName(i, ResultsClient.getResources().style().selectedExecutionRecord());
        }
        rowFormatter.addStyleName(row, ResultsClient.getResources().style().selectedExecutionRecord());
    }

    @Override
    public void saveState() {
        // The north panel's size in the splitter is what the constructor reads back. The view is
        // already detached when its activity stops, so the panel's offset height would be 0.
        int splitterSize = splitter.getWidgetSize(northScrollPanel).intValue();
        // Stored as a decimal string, the form the constructor parses back.
        Client.getPreferences().set(Preferences.GLOBAL, SPLITTER_POSITION_PREFERENCE,
                String.valueOf(splitterSize));
    }

}
