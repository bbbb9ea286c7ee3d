/*
 * Shows log text and lets the user filter it by log entry type and by session and pick a refresh
 * interval; every user change is passed to a Presenter rather than applied here. The presenter
 * supplies the choices through setRefreshIntervals, setSessions and setLogEntryTypes. It sends
 * results back through setLogText and setDbReadFailureCount, and brackets each reload with
 * refreshingStarted and refreshingCompleted. One shared click handler reads the checkbox-to-type
 * map to report the checked types. The select-all and deselect-all buttons change items silently
 * and then run the same reporting path that a user click would.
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
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.view.dialog.ProgressDialog;
import com.zaldarex.server.container.client.widget.AbstractLogPanel;
import com.zaldarex.server.vie.client.activity.LogActivity;
import com.zaldarex.server.vie.shared.datamodel.log.LogEntryType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LogView extends AbstractLogPanel implements ILogView {

    /**
     * Shared by every log entry type checkbox. On any click it rebuilds the whole list of checked
     * types instead of reporting the clicked box alone, and it never reads its event, so it can be
     * invoked with null.
     */
    private class LogEntryTypeClickHandler implements ClickHandler {


        @Override
        public void onClick(ClickEvent event) {

            final List<LogEntryType> selectedLogEntryTypes = new ArrayList<LogEntryType>();
            // The keys come from a HashMap, so the reported list order need not match the
            // on-screen checkbox order.
            final Set<CheckBox> checkBoxes = logEntryTypesByCheckBox.keySet();

            for (final CheckBox checkBox : checkBoxes) {
                if (checkBox.getValue()) {
                    selectedLogEntryTypes.add(logEntryTypesByCheckBox.get(checkBox));
                }
            }

            presenter.selectedLogEntryTypesChanged(selectedLogEntryTypes);
        }

    }


    interface LogViewUiBinder extends UiBinder<Widget, LogView> {
    }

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

    private ProgressDialog progressDialog;


    /**
     * Maps each displayed checkbox to the type it represents; setLogEntryTypes clears and refills
     * it.
     */
    private final Map<CheckBox, LogEntryType> logEntryTypesByCheckBox = new HashMap<CheckBox, LogEntryType>();

    private final List<HandlerRegistration> logEntryTypeCheckBoxHandlerRegistrations = new ArrayList<HandlerRegistration>();

    private Presenter presenter;



    public LogView() {
        super(Client.getClientSessionContext());
        initWidget(uiBinder.createAndBindUi(this));
    }


    @Override
    public void viewClosed() {
    }

    @Override
    public void setPresenter(Presenter p) {
        presenter = p;
    }

    @Override
    public void setRefreshIntervals(LogActivity.RefreshInterval[] values) {
        // Item indexes follow the array order, and setRefreshInterval later selects by ordinal, so
        // values must be in ordinal order, as RefreshInterval.values() returns them.
        for (final LogActivity.RefreshInterval interval : values) {
            refreshInterval.addItem(interval.getDisplayText());
        }
        refreshInterval.setSelectedIndex(0);
    }

    @Override
    public void setRefreshInterval(LogActivity.RefreshInterval interval) {
        refreshInterval.setSelectedIndex(interval.ordinal());
        // The refresh button is enabled only for the interval at index 0; for example, ordinal 0
        // enables it and ordinal 2 disables it.
        refreshLog.setEnabled(interval.ordinal() == 0);
    }

    @UiHandler("refreshInterval")
    void onRefreshIntervalChange(ChangeEvent event) {
        final int selected = refreshInterval.getSelectedIndex();
        refreshLog.setEnabled(selected == 0);
        // The presenter receives the list index, which matches the interval's ordinal under the
        // ordering above.
        presenter.refreshIntervalChanged(selected);
    }

    @Override
    public void setLogText(String logText) {

        getLogWidget().setLogText(logText);
    }

    @UiHandler("listBox")
    void onListBoxClick(ClickEvent event) {

        // Collects the text of every selected item and ignores the event, which is why the
        // select-all and deselect-all buttons can call this with null.
        final Set<String> selectedSessions = new HashSet<String>();

        for (int i = 0; i < listBox.getItemCount(); i++) {
            if (listBox.isItemSelected(i)) {
                selectedSessions.add(listBox.getItemText(i));
            }
        }

        presenter.selectedSessionsChanged(selectedSessions);
    }

    @Override
    public void setSessions(List<String> sessions) {

        listBox.clear();

        int i = 0;
        for (i = 0; i < sessions.size(); i++) {
            listBox.addItem(sessions.get(i));
            // Every session in a freshly set list starts out selected.
            listBox.setItemSelected(i, true);
        }
    }


    @Override
    public void setLogEntryTypes(List<LogEntryType> logEntryTypes) {

        checkboxPanel.clear();
        logEntryTypesByCheckBox.clear();

        for (final HandlerRegistration handlerRegistration : logEntryTypeCheckBoxHandlerRegistrations) {
            handlerRegistration.removeHandler();
        }

        for (final LogEntryType logEntryType : logEntryTypes) {
            final CheckBox checkBox = new CheckBox(logEntryType.getDisplayText());
            // Each type starts checked, and passing false as the second argument suppresses the
            // ValueChangeEvent while the panel is being filled.
            checkBox.setValue(true, false);
            logEntryTypesByCheckBox.put(checkBox, logEntryType);
            checkBox.addClickHandler(logEntryTypeClickHandler);
            checkboxPanel.add(checkBox);
        }

    }


    private final LogEntryTypeClickHandler logEntryTypeClickHandler = new LogEntryTypeClickHandler();


    @UiHandler("deselectAllEventTypesButton")
    void onDeselectAllEventTypesButtonClick(ClickEvent event) {

        final Set<CheckBox> checkBoxes = logEntryTypesByCheckBox.keySet();
        for (CheckBox checkBox : checkBoxes) {
            // Setting values fires neither the click handler nor, with false, a ValueChangeEvent,
            // so the explicit call below notifies the presenter once.
            checkBox.setValue(false, false);
        }

        logEntryTypeClickHandler.onClick(null);
    }

    @UiHandler("selectAllEventTypesButton")
    void onSelectAllEventTypesButtonClick(ClickEvent event) {
        final Set<CheckBox> checkBoxes = logEntryTypesByCheckBox.keySet();
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setValue(true, false);
        }

        logEntryTypeClickHandler.onClick(null);
    }

    @UiHandler("selectAllSessionsButton")
    void onSelectAllSessionsButtonClick(ClickEvent event) {

        // Programmatic selection triggers no click event, so onListBoxClick is called directly
        // afterwards.
        for (int i = 0; i < listBox.getItemCount(); i++) {
            listBox.setItemSelected(i, true);
        }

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
     * Keeps every session already listed, even one absent from sessions, in its existing position,
     * and reselects only those named in sessionSelectionsToRetain; new sessions are appended
     * unselected. For example, existing [a, b], sessions [b, c] and retain {b} produce a, b
     * (selected), c.
     */
    @Override
    public void setSessions(List<String> sessions, Set<String> sessionSelectionsToRetain) {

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

        // Existing items are re-added from index 0 in their old order, so i is also the new item's
        // index for setItemSelected.
        for (int i = 0; i < existingSessions.size(); i++) {
            final String existingSession = existingSessions.get(i);
            listBox.addItem(existingSession);

            if (sessionSelectionsToRetain.contains(existingSession)) {
                listBox.setItemSelected(i, true);
            }
        }

        for (final String session : newSessions) {
            listBox.addItem(session);
        }
    }

    @Override
    public void setDbReadFailureCount(int totalFailureCount) {
        // A count of zero or less hides the warning panel, and any positive count shows it with
        // the number in the message.
        if (totalFailureCount > 0) {
            warningPanel.setVisible(true);
            warningText.setText("Unable to retrieve database details from " + totalFailureCount + " data sources. "
                    + "Check that you have configured the database"
                    + " connection in the project or in domain administration,"
                    + " and have installed the appropriate database"
                    + " drivers(s) for Rational Test Control Panel. "
                    + "See the console log for more details.");
            warningText.addStyleName(Client.getResources().style().warningText());
        }
        else {
            warningPanel.setVisible(false);
        }
    }

    @UiHandler("refreshLog")
    void onRefreshLogClick(ClickEvent event) {
        presenter.refreshLog();
    }

    @Override
    public void refreshingStarted() {

        // A new dialog is made on each start, and refreshingCompleted hides the most recent one.
        progressDialog = new ProgressDialog("Loading...");
        progressDialog.center();
    }

    @Override
    public void refreshingCompleted() {

        // Covers a completion that arrives before any refreshingStarted call, when no dialog
        // exists yet.
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }
}
