package com.zaldarex.server.container.server.rest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * The environment lock could not be released.
 */
@ResponseStatus(HttpStatus.CONFLICT)
public class CannotUnlockEnvironmentRestException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
