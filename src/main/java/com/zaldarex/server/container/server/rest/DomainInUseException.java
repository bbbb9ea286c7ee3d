/*
 * Checked exception for a domain deletion that is refused because the domain is in use. Spring
 * answers 409 Conflict, and the response's messages are folded into the exception text.
 */
package com.zaldarex.server.container.server.rest;

import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.CONFLICT)
public class DomainInUseException extends Exception {

	private static final long serialVersionUID = 1L;

	public DomainInUseException(DomainInUseResponse response) {
		super("Could not delete  domain: " + response.getMessages().toString());
	}
}
