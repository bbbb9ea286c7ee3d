/*
 * Request that names one proxy by ProxyId and is typed to expect a
 * GetProxySubscriptionLevelResult. The id cannot change after the public constructor sets it.
 */
package com.zaldarex.server.proxies.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;

@SuppressWarnings("serial")
public class GetProxySubscriptionLevelAction extends BaseAction<GetProxySubscriptionLevelResult> {

    private ProxyId proxyId;

    /**
     * Package-private, and the id stays null.
     */
    GetProxySubscriptionLevelAction() {
        // For serialization
    }

    public GetProxySubscriptionLevelAction(final ProxyId proxyId) {
        this.proxyId = proxyId;
    }

    public ProxyId getProxyId() {
        return this.proxyId;
    }

}
