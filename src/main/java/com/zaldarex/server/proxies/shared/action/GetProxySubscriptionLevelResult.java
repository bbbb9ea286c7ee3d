/*
 * Reply that carries a single int level. The public no-argument constructor leaves the level at 0,
 * and because there is no setter, the value is otherwise fixed when the object is constructed.
 */
package com.zaldarex.server.proxies.shared.action;

import net.customware.gwt.dispatch.shared.Result;

@SuppressWarnings("serial")
public class GetProxySubscriptionLevelResult implements Result {

    /**
     * The level subscribed to for this proxy.
     */
    private int level;

    public GetProxySubscriptionLevelResult() {
        // for serialization
    }

    public GetProxySubscriptionLevelResult(final int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

}
