package com.zaldarex.server.container.server.audit;

import com.zaldarex.server.container.server.audit.orm.HibernateAuditEntry;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.List;
import java.util.logging.Level;

/**
 * Defines the Audit logging service that records application events in descrete
 * log entries, and allows the log entries to be queried by various attributes.
 */
public interface AuditService {

  /**
   * Accepts another AuditService. NoOpAuditService ignores it, so no behaviour may depend on the
   * call having any effect.
   */
  void setLogger(AuditService logger);

  /**
   * Log a message to the application log at the supplied {@link Level} with a
   * corresponding event action type.
   * <p>
   * Maps the {@link Level} to the platform's Logging Capability, and internally
   * persists the entry to the Audit logging service's internal data store.
   * <p>
   * If there is a user in the context of the current session task then that
   * user will be set as the {@link AuditEntryField#USERNAME} unless the action
   * defined by the level is one of the default system actions, i.e. one of:
   * <ul>
   * <li>{@link AuditAction#Session_explicit}</li>
   * <li>{@link AuditAction#Session_implicit}</li>
   * <li>{@link AuditAction#Logout}</li>
   * <li>{@link AuditAction#Security}</li>
   * <li>{@link AuditAction#Security_adminLogin}</li>
   * <li>{@link AuditAction#System_status}</li>
   * </ul>
   * <p>
   * For log level messages that are default system actions,
   * {@link AuditEntryField#USERNAME} will be written as
   * {@code anonymous_user}.
   * 
   * @param level
   *          The declared level of the message.
   * @param msg
   *          The message to log as the details of the audit log entry.
   * @param action
   *          The supplied action is used to populate the standard
   *          {@link AuditEntryField#ACTION} field of the audit log entry.
   * @param inserts
   *          if the message is a parameterized message then the supplied
   *          inserts will be formatted as per formatting mechanism for the
   *          configured logger:<br/>
   *          <ul>
   *          <li><b>logger (default)</b><br/>
   *          the inserts will be formatted as per Java
   *          {@link MessageFormat#format(String, Object...)} - i.e. {0}, {1},
   *          ...</li>
   *          <li><b>SLF4J</b><br/>
   *          the inserts will be formatted as per SLF# convensions so msg
   *          supplied here should use the '{}' and provided inserts will be
   *          applied in the order they are supplied - for examle
   *          <code>This is a {} message.</code> with <code>a</code> and
   *          <code>test</code> as the inserts yields <code>This is a
   *          test.</code></li>
   *          </ul>
   * @return true if and only if the message was written to the logging service
   *         successfully; false otherwise.
   * @throws NullPointerException
   *           if any of level, msg or action are null
   * @throws IllegalArgumentException
   *           if any of the supplied inserts are null
   * 
   * @see AuditAction
   */
  boolean log(Level level, String msg, AuditAction action, String... inserts);

  /**
   * A variant of the four-argument log with a leading boolean. The parameter is named log here but
   * condition in the domain variant and in NoOpAuditService. Overriding does not carry parameter
   * names, so rely on the implementation for its meaning. NoOpAuditService returns false whatever
   * the flag.
   */
  boolean log(boolean log, Level level, String msg, AuditAction action,
      final String... inserts);

  /**
   * Log a message to the application log at the supplied {@link Level} with a
   * corresponding event action type within the supplied owning {@link Domain}
   * and {@link Environment}.
   * <p>
   * Maps the {@link Level} to the platform's Logging Capability, and internally
   * persists the entry to the Audit logging service's internal data store.
   * <p>
   * If there is a user in the context of the current session task then that
   * user will be set as the {@link AuditEntryField#USERNAME} unless the action
   * defined by the leve is one of the default system actions.
   * <p>
   * For log level messages that are default system actions,
   * {@link AuditEntryField#USERNAME} will be written as
   * {@code anonymous_user}.
   * 
   * @param level
   *          The declared level of the message.
   * @param msg
   *          The message to log as the details of the audit log entry.
   * @param action
   *          The supplied action is used to populate the standard
   *          {@link AuditEntryField#ACTION} field of the audit log entry.
   * @param domain
   *          the {@link Domain} that owns the audit event (set to a null value
   *          if not required - logged records persisted with {@code null}
   *          domain will be associated to all domains).
   * @param environment
   *          the {@link Environment} that owns the audit event (set to a null
   *          value if not required - logged records persisted with {@code null}
   *          environment will be associated to the owning domain).
   * @param inserts
   *          if the message is a parameterized message then the supplied
   *          inserts will be formatted as per formatting mechanism for the
   *          configured logger:<br/>
   *          <ul>
   *          <li><b>logger (default)</b><br/>
   *          the inserts will be formatted as per Java
   *          {@link MessageFormat#format(String, Object...)} - i.e. {0}, {1},
   *          ...</li>
   *          <li><b>SLF4J</b><br/>
   *          the inserts will be formatted as per SLF# convensions so msg
   *          supplied here should use the '{}' and provided inserts will be
   *          applied in the order they are supplied - for examle
   *          <code>This is a {} message.</code> with <code>a</code> and
   *          <code>test</code> as the inserts yields <code>This is a
   *          test.</code></li>
   *          </ul>
   * @return true if and only if the message was written to the logging service
   *         successfully; false otherwise.
   * @throws NullPointerException
   *           if any of level, msg or action are null
   * @throws IllegalArgumentException
   *           if any of the supplied inserts are null
   * 
   * @see AuditAction
   */
  boolean log(Level level, String msg, AuditAction action, Domain domain,
      com.zaldarex.server.container.server.datamodel.Environment environment,
      String... inserts);

