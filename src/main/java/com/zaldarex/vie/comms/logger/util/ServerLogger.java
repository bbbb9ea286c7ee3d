package com.zaldarex.vie.comms.logger.util;

import java.util.Map;

/**
 * Writes messages to the server's activity log, each with optional context properties (for example
 * the domain and environment a message concerns).
 */
public interface ServerLogger {

	void debug(String message);

	void info(String message);

	void warn(String message);

	void error(String message);

	void debug(String message, Map<String, String> contextProperties);

	void info(String message, Map<String, String> contextProperties);

	void warn(String message, Map<String, String> contextProperties);

	void error(String message, Map<String, String> contextProperties);

	/**
	 * Releases what the logger holds.
	 */
	void stop();
}
