/*
 * Accepts activity events, caps their text at 255 characters, stores each one through the entry
 * manager and copies it to the diagnostic log when a DiagnosticLoggingService has been set. Every
 * other method delegates to the manager, with Spring @Transactional marking the reads as
 * read-only. The class also serves CSV export by supplying the rows, headers from
 * LogEntry.LOG_EXPORT_FIELDS and the ActivityEventLog file prefix.
 */
package com.zaldarex.server.container.server.logging.orm;

import com.zaldarex.server.container.server.diagnosticlogging.DiagnosticLoggingService;
import com.zaldarex.server.container.server.logging.ActivityLogService;
import com.zaldarex.server.container.server.logging.LogCSVExporter;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.impl.LogEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * A service for logging events that will be persisted.
 *
 */
public class HibernateActivityLogService implements ActivityLogService, LogCSVExporter {
    
    /**
     * Limit in characters for the message and for each context value.
     */
    private static final int MAX_MESSAGE_LENGTH = 255;
    private static final String LOG_FILENAME = "ActivityEventLog";

    private static final Map<String, String> EMPTY_PROPERTIES = Collections.emptyMap();
    
    private final HibernateActivityLogEntryManager logRecordManager;

    /**
     * Optional and set after construction; while it is unset, log still persists entries but skips
     * the diagnostic copy.
     */
    private DiagnosticLoggingService diagService;

    /**
     * Counter guarded by synchronized(this) that gives each diagnostic event a rising number
     * within this instance.
     */
    private int sequenceHint = 0;

    /**
     * <p>
     * Creates a new log service.
     * </p>
     *
     */
    public HibernateActivityLogService(final HibernateActivityLogEntryManager logRecordManager) {
        this.logRecordManager = logRecordManager;
    }

    /**
     * @param diagService the service to send Log Events
     */
    public void setDiagnosticLoggingService(final DiagnosticLoggingService diagService) {
        this.diagService = diagService;
    }
    
    @Override
    @Transactional
    public void log(final long created,
                    final long received,
                    final String level,
                    final String sourceType,
                    final String sourceHost,
                    final String sourceId,
                    String message,
                    final Map<String, String> contextProperties) {

        // The assertion fires only when assertions are enabled; the null check below keeps a null
        // message from failing truncation when they are not.
        assert message != null: "message must not be null";

        // A 300-character message is cut to its first 255 characters.
        if (message != null && message.length() > MAX_MESSAGE_LENGTH) {
            message = message.substring(0, MAX_MESSAGE_LENGTH);
        }

        if (contextProperties != null) {
            // ensure all values must also be less than 255 char
            for (Map.Entry<String, String> entry : contextProperties.entrySet()) {
                // Values are truncated in place through entry.setValue, so the caller's map is
                // changed and must allow that. Null values are left as they are.
                String value = entry.getValue();
                if (value != null && value.length() > MAX_MESSAGE_LENGTH) {
                    value = value.substring(0, MAX_MESSAGE_LENGTH);
                    entry.setValue(value);
                }
            }
        }

        LogEntry hibernateRecord = new LogEntry();
        hibernateRecord.setCreated(created);
        hibernateRecord.setReceived(received);
        hibernateRecord.setLevel(level);
        hibernateRecord.setSourceType(sourceType);
        hibernateRecord.setSourceHost(sourceHost);
        hibernateRecord.setSourceId(sourceId);
        hibernateRecord.setMessage(message);
        // activity id is included in the contextProperties param but is also stored as its own
        //  field so that search queries can filter on it
        hibernateRecord.setActivityId((contextProperties == null) ? null : contextProperties.get("Activity Id"));
        // A null map becomes the shared immutable empty map.
        hibernateRecord.setContext(contextProperties == null ? EMPTY_PROPERTIES : contextProperties);
        // The entry is persisted before the diagnostic copy, so a failed insert throws and no
        // diagnostic event is sent.
        logRecordManager.persist(hibernateRecord);

        // Passes the already truncated message and context values.
        diagnosticLogEvent(created, received, level, sourceType, sourceHost, sourceId, message, contextProperties);

    }

    /**
     * Write the log event in the diagnostic log.
     */
    private void diagnosticLogEvent(final long created, final long received, final String level, final String sourceType, final String sourceHost, final String sourceId, final String message, final Map<String, String> contextProperties) {

        // Copies the context so the keys added here never reach the caller's map or the stored
        // entry.
        Map<String,String> localCopy = new HashMap<>();
        if(contextProperties != null){
            localCopy.putAll(contextProperties);
        }
        localCopy.put("ACTIVITY_LEVEL", level);

        LogEvent event = new LogEvent("Activity Log", Level.ACTIVITY, message, localCopy, created);
        // Null or empty source fields are left off the event rather than set as blanks.
        if (sourceId != null && !sourceId.isEmpty()) {
            event.setSourceId(sourceId);
        }
        if (sourceType != null && !sourceType.isEmpty()) {
            localCopy.put("SOURCE_TYPE", sourceType);
        }
        if (sourceHost != null && !sourceHost.isEmpty()) {
            localCopy.put("SOURCE_HOST", sourceHost);
        }
        final int hint;
        // Incremented under the lock, so concurrent log calls never get the same hint.
        synchronized (this) {
            hint = ++sequenceHint;
        }
        event.setSequenceHint(hint);
        // The diagnostic event's received time is the moment it is sent here, not the received
        // argument.
        event.setReceivedTimestamp(System.currentTimeMillis());
        if ( diagService != null ) {
            diagService.addLogEvents(Arrays.asList(event));
        }
    }

    @Override
    @Transactional(readOnly = true)
    public java.util.List<LogEntry> getLogEntries(final LogEntryQuery query) {
        return logRecordManager.getEntries(query);
    }
    
    @Override
    @Transactional(readOnly = true)
    public int getLogEntryCount(final LogEntryQuery query) {
        return logRecordManager.getEntryCount(query);
    }

    @Override
    @Transactional(readOnly = true)
    public java.util.List<Object[]> getLogEntriesToExport() {
        return logRecordManager.exportLogEntries();
    }

    @Override
    @Transactional(readOnly = true)
    public java.util.List<Object[]> exportLogEntries() {
        // Both export methods return the same rows.
        return getLogEntriesToExport();
    }

    @Override
    @Transactional(readOnly = true)
    public java.util.List<String> getCSVHeaders() {
        return Arrays.asList(LogEntry.LOG_EXPORT_FIELDS);
    }

    @Override
    @Transactional
    public void setLogExpiry(final int daysToKeep) {
        logRecordManager.setLogExpiry(daysToKeep);
    }

    @Override
    @Transactional(readOnly = true)
    public int getLogExpiry() {
        return logRecordManager.getLogExpiry();
    }

    @Override
    @Transactional
    public void purgeLog() {
        logRecordManager.purge();
    }

    @Override
    @Transactional(readOnly = true)
    public java.util.List<String> getSourceTypes() {
        return logRecordManager.getSourceTypes();
    }

    @Override
    @Transactional(readOnly = true)
    public java.util.List<String> getSourceHosts() {
        return logRecordManager.getSourceHosts();
    }

    @Override
    @Transactional(readOnly = true)
    public String getExportedFilenamePrefix() {
        return LOG_FILENAME;
    }
    
}
