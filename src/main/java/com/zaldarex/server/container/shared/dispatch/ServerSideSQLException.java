/*
 * Wraps the deepest cause of a throwable instead of the throwable itself. getRootCause follows
 * getCause links until one is null or repeats the previous link. It returns t itself when t has no
 * cause.
 */
package com.zaldarex.server.container.shared.dispatch;

/**
 * Unwraps nested exceptions to the root cause.
 */
public class ServerSideSQLException extends ServerSideException {
	private static final long serialVersionUID = 1L;

	// For GWT serialisation
	ServerSideSQLException() {
	}
	
	public ServerSideSQLException(final String message, final Throwable cause) {
		super(message, getRootCause(cause));
	}

	public ServerSideSQLException(final Throwable cause) {
		super(getRootCause(cause));
	}

	public static Throwable getRootCause(Throwable t) {
		Throwable rootCause = null, cause = t.getCause();
		// The repeat check stops the loop when a cause returns itself from getCause.
		while(cause != null && cause != rootCause)  {
			rootCause = cause;
			cause = cause.getCause();
		}
		return rootCause != null ? rootCause : t;
	}
}
