package com.zaldarex.server.proxies;

/**
 * Where proxy rules are kept between server runs.
 */
public interface ProxyRuleStorage {

    Iterable<ProxyRule> loadRules();

    boolean saveRules(ProxyRule... rules);

    boolean deleteRules(ProxyRule... rules);
}
