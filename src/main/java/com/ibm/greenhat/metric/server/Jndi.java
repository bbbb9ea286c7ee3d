/*
 * Looks up configuration by JNDI name and converts it to the requested type. A failed lookup of
 * the report interval falls back to 60. Any other failed lookup is logged, and it ends in
 * IllegalArgumentException, as do null values and values of another type.
 */
package com.ibm.greenhat.metric.server;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class Jndi {

    public static final String METRIC_KAIROSDB_URL_NAME = "metric/kairosdb/url";

    public static final String METRIC_REPORT_INTERVAL = "metric/report_interval";

    private static final int METRIC_REPORT_INTERVAL_DEFAULT = 60;

    public static <T> T lookup(final String name, final Class<T> type) throws IllegalArgumentException {
        Object lookup = null;
        try {
            lookup = new InitialContext().lookup(name);
        } catch (NamingException e) {
            // The report interval is the only name with a default, so it never throws for an
            // unbound name.
            if (METRIC_REPORT_INTERVAL.equals(name)) {
                lookup = METRIC_REPORT_INTERVAL_DEFAULT;
            } else {
                Logger.getLogger(Jndi.class.getName()).log(Level.INFO, toErrorString(name, type));
            }
        }

        if (null == lookup) {
            throw new IllegalArgumentException(toErrorString(name, type));
        }

        if (type.isInstance(lookup)) {
            return type.cast(lookup);
        }

        // A URL may be bound as a string; a malformed one is reported as IllegalArgumentException
        // with the parse error as its cause.
        if (lookup instanceof String && URL.class.equals(type)) {
            try {
                return type.cast(new URL((String) lookup));
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(toErrorString(name, type), e);
            }
        }

        throw new IllegalArgumentException(toErrorString(name, type));
    }

    private static <T> String toErrorString(String name, Class<T> type) {
        return MessageFormat.format("JNDI does not contain {0} of type {1}", name, type.getName());
    }

    private Jndi() {

    }
}
