package com.zaldarex.server.proxies.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;

/**
 * Asks the server to remove every lost agent. The reply is RemoveAllProxiesResult.
 */
@SuppressWarnings("serial")
public class RemoveAllProxiesAction extends BaseAction<RemoveAllProxiesResult> {

    public RemoveAllProxiesAction() {
    }
}
