/*
 * Declares audit log storage on top of the generic entity manager. It lists the recorded actions
 * and user names, reads entries by filter with a start and length or by query, counts entries for
 * a query, and deletes all entries.
 */
package com.zaldarex.server.container.server.audit.orm;

import com.zaldarex.server.container.server.audit.AuditLogEntryQuery;
import com.zaldarex.server.container.server.orm.EntityManager;

import java.util.List;

/**
 * Stores audit log entries.
 */
public interface HibernateAuditEntryManager extends EntityManager<HibernateAuditEntry> {

    List<String> getActions();

    List<HibernateAuditEntry> getEntries(long timestamp, List<String> actions, List<String> users, int start, int length);

    List<HibernateAuditEntry> getEntries(AuditLogEntryQuery query);

    int getEntryCount(AuditLogEntryQuery query);

    List<String> getUserNames();

    void deleteAll();
}
