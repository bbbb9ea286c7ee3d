/*
 * Callbacks for rule lifecycle events, overloaded so proxy rules and observation rules arrive
 * separately, and only proxy rules get a change event.
 */
package com.zaldarex.server.proxies;

import com.zaldarex.server.proxies.server.observation.ProxyObservationRule;

public interface ProxyRuleListener {
    void onRuleAdded(ProxyRule rule);
    void onRuleAdded(ProxyObservationRule observationRule);
    void onRuleRemoved(ProxyRule rule);
    void onRuleRemoved(ProxyObservationRule observationRule);
    void onRuleChanged(ProxyRule rule);
}
