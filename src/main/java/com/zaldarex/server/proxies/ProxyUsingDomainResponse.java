/*
 * Singleton answer given when a domain cannot be deleted because it holds proxies; the flag and
 * message go to the base in-use response.
 */
package com.zaldarex.server.proxies;

import com.zaldarex.server.container.server.domains.usage.AbstractDomainInUseResponse;

/**
 * Domain which contains proxies cannot be deleted.
 */
public class ProxyUsingDomainResponse extends AbstractDomainInUseResponse {

    public static final ProxyUsingDomainResponse INSTANCE = new ProxyUsingDomainResponse();

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private ProxyUsingDomainResponse() {
        super(true, "This domain contains one or more proxies.");
    }

}
