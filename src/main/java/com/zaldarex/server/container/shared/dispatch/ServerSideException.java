/*
 * Base dispatch exception for server-side failures, with constructors for a message, a cause, or
 * both. A static decoder turns a string of hex pairs into text and returns INVALID_MESSAGE for
 * malformed input.
 */
package com.zaldarex.server.container.shared.dispatch;

import net.customware.gwt.dispatch.shared.DispatchException;

/**
 * Wraps exceptions thrown on the server side.
 */
public class ServerSideException extends DispatchException {
	private static final long serialVersionUID = 1L;
	public final static String INVALID_MESSAGE = "Error: Invalid message format.";

	// For GWT serialisation
	ServerSideException() {
	}

	public ServerSideException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public ServerSideException(final String message) {
		super(message);
	}

	public ServerSideException(final Throwable cause) {
		super(cause);
	}


	// *******************************************
	// *                                         *
	// * Static methods                          *
	// *                                         *
	// *******************************************
	// Decodes hex byte pairs, alternately shifted by -1/+1, in reverse order
	public static String decrypt(String message) {
		String out = "";

		int l = message.length();
		// Empty or odd-length input can't be split into hex pairs.
		if (l == 0 || l % 2 != 0 ) { return INVALID_MESSAGE; }

		try {
			// The starting offset depends on the pair count: an even count starts at +1 and an odd
			// count starts at -1.
			boolean odd = ((l/2) % 2 != 0);

			for (int i = 0 ; i < l ; i += 2) {
				int  mod = (odd ? (-1) : 1), value = Integer.parseInt(message.substring(i, i+2), 16);
				// Prepending reverses the order. For example, "4142" has two pairs, so it starts
				// at +1. 0x41+1 gives 'B', then 0x42-1 gives 'A', which is prepended, giving "AB".
				out = (char)(value + mod) + out;
				odd = !odd;
			}
		}
		catch(NumberFormatException nfe) {
			// Any non-hex pair discards the partial output.
			out = INVALID_MESSAGE;
		}

		return out;
	}
}
