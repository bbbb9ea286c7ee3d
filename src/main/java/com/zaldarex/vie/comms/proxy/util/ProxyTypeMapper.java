package com.zaldarex.vie.comms.proxy.util;

import com.zaldarex.vie.comms.proxy.Proxy.ProxyType;
import com.zaldarex.vie.comms.proxy.Proxy.Registration;

import java.util.Locale;

/**
 * Maps proxy types to the intercept type names used in observation topics and observation rules,
 * for example HTTP to "http" and SAP_RFC to "saprfc".
 */
public final class ProxyTypeMapper {

    private ProxyTypeMapper() {
    }

    /** The intercept type of the registered proxy, or null when the registration has no type. */
    public static String getInterceptTypeForProxy(final Registration registration) {
        return registration == null || !registration.hasType() ? null : toInterceptType(registration.getType());
    }

    /** The proxy type with the given intercept type name, or null when none has it. */
    public static ProxyType getProxyTypeFromInterceptType(final String interceptType) {
        for (ProxyType type : ProxyType.values()) {
            if (toInterceptType(type).equalsIgnoreCase(interceptType)) {
                return type;
            }
        }
        return null;
    }

    private static String toInterceptType(final ProxyType type) {
        return type.name().replace("_", "").toLowerCase(Locale.ENGLISH);
    }
}
