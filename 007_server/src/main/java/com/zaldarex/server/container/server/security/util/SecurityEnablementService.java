/*
 * Keeps an in-memory flag for whether security is enabled. The flag is read once at construction
 * from SecurityUtils, and afterwards changes only through setSecurityEnabled.
 */
package com.zaldarex.server.container.server.security.util;

import com.zaldarex.server.container.server.audit.AuditService;

public class SecurityEnablementService {

  private final AuditService auditService;
  private final String workingDirectory;
  private boolean securityEnabled;

  public SecurityEnablementService(AuditService auditService, String workingDirectory) {
    this.auditService = auditService;
    this.workingDirectory = workingDirectory;
    this.securityEnabled = SecurityUtils.isSecurityEnabled(workingDirectory);
  }

  public boolean isSecurityEnabled() {
    return securityEnabled;
  }

  public void setSecurityEnabled(boolean enabled) {
    // The marker file is changed and audited first, so if that throws, the cached flag keeps its
    // old value.
    SecurityUtils.setSecurityEnabled(workingDirectory, enabled, auditService);
    this.securityEnabled = enabled;
  }

}
