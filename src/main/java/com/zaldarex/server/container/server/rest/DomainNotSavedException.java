/*
 * Checked exception for a domain save that failed, carrying the save response's messages in its
 * text. Spring maps it to 409 Conflict when a handler throws it.
 */
package com.zaldarex.server.container.server.rest;

import com.zaldarex.server.container.server.domains.SaveDomainResponse;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.CONFLICT)
public class DomainNotSavedException extends Exception {

	private static final long serialVersionUID = 1L;

	public DomainNotSavedException(SaveDomainResponse saveDomainResponse) {
		super("Could not save domain: " + saveDomainResponse.getMessages().toString());
	}
}
