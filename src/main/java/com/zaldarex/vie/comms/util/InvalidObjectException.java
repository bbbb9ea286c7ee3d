package com.zaldarex.vie.comms.util;

/**
 * Thrown when a message body cannot be read as the object it should hold.
 */
public class InvalidObjectException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidObjectException(final String message) {
		super(message);
	}

	public InvalidObjectException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
