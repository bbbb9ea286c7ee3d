/*
 * Activity log service that only prints. Each log call writes one line to standard output and
 * nothing is kept, so every query returns an empty list or zero, and expiry and purge requests
 * have no effect.
 */
package com.zaldarex.server.container.server.logging;

import com.zaldarex.server.container.server.logging.orm.LogEntry;
import com.zaldarex.server.container.server.logging.orm.LogEntryQuery;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ConsoleActivityLogService implements ActivityLogService {

    @Override
    public void log(final long created, final long received, final String level, final String sourceType, final String sourceHost,
            final String sourceId, final String message, final Map<String, String> contextProperties) {
        // The line holds creation time, receipt time, level and the source fields, then each
        // context property as key = value, with the message last. The two times are epoch
        // milliseconds rendered through Date.toString.
        StringBuilder sb = new StringBuilder();
        sb.append("Created = ");
        sb.append(new Date(created));
        sb.append(", received = ");
        sb.append(new Date(received));
        sb.append(", level = ");
        sb.append(level);
        sb.append(", source type = ");
        sb.append(sourceType);
        sb.append(", source host = ");
        sb.append(sourceHost);
        sb.append(", source id = ");
        sb.append(sourceId);

        // Null context properties are allowed and add nothing to the line.
        if (contextProperties != null) {
            for (Map.Entry<String, String> property : contextProperties.entrySet()) {
                sb.append(", ");
                sb.append(property.getKey());
                sb.append(" = ");
                sb.append(property.getValue());
            }
        }

        sb.append(", message = ");
        sb.append(message);
        System.out.println(sb.toString());
    }

    @Override
    public List<LogEntry> getLogEntries(final LogEntryQuery query) {
        // No entries are kept, so queries see an empty, immutable list, matching the zero count
        // below.
        return Collections.emptyList();
    }

    @Override
    public int getLogEntryCount(final LogEntryQuery query) {
        return 0;
    }

    @Override
    public List<Object[]> exportLogEntries() {
        return Collections.emptyList();
    }

    @Override
    public void setLogExpiry(final int daysToKeep) {
    }

    /**
     * Zero because setLogExpiry stores nothing.
     */
    @Override
    public int getLogExpiry() {
        return 0;
    }

    @Override
    public void purgeLog() {
    }

    @Override
    public List<String> getSourceTypes() {
        return Collections.emptyList();
    }

    @Override
    public List<String> getSourceHosts() {
        return Collections.emptyList();
    }

}
