/*
 * Lists the veto reasons, with one array holding all of them.
 */
package com.zaldarex.server.vie.server;

public enum VetoReason {

	BELONGS_TO_SCENARIO,
	STUB_RUNNING,
	ENVIRONMENT_LOCKED,
	ENITITLEMENT_LIMIT_REACHED,
	LICENSE_SERVER_FAULT;
	
	/**
	 * Holds every constant in declaration order, as values() returns them.
	 */
	public static final VetoReason [] OVERRIDE_ALL = values();
}
