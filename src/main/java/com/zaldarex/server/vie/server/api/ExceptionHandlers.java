/*
 * Turns exceptions thrown from Spring MVC handlers into error responses that carry an
 * ApiErrorResponseBody and an HTTP status. Spring sends each exception to the overload whose
 * parameter type matches it most closely, so the typed overloads below handle the exceptions they
 * name and the Exception overload handles the rest. That catch-all uses a @ResponseStatus on the
 * exception class when there is one, and otherwise logs the exception and answers 500.
 */
package com.zaldarex.server.vie.server.api;

import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.container.server.domains.EnvironmentLockedException;
import com.zaldarex.server.container.server.rest.InvalidDataException;
import com.zaldarex.server.container.server.rest.NotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;

@ControllerAdvice
public class ExceptionHandlers {

    private static final Logger logger = LoggerFactory.getLogger(ExceptionHandlers.class);

    @ExceptionHandler
    public ResponseEntity<ApiErrorResponseBody> handleException(final Exception ex) {

        // findAnnotation also searches superclasses and interfaces, so a subclass of an annotated
        // exception gets the same status and reason.
        ResponseStatus status = AnnotationUtils.findAnnotation(ex.getClass(), ResponseStatus.class);
        if (status != null) {
            ApiErrorResponseBody body = new ApiErrorResponseBody(status.reason());
            return ResponseEntity.status(status.value().value()).body(body);
        } else {
            // Only this branch logs; exceptions mapped through @ResponseStatus or through the
            // typed handlers below reach the client without a log entry.
            logger.error("Unexpected exception; returning 500", ex);

            // The 500 body carries no text from the exception.
            ApiErrorResponseBody body = new ApiErrorResponseBody();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
        }
    }

    @ExceptionHandler
    public ResponseEntity<ApiErrorResponseBody> handleException(final HttpMessageNotReadableException ex) {
        // getMostSpecificCause returns the innermost cause, or the exception itself when it has
        // none, so the message describes the underlying parse failure rather than the wrapper.
        ApiErrorResponseBody body = new ApiErrorResponseBody(ex.getMostSpecificCause().getMessage());

        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(body);
    }

    @ExceptionHandler
    public ResponseEntity<ApiErrorResponseBody> handleException(final ServletRequestBindingException ex) {
        ApiErrorResponseBody body = new ApiErrorResponseBody(ex.getMessage());

        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(body);
    }

    @ExceptionHandler
    public ResponseEntity<ApiErrorResponseBody> handleException(final NotFoundException ex) {
        ApiErrorResponseBody body = new ApiErrorResponseBody(null, "Resource not found", ex.getMessage());

        return ResponseEntity.status(HttpStatus.NOT_FOUND).body(body);
    }

    @ExceptionHandler
    public ResponseEntity<ApiErrorResponseBody> handleException(final ForbiddenException ex) {
        // A fixed description is sent, and the exception's own message is not exposed.
        ApiErrorResponseBody body = new ApiErrorResponseBody(null, "Access forbidden",
                "The current user does not have permission to perform this action");

        return ResponseEntity.status(HttpStatus.FORBIDDEN).body(body);
    }

    @ExceptionHandler
    public ResponseEntity<ApiErrorResponseBody> handleException(final InvalidDataException ex) {
        ApiErrorResponseBody body = new ApiErrorResponseBody(null, "Bad Request", ex.getMessage());

        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(body);
    }

    @ExceptionHandler
    public ResponseEntity<ApiErrorResponseBody> handleException(final EnvironmentLockedException ex) {
        ApiErrorResponseBody body = new ApiErrorResponseBody(null, "Environment Locked", ex.getMessage());

        // A locked environment is reported as 412 Precondition Failed, with the exception message
        // as the detail.
        return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
    }

    @ExceptionHandler
    public ResponseEntity<ApiErrorResponseBody> handleException(final MethodArgumentTypeMismatchException ex) {
        // A request parameter or path variable that cannot be converted to the handler's declared
        // type is answered as 404 with no detail, not as 400.
        ApiErrorResponseBody body = new ApiErrorResponseBody(null, "Resource not found", null);

        return ResponseEntity.status(HttpStatus.NOT_FOUND).body(body);
    }
}
