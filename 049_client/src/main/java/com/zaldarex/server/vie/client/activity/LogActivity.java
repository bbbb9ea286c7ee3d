/*
 * Shows the log of one component in one domain and environment, named by the place, with session
 * and entry-type filters and optional automatic refresh. start builds the view, restores the saved
 * refresh interval and fetches the log in a deferred command. The first result turns every session
 * and type filter on, while later refreshes keep the user's filter choices. Each filter change or
 * result redraws the view from masterLog, and each successful fetch arms a one-shot timer for the
 * next refresh until onStop sets stopped.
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
import com.zaldarex.server.container.shared.datamodel.WireDomain;
import com.zaldarex.server.container.shared.datamodel.WireEnvironment;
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
     * getMilliseconds is the delay between fetches, and MANUAL's -1 makes startTimer skip
     * scheduling. Constant order is also the combo order, because refreshIntervalChanged indexes
     * values() by the selected position.
     */
    public enum RefreshInterval {
        MANUAL(-1, "Manual"),
        TEN_SECONDS(10 * 1000, "10 Seconds"),
        THIRTY_SECONDS(30 * 1000, "30 Seconds"),
        MINUTE(60 * 1000, "1 Minute"),
        FIVE_MINUTES(5*60 * 1000, "5 Minutes");

        private int milliseconds;
        private String displayText;

        RefreshInterval(int milliseconds, String displayText) {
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

    private static final String REFRESH_INTERVAL_PREFERENCE = "LOG_REFRESH_INTERVAL";

    private final Vie place;
    private final WireDomain domain;
    private final WireEnvironment environment;
    private final Component component;
    /**
     * Entries from the latest fetch, in server order; the shown text is always rebuilt from this
     * list, so filter changes need no new request.
     */
    private final List<ComponentLogEntry> masterLog = new ArrayList<ComponentLogEntry>();
    /**
     * An entry is shown only if its session is in this set and its type is in
     * filteredInLogEntryTypes; an empty set hides everything.
     */
    private final Set<String> filteredInSessions = new HashSet<String>();
    private final EnumSet<LogEntryType> filteredInLogEntryTypes = EnumSet.noneOf(LogEntryType.class);

    private ILogView logView;
    private EventBus eventBus;
    private Timer timer;
    private RefreshInterval refreshInterval;
    private boolean stopped;
    private final IDispatcher dispatcher;

    public LogActivity(Vie place, IDispatcher dispatcher) {
        this.place = place;
        // The place carries only names, so the domain is built with id -1 plus the place's domain
        // name for each log request.
        domain = new WireDomain(-1L, place.getDomain());
        environment = new WireEnvironment(place.getEnvironment());
        component = new Component(place.getComponent());
        this.dispatcher = dispatcher;
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        logView = new LogView();
        logView.setPresenter(this);
        panel.setWidget(logView);
        this.eventBus = eventBus;
        stopped = false;

        Preferences prefs = Client.getPreferences();
        // An unset preference leaves MANUAL; a stored name that matches no constant makes valueOf
        // throw, which is ignored, so the default stays.
        String refreshIntervalPreference = prefs.get(Preferences.GLOBAL, REFRESH_INTERVAL_PREFERENCE);
        RefreshInterval interval = RefreshInterval.MANUAL;
        if (refreshIntervalPreference != null) {
            try {
                interval = RefreshInterval.valueOf(refreshIntervalPreference);
            } catch (IllegalArgumentException e) {
                // swallow if we muck up preference for some reason and just leave the default
            }
        }
        refreshInterval = interval;
        populateRefreshCombo();
        // Deferred until the current event loop finishes, so the view is in place before
        // refreshingStarted and the first request.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                logView.refreshingStarted();
                getData();
            }
        });
    }

    /**
     * First load, whose result resets all filters. On success the view leaves its refreshing state
     * and the next timed refresh is armed; on failure the default error handling runs and no timer
     * is armed, so automatic refresh resumes only after refreshLog or an interval change.
     */
    private void getData() {
        GetComponentLogAction action = new GetComponentLogAction(domain, environment, component);
        dispatcher.execute(action, new DefaultAsyncCallback<GetComponentLogResult>() {
            @Override
            public void onSuccess(GetComponentLogResult result) {
                handleComponentLogResult(result);
                logView.refreshingCompleted();
                startTimer();
                
            }

            @Override
            public void onFailure(Throwable caught) {
                super.onFailure(caught);
                logView.refreshingCompleted();
            }
        });
    }

    /**
     * Used by timed and manual refreshes; same flow as getData but keeps the current session and
     * type filters.
     */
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
            }
        });
    }

    /**
     * prepares main log content & filter information into array then displays, filtering
     * out content based on any active filters.
     *
     * @param result
     */
    public void handleComponentLogResult(GetComponentLogResult result) {
        // The filters are reset before pushFilteredLogToView, so after a first load every type and
        // every session the server listed is selected and all entries show.
        updateLogEntryTypeFilterTo(getAListOfAllLogEntryTypes());
        updateSessionFilterTo(new HashSet<String>(result.getSessions()));
        updateMasterLogTo(result.getLogEntries());
        logView.setSessions(result.getSessions());
        logView.setDbReadFailureCount(result.getTotalFailureCount());
        logView.setLogEntryTypes(getAListOfAllLogEntryTypes());

        pushFilteredLogToView();
    }

    /**
     * prepares main log content, retaining existing filters and updates gui to reflect

     */
    public void handleComponentLogResultRetainingFilterState(GetComponentLogResult result) {
        updateMasterLogTo(result.getLogEntries());
        // Passes the kept selection so sessions the user turned off stay off; sessions new in this
        // result are not in filteredInSessions, so their entries stay hidden until selected.
        logView.setSessions(result.getSessions(), filteredInSessions);
        logView.setDbReadFailureCount(result.getTotalFailureCount());

        pushFilteredLogToView();
    }

    /**
     * Assumes every known log entry type is available and returns them all, sorted by display text.
     */
    private List<LogEntryType> getAListOfAllLogEntryTypes() {
        LogEntryType[] allLogEntryTypesArray = LogEntryType.values();
        List<LogEntryType> allLogEntryTypes = new ArrayList<>(allLogEntryTypesArray.length);
        for (LogEntryType logEntryType : allLogEntryTypesArray) {
            allLogEntryTypes.add(logEntryType);
        }
        // Sorted case-insensitively by display text, so the list shown does not follow the enum's
        // declaration order.
        Collections.sort(allLogEntryTypes, new Comparator<LogEntryType>() {
            @Override
            public int compare(LogEntryType o1, LogEntryType o2) {
                return String.CASE_INSENSITIVE_ORDER.compare(o1.getDisplayText(), o2.getDisplayText());
            }
        });
        return allLogEntryTypes;
    }

    private void pushFilteredLogToView() {
        // Entry texts are joined as-is, with nothing added between them; when the log is empty or
        // the filters hide every entry, the view gets a placeholder message instead.
        String filteredLog = "";

        for(ComponentLogEntry logEntry : masterLog){
            if (filteredInSessions.contains(logEntry.getSession())
            && filteredInLogEntryTypes.contains(logEntry.getLogEntryType())){
                filteredLog += logEntry.getText();
            }
        }
        if(filteredLog.isEmpty()){
            filteredLog = "No log entries to display";
        }
        logView.setLogText(filteredLog);
    }

    /**
     * adds parsed log content to the master log array. discards any previous log content.
     * entries to be added in the order they are received from the dispatcher
     * @param logEntries
     */
    private void updateMasterLogTo(List<ComponentLogEntry> logEntries) {
        masterLog.clear();
        masterLog.addAll(logEntries);
    }

    /**
     * adds session names to the filter set. discards any previously selected sessions
     * @param sessions
     */
    private void updateSessionFilterTo(Set<String> sessions) {
        filteredInSessions.clear();
        filteredInSessions.addAll(sessions);
    }

    /**
     * adds log type codes to the filter set. removes any previously selected log types
     * @param selectedLogEntryTypes
     */
    private void updateLogEntryTypeFilterTo(List<LogEntryType> selectedLogEntryTypes) {
        filteredInLogEntryTypes.clear();
        filteredInLogEntryTypes.addAll(selectedLogEntryTypes);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        // Cancelling the pending timer and setting stopped together keep both a queued refresh and
        // one already in flight from arming another.
        if (timer != null) {
            timer.cancel();
        }
        if (logView != null) {
            logView.viewClosed();
        }
    }

    @Override
    public void refreshIntervalChanged(int selected) {
        // The view reports the position of the chosen entry; since populateRefreshCombo fills the
        // combo from values(), position 2 maps to THIRTY_SECONDS. The choice is saved and the
        // timer restarted at once, counting from now.
        refreshInterval = RefreshInterval.values()[selected];
        Client.getPreferences().set(Preferences.GLOBAL, REFRESH_INTERVAL_PREFERENCE, refreshInterval.name());
        startTimer();
    }

    /**
     * Any pending timer is cancelled first, so at most one refresh is queued. The timer fires once
     * and the next is armed only when that refresh succeeds, so with THIRTY_SECONDS a fetch starts
     * 30000 ms after the previous one finished.
     */
    private void startTimer() {
        int refreshMilliseconds = refreshInterval.getMilliseconds();
        if (timer != null) {
            timer.cancel();
        }
        if (refreshMilliseconds > 0 && !stopped) {
            timer = new Timer() {
                @Override
                public void run() {
                    getDataRetainingFilterState();
                }
            };
            timer.schedule(refreshMilliseconds);
        }
    }

    private void populateRefreshCombo() {
        logView.setRefreshIntervals(RefreshInterval.values());
        logView.setRefreshInterval(refreshInterval);
    }

    @Override
    public void selectedSessionsChanged(Set<String> selectedSessions) {
        // Replaces the session filter with the user's selection and redraws from masterLog without
        // a server request.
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
        // Keeps the user's filters; a successful result also restarts the timer, so the automatic
        // schedule counts from this refresh.
        logView.refreshingStarted();
        getDataRetainingFilterState();
    }
}
