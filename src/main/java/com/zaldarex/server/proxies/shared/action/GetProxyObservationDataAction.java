/*
 * Request that names one proxy by its ProxyId and is typed to expect a
 * GetProxyObservationDataResult. Only the public constructor sets the id, which cannot be changed
 * afterwards.
 */
package com.zaldarex.server.proxies.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;

@SuppressWarnings("serial")
public class GetProxyObservationDataAction extends BaseAction<GetProxyObservationDataResult> {

    private ProxyId proxyId;

    /**
     * Package-private, and the id stays null on this path.
     */
    GetProxyObservationDataAction() {
        // For serialization
    }

    public GetProxyObservationDataAction(final ProxyId proxyId) {
        this.proxyId = proxyId;
    }

    public ProxyId getProxyId() {
        return this.proxyId;
    }

}
