/*
 * An AuditService that accepts every call and records nothing: each log method reads none of its
 * arguments, queries report no data, and child hands back the same instance. It holds no fields,
 * so one instance can be shared and its methods called in any order.
 */
package com.zaldarex.server.container.server.audit;

import com.zaldarex.server.container.server.audit.orm.HibernateAuditEntry;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.List;
import java.util.logging.Level;

/**
 * Records nothing. Boolean log calls return false, which the contract defines as "not written".
 */
public class NoOpAuditService implements AuditService {

  public NoOpAuditService() {
    // do nothing
  }

  /**
   * The given service is dropped, not stored, so calling this has no later effect.
   */
  @Override
  public void setLogger(final AuditService logger) {
    // do nothing
  }

  @Override
  public boolean log(final Level level, final String message,
      final String action, final Domain domain, final Environment environment) {
    // The older string-action form also returns false for any arguments.
    return false;
  }

  @Override
  public boolean log(final Level level, final String msg,
      final AuditAction action, final String... inserts) {
    // No argument is read, so null level, message or action pass through without error and any
    // inserts are left unformatted.
    return false;
  }

  @Override
  public boolean log(final boolean condition, final Level level,
      final String msg, final AuditAction action, final String... inserts) {
    return false;
  }

  @Override
  public boolean log(final Level level, final String msg,
      final AuditAction action, final Domain domain,
      final Environment environment, final String... inserts) {
    return false;
  }

  @Override
  public boolean log(final boolean condition, final Level level,
      final String msg, final AuditAction action, final Domain domain,
      final Environment environment, final String... inserts) {
    return false;
  }

  /**
   * Returns nothing, so the caller gets no success or failure signal from this overload.
   */
  @Override
  public void log(final Level level, final String msg,
      final AuditAction action, final String owningUsername,
      final Domain domain, final Environment environment,
      final String... inserts) {
    // do nothing
  }

  /**
   * owningUser is not read, so a null user behaves the same as any other.
   */
  @Override
  public void log(final Level level, final String msg,
      final AuditAction action, final Domain domain,
      final Environment environment,
      final User owningUser, final String... inserts) {

  }

  @Override
  public AuditService child(final LoggerName name) {
    // Returns this, so calls made on the child are also no-ops.
    return this;
  }

  @Override
  public void clearLog() {
    // do nothing
  }

  @Override
  public List<HibernateAuditEntry> getAuditLogEntries(
      final AuditLogEntryQuery options) {
    // Returns null, not an empty list. The list-returning methods below do the same, while the
    // count method returns 0.
    return null;
  }

  @Override
  public int getAuditLogEntryCount(final AuditLogEntryQuery options) {
    // The options are not read, so a null query also gives 0.
    return 0;
  }

  @Override
  public List<AuditAction> getActions() {
    return null;
  }

  @Override
  public List<String> getUsers() {
    return null;
  }

}
