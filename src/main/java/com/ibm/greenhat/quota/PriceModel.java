package com.ibm.greenhat.quota;

import com.ibm.greenhat.metric.comms.Bits;
import com.ibm.zaldarex.metric.server.quota.QuotaStore;

import java.util.ServiceLoader;

/**
 * Decides which metric points are charged against the quota: the events received by virtual
 * services ("API calls"). Nothing is charged where no quota store is installed.
 */
public final class PriceModel {

    static final String METERED_METRIC = "rtvs.stub.evt_in";

    private static final boolean QUOTA_STORE_INSTALLED = ServiceLoader.load(QuotaStore.class).iterator().hasNext();

    private PriceModel() {
    }

    public static boolean isMetered(Bits.ClientMessage msg, Bits.Metric metric) {
        return QUOTA_STORE_INSTALLED && METERED_METRIC.equals(msg.getStringPool(metric.getNameString()));
    }
}
