/*
 * Request that carries one WireProxy and is typed to expect a SetProxyLogLevelResult. It holds
 * only the proxy and no separate level value.
 */
package com.zaldarex.server.proxies.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy;

@SuppressWarnings("serial")
public class SetProxyLogLevelAction extends BaseAction<SetProxyLogLevelResult> {

    private WireProxy proxy;

    /**
     * Package-private, and the proxy stays null.
     */
    SetProxyLogLevelAction() {
        // For serialization
    }

    public SetProxyLogLevelAction(final WireProxy proxy) {
        this.proxy = proxy;
    }

    public WireProxy getProxy() {
        return this.proxy;
    }

}
