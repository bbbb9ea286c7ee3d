/*
 * Turns any IllegalArgumentException or IllegalStateException that escapes a controller into a
 * bare 500 response with no body, after logging the exception with its stack trace. All other
 * exceptions go to the handling inherited from ResponseEntityExceptionHandler.
 */
package com.zaldarex.server.vie.server.project.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice
public class RestControllerAdvice extends ResponseEntityExceptionHandler {
    private static final Logger logger = LoggerFactory.getLogger(RestControllerAdvice.class);

    /**
     * The parameter is typed as RuntimeException so that one method accepts both listed types; the
     * request argument is not read.
     */
    @ExceptionHandler({IllegalArgumentException.class, IllegalStateException.class})
    protected ResponseEntity<?> handleConflict(
            final RuntimeException ex, final WebRequest request) {
        logger.error("Unexpected failure", ex);
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
    }
}
