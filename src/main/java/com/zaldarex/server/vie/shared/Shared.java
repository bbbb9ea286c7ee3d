/*
 * Defines three constant key strings for stub response-time settings, and a GWT module entry point
 * whose load hook does nothing.
 */
package com.zaldarex.server.vie.shared;

import com.google.gwt.core.client.EntryPoint;

public class Shared implements EntryPoint {

    public static final String RESPONSE_TIME_MIN = "stub.minResponseTime";

    public static final String RESPONSE_TIME_MAX = "stub.maxResponseTime";

    public static final String RESPONSE_TIME_DISTRIBUTION = "stub.responseDistribution";
    
    @Override
    public void onModuleLoad() {}
}
