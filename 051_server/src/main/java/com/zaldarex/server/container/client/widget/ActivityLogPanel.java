/*
 * Shows a paged, filterable grid of log entries whose rows map a field id to a string. Edits to
 * the from date, the end mode or date, or any per-field value list reset the grid to its first
 * page and tell the listener. Grid range changes go through the inner data provider to
 * listener.refreshActivityLogEntriesAsync, and results can be pushed back through setLog,
 * setLogEntriesCount, setPossibleFilterValues and the column methods. The panel also sends the log
 * expiry in days and the auto-update toggle, which follows the user profile.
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

public class ActivityLogPanel<FIELD_ID> extends AbstractLogPanel implements
		Function<Integer, String> {
	private static final GHMessages ghMessages = GWT.create(GHMessages.class);

	/**
	 * apply() returns the description column style only for this index.
	 */
	private static final int MESSAGE_COLUMN_INDEX = 3;

	private static final int LOG_GRID_PAGE_SIZE = 50;

	private static final String END_TIME_MODE_LAST_ENTRY_VALUE = "end";

	private static final String END_TIME_MODE_DATE_VALUE = "date";

	/**
	 * Matches the order in which the constructor adds items: last entry at 0, date at 1.
	 */
	private static final int END_TIME_MODE_DATE_INDEX = 1;

	private static final int DEFAULT_DAYS_TO_KEEP = 3;

	/**
	 * 1000*60*60*24 = 86,400,000, which fits in an int before it is widened to long.
	 */
	private static final long ONE_DAY_IN_MILLIS = 1000 * 60 * 60 * 24;

	interface ActivityLogPanelUiBinder extends
			UiBinder<Widget, ActivityLogPanel<?>> {
	}

	private static ActivityLogPanelUiBinder uiBinder = GWT
			.create(ActivityLogPanelUiBinder.class);

	@UiField
	FlowPanel filtersPanel;
	@UiField
	DateBox fromTimeBox;
	/**
	 * Because it is provided, the binder uses this instance instead of creating one, and the field
	 * initializer ensures it exists before createAndBindUi runs.
	 */
	@UiField(provided = true)
	RtcpDataGrid<Map<FIELD_ID, String>> logGrid = new RtcpDataGrid<Map<FIELD_ID, String>>(
			LOG_GRID_PAGE_SIZE, this);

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
	 * One LogFilterList per field id, created on the first setPossibleFilterValues call for that
	 * field.
	 */
	private final Map<FIELD_ID, LogFilterList> filterLists;
	private final ActivityLogDataProvider dataProvider;

	private final ActivityLogPanelListener<FIELD_ID> listener;

	/**
	 * A single handler is shared by every filter list's selection model.
	 */
	private final SelectionChangeEvent.Handler filterChangeHandler;

	/**
	 * Records columns added through addDynamicColumn so that clearDynamicColumns removes only
	 * those and leaves columns from setColumns in place.
	 */
	private final Set<RtcpColumn<Map<FIELD_ID, String>, ?>> dynamicColumns = new HashSet<RtcpColumn<Map<FIELD_ID, String>, ?>>();

	public ActivityLogPanel(ActivityLogPanelListener<FIELD_ID> listener,
			IClientSessionContext clientSessionContext) {
		super(clientSessionContext);
		this.listener = listener;
		// Must come before every use of a @UiField below, because those fields stay null until
		// binding. The initWidget override places the bound UI inside the log widget.
		initWidget(uiBinder.createAndBindUi(this));
		// The order of these two calls fixes the indexes that END_TIME_MODE_DATE_INDEX relies on.
		endTimeModeBox.addItem(ghMessages.activityLogPanel_lastEntry(),
				END_TIME_MODE_LAST_ENTRY_VALUE);
		endTimeModeBox.addItem(ghMessages.activityLogPanel_date(),
				END_TIME_MODE_DATE_VALUE);
		filterChangeHandler = new SelectionChangeEvent.Handler() {
			@Override
			public void onSelectionChange(SelectionChangeEvent event) {
				onFilterValuesChanged();
			}
		};

		getLogWidget().setAutoScrollCheckboxVisible(false);
		setLogExpiryButton.setVisible(Client
				.hasPermission(Permission.ACTIVITY_LOG_SET_EXPIRY));
		filterLists = new HashMap<FIELD_ID, LogFilterList>();
		// The default start is one day before now, e.g. now = 1,000,000,000,000 ms gives
		// 999,913,600,000.
		fromTimeBox.setValue(new Date(System.currentTimeMillis()
				- ONE_DAY_IN_MILLIS)); // one day
		daysToKeepBox.setValue(DEFAULT_DAYS_TO_KEEP);

		logGrid.getScrollPanel().setAlwaysShowScrollBars(true);
		logGrid.setEmptyTableWidget(emptyTableLabel);
		// Created after binding so the grid exists; from here on the grid's range changes reach
		// onRangeChanged.
		dataProvider = new ActivityLogDataProvider(this, listener);
		dataProvider.addDataDisplay(logGrid);
		getLogWidget().setLogTextWidget(logGrid, true);
		logGrid.setKeyboardSelectionPolicy(HasKeyboardSelectionPolicy.KeyboardSelectionPolicy.DISABLED);

		// Later profile changes reapply the auto-update state, and the call below applies the
		// current profile once.
		clientSessionContext.getEventBus().addHandler(
				UserProfileSetEvent.TYPE, new UserProfileSetHandler() {
					@Override
					public void userProfileSet(UserProfileSetEvent event) {
						UserProfileDetails userProfile = event
								.getUserProfile();
						onUserProfileSet(userProfile);
					}
				});
		onUserProfileSet(clientSessionContext.getUserProfile());
	}

	public void setLogText(String logText) {
		getLogWidget().setLogText(logText);
	}

	/**
	 * Returns the start time, selected in the filter.
	 */
	public long getStartTimestamp() {
		Date from = fromTimeBox.getValue();
		// An empty box yields 0, the epoch, so there is effectively no lower bound.
		return from == null ? 0 : from.getTime();
	}

	/**
	 * Returns the end time, selected in the filter.
	 */
	public Long getEndTimestamp() {
		// Returns null in last-entry mode or when the date box is empty.
		if (!hasEndTimestamp()) {
			return null;
		}
		return endTimeBox.getValue().getTime();
	}

	public boolean hasEndTimestamp() {
		// Both conditions are required, so date mode with an empty box counts as having no end
		// time.
		return END_TIME_MODE_DATE_VALUE.equals(getEndTimeModeBoxSelectedValue())
				&& endTimeBox.getValue() != null;
	}

	private String getEndTimeModeBoxSelectedValue() {
		int selectedIndex = endTimeModeBox.getSelectedIndex();
		String selectedValue = endTimeModeBox.getValue(selectedIndex);
		return selectedValue;
	}

	/**
	 * Updates the filterlist for the passed fieldId, creating it if needed.
	 */
	public void setPossibleFilterValues(FIELD_ID field, SafeHtml fieldName,
			List<String> values) {
		// An existing list keeps its handler and only gets new values. A new list is appended to
		// filtersPanel in first-seen order and wired to the shared handler.
		if (filterLists.containsKey(field)) {
			LogFilterList filterList = filterLists.get(field);
			filterList.setPossibleFilterValues(values);
		} else {
			LogFilterList filterList = new LogFilterList(fieldName, values);
			filterLists.put(field, filterList);
			filtersPanel.add(filterList);
			filterList.getSelectionModel().addSelectionChangeHandler(
					filterChangeHandler);
		}
	}

	/**
	 * @return The selected values of the filterlist of the fieldId.
	 */
	public List<String> getSelectedFilterValues(FIELD_ID field) {
		LogFilterList filterList = filterLists.get(field);
		if (filterList == null) {
			// A field with no list gives an empty result rather than null.
			return Collections.emptyList();
		}
		Set<String> selectedSet = filterList.getSelectedSet();
		// The result is a new list in the set's iteration order.
		List<String> types = new ArrayList<String>(selectedSet);
		return types;
	}

	/**
	 * Sets the logEntries to show, starting at the given log entry index.
	 */
	public void setLog(int start, List<Map<FIELD_ID, String>> log) {
		ScrollPanel scrollPanel = logGrid.getScrollPanel();
		// The offset is saved and restored around setRowData so that replacing rows keeps the
		// user's scroll position.
		int verticalScrollPosition = scrollPanel.getVerticalScrollPosition();
		logGrid.setRowData(start, log);
		scrollPanel.setVerticalScrollPosition(verticalScrollPosition);
	}

	/**
	 * Sets the columns of the log grid.
	 */
	public <COLUMN extends LogColumn<FIELD_ID, ?>> void setColumns(
			List<COLUMN> columns) {
		logGrid.setColumns(columns);
	}

	/**
	 * Adds a column, which will be removed, if
	 * {@link ActivityLogPanel#clearDynamicColumns()} is called.
	 */
	public <COLUMN extends LogColumn<FIELD_ID, ?>> void addDynamicColumn(
			COLUMN column) {
		dynamicColumns.add(column);
		logGrid.addColumn(column);
	}

	/**
	 * Removes added dynamic columns.
	 */
	public void clearDynamicColumns() {
		// Removes only the columns recorded by addDynamicColumn.
		logGrid.removeColumns(dynamicColumns);
		dynamicColumns.clear();
	}

	/**
	 * Set the total number of log entries.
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
		// Editing the end date switches the mode to date, so hasEndTimestamp becomes true whenever
		// the value is non-null.
		endTimeModeBox.setSelectedIndex(END_TIME_MODE_DATE_INDEX);
		onFilterValuesChanged();
	}

	@UiHandler("endTimeModeBox")
	public void onEndTimeModeBoxSelectionChanged(ChangeEvent event) {
		// Last-entry mode clears the date. Date mode fills in the current time when the box is
		// empty, so getEndTimestamp returns a value.
		if (END_TIME_MODE_LAST_ENTRY_VALUE
				.equals(getEndTimeModeBoxSelectedValue())) {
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
		// Goes back to the first page and drops the loaded rows, e.g. start 100 becomes start 0
		// with length 50. The true flag forces a range change, so the provider asks the listener
		// for data again.
		logGrid.setVisibleRangeAndClearData(
				new Range(0, logGrid.getPageSize()), true);
		listener.onActivityLogFilterValuesChanged();
	}

	@UiHandler("setLogExpiryButton")
	public void onSetLogExpiryButtonClicked(ClickEvent e) {
		// OK sends the spinner's days to the listener and resets the grid to the first page;
		// cancel leaves everything unchanged.
		new ConfirmDialog(ghMessages.activityLogPanel_settingDialogInfo(),
				new ConfirmDialog.ResponseCallback() {
					@Override
					public void ok() {
						listener.setActivityLogExpiry(daysToKeepBox.getValue());
						logGrid.setVisibleRangeAndClearData(new Range(0,
								logGrid.getPageSize()), true);
					}

					@Override
					public void cancel() {
					}
				}).center();
	}

	/**
	 * Updates only the spinner and does not notify the listener.
	 */
	public void setLogExpiry(int daysToKeep) {
		daysToKeepBox.setValue(daysToKeep);
	}

	@UiHandler("autoUpdate")
	void onAutoUpdateValueChange(ValueChangeEvent<Boolean> event) {
		listener.setAutoUpdate(event.getValue());
	}

	/**
	 * Turns each visible-range change of the grid into one asynchronous listener request; for
	 * example, the second page gives start 50 and length 50.
	 */
	public class ActivityLogDataProvider extends
			AsyncDataProvider<Map<FIELD_ID, String>> {
		private final ActivityLogPanelListener<FIELD_ID> listener;
		private final ActivityLogPanel<FIELD_ID> panel;

		public ActivityLogDataProvider(ActivityLogPanel<FIELD_ID> panel,
				ActivityLogPanelListener<FIELD_ID> listener) {
			this.panel = panel;
			this.listener = listener;
		}

		@Override
		protected void onRangeChanged(HasData<Map<FIELD_ID, String>> display) {
			final Range range = display.getVisibleRange();
			final int start = range.getStart();
			final int length = range.getLength();
			listener.refreshActivityLogEntriesAsync(panel, start, length);
		}
	}

	private void onUserProfileSet(UserProfileDetails userProfile) {
		// The same profile flag both enables and checks the box, so when it is false the user
		// cannot switch auto-update on.
		autoUpdate.setEnabled(userProfile.autoUpdate);
		autoUpdate.setValue(userProfile.autoUpdate);
	}

	public void refreshData() {
		// Re-requests the current visible range without resetting it, unlike a filter change.
		dataProvider.onRangeChanged(logGrid);
	}

	@Override
	public String apply(Integer input) {
		// The Integer is unboxed before it is compared with the column index.
		if (input == MESSAGE_COLUMN_INDEX) {
			return Client.getResources().style().auditLogDescriptionColumn();
		}
		return "";
	}
}
