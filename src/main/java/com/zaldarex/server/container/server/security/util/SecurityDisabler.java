package com.zaldarex.server.container.server.security.util;

import com.zaldarex.server.container.server.audit.NoOpAuditService;

public class SecurityDisabler {

  public static void enableSecurity(String workingDirectory, boolean enable) {
    // Uses a no-op audit service, so nothing is audited for this change.
    SecurityUtils.setSecurityEnabled(workingDirectory, enable, new NoOpAuditService());
  }

}
