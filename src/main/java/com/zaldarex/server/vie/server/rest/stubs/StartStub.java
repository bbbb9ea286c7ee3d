package com.zaldarex.server.vie.server.rest.stubs;

/**
 * The body of a stub start request: where to run it, its configuration, the engine and the
 * problems to override. Every part is optional.
 */
public class StartStub {

	private Agent agent;
	private Configuration configuration;
	private Engine engine;
	private ForcedStubStartParameters forcedStartupParameters;

	public Agent getAgent() {
		return agent;
	}

	public void setAgent(final Agent agent) {
		this.agent = agent;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(final Configuration configuration) {
		this.configuration = configuration;
	}

	public Engine getEngine() {
		return engine;
	}

	public void setEngine(final Engine engine) {
		this.engine = engine;
	}

	public ForcedStubStartParameters getForcedStartupParameters() {
		return forcedStartupParameters;
	}

	public void setForcedStartupParameters(final ForcedStubStartParameters forcedStartupParameters) {
		this.forcedStartupParameters = forcedStartupParameters;
	}
}
