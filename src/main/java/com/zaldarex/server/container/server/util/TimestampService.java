/*
 * Declares a millisecond clock source that implementations supply, such as the system-clock one.
 */
package com.zaldarex.server.container.server.util;

public interface TimestampService {

	public long currentTimeMillis();
}
