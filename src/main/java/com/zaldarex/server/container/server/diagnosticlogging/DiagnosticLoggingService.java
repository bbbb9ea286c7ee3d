package com.zaldarex.server.container.server.diagnosticlogging;

import com.ibm.greenhat.logging.impl.LogEvent;
import com.zaldarex.server.container.server.logging.orm.LogEntryQuery;

import java.util.List;

/**
 * Holds the diagnostic log events that remote components and the server send.
 */
public interface DiagnosticLoggingService {

    void addLogEvents(List<LogEvent> events);

    List<LogEvent> getLogEvents(LogEntryQuery query);

    int getLogEntryCount(LogEntryQuery query);

    List<String> getSourceIds();
}
