/*
 * Result with no fields; ClearAuditLogAction returns this type.
 */
package com.zaldarex.server.container.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class ClearAuditLogResult implements Result {
  // No fields required
}
