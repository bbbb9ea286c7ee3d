/*
 * Asks the server to set a response time on one stub in a domain and environment. Both
 * constructors take the same ResponseTimeDetails but different stub kinds. Each stores its stub in
 * either wireStub or wireDbStub and leaves the other null, so a handler checks both getters to
 * find which stub was meant.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.shared.datamodel.ResponseTimeDetails;
import com.zaldarex.server.vie.shared.datamodel.WireDatabaseStubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireStubInstance;

public class SetResponseTimeAction extends BaseUserAction<SetResponseTimeResult> {

	private WireStubInstance wireStub;
	/**
	 * Shared by both stub kinds and stored as given, with no range or null check.
	 */
	private ResponseTimeDetails responseTime;
	private WireDatabaseStubInstance wireDbStub;
	private DomainDetails domain;
	private EnvironmentDetails environment;

	// For serialization
	@SuppressWarnings("unused")
	SetResponseTimeAction() {}

	/**
	 * Used for a plain stub, so wireDbStub stays null.
	 */
	public SetResponseTimeAction(DomainDetails domain, EnvironmentDetails environment,
			WireStubInstance stub, ResponseTimeDetails responseTime) {
		this.domain = domain;
		this.environment = environment;
		wireStub = stub;
		this.responseTime = responseTime;
	}

	/**
	 * Used for a database stub, so wireStub stays null.
	 */
	public SetResponseTimeAction(DomainDetails domain, EnvironmentDetails environment,
			WireDatabaseStubInstance stub, ResponseTimeDetails responseTime) {
		this.domain = domain;
		this.environment = environment;
		wireDbStub = stub;
		this.responseTime = responseTime;
	}

	public DomainDetails getDomain() {
		return domain;
	}

	public EnvironmentDetails getEnvironment() {
		return environment;
	}

	public WireStubInstance getWireStub() {
		return wireStub;
	}

	public ResponseTimeDetails getResponseTime() {
		return responseTime;
	}

	public WireDatabaseStubInstance getWireDbStub() {
		return wireDbStub;
	}
}
