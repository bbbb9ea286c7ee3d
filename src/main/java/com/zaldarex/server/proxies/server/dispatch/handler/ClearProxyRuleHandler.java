/*
 * Removes the proxy rule whose ID the action carries, using the proxy rule service, and answers
 * with an empty result object. When nothing was removed, the request fails instead.
 */
package com.zaldarex.server.proxies.server.dispatch.handler;

import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.proxies.ProxyRule;
import com.zaldarex.server.proxies.ProxyRuleService;
import com.zaldarex.server.proxies.shared.action.ClearProxyRuleAction;
import com.zaldarex.server.proxies.shared.action.ClearProxyRuleResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class ClearProxyRuleHandler extends BaseHandler<ClearProxyRuleAction, ClearProxyRuleResult> {
    private final ProxyRuleService proxyRuleService;

    private ClearProxyRuleHandler(final ProxyRuleService proxyRuleService) {
        this.proxyRuleService = proxyRuleService;
    }

    @Override
    public ClearProxyRuleResult execute(final ClearProxyRuleAction action, final ExecutionContext context)
    throws DispatchException {
        // removeRule is read as returning the removed rule, or null when no rule had that ID. The
        // null case becomes a ServerSideException, so the client sees an error rather than an
        // empty success.
        ProxyRule removedRule = proxyRuleService.removeRule(action.getRule().getId(), false);
        if (removedRule == null) {
            throw new ServerSideException("No rule found with that ID");
        }
        return new ClearProxyRuleResult();
    }
}
