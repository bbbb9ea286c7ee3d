/*
 * Stores string and boolean preferences per domain and key; GLOBAL is a fixed domain whose id is
 * the hashCode of its marker name.
 */
package com.zaldarex.server.container.client;

import com.zaldarex.server.container.shared.datamodel.WireDomain;

public interface Preferences
{
    public static final WireDomain GLOBAL = new WireDomain("@@GLOBAL_DOMAIN@@".hashCode(), "@@GLOBAL_DOMAIN@@");

    void set(WireDomain domain, String key, String value);

    void set(WireDomain domain, String key, boolean value);

    String get(WireDomain domain, String key);

    Boolean getBoolean(WireDomain domain, String key);
}
