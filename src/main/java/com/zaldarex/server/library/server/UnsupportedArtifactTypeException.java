package com.zaldarex.server.library.server;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Exception that is thrown when the type of an artifact is not recognized by
 * the server.
 */
@ResponseStatus(value = HttpStatus.NOT_FOUND)
public final class UnsupportedArtifactTypeException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedArtifactTypeException() {
		super();
	}

	/**
	 * @param msg
	 */
	public UnsupportedArtifactTypeException(final String msg) {
		super(msg);
	}

}
