package com.zaldarex.server.container.shared.action;

/**
 * The request carries nothing of its own; all detail comes back in GetDomainReferencesResult.
 */
public class GetDomainReferencesAction extends BaseUserAction<GetDomainReferencesResult> {
}
