/*
 * Declares the licence operations: loading a key, reading a domain limit and expiry pair or an
 * agent count from a key, and two status flags.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.shared.dispatch.SetException;
import com.zaldarex.server.container.shared.tuple.Pair;

import java.io.IOException;

public interface ILicenceHandler {
    String load() throws IOException;

    Pair<Integer, Integer> getDomainLimitAndLicenceExpiry(String key) throws SetException;

    Long getAgents(String key) throws SetException;

    boolean isVieLicensed();

    boolean isEnabled();
}
