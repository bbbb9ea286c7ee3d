package com.zaldarex.server.library.server;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Exception that is thrown when an error occurs while reading an artifact zip
 * file.
 */
@ResponseStatus(value = HttpStatus.UNPROCESSABLE_ENTITY)
public final class InvalidArtifactZipException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidArtifactZipException() {
		super();
	}

	/**
	 * @param msg
	 */
	public InvalidArtifactZipException(final String msg) {
		super(msg);
	}

}
