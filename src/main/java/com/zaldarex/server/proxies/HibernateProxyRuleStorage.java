/*
 * Adapts ProxyRuleManager to the ProxyRuleStorage interface by forwarding loads, saves and
 * deletes, passing each varargs array on as given.
 */
package com.zaldarex.server.proxies;

import com.zaldarex.server.proxies.orm.ProxyRuleManager;

/**
 * Rule storage backed by ProxyRuleManager; each result comes straight from the manager.
 */
public class HibernateProxyRuleStorage implements ProxyRuleStorage {
    /**
     * The constructor does not check for null, so a null manager only fails, with a
     * NullPointerException, on the first storage call.
     */
    private final ProxyRuleManager manager;

    public HibernateProxyRuleStorage(final ProxyRuleManager manager) {
        this.manager = manager;
    }

    @Override
    public Iterable<ProxyRule> loadRules() {
        return manager.findAll();
    }

    @Override
    public boolean saveRules(final ProxyRule... rules) {
        // The boolean result is whatever saveOrUpdate reports.
        return manager.saveOrUpdate(rules);
    }

    @Override
    public boolean deleteRules(final ProxyRule... rules) {
        return manager.delete(rules);
    }
}
