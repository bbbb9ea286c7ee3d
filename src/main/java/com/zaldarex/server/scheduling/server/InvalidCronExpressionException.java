package com.zaldarex.server.scheduling.server;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Exception reported to the client as 400 Bad Request when a repeat expression is no valid cron
 * expression.
 */
@ResponseStatus(value = HttpStatus.BAD_REQUEST)
public class InvalidCronExpressionException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
