package com.zaldarex.server.library.server;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Exception that is thrown when the server fails to read or parse stored data.
 */
@ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
public final class InternalServerException extends Exception {

	private static final long serialVersionUID = 1L;

	public InternalServerException() {
		super();
	}

	/**
	 * @param msg
	 */
	public InternalServerException(final String msg) {
		super(msg);
	}

}
