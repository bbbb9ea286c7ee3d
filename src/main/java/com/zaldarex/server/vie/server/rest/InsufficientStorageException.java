package com.zaldarex.server.vie.server.rest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Exception reported to the client as 507 Insufficient Storage.
 */
@ResponseStatus(value = HttpStatus.INSUFFICIENT_STORAGE)
public class InsufficientStorageException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
