package com.zaldarex.server.vie.server.rest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * The domain a project was published to could not be created.
 */
@ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
public class UnableToCreateDomainException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
