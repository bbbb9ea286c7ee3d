/*
 * Unchecked exception that Spring maps to a 400 Bad Request when it leaves a handler; it carries
 * only a message.
 */
package com.zaldarex.server.vie.server.rest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class JvmOptionsWithStandardEngineUnsupportedException extends RuntimeException {

	public JvmOptionsWithStandardEngineUnsupportedException(final String message) {
		super(message);
	}

}
