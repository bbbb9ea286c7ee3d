/*
 * Combines a set of exceptions into one dispatch exception. The message lists each cause's message
 * under a "Caused by:" line, and every cause is stored wrapped in a ServerSideException.
 */
package com.zaldarex.server.container.shared.dispatch;

import java.util.HashSet;
import java.util.Set;

// An Exception that has several underlying Exceptions.
public class ServerSideExceptions extends ServerSideException {
	private static final long serialVersionUID = 1L;

	private Set<Throwable> causes;

	// For GWT serialisation
	ServerSideExceptions() {
	}

	public ServerSideExceptions(final String message, final Set<Throwable> exceptions) {
		// The message is built from the raw causes before they are wrapped. An empty set gives the
		// message followed by a bare "Caused by:" line.
		super(generateMessage(message, exceptions));
		causes = new HashSet<Throwable>(exceptions.size());
		for (Throwable e: exceptions) {
			causes.add(new ServerSideException(e));
		}
	}

	private static String generateMessage(final String message, final Set<Throwable> exceptions) {
		StringBuilder sb = new StringBuilder();
		sb.append(message);
		sb.append("\nCaused by:");
		boolean first = true;
		for (Throwable e: exceptions) {
			sb.append("\n ");
			sb.append(e.getMessage());
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		// The header counts the wrapped causes. Each cause then adds its own line.
		StringBuilder sb = new StringBuilder(getMessage() + "\nCaused by " + causes.size() + " exception(s):");
		for (Throwable e: causes) {
			sb.append("\nCaused by: ");
			sb.append(e.toString());
		}
		return sb.toString();
	}

	public Set<Throwable> getCauses() {
		return causes;
	}
}
