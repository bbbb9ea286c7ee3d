/*
 * Request that carries one WireProxy and is typed to expect a RemoveProxyResult. Only the public
 * constructor sets the proxy.
 */
package com.zaldarex.server.proxies.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy;

@SuppressWarnings("serial")
public class RemoveProxyAction extends BaseAction<RemoveProxyResult> {

    private WireProxy proxy;

    /**
     * Package-private, and the proxy stays null.
     */
    RemoveProxyAction() {
        // For serialization
    }

    public RemoveProxyAction(final WireProxy proxy) {
        this.proxy = proxy;
    }

    public WireProxy getProxy() {
        return this.proxy;
    }

}
