package com.zaldarex.server.proxies;

import com.zaldarex.server.proxies.orm.ProxyRuleManager;

import java.util.List;

/**
 * Rule storage backed by ProxyRuleManager; each result comes straight from the manager.
 */
public class HibernateProxyRuleStorage implements ProxyRuleStorage {
    private final ProxyRuleManager manager;

    public HibernateProxyRuleStorage(final ProxyRuleManager manager) {
        this.manager = manager;
    }

    @Override
    public Iterable<ProxyRule> loadRules() {
        final List<ProxyRule> rules = manager.findAll();
        return rules;
    }

    @Override
    public boolean saveRules(final ProxyRule... rules) {
        final boolean result = manager.saveOrUpdate(rules);
        return result;
    }

    @Override
    public boolean deleteRules(final ProxyRule... rules) {
        final boolean result = manager.delete(rules);
        return result;
    }
}
