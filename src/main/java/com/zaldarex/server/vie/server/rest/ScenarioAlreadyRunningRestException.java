/*
 * Exception whose @ResponseStatus makes Spring answer with 409 Conflict when it escapes a request
 * handler.
 */
package com.zaldarex.server.vie.server.rest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * The scenario is already running.
 */
@ResponseStatus(value = HttpStatus.CONFLICT)
public class ScenarioAlreadyRunningRestException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
