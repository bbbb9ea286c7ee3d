package com.zaldarex.server.vie.server.rest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Exception that can be thrown by the application which will place a
 * 412 PRECONDITION_FAILED response on the HTTP reply without having
 * to explicitly set it or catch the exception.
 *
 */
@ResponseStatus(value=HttpStatus.PRECONDITION_FAILED)
public class NoAgentAvailableException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoAgentAvailableException(final String message) {
		super(message);
	}

}
