package com.zaldarex.server.vie.server.rest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * The stub definition named in the request does not exist.
 */
@ResponseStatus(value = HttpStatus.NOT_FOUND)
public class StubDefinitionNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
