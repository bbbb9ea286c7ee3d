/*
 * Reply that lists WireProxy entries and can carry a GetProxyRulesResult attached after
 * construction. The constructor sets only the list, so getProxyRulesResult returns null until
 * setProxyRulesResult is called.
 */
package com.zaldarex.server.proxies.shared.action;

import com.zaldarex.server.proxies.shared.datamodel.WireProxy;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

@SuppressWarnings("serial")
public class GetProxiesResult implements Result {

    private List<WireProxy> proxies;
    /**
     * Optional companion result, and the only field with a setter.
     */
    private GetProxyRulesResult proxyRulesResult;

    GetProxiesResult() {
        // For serialization
    }

    public GetProxiesResult(final List<WireProxy> proxies) {
        this.proxies = proxies;
    }

    public List<WireProxy> getProxies() {
        return this.proxies;
    }

    public void setProxyRulesResult(final GetProxyRulesResult proxyRulesResult) {
        this.proxyRulesResult = proxyRulesResult;
    }

    public GetProxyRulesResult getProxyRulesResult() {
        return this.proxyRulesResult;
    }

}
