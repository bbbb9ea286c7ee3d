/*
 * Unchecked exception that Spring maps to HTTP 400 Bad Request through its ResponseStatus
 * annotation.
 */
package com.zaldarex.server.container.server.rest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value=HttpStatus.BAD_REQUEST)
public class InvalidDataException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidDataException(final String message) {
        super(message);
    }

}
