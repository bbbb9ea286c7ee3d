/*
 * Declares the contract for two kinds of rules: proxy rules addressed by name and observation
 * rules addressed by id. It covers adding, removing, heartbeating and filtered lookups for both
 * kinds, plus listener registration and per-rule invocation and passthrough counters.
 */
package com.zaldarex.server.proxies;

import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.proxies.server.observation.ProxyObservationRule;
import com.zaldarex.server.proxies.server.observation.ProxyObservationRuleId;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;

import java.util.Collection;
import java.util.List;

public interface ProxyRuleService {
    /**
     * Declared to throw Exception, so callers must catch or propagate any checked exception.
     */
    public void init() throws Exception;
    public List<String> heartbeatRules(List<String> ruleNames);
    public void heartbeatObservationRule(ProxyObservationRuleId ruleId, long now);
    public ProxyRule addRule(ProxyRule rule);
    public ProxyObservationRuleId addObservationRule(ProxyObservationRule rule);
    /**
     * Removal by name returns a ProxyRule, while observation rule removal returns only a boolean.
     */
    public ProxyRule removeRule(String ruleName, boolean persistDelete);
    public boolean removeObservationRule(ProxyObservationRuleId ruleId);
    public Iterable<ProxyRule> getRules(ProxyRule.Type proxyType, String sourceHost, String userHeader);
    public ProxyRule getRule(String ruleName);
    public Collection<ProxyObservationRule> getObservationRules();
    public Collection<ProxyObservationRule> getProxyObservationRules(DomainId domainid);
    /**
     * This overload narrows observation rules by proxy, a collection of environments and a server
     * name, unlike the no-argument and domain-only forms above.
     */
    public Collection<ProxyObservationRule> getObservationRules(ProxyId proxyId,
                                                                Collection<EnvironmentId> environmentIds,
                                                                String serverName);
    public ProxyObservationRule getObservationRule(ProxyObservationRuleId ruleId);
    /**
     * Registered listeners receive the ProxyRuleListener callbacks, which cover both rule kinds.
     */
    void addListener(ProxyRuleListener listener);
    void removeListener(ProxyRuleListener listener);
    /**
     * Counters are keyed by rule name, the same key that getRule and removeRule use.
     */
    public void addInvocationCount(String ruleName, int count);
    public void addPassthroughCount(String ruleName, int count);
}
