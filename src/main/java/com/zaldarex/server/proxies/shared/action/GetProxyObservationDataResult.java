/*
 * Reply that bundles a statistics matrix, a raw-resources matrix and an int level for one proxy.
 * Both matrices are held by reference, so later changes to them show through the getters. Each of
 * the three fields can also be replaced through its setter.
 */
package com.zaldarex.server.proxies.shared.action;

import com.zaldarex.server.proxies.shared.datamodel.ProxyObservationStatisticsMatrix;
import com.zaldarex.server.proxies.shared.datamodel.ProxyObservedResourcesMatrix;

import net.customware.gwt.dispatch.shared.Result;

@SuppressWarnings("serial")
public class GetProxyObservationDataResult implements Result {

    /**
     * The currently-received statistics from the proxy.
     */
    private ProxyObservationStatisticsMatrix statsMatrix;

    /**
     * The currently-received 'raw' data from the proxy.
     */
    private ProxyObservedResourcesMatrix resourcesMatrix;

    /**
     * The level subscribed to for this proxy.
     */
    private int level;

    /**
     * Public, unlike the package-private no-argument constructors of the sibling types. It leaves
     * both matrices null and the level at 0.
     */
    public GetProxyObservationDataResult() {
        // for serialization
    }

    /**
     * Neither matrix is checked or copied, so either may arrive as null.
     */
    public GetProxyObservationDataResult(ProxyObservationStatisticsMatrix statsMatrix,
                                         ProxyObservedResourcesMatrix resourcesMatrix, final int level) {
        this.statsMatrix = statsMatrix;
        this.resourcesMatrix = resourcesMatrix;
        this.level = level;
    }

    public void setStatsMatrix(ProxyObservationStatisticsMatrix result) {
        this.statsMatrix = result;
    }

    public ProxyObservationStatisticsMatrix getStatsMatrix() {
        return this.statsMatrix;
    }

    public ProxyObservedResourcesMatrix getResourcesMatrix() {
        return this.resourcesMatrix;
    }

    public void setResourcesMatrix(ProxyObservedResourcesMatrix resMatrix) {
        this.resourcesMatrix = resMatrix;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(final int level) {
        this.level = level;
    }

}
