/*
 * Filters log messages by severity before passing them to a subclass. The constructor turns a
 * level name into a fixed threshold; every public debug, info, warn and error overload funnels
 * into one private log method, which drops messages below that threshold and replaces a null
 * context map with an empty one before calling logImplementation. Concrete subclasses supply
 * logImplementation and stop.
 */
package com.zaldarex.vie.comms.logger.util;

import com.zaldarex.vie.comms.logger.Logger.LogEvent.Level;

import java.util.Collections;
import java.util.Map;

/**
 * A server logger that drops messages below its configured level and hands the rest to
 * {@link #logImplementation}.
 */
public abstract class AbstractServerLogger implements ServerLogger {

	/**
	 * Fixed at construction and never null, because the constructor starts from INFO.
	 */
	private final Level threshold;

	/**
	 * @param logLevel name of the lowest level written (DEBUG, INFO, WARN, ERROR); unknown or null
	 *            means INFO
	 */
	protected AbstractServerLogger(final String logLevel) {
		Level level = Level.INFO;
		for (Level candidate : Level.values()) {
			// equalsIgnoreCase returns false for null, so a null name keeps the INFO default,
			// while "warn" matches WARN.
			if (candidate.name().equalsIgnoreCase(logLevel)) {
				level = candidate;
			}
		}
		this.threshold = level;
	}

	protected abstract void logImplementation(Level level, String message, Map<String, String> contextProperties);

	private void log(final Level level, final String message, final Map<String, String> contextProperties) {
		// Compares the levels' numbers, so a message passes when its number is at least the
		// threshold's.
		if (level.getNumber() >= threshold.getNumber()) {
			// Substituting an empty map means implementations never need a null check.
			logImplementation(level, message,
					contextProperties == null ? Collections.<String, String> emptyMap() : contextProperties);
		}
	}

	public void debug(final String message) {
		log(Level.DEBUG, message, null);
	}

	public void info(final String message) {
		log(Level.INFO, message, null);
	}

	public void warn(final String message) {
		log(Level.WARN, message, null);
	}

	public void error(final String message) {
		log(Level.ERROR, message, null);
	}

	public void debug(final String message, final Map<String, String> contextProperties) {
		log(Level.DEBUG, message, contextProperties);
	}

	public void info(final String message, final Map<String, String> contextProperties) {
		log(Level.INFO, message, contextProperties);
	}

	public void warn(final String message, final Map<String, String> contextProperties) {
		log(Level.WARN, message, contextProperties);
	}

	public void error(final String message, final Map<String, String> contextProperties) {
		log(Level.ERROR, message, contextProperties);
	}
}
