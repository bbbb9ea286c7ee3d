/*
 * Declares a key-value store for server details with one setter and two getters. The one-argument
 * getter reports an absent key or an unready database through checked exceptions, while the
 * two-argument getter returns a caller-supplied fallback instead. Both exception types share an
 * abstract base, so callers can catch either failure with one clause.
 */
package com.zaldarex.server.container.server;

import java.text.MessageFormat;

public interface ServerDetailService
{
    /**
     * Abstract, so it is never thrown directly; it exists as the common catch type for the lookup
     * failures below.
     */
    abstract class ServerDetailException extends Exception
    {

        private static final long serialVersionUID = 1L;

        protected ServerDetailException()
        {
            super();
        }

        protected ServerDetailException(final String message, final Throwable cause)
        {
            super(message, cause);
        }

        protected ServerDetailException(final String message)
        {
            super(message);
        }

        protected ServerDetailException(final Throwable cause)
        {
            super(cause);
        }

    }

    class NoDetailFoundException extends ServerDetailException
    {
        private static final long serialVersionUID = 1L;
        private final String key;

        /**
         * No message is passed to super; getMessage builds it from the stored key each time it is
         * called.
         */
        public NoDetailFoundException(final String key)
        {
            super();
            this.key = key;
        }

        /**
         * For example, key "port" gives "Could not find value for key: port"; a null key prints as
         * "null".
         */
        @Override
        public String getMessage()
        {
            return MessageFormat.format("Could not find value for key: {0}", key);
        }
    }

    class DatabaseNotInitialisedException extends ServerDetailException
    {
        private static final long serialVersionUID = 1L;

        public DatabaseNotInitialisedException(final Throwable cause)
        {
            super("Database not initialized", cause);
        }
    }

    void setValue(String key, String value);

    /**
     * Both failures are checked here, unlike the overload below, which returns its default for
     * either case.
     */
    String getValue(String key) throws NoDetailFoundException, DatabaseNotInitialisedException;

    String getValue(String key, String default_);
}
