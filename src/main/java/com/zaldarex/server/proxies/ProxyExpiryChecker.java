/*
 * Ages proxies by the time since their last poll, moving them to Warning after more than 30
 * seconds and to Disconnected after more than 90 seconds. updateStatusAndRemoveDisconnected walks
 * the proxy map and recomputes each status. It removes disconnected proxies from both the map and
 * the landscape and tells listeners about removals or status changes. Current time comes from the
 * injected timestamp service, so tests can control it.
 */
package com.zaldarex.server.proxies;

import com.zaldarex.server.container.server.domains.landscape.DomainLandscape;
import com.zaldarex.server.container.server.domains.landscape.DomainSetLandscape;
import com.zaldarex.server.container.server.util.TimestampService;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

class ProxyExpiryChecker {

    private final TimestampService timestampService;

    public ProxyExpiryChecker(final TimestampService timestampService) {
        this.timestampService = timestampService;
    }


    public void updateStatusAndRemoveDisconnected(final Map<String, ConfiguredProxy> proxies, final DomainSetLandscape<ConfiguredProxy> landscape, Set<ProxyServiceListener> listeners) {
        // Removal goes through the iterator so the map can shrink during the walk without a
        // ConcurrentModificationException.
        Iterator<ConfiguredProxy> proxiesIterator = proxies.values().iterator();
        while (proxiesIterator.hasNext()) {
            ConfiguredProxy proxy = proxiesIterator.next();
            // The old status is captured before updating so a change can be detected afterwards,
            // and unchanged proxies notify no one.
            ConfiguredProxy.Status oldStatus = proxy.getStatus();
            updateStatus(proxy);
            if (ConfiguredProxy.Status.Disconnected.equals(proxy.getStatus())) {
                proxiesIterator.remove();
                // The proxy is removed from the landscape under both wildcards rather than a
                // specific domain and environment.
                landscape.remove(DomainLandscape.DOMAIN_WILDCARD, DomainLandscape.ENVIRONMENT_WILDCARD, proxy);
                // Listeners are iterated while holding the set's monitor, so code that adds or
                // removes listeners must synchronize on the same set.
                synchronized (listeners) {
                    for(ProxyServiceListener listener : listeners) {
                        listener.onProxyRemoved(proxy);
                    }
                }
            } else if (oldStatus != proxy.getStatus()) {
                synchronized (listeners) {
                    for (ProxyServiceListener listener : listeners) {
                        listener.onProxyUpdated(proxy);
                    }
                }
            }
        }
    }


    public void updateStatus(final ConfiguredProxy proxy) {
        final ConfiguredProxy.Status nextStatus = calculateNextStatus(proxy);
        proxy.setStatus(nextStatus);
    }

    public ConfiguredProxy.Status calculateNextStatus(final ConfiguredProxy proxy) {
        ConfiguredProxy.Status nextStatus;
        final long timeNow = timestampService.currentTimeMillis();
        // Thresholds are strict: with a last poll at 1,000 ms, a time of 31,000 is still OK,
        // 31,001 is Warning and 91,001 is Disconnected. The larger disconnect threshold is checked
        // first so it wins.
        if (timeNow > getDisconnectedThreshold(proxy)) {
            nextStatus = ConfiguredProxy.Status.Disconnected;
        } else if (timeNow > getWarnThreshold(proxy)) {
            nextStatus = ConfiguredProxy.Status.Warning;
        } else {
            nextStatus = ConfiguredProxy.Status.OK;
        }
        return nextStatus;
    }

    private long getWarnThreshold(final ConfiguredProxy proxy) {
        return proxy.getLastPollTimestamp() + TimeUnit.SECONDS.toMillis(30);
    }

    private long getDisconnectedThreshold(final ConfiguredProxy proxy) {
        return proxy.getLastPollTimestamp() + TimeUnit.SECONDS.toMillis(90);
    }
}
