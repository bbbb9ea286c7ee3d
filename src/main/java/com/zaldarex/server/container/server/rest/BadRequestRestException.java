/*
 * An unchecked exception whose annotation makes Spring answer with status 400 when it escapes a
 * request handler; its only constructor takes a message.
 */
package com.zaldarex.server.container.server.rest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Generic always-400 rest exception.
 */
@ResponseStatus(value = HttpStatus.BAD_REQUEST)
public class BadRequestRestException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BadRequestRestException(final String message) {
        super(message);
    }
}
