/*
 * Unchecked exception that Spring answers with 409 Conflict; it is thrown when an old project
 * cannot be deleted while a new one is published, and it carries the cause's message.
 */
package com.zaldarex.server.vie.server.rest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.CONFLICT)
public class UnableToDeleteProjectRestException extends RuntimeException {
	private static final long serialVersionUID = 4528034030114747053L;

	public UnableToDeleteProjectRestException(final String message) {
		super(message);
	}
}
