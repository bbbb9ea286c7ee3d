/*
 * Records audit events as HibernateAuditEntry rows and reads them back through a
 * HibernateAuditEntryManager. The log overloads funnel into persist by two routes. The key-based
 * route translates the key with NLSResources in the default locale and stores the key too. The
 * string-action route stores the message as given. persist stamps each entry with the logger name
 * and the current time. The user comes from the thread's CommandContext unless the caller passes
 * one. child builds a service under another logger name that shares the manager, context service
 * and clock. clearLog records its own clearing through the meta audit service if one was set.
 */
package com.zaldarex.server.container.server.audit.orm;

import com.zaldarex.server.container.server.audit.AuditLogEntryQuery;
import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.audit.LoggerName;
import com.zaldarex.server.container.server.context.CommandContext;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.util.TimestampService;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Audit service that stores its entries through Hibernate.
 */
public class HibernateAuditService implements AuditService {
	/**
	 * Used only by getActions, to report stored action values that no longer map to an
	 * AuditAction.
	 */
	private static final Logger LOG = Logger
			.getLogger(HibernateAuditService.class.getName());

	private final LoggerName loggerName;
	private final ContextService contextService;
	private final TimestampService timestampService;
	/**
	 * Every service made by child gets this same manager, so all children write to and clear one
	 * store.
	 */
	private final HibernateAuditEntryManager logRecordManager;

	/**
	 * Stays null until setLogger is called. clearLog then logs to this service instead.
	 */
	private AuditService metaAuditService;

	public HibernateAuditService(final LoggerName loggerName,
			final ContextService contextService,
			final TimestampService timestampServiceMock,
			final HibernateAuditEntryManager logRecordManager) {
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
	public boolean log(final Level level, final String message,
			final AuditAction action, final String... inserts) {
		// Fixes conditional to true, so an entry is always written.
		return this.log(true, level, message, action, inserts);
	}

	@Override
	public boolean log(final boolean conditional, final Level level,
			final String message, final AuditAction action,
			final String... inserts) {
		// Passes null domain and environment, so those columns stay unset on the entry.
		return this.log(conditional, level, message, action, null, null,
				inserts);
	}

	@Override
	public boolean log(final Level level, final String message,
			final AuditAction action, final Domain domain,
			final Environment environment, final String... inserts) {
		return this.log(true, level, message, action, domain, environment,
				inserts);
	}

	@Override
	public boolean log(final boolean conditional, final Level level,
			final String message, final AuditAction action,
			final Domain domain, final Environment environment,
			final String... inserts) {
		assert message != null : "message must not be null";
		assert action != null : "action must not be null";
		// When conditional is false, nothing is written and the command context is not read. The
		// returned flag tells the caller whether an entry was written.
		if (conditional) {
			// Get the current user
			final CommandContext commandContext = contextService
					.getCommandContext();
			// With ThreadContextService, a thread that never set up a context gets the default
			// user here, not null.
			final User user = commandContext.getUser();
			this.log(level, message, action, domain, environment, user, inserts);
		}
		return conditional;
	}

	@Override
	public void log(final Level level, final String message,
			final AuditAction action, final Domain domain,
			final Environment environment, final User user,
			final String... inserts) {
		// Only the user's name is stored, so a null user throws a NullPointerException here.
		this.log(level, message, action, user.getName(), domain, environment,
				inserts);
	}

	@Override
	public void log(final Level level, final String key,
			final AuditAction action, final String user, final Domain domain,
			final Environment environment, final String... inserts) {
		assert key != null : "key must not be null";
		assert action != null : "action must not be null";

		// The cast spreads the inserts into the varargs parameter. Without it, the String array
		// could be taken as a single argument to fill the placeholders.
		final String originMessage = NLSResources.getInstance(Locale.getDefault())
				.get(key, (Object[]) inserts);
		// The entry stores the resolved text along with the key and the raw inserts. The action is
		// stored by its database value, which getActions later turns back into an enum.
		persist(level, originMessage, action.getDatabaseValue(), user, key, domain, environment, inserts);
	}

	/**
	 * The message is stored as given, with no key, so the audit log view shows it untranslated.
	 */
	@Override
	public boolean log(final Level level, final String message,
			final String action, final Domain domain, final Environment environment) {
		// The message key is null and no inserts are passed. The user is read from the current
		// command context.
		persist(level, message, action, contextService.getCommandContext().getUser().getName(), null,
				domain, environment);
		return true;
	}

	private void persist(final Level level, final String originMessage, final String action,
			final String user, final String key, final Domain domain,
			final Environment environment, final String... inserts) {
		final HibernateAuditEntry hibernateRecord = new HibernateAuditEntry();
		hibernateRecord.setLoggerName(loggerName.getDatabaseLoggerName());
		// The time comes from the injected TimestampService, not the system clock, so callers
		// control what is stamped.
		hibernateRecord.setMillis(timestampService.currentTimeMillis());
		hibernateRecord.setLevel(level.toString());
		hibernateRecord.setMessage(originMessage);
		hibernateRecord.setAction(action);
		hibernateRecord.setUser(user);
		hibernateRecord.setMessageKey(key);
		hibernateRecord.setInserts(inserts);
		// Only the names of the domain and environment are stored. A null for either leaves that
		// column empty.
		if (domain != null) {
			hibernateRecord.setDomain(domain.getName());
		}
		if (environment != null) {
			hibernateRecord.setEnvironment(environment.getName());
		}
		// this is saving a record!
		logRecordManager.persist(hibernateRecord);
	}

	@Override
	public AuditService child(final LoggerName name) {
		final HibernateAuditService auditService = new HibernateAuditService(name,
				contextService, timestampService, logRecordManager);
		// Copies the meta service as it is at this moment. A later setLogger on this parent does
		// not reach the child.
		auditService.setLogger(metaAuditService);
		return auditService;
	}

	@Override
	public void clearLog() {
		// Deletion happens before the log call. If no meta service is set, the entry goes into
		// this same store, and reversing the order would delete it along with the rest.
		logRecordManager.deleteAll();
		AuditService auditService;
		if (metaAuditService != null) {
			auditService = metaAuditService;
		} else {
			auditService = this;
		}
		// This overload reads the thread's command context for the user, so clearLog needs one in
		// place.
		auditService.log(Level.WARNING, "Audit log cleared",
				AuditAction.CLEAR_AUDIT_LOG);
	}

	@Override
	public List<HibernateAuditEntry> getAuditLogEntries(
			final AuditLogEntryQuery query) {
		return logRecordManager.getEntries(query);
	}

	@Override
	public int getAuditLogEntryCount(final AuditLogEntryQuery query) {
		return logRecordManager.getEntryCount(query);
	}

	@Override
	public List<AuditAction> getActions() {
		final List<String> actions = logRecordManager.getActions();
		final List<AuditAction> result = new ArrayList<>(actions.size());
		for (final String action : actions) {
			final AuditAction converted = AuditAction
					.getFromDatabaseValue(action);
			// Unknown stored values are logged at SEVERE and skipped. The result can therefore be
			// shorter than the list from the manager.
			if (converted == null) {
				LOG.severe("Unable to convert " + action
						+ " into an enum value for AuditAction");
			} else {
				result.add(converted);
			}
		}
		return result;
	}

	@Override
	public List<String> getUsers() {
		return logRecordManager.getUserNames();
	}
}
