/*
 * A log viewer panel whose filters are filled by a presenter and whose user changes are sent back
 * as whole selections. setRefreshIntervals, setSessions and setLogEntryTypes build the interval
 * list, the session list and one checkbox per log entry type. Every click on these controls, or on
 * the select-all and deselect-all buttons, gathers the full current selection and passes it to the
 * presenter. The presenter then supplies log text, a count of database read failures and the start
 * and end of each refresh, which drive the log widget, the warning panel and a progress dialog.
 */
package com.zaldarex.server.vie.client.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.view.dialog.ProgressDialog;
import com.zaldarex.server.container.client.widget.AbstractLogPanel;
import com.zaldarex.server.vie.client.VieClient;
import com.zaldarex.server.vie.client.activity.LogActivity;
import com.zaldarex.server.vie.shared.datamodel.log.LogEntryType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LogView extends AbstractLogPanel implements ILogView {

    private static LogViewUiBinder uiBinder = GWT.create(LogViewUiBinder.class);
    @UiField
    ListBox refreshInterval;
    @UiField
    VerticalPanel checkboxPanel;
    @UiField
    ListBox listBox;
    @UiField
    Button selectAllEventTypesButton;
    @UiField
    Button deselectAllEventTypesButton;
    @UiField
    Button selectAllSessionsButton;
    @UiField
    Button deselectAllSessionsButton;
    @UiField
    Button refreshLog;
    @UiField
    CaptionPanel warningPanel;
    @UiField
    Label warningText;
    /**
     * Dialog from the latest refreshingStarted. It is null until the first refresh.
     */
    private ProgressDialog progressDialog;

    /**
     * Links each checkbox to the type it filters. Its key set is what every handler scans to build
     * the selection, and setLogEntryTypes rebuilds it.
     */
    private final Map<CheckBox, LogEntryType> logEntryTypesByCheckBox =
            new HashMap<CheckBox, LogEntryType>();

    private final List<HandlerRegistration> logEntryTypeCheckBoxHandlerRegistrations =
            new ArrayList<HandlerRegistration>();

    private Presenter presenter;

    /**
     * One instance is shared by all checkboxes and is called directly, with a null event, by the
     * select-all and deselect-all buttons.
     */
    private final LogEntryTypeClickHandler logEntryTypeClickHandler =
            new LogEntryTypeClickHandler();

    interface LogViewUiBinder extends UiBinder<Widget, LogView> {
    }

    public LogView() {
        initWidget(uiBinder.createAndBindUi(this));
    }

    @Override
    public void viewClosed() {
    }

    @Override
    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setRefreshIntervals(LogActivity.RefreshInterval[] values) {
        // Items are added in array order and setRefreshInterval selects by ordinal, so the two
        // match when the array is in ordinal order, as an enum's values() returns it.
        for (final LogActivity.RefreshInterval interval : values) {
            refreshInterval.addItem(interval.getDisplayText());
        }
        refreshInterval.setSelectedIndex(0);
    }

    @Override
    public void setRefreshInterval(LogActivity.RefreshInterval interval) {
        refreshInterval.setSelectedIndex(interval.ordinal());
        // The manual refresh button is usable only while the first interval is chosen.
        refreshLog.setEnabled(interval.ordinal() == 0);
    }

    @UiHandler("refreshInterval")
    void onRefreshIntervalChange(ChangeEvent event) {
        int selected = refreshInterval.getSelectedIndex();
        refreshLog.setEnabled(selected == 0);
        // Passes the list index, which lines up with the interval order given to
        // setRefreshIntervals.
        presenter.refreshIntervalChanged(selected);
    }

    @Override
    public void setLogText(String logText) {
        getLogWidget().setLogText(logText);
    }

    @UiHandler("listBox")
    void onListBoxClick(ClickEvent event) {
        // The event is never read, so the session buttons can call this with null.
        final Set<String> selectedSessions = new HashSet<String>();
        for (int i = 0; i < listBox.getItemCount(); i++) {
            if (listBox.isItemSelected(i)) {
                selectedSessions.add(listBox.getItemText(i));
            }
        }
        presenter.selectedSessionsChanged(selectedSessions);
    }

    @Override
    public void setSessions(final List<String> sessions) {
        // Replaces the whole list, and every session starts selected.
        listBox.clear();
        for (int i = 0; i < sessions.size(); i++) {
            listBox.addItem(sessions.get(i));
            listBox.setItemSelected(i, true);
        }
    }

    @Override
    public void setLogEntryTypes(final List<LogEntryType> logEntryTypes) {
        // Rebuilds the checkboxes from scratch. setValue(true, false) checks each box without
        // firing a value change, so the presenter is not notified here.
        checkboxPanel.clear();
        logEntryTypesByCheckBox.clear();
        for (final HandlerRegistration handlerRegistration :
                logEntryTypeCheckBoxHandlerRegistrations) {
            handlerRegistration.removeHandler();
        }
        for (final LogEntryType logEntryType : logEntryTypes) {
            final CheckBox checkBox = new CheckBox(logEntryType.getDisplayText());
            checkBox.setValue(true, false);
            logEntryTypesByCheckBox.put(checkBox, logEntryType);
            checkBox.addClickHandler(logEntryTypeClickHandler);
            checkboxPanel.add(checkBox);
        }
    }

    private class LogEntryTypeClickHandler implements ClickHandler {
        @Override
        public void onClick(final ClickEvent event) {
            final List<LogEntryType> selectedLogEntryTypes = new ArrayList<LogEntryType>();
            // Follows HashMap order, so the reported list need not match the order on screen.
            for (final Iterator<CheckBox> iterator = logEntryTypesByCheckBox
                    .keySet().iterator(); iterator.hasNext();) {
                final CheckBox checkBox = iterator.next();
                if (checkBox.getValue()) {
                    selectedLogEntryTypes.add(logEntryTypesByCheckBox
                            .get(checkBox));
                }
            }
            presenter.selectedLogEntryTypesChanged(selectedLogEntryTypes);
        }
    }

    @UiHandler("deselectAllEventTypesButton")
    void onDeselectAllEventTypesButtonClick(ClickEvent event) {
        // Boxes are cleared silently, then the handler runs once so the presenter gets a single
        // update with an empty list.
        final Set<CheckBox> checkBoxes = logEntryTypesByCheckBox.keySet();
        for (final Iterator<CheckBox> iterator = checkBoxes.iterator(); iterator
                .hasNext();) {
            final CheckBox checkBox = iterator.next();
            checkBox.setValue(false, false);
        }
        logEntryTypeClickHandler.onClick(null);
    }

    @UiHandler("selectAllEventTypesButton")
    void onSelectAllEventTypesButtonClick(ClickEvent event) {
        final Set<CheckBox> checkBoxes = logEntryTypesByCheckBox.keySet();
        for (final Iterator<CheckBox> iterator = checkBoxes.iterator(); iterator
                .hasNext();) {
            final CheckBox checkBox = iterator.next();
            checkBox.setValue(true, false);
        }
        // One call reports every type as selected.
        logEntryTypeClickHandler.onClick(null);
    }

    @UiHandler("selectAllSessionsButton")
    void onSelectAllSessionsButtonClick(ClickEvent event) {
        for (int i = 0; i < listBox.getItemCount(); i++) {
            listBox.setItemSelected(i, true);
        }
        // Reuses the list box handler to send the full set of names to the presenter.
        onListBoxClick(null);
    }

    @UiHandler("deselectAllSessionsButton")
    void onDeselectAllSessionsButtonClick(ClickEvent event) {
        for (int i = 0; i < listBox.getItemCount(); i++) {
            listBox.setItemSelected(i, false);
        }
        onListBoxClick(null);
    }

    /**
     * Merges rather than replaces. Example: items [a, b], sessions [b, c], retain {a} gives a
     * (selected), b (unselected), c (unselected).
     */
    @Override
    public void setSessions(final List<String> sessions,
            final Set<String> sessionSelectionsToRetain) {
        final List<String> existingSessions = new ArrayList<String>();
        final List<String> newSessions = new ArrayList<String>();
        for (int i = 0; i < listBox.getItemCount(); i++) {
            existingSessions.add(listBox.getItemText(i));
        }
        for (final String session : sessions) {
            if (!existingSessions.contains(session)) {
                newSessions.add(session);
            }
        }
        listBox.clear();
        // Every existing item is re-added in its old position, including names absent from
        // sessions, and stays selected only if it is in the retain set.
        for (int i = 0; i < existingSessions.size(); i++) {
            final String existingSession = existingSessions.get(i);
            listBox.addItem(existingSession);
            if (sessionSelectionsToRetain.contains(existingSession)) {
                listBox.setItemSelected(i, true);
            }
        }
        // New sessions are appended after the existing ones and start unselected.
        for (final String session : newSessions) {
            listBox.addItem(session);
        }
    }

    @Override
    public void setDbReadFailureCount(final int totalFailureCount) {
        // A count of zero or less hides the panel. Any positive count shows it with the count in
        // the text.
        if (totalFailureCount > 0) {
            warningPanel.setVisible(true);
            warningText.setText("Unable to retrieve database details from "
                    + totalFailureCount + " data sources. " +
                    "Check that you have configured the database"
                    + " connection in the project or in domain administration,"
                    + " and have installed the appropriate database"
                    + " drivers(s) for Rational Test Control Panel. "
                    + "See the console log for more details.");
            warningText.addStyleName(VieClient.getResources().style()
                    .warningText());
        } else {
            warningPanel.setVisible(false);
        }
    }

    @UiHandler("refreshLog")
    void onRefreshLogClick(ClickEvent event) {
        presenter.refreshLog();
    }

    @Override
    public void refreshingStarted() {
        // Each refresh creates and centers a new dialog, and refreshingCompleted hides this one.
        progressDialog = new ProgressDialog("Loading...");
        progressDialog.center();
    }

    @Override
    public void refreshingCompleted() {
        // Guards against completion arriving before any refreshingStarted.
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }
}
