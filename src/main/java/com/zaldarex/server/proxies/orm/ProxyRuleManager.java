/*
 * Declares storage operations for proxy rules: persisting one, reading all, and saving or deleting
 * several in one call.
 */
package com.zaldarex.server.proxies.orm;

import com.zaldarex.server.proxies.ProxyRule;

import java.util.List;

/**
 * Database access for proxy rules.
 */
public interface ProxyRuleManager {

    void persist(ProxyRule entity);

    List<ProxyRule> findAll();

    boolean saveOrUpdate(ProxyRule... rules);

    boolean delete(ProxyRule... rules);
}
