package com.zaldarex.server.container.server.security.util;

import com.zaldarex.server.container.server.audit.AuditLogEntryQuery;
import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.audit.orm.HibernateAuditEntry;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;

import java.util.List;
import java.util.logging.Level;

public class SecurityDisabler {

  public static void enableSecurity(String workingDirectory, boolean enable) {
    // Uses a no-op audit service, so nothing is audited for this change.
    SecurityUtils.setSecurityEnabled(workingDirectory, enable, new AuditService() {
      @Override
      public void setLogger(AuditService logger) {

      }

      @Override
      public boolean log(boolean condition, Level level, String message, String eventType,
          Domain domain, Environment environment) {
        return false;
      }

      @Override
      public boolean log(Level level, String message, String eventType, Domain domain,
          Environment environment) {
        return false;
      }

      @Override
      public boolean log(boolean condition, Level level, String message, String eventType) {
        return false;
      }

      @Override
      public boolean log(Level level, String message, String eventType) {
        return false;
      }

      @Override
      public List<String> getUsers() {
        return null;
      }

      @Override
      public int getAuditLogEntryCount(AuditLogEntryQuery query) {
        return 0;
      }

      @Override
      public List<HibernateAuditEntry> getAuditLogEntries(AuditLogEntryQuery query) {
        return null;
      }

      @Override
      public List<String> getActions() {
        return null;
      }

      @Override
      public void clearLog() {

      }

      @Override
      public AuditService child(String subDomain) {
        return this;
      }
    });
  }

}
