package com.zaldarex.server.authorization;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * The token given is not valid.
 */
@ResponseStatus(HttpStatus.BAD_REQUEST)
public class BadTokenException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
