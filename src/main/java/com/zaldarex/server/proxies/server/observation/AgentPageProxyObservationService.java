package com.zaldarex.server.proxies.server.observation;

import com.zaldarex.server.proxies.shared.datamodel.ProxyId;
import com.zaldarex.server.proxies.shared.datamodel.ProxyObservationStatisticsMatrix;
import com.zaldarex.server.proxies.shared.datamodel.ProxyObservedResourcesMatrix;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy;

/**
 * Subscription levels build on one another. At level 1 and above, statistics and activity are
 * kept. Level 2 and above also keeps observed resources. Level 0 means no subscription, and all
 * per-proxy data is dropped.
 */
public interface AgentPageProxyObservationService {
    /**
     * If level is 0, will unsubscribe.
     */
    void setSubscriptionLevel(ProxyId proxyId, int level) throws Exception;

    /**
     * Will return 0, even if not set
     */
    int getSubscriptionLevel(ProxyId proxyId);

    /**
     * Polls and parses messages.  Will return an empty matrix if subscription level < 2.
     */
    ProxyObservedResourcesMatrix getResources(ProxyId proxyId);

    /**
     * Polls and parses messages.  Will return an empty matrix if subscription level < 1.
     */
    ProxyObservationStatisticsMatrix getStatistics(ProxyId proxyId);

    /**
     * Polls and parses messages.  Will return WireActivityLevel#UNKNOWN if subscription level < 1
     */
    WireProxy.WireActivityLevel getActivityLevel(ProxyId proxyId);


    /**
     * Sends a heartbeat for the proxy's observation rule, if there is one
     */
    void pollProxyId(ProxyId proxyId);


    /**
     * Adjusts the start time of the current block
     */
    void applyCurrentBlockStartTimeAdjustment(ProxyId proxyId, long adjust);
}
