package com.zaldarex.server.container.shared.action;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Has no fields, so it carries no data back to the caller.
 */
public class ChangePasswordResult implements Result {
  // No fields required
}
