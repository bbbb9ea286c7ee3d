/*
 * Unchecked exception that Spring maps to HTTP 424 Failed Dependency through its ResponseStatus
 * annotation.
 */
package com.zaldarex.server.container.server.rest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value=HttpStatus.FAILED_DEPENDENCY)
public class MethodFailureException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MethodFailureException(final String message) {
        super(message);
    }

}
