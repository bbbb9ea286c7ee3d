package com.ibm.greenhat.logging.impl;

import com.ibm.greenhat.logging.Level;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One diagnostic log event: where it came from, when it was made and received, and what it says.
 */
public class LogEvent {

    private static final AtomicLong SERIAL = new AtomicLong();

    /**
     * Orders by timestamp, then sequence hint, then arrival order, so events at the same
     * millisecond are all kept.
     */
    public static final Comparator<LogEvent> LOG_EVENT_COMPARATOR = Comparator.comparingLong(LogEvent::getTimestamp)
            .thenComparingLong(LogEvent::getSequenceHint).thenComparingLong(e -> e.serial);

    private final long serial = SERIAL.incrementAndGet();
    private final String loggerName;
    private final Level level;
    private final String message;
    private final Map<String, String> contextData;
    private long timestamp;
    private long receivedTimestamp;
    private long remoteTimeOffsetMillis;
    private long sequenceHint;
    private String sourceId;
    private String traceData;

    public LogEvent(final String loggerName, final Level level, final String message,
            final Map<String, String> contextData, final long timestamp) {
        this.loggerName = loggerName;
        this.level = level;
        this.message = message;
        this.contextData = contextData;
        this.timestamp = timestamp;
        this.receivedTimestamp = timestamp;
    }

    /**
     * True when the level is one of the levels and the source one of the source ids; a null or empty
     * list lets every value through.
     */
    public boolean matches(final List<String> levels, final List<String> sourceIds) {
        return (levels == null || levels.isEmpty() || levels.contains(level.name()))
                && (sourceIds == null || sourceIds.isEmpty() || sourceIds.contains(sourceId));
    }

    public String getLoggerName() {
        return loggerName;
    }

    public Level getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getContextData() {
        return contextData;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public long getReceivedTimestamp() {
        return receivedTimestamp;
    }

    public void setReceivedTimestamp(final long receivedTimestamp) {
        this.receivedTimestamp = receivedTimestamp;
    }

    public long getRemoteTimeOffsetMillis() {
        return remoteTimeOffsetMillis;
    }

    public void setRemoteTimeOffsetMillis(final long remoteTimeOffsetMillis) {
        this.remoteTimeOffsetMillis = remoteTimeOffsetMillis;
    }

    public long getSequenceHint() {
        return sequenceHint;
    }

    public void setSequenceHint(final long sequenceHint) {
        this.sequenceHint = sequenceHint;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(final String sourceId) {
        this.sourceId = sourceId;
    }

    public String getTraceData() {
        return traceData;
    }

    public void setTraceData(final String traceData) {
        this.traceData = traceData;
    }
}
