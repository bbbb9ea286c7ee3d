/*
 * Implements rule storage that keeps nothing: loading returns an empty immutable list, and each
 * save or delete reports success without storing or removing any rule.
 */
package com.zaldarex.server.proxies;

import java.util.Collections;

public class InMemoryProxyRuleStorage implements ProxyRuleStorage {
    public InMemoryProxyRuleStorage() {
    }

    @Override
    public Iterable<ProxyRule> loadRules() {
        return Collections.emptyList();
    }

    @Override
    public boolean saveRules(final ProxyRule... rules) {
        return true;
    }

    @Override
    public boolean deleteRules(final ProxyRule... rules) {
        return true;
    }
}
