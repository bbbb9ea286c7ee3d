package com.ibm.greenhat.logging.net.protobuf;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.impl.LogEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns received {@link LogEventMessages.LogEventSet}s into {@link LogEvent}s.
 */
public final class LogEventMessageFactory {

    private LogEventMessageFactory() {
    }

    /**
     * All events of the set, received at {@code receivedTimestamp}. When the set says when it was
     * sent, the difference to the receive time is each event's remote time offset. A null set gives
     * no events.
     */
    public static List<LogEvent> parseMessageSet(final LogEventMessages.LogEventSet set, final long receivedTimestamp) {
        List<LogEvent> events = new ArrayList<>();
        if (set == null) {
            return events;
        }
        long offset = set.hasSentTimestamp() ? receivedTimestamp - set.getSentTimestamp() : 0L;
        for (LogEventMessages.LogEventMessage message : set.getEventsList()) {
            Map<String, String> context = new HashMap<>();
            for (LogEventMessages.ContextEntry entry : message.getContextDataList()) {
                context.put(entry.getKey(), entry.getValue());
            }
            Level level;
            try {
                level = Level.valueOf(message.getLevel());
            } catch (IllegalArgumentException e) {
                level = Level.INFO;
            }
            LogEvent event = new LogEvent(message.getLoggerName(), level, message.getMessage(), context,
                    message.getTimestamp());
            event.setReceivedTimestamp(receivedTimestamp);
            event.setRemoteTimeOffsetMillis(offset);
            event.setSequenceHint(message.getSequenceHint());
            event.setSourceId(set.hasSourceId() ? set.getSourceId() : null);
            if (message.hasTraceData()) {
                event.setTraceData(message.getTraceData());
            }
            events.add(event);
        }
        return events;
    }
}
