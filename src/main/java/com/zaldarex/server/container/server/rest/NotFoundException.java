/*
 * Unchecked exception that Spring turns into an HTTP 404 response, with its message built by
 * filling MessageFormat placeholders.
 */
package com.zaldarex.server.container.server.rest;

import java.text.MessageFormat;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.NOT_FOUND)
public class NotFoundException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public NotFoundException( String pattern, Object... arguments )
    {
        // For example, "Item {0} missing" with argument 7 yields "Item 7 missing"; single quotes
        // in the pattern are treated as escapes.
        super( MessageFormat.format( pattern, arguments ) );
    }
}
