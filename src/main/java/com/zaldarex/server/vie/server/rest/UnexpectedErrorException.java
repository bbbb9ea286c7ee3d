/*
 * Unchecked exception, with or without a message, that is thrown, for example, when the domain id
 * in a scenario path is not a number.
 */
package com.zaldarex.server.vie.server.rest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Exception reported to the client as 400 Bad Request.
 */
@ResponseStatus(value = HttpStatus.BAD_REQUEST)
public class UnexpectedErrorException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public UnexpectedErrorException()
	{

	}

	public UnexpectedErrorException(final String message)
	{
		super(message);
	}
}
