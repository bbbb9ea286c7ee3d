package com.zaldarex.server.vie.server.rest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Exception that can be thrown by the application which will place a
 * 417 EXPECTATION_FAILED response on the HTTP reply without having
 * to explicitly set it or catch the exception.
 *
 */
@ResponseStatus(value=HttpStatus.EXPECTATION_FAILED)
public class NoAgentsAvailableRestException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoAgentsAvailableRestException(final String message) {
		super(message);
	}

}
