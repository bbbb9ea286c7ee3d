/*
 * Shows a paged, filterable activity log in a data grid and leaves all fetching to an
 * ActivityLogPanelListener. Any change to the from date, end date, end mode or a filter list
 * resets the grid to its first page. Through ActivityLogDataProvider that reset asks the listener
 * for rows by start and length, and the listener is then told the filters changed. Results come
 * back through setLog and setLogEntriesCount. The panel also sends the log expiry days and the
 * auto-update flag to the listener, and keeps the auto-update checkbox in step with the user
 * profile.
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
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.DateBox;
import com.google.gwt.view.client.AsyncDataProvider;
import com.google.gwt.view.client.HasData;
import com.google.gwt.view.client.Range;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.event.UserProfileSetEvent;
import com.zaldarex.server.container.client.event.UserProfileSetHandler;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.container.client.widget.celltable.RtcpDataGrid;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;
import com.zaldarex.server.container.shared.utils.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityLogPanel<FIELD_ID> extends AbstractLogPanel implements Function<Integer, String> {

    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    /**
     * Column index that apply maps to the description style; every other column gets an empty
     * style name.
     */
    private static final int MESSAGE_COLUMN_INDEX = 3;

    private static final int LOG_GRID_PAGE_SIZE = 50;
    /**
     * Option values of endTimeModeBox. END_TIME_MODE_DATE_INDEX is 1 only because the date option
     * is the second item added in the constructor, so reordering those addItem calls breaks that
     * index.
     */
    private static final String END_TIME_MODE_LAST_ENTRY_VALUE = "end";
    private static final String END_TIME_MODE_DATE_VALUE = "date";
    private static final int END_TIME_MODE_DATE_INDEX = 1;
    private static final int DEFAULT_DAYS_TO_KEEP = 3;
    /**
     * 86,400,000 ms, which still fits in int before widening to long; used to start the from box
     * one day back.
     */
    private static final long ONE_DAY_IN_MILLIS = 1000 * 60 * 60 * 24;

    private static ActivityLogPanelUiBinder uiBinder = GWT.create(ActivityLogPanelUiBinder.class);

    @UiField
    FlowPanel filtersPanel;

    @UiField
    DateBox fromTimeBox;

    /**
     * Built in the field initializer, before the constructor body runs, because provided = true
     * makes UiBinder use this instance instead of creating one. It is given this panel as its
     * index-to-style function.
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
    NumberSpinner daysToKeepBox;

    @UiField
    Button setLogExpiryButton;

    @UiField
    Anchor downloadCsv;

    @UiField
    CheckBox autoUpdate;

    /**
     * One filter list per field, created on the first setPossibleFilterValues call for that field.
     */
    private final Map<FIELD_ID, LogFilterList> filterLists;

    private final ActivityLogDataProvider dataProvider;

    private final ActivityLogPanelListener<FIELD_ID> listener;

    /**
     * Shared by every filter list, so any selection change resets the grid and notifies the
     * listener.
     */
    private final SelectionChangeEvent.Handler filterChangeHandler;

    // columns added through addDynamicColumn, removed again by clearDynamicColumns
    private final Set<RtcpColumn<Map<FIELD_ID, String>, ?>> dynamicColumns = new HashSet<>();

    public ActivityLogPanel(ActivityLogPanelListener<FIELD_ID> listener, IClientSessionContext clientSessionContext) {
        super(clientSessionContext);
        this.listener = listener;

        // Binding must run first, because every @UiField used below is null until createAndBindUi
        // fills it.
        initWidget(uiBinder.createAndBindUi(this));

        // Index 0 is last entry and index 1 is date; getEndTimeModeBoxSelectedValue reads these
        // values back.
        endTimeModeBox.addItem(ghMessages.activityLogPanel_lastEntry(), END_TIME_MODE_LAST_ENTRY_VALUE);
        endTimeModeBox.addItem(ghMessages.activityLogPanel_date(), END_TIME_MODE_DATE_VALUE);

        filterChangeHandler = new SelectionChangeEvent.Handler() {
            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                onFilterValuesChanged();
            }
        };

        getLogWidget().setAutoScrollCheckboxVisible(false);

        setLogExpiryButton.setVisible(Client.hasPermission(Permission.ACTIVITY_LOG_SET_EXPIRY));

        this.filterLists = new HashMap<>();

        // Default start is one day ago, for example now minus 86,400,000 ms.
        this.fromTimeBox.setValue(new Date(System.currentTimeMillis() - ONE_DAY_IN_MILLIS));

        daysToKeepBox.setValue(DEFAULT_DAYS_TO_KEEP);

        logGrid.getScrollPanel().setAlwaysShowScrollBars(true);

        this.logGrid.setEmptyTableWidget(emptyTableLabel);

        // Adding the grid as a display links its range changes to onRangeChanged, which asks the
        // listener for rows.
        this.dataProvider = new ActivityLogDataProvider(this, listener);
        this.dataProvider.addDataDisplay(logGrid);

        getLogWidget().setLogTextWidget(logGrid, true);

        logGrid.setKeyboardSelectionPolicy(HasKeyboardSelectionPolicy.KeyboardSelectionPolicy.DISABLED);

        // The checkbox follows the profile now and again on each later profile change.
        clientSessionContext.getEventBus().addHandler(UserProfileSetEvent.TYPE, new UserProfileSetHandler() {
            @Override
            public void userProfileSet(UserProfileSetEvent event) {
                UserProfileDetails userProfile = event.getUserProfile();
                onUserProfileSet(userProfile);
            }
        });

        onUserProfileSet(clientSessionContext.getUserProfile());

    }

    public void setLogText(String logText) {
        getLogWidget().setLogText(logText);
    }

    /**
     * With no from date the result falls back to 0, the epoch.
     */
    public long getStartTimestamp() {
        Date from = fromTimeBox.getValue();
        return from == null ? 0 : from.getTime();
    }

    /**
     * Null means no end bound: either last-entry mode is chosen or the end box is empty.
     * hasEndTimestamp guards the getValue call below against a null date.
     */
    public Long getEndTimestamp() {
        if (!hasEndTimestamp()) {
            return null;
        }
        return endTimeBox.getValue().getTime();
    }

    public boolean hasEndTimestamp() {
        return END_TIME_MODE_DATE_VALUE.equals(getEndTimeModeBoxSelectedValue())
                && endTimeBox.getValue() != null;
    }

    private String getEndTimeModeBoxSelectedValue() {
        int selectedIndex = endTimeModeBox.getSelectedIndex();
        return endTimeModeBox.getValue(selectedIndex);
    }

    /**
     * The first call for a field builds its list, appends it to filtersPanel in call order and
     * attaches filterChangeHandler. Later calls only replace the values, so the handler is never
     * attached twice.
     */
    public void setPossibleFilterValues(FIELD_ID field, SafeHtml fieldName, List<String> values) {
        LogFilterList filterList;
        if (filterLists.containsKey(field)) {
            filterList = filterLists.get(field);
            filterList.setPossibleFilterValues(values);
        } else {
            filterList = new LogFilterList(fieldName, values);
            filterLists.put(field, filterList);
            filtersPanel.add(filterList);
            filterList.getSelectionModel().addSelectionChangeHandler(filterChangeHandler);
        }
    }

    /**
     * An unknown field yields an empty list; otherwise this returns a new list copied from the
     * selected set, in that set's iteration order.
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
     * The scroll offset is read before setRowData and written back after it, so the viewport stays
     * where it was while the rows at start are replaced.
     */
    public void setLog(int start, List<Map<FIELD_ID, String>> log) {
        ScrollPanel scrollPanel = logGrid.getScrollPanel();
        int verticalScrollPosition = scrollPanel.getVerticalScrollPosition();
        logGrid.setRowData(start, log);
        scrollPanel.setVerticalScrollPosition(verticalScrollPosition);
    }

    public <COLUMN extends LogColumn<FIELD_ID, ?>> void setColumns(List<COLUMN> columns) {
        logGrid.setColumns(columns);
    }

    /**
     * Tracked in dynamicColumns so that clearDynamicColumns removes just these and leaves the
     * columns from setColumns in place.
     */
    public <COLUMN extends LogColumn<FIELD_ID, ?>> void addDynamicColumn(COLUMN column) {
        dynamicColumns.add(column);
        logGrid.addColumn(column);
    }

    public void clearDynamicColumns() {
        logGrid.removeColumns(dynamicColumns);
        dynamicColumns.clear();
    }

    /**
     * Total entry count across all pages, not the size of the current page.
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
        // Choosing an end date switches the mode to date so that hasEndTimestamp sees it.
        endTimeModeBox.setSelectedIndex(END_TIME_MODE_DATE_INDEX);
        onFilterValuesChanged();
    }

    @UiHandler("endTimeModeBox")
    public void onEndTimeModeBoxSelectionChanged(ChangeEvent event) {
        // Last entry clears the end date, and date mode with no date fills in the current time, so
        // both modes leave a consistent pair before the reload.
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
        // Jumps back to the first page and clears the rows. The true flag fires a range change
        // even when the range is unchanged, so the data provider always requests fresh rows before
        // the listener is told.
        logGrid.setVisibleRangeAndClearData(new Range(0, logGrid.getPageSize()), true);
        listener.onActivityLogFilterValuesChanged();

    }

    @UiHandler("setLogExpiryButton")
    public void onSetLogExpiryButtonClicked(ClickEvent e) {
        // The expiry is sent only after confirmation; cancel leaves everything as is.
        new ConfirmDialog(ghMessages.activityLogPanel_settingDialogInfo(), new ConfirmDialog.ResponseCallback() {

            @Override
            public void ok() {
                listener.setActivityLogExpiry(daysToKeepBox.getValue());
                // Reloads from the first page after the expiry change has been sent.
                logGrid.setVisibleRangeAndClearData(new Range(0, logGrid.getPageSize()), true);
            }

            @Override
            public void cancel() {
                // do nothing
            }
        }).center();
    }

    /**
     * Updates only the spinner; nothing is sent to the listener.
     */
    public void setLogExpiry(int daysToKeep) {
        daysToKeepBox.setValue(daysToKeep);
    }

    @UiHandler("autoUpdate")
    void onAutoUpdateValueChange(ValueChangeEvent<Boolean> event) {
        listener.setAutoUpdate(event.getValue());
    }

    /**
     * Enabled and checked both follow the profile flag, so a false flag leaves the box unchecked
     * and unusable.
     */
    private void onUserProfileSet(UserProfileDetails userProfile) {
        autoUpdate.setEnabled(userProfile.autoUpdate);
        autoUpdate.setValue(userProfile.autoUpdate);
    }

    /**
     * Bridges grid range changes to the listener, passing the panel with the visible start and
     * length. For example, page three with size 50 gives start 100 and length 50.
     */
    public class ActivityLogDataProvider extends AsyncDataProvider<Map<FIELD_ID, String>> {

        private final ActivityLogPanelListener<FIELD_ID> listener;
        private final ActivityLogPanel<FIELD_ID> panel;

        public ActivityLogDataProvider(ActivityLogPanel<FIELD_ID> panel, ActivityLogPanelListener<FIELD_ID> listener) {
            this.panel = panel;
            this.listener = listener;
        }

        @Override
        protected void onRangeChanged(HasData<Map<FIELD_ID, String>> display) {
            Range range = display.getVisibleRange();
            int start = range.getStart();
            int length = range.getLength();
            listener.refreshActivityLogEntriesAsync(panel, start, length);
        }

    }

    interface ActivityLogPanelUiBinder extends UiBinder<Widget, ActivityLogPanel<?>> {
    }

    /**
     * Refetches the current visible range without clearing rows or moving to the first page.
     */
    public void refreshData() {
        dataProvider.onRangeChanged(logGrid);

    }

    /**
     * Maps a grid column index to a CSS class name: index 3 gets the description column style, and
     * all others get an empty string.
     */
    @Override
    public String apply(Integer input) {
        if (input == MESSAGE_COLUMN_INDEX) {
            return Client.getResources().style().auditLogDescriptionColumn();
        }
        return "";
    }

}
