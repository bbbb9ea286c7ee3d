/*
 * Reports wall-clock time in milliseconds by delegating each call straight to
 * System.currentTimeMillis.
 */
package com.zaldarex.server.container.server.util;

public class SystemTimestampService implements TimestampService {

	@Override
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

}
