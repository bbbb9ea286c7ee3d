/*
 * Records audit events as HibernateAuditEntry rows and answers audit queries by delegating to a
 * HibernateAuditEntryManager. Every log overload funnels into the six-argument form. That form
 * stamps each entry with the logger name, the current time from TimestampService, the level and
 * the current command context's user, then persists it. child builds a service with a dotted
 * logger name that shares the same context, clock, manager and meta logger. clearLog deletes all
 * entries, then records the clearing.
 */
package com.zaldarex.server.container.server.audit.orm;

import com.zaldarex.server.container.server.audit.AuditLogEntryQuery;
import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.context.CommandContext;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.util.TimestampService;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.List;
import java.util.logging.Level;

public class HibernateAuditService implements AuditService {
    private final String loggerName;
    private final ContextService contextService;
    private final TimestampService timestampService;
    private final HibernateAuditEntryManager logRecordManager;
    /**
     * Optional logger for events about the audit log itself. It stays null until setLogger is
     * called, and clearLog falls back to this service when it is null.
     */
    private AuditService metaAuditService;

    public HibernateAuditService(final String loggerName, final ContextService contextService, final TimestampService timestampServiceMock, final HibernateAuditEntryManager logRecordManager) {
        this.loggerName = loggerName;
        this.contextService = contextService;
        this.timestampService = timestampServiceMock;
        this.logRecordManager = logRecordManager;
    }

    @Override
    public void setLogger(final AuditService metaAuditService) {
        this.metaAuditService = metaAuditService;
    }



    @Override
    public boolean log(final Level level, final String message, final String action) {
        return log(true, level, message, action);
    }

    @Override
    public boolean log(final boolean conditional, final Level level, final String message, final String action) {
        return log(conditional, level, message, action, null, null);
    }

    @Override
    public boolean log(Level level,
                final String message,
                final String action,
                final Domain domain,
                final Environment environment) {
        return log(true, level, message, action, domain, environment);
    }

    /**
     * Returns conditional unchanged so the call can sit inside an if; when it is false nothing is
     * written. The asserts fire only when assertions are enabled. Domain and environment are
     * optional and are stored by name only when non-null.
     */
    @Override
    public boolean log(boolean conditional,
                final Level level,
                final String message,
                final String action,
                final Domain domain,
                final Environment environment) {


        assert message != null : "message must not be null";
        assert action != null : "action must not be null";

        if(conditional) {
            final HibernateAuditEntry hibernateRecord = new HibernateAuditEntry();
            hibernateRecord.setLoggerName(loggerName);
            hibernateRecord.setMillis(timestampService.currentTimeMillis());
            hibernateRecord.setLevel(level.toString());
            hibernateRecord.setMessage(message);
            hibernateRecord.setAction(action);

            // Needs a current command context that carries a user; only the user's name is stored
            // on the entry.
            CommandContext commandContext = contextService.getCommandContext();
            User user = commandContext.getUser();
            hibernateRecord.setUser(user.getName());
            if(domain != null) {
                hibernateRecord.setDomain(domain.getName());
            }
            if(environment != null) {
                hibernateRecord.setEnvironment(environment.getName());
            }
            logRecordManager.persist(hibernateRecord);
        }

        return conditional;
    }

    @Override
    public AuditService child(final String name) {
        // Example: loggerName "audit" and name "security" give a child named "audit.security".
        HibernateAuditService auditService = new HibernateAuditService(loggerName + "." + name, contextService, timestampService, logRecordManager);
        auditService.setLogger(metaAuditService);
        return auditService;
    }

    @Override
    public void clearLog() {
        // Deleting before logging means that, when the fallback to this service applies, the
        // warning entry lands in the emptied log instead of being wiped with it.
        logRecordManager.deleteAll();
        AuditService auditService;
        if(metaAuditService != null) {
            auditService = metaAuditService;
        } else {
            auditService = this;
        }
        auditService.log(Level.WARNING, "Audit log cleared", "audit_log_clear");
    }

    @Override
    public List<HibernateAuditEntry> getAuditLogEntries(final AuditLogEntryQuery query) {
        return logRecordManager.getEntries(query);
    }

    @Override
    public int getAuditLogEntryCount(final AuditLogEntryQuery query) {
        return logRecordManager.getEntryCount(query);
    }

    @Override
    public List<String> getActions() {
        return logRecordManager.getActions();
    }

    @Override
    public List<String> getUsers() {
        return logRecordManager.getUserNames();
    }

}
