/*
 * Request that pairs a ProxyId with an int subscription level and is typed to expect a
 * SetProxySubscriptionLevelResult. The public constructor fixes both values, and the level is
 * stored as given with no range check.
 */
package com.zaldarex.server.proxies.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;

@SuppressWarnings("serial")
public class SetProxySubscriptionLevelAction extends BaseAction<SetProxySubscriptionLevelResult> {

    private ProxyId proxyId;

    private int subscriptionLevel;

    /**
     * Package-private, and it leaves the id null and the level at 0.
     */
    SetProxySubscriptionLevelAction() {
        // For serialization
    }

    public SetProxySubscriptionLevelAction(final ProxyId proxyId, final int subscriptionLevel) {
        this.proxyId = proxyId;
        this.subscriptionLevel = subscriptionLevel;
    }

    public int getSubscriptionLevel() {
        return this.subscriptionLevel;
    }

    public ProxyId getProxyId() {
        return this.proxyId;
    }

}
