package com.zaldarex.server.container.shared.action;

/**
 * Carries no fields; the request type alone selects the GetResult reply.
 */
public class GetAction extends BaseAction<GetResult> {
  // No fields required
}
