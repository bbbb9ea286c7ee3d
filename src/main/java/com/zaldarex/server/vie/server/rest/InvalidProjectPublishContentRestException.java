/*
 * Unchecked exception that Spring turns into a 400 Bad Request when it escapes a handler. It is
 * also annotated with the MISMATCHED_STUBS sub-status and carries only a message.
 */
package com.zaldarex.server.vie.server.rest;

import com.zaldarex.server.container.server.rest.ResponseSubStatus;
import com.zaldarex.server.container.server.rest.SubStatus;

import org.aspectj.lang.annotation.Aspect;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
@ResponseSubStatus(SubStatus.MISMATCHED_STUBS)
@Aspect
public class InvalidProjectPublishContentRestException extends RuntimeException {
	private static final long serialVersionUID = -5540975461346341746L;

	public InvalidProjectPublishContentRestException(final String message) {
		super(message);
	}
}
