package com.zaldarex.server.container.shared.action;

/**
 * The request carries nothing of its own; all detail comes back in GetSecurityTokensResult.
 */
public class GetSecurityTokensAction extends BaseUserAction<GetSecurityTokensResult> {
}
