package com.zaldarex.vie.comms.proxy.util;

import com.zaldarex.vie.comms.proxy.Proxy.Condition;
import com.zaldarex.vie.comms.proxy.Proxy.ProxyType;

/**
 * Text forms of proxy types and rule conditions for logs and displays.
 */
public final class ProxyRuleUtils {

    private ProxyRuleUtils() {
    }

    public static String getProxyTypeDisplayName(final ProxyType type) {
        if (type == null) {
            return "";
        }
        switch (type) {
        case CTG:
            return "CICS Transaction Gateway";
        case DB2_Z:
            return "DB2 for z/OS";
        case SAP_RFC:
            return "SAP RFC";
        case JAVA_AGENT:
            return "Java Agent";
        default:
            return type.name();
        }
    }

    /** The whole condition in full, for example "HOST = 'api' AND URL = '/orders'". */
    public static String conditionToString(final ProxyType type, final Condition condition) {
        return conditionToString(type, condition, false, true);
    }

    /**
     * @param simplified
     *            short labels and no quotes, for example "host=api, url=/orders"
     * @param includeAddress
     *            false leaves out the HOST and PORT tests, which name the target rather than the
     *            traffic
     */
    public static String conditionToString(final ProxyType type, final Condition condition, final boolean simplified,
            final boolean includeAddress) {
        if (condition == null) {
            return "";
        }
        String text = format(condition, simplified, includeAddress);
        return text == null ? "" : text;
    }

    /** Null when nothing of the condition is shown. */
    private static String format(final Condition c, final boolean simplified, final boolean includeAddress) {
        switch (c.getType()) {
        case AND:
        case OR: {
            String first = c.hasFirstCondition() ? format(c.getFirstCondition(), simplified, includeAddress) : null;
            String second = c.hasSecondCondition() ? format(c.getSecondCondition(), simplified, includeAddress) : null;
            if (first == null || second == null) {
                return first == null ? second : first;
            }
            if (c.getType() == Condition.Type.OR) {
                return "(" + first + " OR " + second + ")";
            }
            return first + (simplified ? ", " : " AND ") + second;
        }
        case NOT: {
            String inner = c.hasFirstCondition() ? format(c.getFirstCondition(), simplified, includeAddress) : null;
            return inner == null ? null : "NOT (" + inner + ")";
        }
        case NONE:
            return null;
        case HOST:
        case PORT:
            if (!includeAddress) {
                return null;
            }
            // fall through
        default: {
            String label = c.getType().name();
            if (c.hasHeaderName()) {
                label += " " + c.getHeaderName();
            } else if (c.hasPropertyName()) {
                label += " " + c.getPropertyName();
            }
            String value = c.hasIntCondition() ? String.valueOf(c.getIntCondition()) : c.getStringCondition();
            return simplified ? label.toLowerCase() + "=" + value : label + " = '" + value + "'";
        }
        }
    }
}
