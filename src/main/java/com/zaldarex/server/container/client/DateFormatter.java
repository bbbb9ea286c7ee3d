/*
 * Turns a time value into text for display; each implementation chooses the format.
 */
package com.zaldarex.server.container.client;

public interface DateFormatter {
	String formatTimestamp(long time);
}
