package com.zaldarex.server.vie.server;

/**
 * Thrown when the contents of a published project are invalid.
 */
public class InvalidProjectPublishContentsException extends UnableToPublishProjectException {

    private static final long serialVersionUID = 1L;

    /**
     * @param string the message
     */
    public InvalidProjectPublishContentsException(final String string) {
        // The message is passed unchanged to UnableToPublishProjectException.
        super(string);
    }
}
