package com.ibm.greenhat.logging;

/**
 * Hands out {@link Logger}s by class or name.
 */
public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(final Class<?> type) {
        return getLogger(type.getName());
    }

    public static Logger getLogger(final String name) {
        return new Logger(name);
    }
}
