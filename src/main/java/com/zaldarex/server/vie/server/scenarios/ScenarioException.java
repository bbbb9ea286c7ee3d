/*
 * Abstract checked base for scenario errors; each subclass shown here passes it a localised
 * message.
 */
package com.zaldarex.server.vie.server.scenarios;

public abstract class ScenarioException extends Exception {

	private static final long serialVersionUID = 1L;

	public ScenarioException(final String message) {
		super(message);
	}

}
