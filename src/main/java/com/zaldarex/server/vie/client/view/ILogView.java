/*
 * Defines the contract for the log screen. The presenter pushes in the log text, the session
 * lists, the entry types and the refresh interval choices. The view reports the user's choices of
 * interval, sessions and entry types, and requests to refresh, back through its Presenter.
 */
package com.zaldarex.server.vie.client.view;

import com.google.gwt.user.client.ui.IsWidget;
import com.zaldarex.server.vie.client.activity.LogActivity;
import com.zaldarex.server.vie.shared.datamodel.log.LogEntryType;

import java.util.List;
import java.util.Set;

public interface ILogView extends IsWidget {
    void setPresenter(Presenter presenter);
    void setRefreshIntervals(LogActivity.RefreshInterval[] intervals);
    void setRefreshInterval(LogActivity.RefreshInterval ri);
    void setLogText(String text);
    void setSessions(List<String> sessions);
    /**
     * This overload also receives the sessions to show as already selected.
     */
    void setSessions(List<String> sessions, Set<String> selectedSessions);
    void setLogEntryTypes(List<LogEntryType> entryTypes);
    void refreshingStarted();
    void refreshingCompleted();

    /**
     * Called when the log view is closed.
     */
    void viewClosed();

    void setDbReadFailureCount(int count);

    interface Presenter {
        void refreshIntervalChanged(int index);
        void selectedSessionsChanged(Set<String> selectedSessions);
        void selectedLogEntryTypesChanged(List<LogEntryType> selectedLogEntryTypes);
        void refreshLog();
    }
}
