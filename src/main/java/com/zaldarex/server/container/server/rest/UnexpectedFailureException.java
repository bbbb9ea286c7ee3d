package com.zaldarex.server.container.server.rest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * An unexpected failure, reported as an internal server error.
 */
@ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
public class UnexpectedFailureException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 *            the exception message
	 */
	public UnexpectedFailureException(final String message) {
		super(message);
	}

}
