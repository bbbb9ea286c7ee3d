/*
 * Request that carries one WireProxy and is typed to expect a GetProxyRulesResult. Only the public
 * constructor sets the proxy.
 */
package com.zaldarex.server.proxies.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy;

@SuppressWarnings("serial")
public class GetProxyRulesAction extends BaseAction<GetProxyRulesResult> {

    private WireProxy proxy;

    /**
     * Package-private, and it leaves the proxy null.
     */
    GetProxyRulesAction() {
        // For serialization
    }

    public GetProxyRulesAction(final WireProxy proxy) {
        this.proxy = proxy;
    }

    public WireProxy getProxy() {
        return this.proxy;
    }

}
