/*
 * Unchecked base class for domain and environment lookup failures. Spring turns it and its
 * subclasses into 412 Precondition Failed responses that carry only a message.
 */
package com.zaldarex.server.container.server.rest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.PRECONDITION_FAILED)  // 412 precondition failed
public class DomainOrEnvironmentNotFoundRestException extends RuntimeException {

	private static final long serialVersionUID = 1L;

    public DomainOrEnvironmentNotFoundRestException(String message) {
        super(message);
    }
}
