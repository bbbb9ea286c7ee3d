/*
 * Asks the server to stop one stub in a domain and environment. One constructor takes a plain stub
 * and fills wireStub; the other takes a database stub and fills wireDbStub. The field not chosen
 * stays null, so handlers check both getters.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.shared.datamodel.WireDatabaseStubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireStubInstance;

public class StopStubAction extends BaseUserAction<StopStubResult> {

	private WireStubInstance wireStub;
	private WireDatabaseStubInstance wireDbStub;
	private DomainDetails domain;
	private EnvironmentDetails environment;

	@SuppressWarnings("unused")
	StopStubAction() {
		// Serialization
	}

	public StopStubAction(DomainDetails domain, EnvironmentDetails environment,
			WireStubInstance stub) {
		this.domain = domain;
		this.environment = environment;
		wireStub = stub;
	}

	public StopStubAction(DomainDetails domain, EnvironmentDetails environment,
			WireDatabaseStubInstance stub) {
		this.domain = domain;
		this.environment = environment;
		wireDbStub = stub;
	}

	/**
	 * Null when the action was built with a WireDatabaseStubInstance.
	 */
	public WireStubInstance getWireStub() {
		return wireStub;
	}

	/**
	 * Null when the action was built with a WireStubInstance.
	 */
	public WireDatabaseStubInstance getWireDbStub() {
		return wireDbStub;
	}

	public DomainDetails getDomain() {
		return domain;
	}

	public EnvironmentDetails getEnvironment() {
		return environment;
	}

}