  /**
   * The domain and environment counterpart of the flagged variant above. The same null rules for
   * domain and environment apply as in the documented overload.
   */
  boolean log(boolean condition, Level level, String msg, AuditAction action,
      Domain domain, Environment environment, String... inserts);

  /**
   * Log a message to the application log at the supplied {@link Level} with a
   * corresponding event action type. For log level messages that are default
   * system actions, {@link AuditEntryField#USERNAME} will be written as the
   * supplied {@code owningUsername} by default if the
   * {@code owningUsername} parameter is supplied, otherwise as
   * {@code anonymous_user}.
   * <p>
   * Maps the {@link Level} to the platform's Logging Capability, and internally
   * persists the entry to the Audit logging service's internal data store.
   * <p>
   * If {@code owningUsername} is supplied then the message is associated to the
   * specified user, unless the action defined by the leve is one of the default
   * system actions.
   * <p>
   * If {@code owningUsername} is {@code null} and the action defined by the
   * level is not one of the default system actions, then the message will be
   * written as {@code anonymous_user}.
   *
   * @param level
   *          The declared level of the message.
   * @param msg
   *          The message to log as the details of the audit log entry.
   * @param action
   *          The supplied action is used to populate the standard
   *          {@link AuditEntryField#ACTION} field of the audit log entry.
   * @param owningUsername
   *          the username of the {@link User} that performed the action (set to
   *          a null value if not required
   * @param domain
   *          the {@link Domain} that owns the audit event (set to a null value
   *          if not required - logged records persisted with {@code null}
   *          domain will be associated to all domains).
   * @param environment
   *          the {@link Environment} that owns the audit event (set to a null
   *          value if not required - logged records persisted with {@code null}
   *          environment will be associated to the owning domain).
   * @param inserts
   *          if the message is a parameterized message then the supplied
   *          inserts will be formatted as per formatting mechanism for the
   *          configured logger:<br/>
   *          <ul>
   *          <li><b>logger (default)</b><br/>
   *          the inserts will be formatted as per Java
   *          {@link MessageFormat#format(String, Object...)} - i.e. {0}, {1},
   *          ...</li>
   *          <li><b>SLF4J</b><br/>
   *          the inserts will be formatted as per SLF# convensions so msg
   *          supplied here should use the '{}' and provided inserts will be
   *          applied in the order they are supplied - for examle
   *          <code>This is a {} message.</code> with <code>a</code> and
   *          <code>test</code> as the inserts yields <code>This is a
   *          test.</code></li>
   *          </ul>
   * @throws NullPointerException
   *           if any of level, msg or action are null
   * @throws IllegalArgumentException
   *           if any of the supplied inserts are null
   *
   * @see AuditAction
   */
  void log(Level level, String msg, AuditAction action, String owningUsername,
      Domain domain, Environment environment, String... inserts);

  /**
   * Takes a User object instead of a username. Like the String-username overload it returns void,
   * so callers get no success result, unlike the boolean variants.
   */
  void log(Level level, String msg, AuditAction action, Domain domain,
      Environment environment,
      com.zaldarex.server.container.shared.datamodel.User owningUser,
      String... inserts);

  /**
   * The shown NoOpAuditService returns itself here, so a chained call such as
   * child(name).log(...) is also a no-op with that implementation.
   */
  /**
   * Older form: logs a plain message, not a bundle key, under the action's database value (for
   * example "start").
   */
  boolean log(Level level, String message, String action, Domain domain,
      Environment environment);

  AuditService child(LoggerName name);

  /**
   * Returns nothing, so callers cannot tell whether any entries were removed.
   */
  void clearLog();

  /**
   * Paging comes from the query's startIndex and length. NoOpAuditService returns null rather than
   * an empty list, so callers that iterate the result must check for null first.
   */
  List<HibernateAuditEntry> getAuditLogEntries(AuditLogEntryQuery options);

  /**
   * NoOpAuditService returns 0 for any query.
   */
  int getAuditLogEntryCount(AuditLogEntryQuery options);

  /**
   * NoOpAuditService returns null here rather than an empty list.
   */
  List<AuditAction> getActions();

  /**
   * NoOpAuditService returns null here rather than an empty list.
   */
  List<String> getUsers();

}
