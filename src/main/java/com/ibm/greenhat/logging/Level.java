package com.ibm.greenhat.logging;

/**
 * Levels of the diagnostic log, lowest first.
 */
public enum Level {
    TRACE(java.util.logging.Level.FINER),
    DEBUG(java.util.logging.Level.FINE),
    INFO(java.util.logging.Level.INFO),
    ACTIVITY(java.util.logging.Level.INFO),
    WARNING(java.util.logging.Level.WARNING),
    ERROR(java.util.logging.Level.SEVERE);

    private final java.util.logging.Level julLevel;

    Level(final java.util.logging.Level julLevel) {
        this.julLevel = julLevel;
    }

    java.util.logging.Level toJul() {
        return julLevel;
    }
}
