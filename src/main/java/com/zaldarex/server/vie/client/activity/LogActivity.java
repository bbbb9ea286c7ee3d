/*
 * Activity that shows one component's log, filtered by session and entry type, with optional timed
 * refresh. start reads the saved refresh interval (MANUAL when absent or unknown), fills the
 * interval combo and schedules the first fetch. The first fetch resets the filters to every type
 * and every returned session; later fetches, from the timer or a manual refresh, keep the user's
 * filters. Each successful fetch calls startTimer, which schedules one fetch after the chosen
 * interval, so refreshes form a chain that a failed fetch ends until the user refreshes or changes
 * the interval. masterLog holds the latest entries, and the two filter sets decide which of them
 * pushFilteredLogToView shows.
 */
package com.zaldarex.server.vie.client.activity;

import com.google.gwt.activity.shared.AbstractActivity;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.IDispatcher;
import com.zaldarex.server.container.client.Preferences;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.client.place.Vie;
import com.zaldarex.server.vie.client.view.ILogView;
import com.zaldarex.server.vie.client.view.LogView;
import com.zaldarex.server.vie.shared.action.GetComponentLogAction;
import com.zaldarex.server.vie.shared.action.GetComponentLogResult;
import com.zaldarex.server.vie.shared.datamodel.log.Component;
import com.zaldarex.server.vie.shared.datamodel.log.ComponentLogEntry;
import com.zaldarex.server.vie.shared.datamodel.log.LogEntryType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LogActivity extends AbstractActivity implements ILogView.Presenter {

    /**
     * The preference value stored under this key is the enum constant's name, written by
     * refreshIntervalChanged and read back with valueOf.
     */
    private static final String REFRESH_INTERVAL_PREFERENCE = "LOG_REFRESH_INTERVAL";

    /**
     * Declaration order matters: refreshIntervalChanged turns the combo index into a constant
     * through values(), and populateRefreshCombo fills the combo from values() in the same order.
     * MANUAL's -1 fails startTimer's greater-than-zero test, so it never schedules a timer.
     */
    public static enum RefreshInterval {
        MANUAL(-1, "Manual"),
        /**
         * 10 * 1000 = 10000 ms; the other constants follow the same rule, for example 5 * 60 *
         * 1000 = 300000 ms.
         */
        TEN_SECONDS(10 * 1000, "10 Seconds"),
        THIRTY_SECONDS(30 * 1000, "30 Seconds"),
        MINUTE(60 * 1000, "1 Minute"),
        FIVE_MINUTES(5 * 60 * 1000, "5 Minutes");

        private int milliseconds;
        private String displayText;

        private RefreshInterval(int milliseconds, String displayText) {
            this.milliseconds = milliseconds;
            this.displayText = displayText;
        }

        public int getMilliseconds() {
            return milliseconds;
        }

        public String getDisplayText() {
            return displayText;
        }

    }

    private EventBus eventBus;

    private final Vie place;

    private ILogView logView;
    private RefreshInterval refreshInterval;
    private Timer timer;
    /**
     * Set by onStop, and checked by startTimer so that a response arriving after the activity
     * stops cannot schedule another fetch.
     */
    private boolean stopped;

    private final DomainDetails domain;
    private final EnvironmentDetails environment;
    private final Component component;
    /**
     * Unfiltered entries from the last successful fetch, kept so that changing a filter redraws
     * the log without a new request.
     */
    private final List<ComponentLogEntry> masterLog = new ArrayList<ComponentLogEntry>();

    // Sessions are represented by Strings
    private final Set<String> filteredInSessions = new HashSet<String>();
    /**
     * An entry is shown only if its type is in this set and its session is in filteredInSessions.
     */
    private final EnumSet<LogEntryType> filteredInLogEntryTypes = EnumSet.noneOf(LogEntryType.class);

    private final IDispatcher dispatcher;

    /**
     * Creates an activity object
     * 
     * @param place expects to have been provided with populated Domain, Environment and Component
     *            names; only the names are used to retrieve the component log
     */
    public LogActivity(Vie place, IDispatcher dispatcher) {
        this.place = place;
        this.domain = new DomainDetails(-1L, place.getDomain());
        this.environment = new EnvironmentDetails(place.getEnvironment());
        this.component = new Component(place.getComponent());
        this.dispatcher = dispatcher;
    }

    @Override
    public void start(AcceptsOneWidget panel, final EventBus eventBus) {
        this.stopped = false;
        this.logView = new LogView();
        this.logView.setPresenter(this);

        panel.setWidget(logView);

        this.eventBus = eventBus;

        Preferences prefs = Client.getPreferences();
        String refreshIntervalPreference = prefs.get(Preferences.GLOBAL,
                REFRESH_INTERVAL_PREFERENCE);

        RefreshInterval interval = RefreshInterval.MANUAL;

        // A missing preference, or a stored name that no longer matches a constant (valueOf throws
        // IllegalArgumentException), leaves the interval at MANUAL.
        if (refreshIntervalPreference != null) {
            try {
                interval = RefreshInterval.valueOf(refreshIntervalPreference);
            } catch (IllegalArgumentException ex) {
                // Do nothing - probably invalid preferences
            }
        }

        this.refreshInterval = interval;
        populateRefreshCombo();

        // The first fetch is deferred until after the view is attached and the combo is filled.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

            @Override
            public void execute() {
                logView.refreshingStarted();
                getData();
            }
        });
    }

    private void getData() {

        GetComponentLogAction action = new GetComponentLogAction(domain, environment, component);
        dispatcher.execute(action, new DefaultAsyncCallback<GetComponentLogResult>() {

            @Override
            public void onSuccess(GetComponentLogResult result) {
                handleComponentLogResult(result);
                logView.refreshingCompleted();
                // The timer is restarted only on success; onFailure does not reschedule, so a
                // failed fetch stops automatic refresh.
                startTimer();
            }

            @Override
            public void onFailure(Throwable caught) {
                super.onFailure(caught);
                logView.refreshingCompleted();
            };
        });
    }

    private void getDataRetainingFilterState() {

        GetComponentLogAction action = new GetComponentLogAction(domain, environment, component);
        dispatcher.execute(action, new DefaultAsyncCallback<GetComponentLogResult>() {

            @Override
            public void onSuccess(GetComponentLogResult result) {
                handleComponentLogResultRetainingFilterState(result);
                logView.refreshingCompleted();
                startTimer();
            }

            @Override
            public void onFailure(Throwable caught) {
                super.onFailure(caught);
                logView.refreshingCompleted();
            };
        });
    }

    public void handleComponentLogResult(GetComponentLogResult result) {
        // The first load shows everything: every entry type and every session in the result are
        // put in the filters before the view is filled.
        updateLogEntryTypeFilterTo(getAListOfAllLogEntryTypes());
        updateSessionFilterTo(new HashSet<String>(result.getSessions()));

        updateMasterLogTo(result.getLogEntries());

        logView.setSessions(result.getSessions());

        logView.setDbReadFailureCount(result.getTotalFailureCount());
        logView.setLogEntryTypes(getAListOfAllLogEntryTypes());
        pushFilteredLogToView();
    }

    public void handleComponentLogResultRetainingFilterState(GetComponentLogResult result) {

        updateMasterLogTo(result.getLogEntries());
        // Only the log and the session list are updated; filteredInSessions is left as is, so
        // entries from sessions that first appear in a later fetch stay hidden until the user
        // selects those sessions.
        logView.setSessions(result.getSessions(), filteredInSessions);

        logView.setDbReadFailureCount(result.getTotalFailureCount());

        pushFilteredLogToView();
    }

    private List<LogEntryType> getAListOfAllLogEntryTypes() {
        LogEntryType[] allLogEntryTypesArray = LogEntryType.values();
        List<LogEntryType> allLogEntryTypes = new ArrayList<LogEntryType>(
                allLogEntryTypesArray.length);
        for (LogEntryType logEntryType : allLogEntryTypesArray) {
            allLogEntryTypes.add(logEntryType);
        }
        // Types are sorted case-insensitively by display text, so "error" and "Error" compare
        // equal and both come before "Info".
        Collections.sort(allLogEntryTypes, new Comparator<LogEntryType>() {

            @Override
            public int compare(LogEntryType o1, LogEntryType o2) {
                return String.CASE_INSENSITIVE_ORDER.compare(o1.getDisplayText(),
                        o2.getDisplayText());
            }

        });
        return allLogEntryTypes;
    }

    private void pushFilteredLogToView() {
        String filteredLog = "";

        // Matching entries are concatenated in masterLog order, with nothing inserted between
        // their texts.
        for (ComponentLogEntry logEntry : masterLog) {
            if (filteredInSessions.contains(logEntry.getSession())
                    && filteredInLogEntryTypes.contains(logEntry.getType())) {
                filteredLog += logEntry.getText();
            }
        }

        // The placeholder appears both when the log is empty and when the filters exclude every
        // entry.
        if (filteredLog.isEmpty()) {
            filteredLog = "No log entries to display";
        }

        logView.setLogText(filteredLog);

    }

    private void updateMasterLogTo(List<ComponentLogEntry> logEntries) {
        // The fields are final, so clear then addAll replaces their contents in place instead of
        // assigning new collections.
        this.masterLog.clear();
        this.masterLog.addAll(logEntries);
    }

    private void updateSessionFilterTo(Set<String> sessions) {
        this.filteredInSessions.clear();
        this.filteredInSessions.addAll(sessions);
    }

    private void updateLogEntryTypeFilterTo(List<LogEntryType> selectedLogEntryTypes) {
        this.filteredInLogEntryTypes.clear();
        this.filteredInLogEntryTypes.addAll(selectedLogEntryTypes);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag is set before the timer is cancelled, so a fetch already in flight cannot start
        // a new timer when it completes.
        stopped = true;

        if (timer != null) {
            timer.cancel();
        }

        if (logView != null) {
            logView.viewClosed();
        }
    }

    @Override
    public void refreshIntervalChanged(int selected) {

        // selected is a combo index into values(): 0 is MANUAL, 1 is TEN_SECONDS, 4 is
        // FIVE_MINUTES. The choice is saved so it is used the next time start reads the
        // preference.
        this.refreshInterval = RefreshInterval.values()[selected];
        Client.getPreferences().set(Preferences.GLOBAL, REFRESH_INTERVAL_PREFERENCE,
                refreshInterval.name());

        // The new interval takes effect at once; picking MANUAL cancels any pending timer and
        // schedules none.
        startTimer();
    }

    private void startTimer() {

        if (stopped) {
            return;
        }

        int refreshMilliseconds = refreshInterval.getMilliseconds();

        // Any pending timer is cancelled first, so at most one scheduled fetch exists at a time.
        if (timer != null) {
            timer.cancel();
        }

        if (refreshMilliseconds > 0) {
            timer = new Timer() {

                @Override
                public void run() {
                    getDataRetainingFilterState();
                }
            };

            // schedule runs the fetch once; the next run is set up by startTimer after that fetch
            // succeeds.
            timer.schedule(refreshMilliseconds);
        }
    }

    private void populateRefreshCombo() {

        logView.setRefreshIntervals(RefreshInterval.values());
        logView.setRefreshInterval(refreshInterval);

    }

    @Override
    public void selectedSessionsChanged(Set<String> selectedSessions) {
        updateSessionFilterTo(selectedSessions);
        pushFilteredLogToView();

    }

    @Override
    public void selectedLogEntryTypesChanged(List<LogEntryType> selectedLogEntryTypes) {
        updateLogEntryTypeFilterTo(selectedLogEntryTypes);
        pushFilteredLogToView();
    }

    @Override
    public void refreshLog() {
        // A manual refresh keeps the current filters and, on success, also restarts the timer for
        // the chosen interval.
        logView.refreshingStarted();
        getDataRetainingFilterState();
    }
}
