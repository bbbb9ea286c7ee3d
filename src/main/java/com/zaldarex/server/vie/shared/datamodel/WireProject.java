/*
 * Describes one project for GWT RPC by id, name and version, along with the environment details
 * and stub definitions it lists.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;

import java.util.List;

public class WireProject implements IsSerializable {
	private String id;
	private String name;
	private String version;
	private List<EnvironmentDetails> environments;
	private List<WireStubDefinition> stubs;

	/**
	 * The lists are stored as given, not copied, so later changes by the caller show through the
	 * getters; with no equals override, two projects compare by identity.
	 */
	public WireProject(String id, String name, String version, List<EnvironmentDetails> environments, List<WireStubDefinition> stubs) {
		this.id = id;
		this.name = name;
		this.version = version;
		this.environments = environments;
		this.stubs = stubs;
	}

	// default for gwt serialisation
	WireProject() {
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public List<EnvironmentDetails> getEnvironments() {
		return environments;
	}

	public List<WireStubDefinition> getStubs() {
		return stubs;
	}

	public String getId() {
		return id;
	}
}
