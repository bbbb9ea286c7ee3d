/*
 * User-initiated action with no payload, answered by GetActivityLogExpiryResult.
 */
package com.zaldarex.server.container.shared.action;

public class GetActivityLogExpiryAction extends BaseUserAction<GetActivityLogExpiryResult> {
  // No fields required
}
