/*
 * Plain data holder for a stub definition, with three filling constructors, one per shape in the
 * class comment, plus a no-arg constructor for field-by-field setting. Each constructor sets only
 * its own subset of fields and leaves the others null. Which getters return values therefore
 * depends on the constructor that built the object. Collections passed in are stored as given, not
 * copied.
 */
package com.zaldarex.server.vie.server.rest.stubs;

import java.util.Collection;
import java.util.List;

/**
 * A stub definition. In a list it carries its names and link; read on its own it carries the links
 * to its configuration and instances and the operations it stubs; in a scenario it carries the
 * configuration, agents and engine it is started with.
 */
public class Stub {

	private String id;
	private String name;
	private String component;
	private String operation;
	private String version;
	/**
	 * Link to the stub itself, separate from configurationHref and instancesHref.
	 */
	private String href;
	private String configurationHref;
	private String instancesHref;
	/**
	 * Typed as Collection rather than List, so any collection kind, ordered or not, can be passed.
	 */
	private Collection<String> operationIds;
	private Configuration configuration;
	private List<Agent> agents;
	private Engine engine;

	public Stub() {
	}

	/**
	 * Detail shape: only the two links and the operation ids are set; id, name and href stay null.
	 */
	public Stub(final String configurationHref, final String instancesHref, final Collection<String> operationIds) {
		this.configurationHref = configurationHref;
		this.instancesHref = instancesHref;
		this.operationIds = operationIds;
	}

	/**
	 * List shape: names, version and link are set; configuration, agents, engine and the two extra
	 * links stay null.
	 */
	public Stub(final String id, final String name, final String component, final String operation,
			final String version, final String href) {
		this.id = id;
		this.name = name;
		this.component = component;
		this.operation = operation;
		this.version = version;
		this.href = href;
	}

	/**
	 * Scenario shape: component and operation stay null, while configuration, agents and engine
	 * are set.
	 */
	public Stub(final String id, final String name, final String version, final String href,
			final Configuration configuration, final List<Agent> agents, final Engine engine) {
		this.id = id;
		this.name = name;
		this.version = version;
		this.href = href;
		this.configuration = configuration;
		this.agents = agents;
		this.engine = engine;
	}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(final String component) {
		this.component = component;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(final String operation) {
		this.operation = operation;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(final String version) {
		this.version = version;
	}

	public String getHref() {
		return href;
	}

	public void setHref(final String href) {
		this.href = href;
	}

	public String getConfigurationHref() {
		return configurationHref;
	}

	public void setConfigurationHref(final String configurationHref) {
		this.configurationHref = configurationHref;
	}

	public String getInstancesHref() {
		return instancesHref;
	}

	public void setInstancesHref(final String instancesHref) {
		this.instancesHref = instancesHref;
	}

	public Collection<String> getOperationIds() {
		return operationIds;
	}

	public void setOperationIds(final Collection<String> operationIds) {
		this.operationIds = operationIds;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(final Configuration configuration) {
		this.configuration = configuration;
	}

	public List<Agent> getAgents() {
		return agents;
	}

	public void setAgents(final List<Agent> agents) {
		this.agents = agents;
	}

	public Engine getEngine() {
		return engine;
	}

	public void setEngine(final Engine engine) {
		this.engine = engine;
	}
}
