/*
 * Applies a log level to one configured proxy. It looks up the action's proxy id in the proxy
 * service and sets on that proxy the level carried by the same wire proxy, then returns an empty
 * result. The id must resolve to a configured proxy, because the lookup result is used directly.
 */
package com.zaldarex.server.proxies.server.dispatch.handler;

import com.zaldarex.server.proxies.ConfiguredProxy;
import com.zaldarex.server.proxies.ProxyService;
import com.zaldarex.server.proxies.shared.action.SetProxyLogLevelAction;
import com.zaldarex.server.proxies.shared.action.SetProxyLogLevelResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class SetProxyLogLevelHandler extends BaseHandler<SetProxyLogLevelAction, SetProxyLogLevelResult> {
    private final ProxyService proxyService;

    public SetProxyLogLevelHandler(final ProxyService proxyService) {
        this.proxyService = proxyService;
    }

    @Override
    public SetProxyLogLevelResult execute(final SetProxyLogLevelAction action, final ExecutionContext context)
            throws DispatchException {
        ConfiguredProxy proxy = proxyService.getProxy(action.getProxy().getId());
        proxy.setLogLevel(action.getProxy().getLogLevel());
        return new SetProxyLogLevelResult();
    }
}
