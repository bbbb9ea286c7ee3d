package com.zaldarex.server.container.server.util;

/**
 * Sleeping behind an interface so the real wait can be replaced by another implementation.
 */
public interface SleepService {

	/**
	 * Sleeps for the specified time.
	 *
	 * @param millis
	 *            The time in milliseconds to sleep for.  A positive number.
	 * @throws InterruptedException
	 */
	public void sleep(long millis) throws InterruptedException;
}
