package com.zaldarex.server.proxies.server.rest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Exception signalling a rule conflict; mapped to HTTP 409
 */
@ResponseStatus(HttpStatus.CONFLICT)
public class RuleConflictException extends RuntimeException {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 1L;

    public RuleConflictException(final String string) {
        super(string);
    }

}
