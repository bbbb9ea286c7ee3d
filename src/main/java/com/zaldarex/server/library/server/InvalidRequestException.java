/*
 * Checked exception that Spring answers with HTTP 400; the artifact width checks throw it for
 * oversized uploaded fields.
 */
package com.zaldarex.server.library.server;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.BAD_REQUEST)
public final class InvalidRequestException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidRequestException() {
		super();
	}

	/**
	 * @param msg
	 */
	public InvalidRequestException(final String msg) {
		// Callers pass a message naming the field and its width limit.
		super(msg);
	}

}
