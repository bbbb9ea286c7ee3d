/*
 * Returns the log entries found for a component, a list of session strings and a total failure
 * count, all fixed at construction.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.vie.shared.datamodel.log.ComponentLogEntry;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

public class GetComponentLogResult implements Result {

    private List<ComponentLogEntry> logEntries;
    private List<String> sessions;
    /**
     * Passed in on its own; nothing here derives it from logEntries, so it need not equal that
     * list's size.
     */
    private int totalFailureCount;

    /**
     * Leaves both lists null and the count 0.
     */
    GetComponentLogResult() {

    }

    public GetComponentLogResult( List<ComponentLogEntry> logEntries, List<String> sessions, int totalFailureCount ) {
        this.logEntries = logEntries;
        this.sessions = sessions;
        this.totalFailureCount = totalFailureCount;
    }

    public List<ComponentLogEntry> getLogEntries() {
        return logEntries;
    }

    public List<String> getSessions() {
        return sessions;
    }

    public int getTotalFailureCount() {
        return totalFailureCount;
    }

}
