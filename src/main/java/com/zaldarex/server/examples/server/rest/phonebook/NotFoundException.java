/*
 * Unchecked exception mapped by Spring to HTTP 404, thrown when a requested id has no entry.
 */
package com.zaldarex.server.examples.server.rest.phonebook;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.NOT_FOUND)
public class NotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

}
