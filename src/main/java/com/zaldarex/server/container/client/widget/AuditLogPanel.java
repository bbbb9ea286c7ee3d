/*
 * Shows a paged, filterable audit log in a data grid and hands fetching and clearing to an
 * AuditLogPanelListener. Changing the from date, end date, end mode or any filter list resets the
 * grid to its first page. That reset makes AuditLogDataProvider request rows by start and length,
 * and the listener is then notified. Results arrive through setLog and setLogEntriesCount. Action
 * and user filter lists get their own renderers, and clearing the log needs both a permission and
 * a confirmation.
 */
package com.zaldarex.server.container.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.cellview.client.HasKeyboardSelectionPolicy;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.DateBox;
import com.google.gwt.view.client.AsyncDataProvider;
import com.google.gwt.view.client.HasData;
import com.google.gwt.view.client.Range;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.presenter.AuditActionRenderer;
import com.zaldarex.server.container.client.presenter.AuditUserRenderer;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.container.client.widget.celltable.RtcpDataGrid;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.WireAuditLogField;
import com.zaldarex.server.container.shared.utils.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AuditLogPanel<FIELD_ID> extends AbstractLogPanel implements Function<Integer, String> {

    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    /**
     * Index that apply maps to the description column style.
     */
    private static final int DESCRIPTION_COLUMN_INDEX = 4;

    private static final int LOG_GRID_PAGE_SIZE = 50;
    /**
     * Option values of endTimeModeBox; index 1 is the date option only because it is added second
     * in the constructor.
     */
    private static final String END_TIME_MODE_LAST_ENTRY_VALUE = "end";
    private static final String END_TIME_MODE_DATE_VALUE = "date";
    private static final int END_TIME_MODE_DATE_INDEX = 1;
    private static final long ONE_DAY_IN_MILLIS = 1000 * 60 * 60 * 24;

    /**
     * One renderer instance shared by the user filter list. It is set at the end of the
     * constructor, before any setPossibleFilterValues call can reach it.
     */
    private final Function<String, String> userFilterRenderer;

    private static AuditLogPanelUiBinder uiBinder = GWT.create(AuditLogPanelUiBinder.class);

    @UiField
    FlowPanel filtersPanel;

    @UiField
    DateBox fromTimeBox;

    /**
     * Created before the constructor body runs, because UiBinder uses this provided instance; the
     * panel serves as its index-to-style function.
     */
    @UiField(provided = true)
    RtcpDataGrid<Map<FIELD_ID, String>> logGrid = new RtcpDataGrid<>(LOG_GRID_PAGE_SIZE, this);

    @UiField
    RtcpSimplePager pager;

    @UiField
    Label emptyTableLabel;

    @UiField
    ListBox endTimeModeBox;

    @UiField
    DateBox endTimeBox;

    @UiField
    Button clearLogButton;

    private final Map<FIELD_ID, LogFilterList> filterLists;

    private final AuditLogDataProvider dataProvider;

    private final AuditLogPanelListener<FIELD_ID> listener;

    /**
     * Attached once to each filter list, so a selection change reloads the grid from the first
     * page.
     */
    private final SelectionChangeEvent.Handler filterChangeHandler;

    public AuditLogPanel(AuditLogPanelListener<FIELD_ID> listener, IClientSessionContext clientSessionContext) {
        super(clientSessionContext);
        this.listener = listener;
        // Must come before every use of a @UiField below, since those fields stay null until
        // binding.
        initWidget(uiBinder.createAndBindUi(this));

        endTimeModeBox.addItem(ghMessages.auditLogPanel_lastEntry(), END_TIME_MODE_LAST_ENTRY_VALUE);
        endTimeModeBox.addItem(ghMessages.auditLogPanel_date(), END_TIME_MODE_DATE_VALUE);

        filterChangeHandler = new SelectionChangeEvent.Handler() {
            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                onFilterValuesChanged();
            }
        };

        getLogWidget().setAutoScrollCheckboxVisible(false);

        // Without AUDIT_LOG_CLEAR the clear button is hidden rather than disabled.
        boolean canClearLog = Client.hasPermission(Permission.AUDIT_LOG_CLEAR);

        clearLogButton.setVisible(canClearLog);

        this.filterLists = new HashMap<>();

        // Default start is one day before now.
        fromTimeBox.setValue(new Date(System.currentTimeMillis() - ONE_DAY_IN_MILLIS));
        logGrid.getScrollPanel().setAlwaysShowScrollBars(true);

        this.logGrid.setEmptyTableWidget(emptyTableLabel);

        // Registering the grid routes its range changes to the listener.
        this.dataProvider = new AuditLogDataProvider(this, listener);
        this.dataProvider.addDataDisplay(logGrid);

        getLogWidget().setLogTextWidget(logGrid, true);

        logGrid.setKeyboardSelectionPolicy(HasKeyboardSelectionPolicy.KeyboardSelectionPolicy.DISABLED);

        userFilterRenderer = new AuditUserRenderer(ghMessages);
    }

    public void setLogText(String logText) {
        getLogWidget().setLogText(logText);
    }

    /**
     * A missing from date yields 0, the epoch.
     */
    public long getStartTimestamp() {
        Date from = fromTimeBox.getValue();
        return from == null ? 0 : from.getTime();
    }

    /**
     * Null unless the date mode is selected and an end date is set.
     */
    public Long getEndTimestamp() {
        if (!hasEndTimestamp()) {
            return null;
        }
        return endTimeBox.getValue().getTime();
    }

    public boolean hasEndTimestamp() {
        return END_TIME_MODE_DATE_VALUE.equals(getEndTimeModeBoxSelectedValue()) && endTimeBox.getValue() != null;
    }

    private String getEndTimeModeBoxSelectedValue() {
        int selectedIndex = endTimeModeBox.getSelectedIndex();
        return endTimeModeBox.getValue(selectedIndex);
    }

    /**
     * A new list is made on the first call for each field and appended to filtersPanel with the
     * shared handler; later calls just swap the values.
     */
    public void setPossibleFilterValues(FIELD_ID field, SafeHtml fieldName, List<String> values) {
        if (filterLists.containsKey(field)) {
            LogFilterList filterList = filterLists.get(field);
            filterList.setPossibleFilterValues(values);
        } else {
            LogFilterList filterList;
            // Identity comparison against the WireAuditLogField constants picks the renderer.
            // ACTION gets a new AuditActionRenderer, USER gets the shared user renderer, and other
            // fields use the two-argument constructor.
            if (field == WireAuditLogField.ACTION) {
                filterList = new LogFilterList(fieldName, values, new AuditActionRenderer(ghMessages));
            } else if (field == WireAuditLogField.USER) {
                filterList = new LogFilterList(fieldName, values, userFilterRenderer);
            } else {
                filterList = new LogFilterList(fieldName, values);
            }
            filterLists.put(field, filterList);
            filtersPanel.add(filterList);
            filterList.getSelectionModel().addSelectionChangeHandler(filterChangeHandler);
        }
    }

    /**
     * Returns an empty list for a field with no filter list; otherwise a copy of its selected set.
     */
    public List<String> getSelectedFilterValues(FIELD_ID field) {
        LogFilterList filterList = filterLists.get(field);
        if (filterList == null) {
            return Collections.emptyList();
        }

        Set<String> selectedSet = filterList.getSelectedSet();
        return new ArrayList<String>(selectedSet);
    }

    /**
     * Places rows at start without saving or restoring the scroll position.
     */
    public void setLog(int start, List<Map<FIELD_ID, String>> log) {
        logGrid.setRowData(start, log);
    }

    public <COLUMN extends LogColumn<FIELD_ID, ?>> void setColumns(List<COLUMN> columns) {
        logGrid.setColumns(columns);
    }

    /**
     * Sets the total row count used for paging.
     */
    public void setLogEntriesCount(int logEntryCount) {
        logGrid.setRowCount(logEntryCount);
    }

    @UiHandler("fromTimeBox")
    public void onFromTimeBoxValueChanged(ValueChangeEvent<Date> event) {
        onFilterValuesChanged();
    }

    @UiHandler("endTimeBox")
    public void onEndTimeBoxValueChanged(ValueChangeEvent<Date> event) {
        // Picking an end date forces date mode.
        endTimeModeBox.setSelectedIndex(END_TIME_MODE_DATE_INDEX);
        onFilterValuesChanged();
    }

    @UiHandler("endTimeModeBox")
    public void onEndTimeModeBoxSelectionChanged(ChangeEvent event) {
        // Last entry clears the end date, and date mode with an empty box fills in the current
        // time; the grid then reloads.
        if (END_TIME_MODE_LAST_ENTRY_VALUE.equals(getEndTimeModeBoxSelectedValue())) {
            endTimeBox.setValue(null);
        } else {
            Date value = endTimeBox.getValue();
            if (value == null) {
                endTimeBox.setValue(new Date());
            }
        }
        onFilterValuesChanged();
    }

    private void onFilterValuesChanged() {
        // The true flag forces a range change event, so rows are refetched even when already on
        // the first page, before the listener hears of the change.
        logGrid.setVisibleRangeAndClearData(new Range(0, logGrid.getPageSize()), true);
        listener.onAuditLogFilterValuesChanged();

    }

    @UiHandler("clearLogButton")
    public void onClearLogButtonClicked(ClickEvent e) {
        // The listener clears the log only after confirmation, and then the grid is reset to the
        // first page; cancel does nothing.
        new ConfirmDialog(ghMessages.auditLogPanel_clearingDialogInfo(), new ConfirmDialog.ResponseCallback() {

            @Override
            public void ok() {
                listener.clearAuditLog();
                logGrid.setVisibleRangeAndClearData(new Range(0, logGrid.getPageSize()), true);
            }

            @Override
            public void cancel() {
                // do nothing
            }
        }).center();
    }

    /**
     * Forwards the grid's visible range to the listener. For example, the second page of 50 gives
     * start 50 and length 50.
     */
    public class AuditLogDataProvider extends AsyncDataProvider<Map<FIELD_ID, String>> {

        private final AuditLogPanelListener<FIELD_ID> listener;
        private final AuditLogPanel<FIELD_ID> panel;

        public AuditLogDataProvider(AuditLogPanel<FIELD_ID> panel, AuditLogPanelListener<FIELD_ID> listener) {
            this.panel = panel;
            this.listener = listener;
        }

        @Override
        protected void onRangeChanged(HasData<Map<FIELD_ID, String>> display) {
            Range range = display.getVisibleRange();
            int start = range.getStart();
            int length = range.getLength();
            listener.refreshAuditLogEntriesAsync(panel, start, length);
        }

    }

    interface AuditLogPanelUiBinder extends UiBinder<Widget, AuditLogPanel<?>> {
    }

    /**
     * Refetches the current range in place.
     */
    public void refreshData() {
        dataProvider.onRangeChanged(logGrid);

    }

    /**
     * Returns the description style for column 4 and an empty string for every other column.
     */
    @Override
    public String apply(Integer input) {
        if (input == DESCRIPTION_COLUMN_INDEX) {
            return Client.getResources().style().auditLogDescriptionColumn();
        }
        return "";
    }

}
