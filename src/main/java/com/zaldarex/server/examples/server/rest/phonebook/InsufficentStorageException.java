/*
 * Unchecked exception mapped by Spring to HTTP 507, thrown by Phonebook.addEntry once 100 entries
 * are held.
 */
package com.zaldarex.server.examples.server.rest.phonebook;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.INSUFFICIENT_STORAGE)
public class InsufficentStorageException extends RuntimeException {
    private static final long serialVersionUID = 1L;

}
