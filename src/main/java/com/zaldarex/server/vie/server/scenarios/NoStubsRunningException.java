/*
 * Raised when a scenario cannot be created because no stubs are running in the given environment;
 * it keeps that environment's reference for callers.
 */
package com.zaldarex.server.vie.server.scenarios;

import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.shared.datamodel.EnvironmentReference;

public class NoStubsRunningException extends ScenarioException {

	private static final long serialVersionUID = 1L;

	private final EnvironmentReference environmentReference;

	public NoStubsRunningException(final EnvironmentReference environmentReference) {
		// The localised message is filled with the environment's name, so the reference must not
		// be null.
		super(NLSResources.getInstance().get("noStubsRunningException_canNotCreateScenario", environmentReference.name));
		this.environmentReference = environmentReference;
	}

	public EnvironmentReference getEnvironmentReference() {
		return environmentReference;
	}
}
