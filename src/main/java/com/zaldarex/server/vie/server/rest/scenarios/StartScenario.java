package com.zaldarex.server.vie.server.rest.scenarios;

/**
 * The body of a scenario start request: which running stubs to stop first.
 */
public class StartScenario {

	private StopStubsOption stopStubs;

	public StopStubsOption getStopStubs() {
		return stopStubs;
	}

	public void setStopStubs(final StopStubsOption stopStubs) {
		this.stopStubs = stopStubs;
	}
}
