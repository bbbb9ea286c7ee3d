/*
 * Maps each logger constant to its dotted database name, such as Server.Security.Enablement, and
 * looks a constant up again from that name.
 */
package com.zaldarex.server.container.server.audit;

public enum LoggerName {

  Server("Server"), Domains("Server.Domains"),

  Security("Server.Security"), SecurityEnablement(
      "Server.Security.Enablement"),

  Proxies("Server.Proxies"),

  Scheduling("Server.Scheduling"),

  Licensing("Server.Licensing"),

  AuditLog("Server.AuditLog"),
  
  VIE("Server.VIE"),
  
  Migration("Server.Migration");

  private String loggerName;

  private LoggerName(final String loggerName) {
    this.loggerName = loggerName;
  }

  public String getDatabaseLoggerName() {
    return loggerName;
  }

  /**
   * Scans all constants with exact, case-sensitive equals; an unknown or null name returns null
   * rather than throwing.
   */
  public static LoggerName fromLoggerName(final String databaseLoggerName) {
    for (LoggerName loggerName : LoggerName.values()) {
      if (loggerName.getDatabaseLoggerName().equals(databaseLoggerName)) {
        return loggerName;
      }
    }
    return null;
  }

}
