/*
 * Defines filtered, paged reads of activity log entries, export rows, source lists, and a
 * day-based expiry that purge applies.
 */
package com.zaldarex.server.container.server.logging.orm;

import com.zaldarex.server.container.server.orm.EntityManager;

import java.util.List;

/**
 * Stores activity log entries and the log's expiry.
 */
public interface HibernateActivityLogEntryManager extends EntityManager<LogEntry> {

    List<LogEntry> getEntries(LogEntryQuery query);

    /**
     * Uses the same filters as getEntries but ignores paging.
     */
    int getEntryCount(LogEntryQuery query);

    List<Object[]> exportLogEntries();

    void setLogExpiry(int daysToKeep);

    int getLogExpiry();

    void purge();

    List<String> getSourceTypes();

    List<String> getSourceHosts();
}
