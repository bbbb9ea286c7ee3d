package com.ibm.greenhat.logging;

import java.text.MessageFormat;
import java.util.IllegalFormatException;

/**
 * A named logger. Messages are format strings ({@link String#format} or {@link MessageFormat}) with
 * their arguments; they are written through java.util.logging under the same name.
 */
public class Logger {

    private final java.util.logging.Logger delegate;

    Logger(final String name) {
        this.delegate = java.util.logging.Logger.getLogger(name);
    }

    public String getName() {
        return delegate.getName();
    }

    public boolean isLoggable(final Level level) {
        return delegate.isLoggable(level.toJul());
    }

    public void log(final Level level, final String message, final Object... args) {
        log(level, null, message, args);
    }

    public void log(final Level level, final Throwable thrown, final String message, final Object... args) {
        if (isLoggable(level)) {
            delegate.log(level.toJul(), format(message, args), thrown);
        }
    }

    private static String format(final String message, final Object... args) {
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        // printf style ("%s") or MessageFormat style ("{0}"), whichever the message uses
        if (message.indexOf('%') < 0) {
            return MessageFormat.format(message, args);
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            return message;
        }
    }
}
