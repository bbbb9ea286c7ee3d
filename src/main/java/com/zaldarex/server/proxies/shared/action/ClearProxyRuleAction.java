/*
 * Request object that carries one WireProxyRule and is typed with ClearProxyRuleResult as its
 * expected reply. Unlike the sibling actions, it extends BaseUserAction and has a setter, so the
 * rule can be supplied after construction.
 */
package com.zaldarex.server.proxies.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.proxies.shared.datamodel.WireProxyRule;

@SuppressWarnings("serial")
public class ClearProxyRuleAction extends BaseUserAction<ClearProxyRuleResult> {
   
    /**
     * Null after the no-argument constructor until setRule is called.
     */
    private WireProxyRule rule;

    public ClearProxyRuleAction() {
        super();
    }

    public ClearProxyRuleAction(final WireProxyRule rule) {
        super();
        this.rule = rule;
    }

    public WireProxyRule getRule() {
        return this.rule;
    }

    public void setRule(final WireProxyRule rule) {
        this.rule = rule;
    }


}
