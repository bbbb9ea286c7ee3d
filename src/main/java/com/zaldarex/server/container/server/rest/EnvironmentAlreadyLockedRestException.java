/*
 * Unchecked exception that Spring MVC answers with HTTP 423 Locked when it escapes a handler.
 */
package com.zaldarex.server.container.server.rest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * The environment is already locked.
 */
@ResponseStatus(HttpStatus.LOCKED)
public class EnvironmentAlreadyLockedRestException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
