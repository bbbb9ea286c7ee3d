/*
 * Thin wrappers over InputStream.transferTo and readAllBytes. copy returns the number of bytes
 * moved, and neither method closes either stream, so closing them is left to the caller.
 */
package com.zaldarex.server.tools.server.zippipe;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying used by the zip pipe.
 */
final class ByteStreams {

	private ByteStreams() {
	}

	static long copy(final InputStream in, final OutputStream out) throws IOException {
		return in.transferTo(out);
	}

	static byte[] toByteArray(final InputStream in) throws IOException {
		return in.readAllBytes();
	}
}
