package com.zaldarex.server.container.shared.action;

/**
 * User-initiated request with no fields; its reply carries no data either.
 */
public class ClearAuditLogAction extends BaseUserAction<ClearAuditLogResult> {
  // No fields required
}
