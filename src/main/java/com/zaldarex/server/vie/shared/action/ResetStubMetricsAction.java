/*
 * Asks for the metrics of one stub instance to be reset, naming it by a StubInstanceId together
 * with its domain and environment.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;

public class ResetStubMetricsAction extends BaseUserAction<ResetStubMetricsResult> {

	private StubInstanceId stubInstanceUUID;
	private DomainDetails domain;
	private EnvironmentDetails environment;

	@SuppressWarnings("unused")
	ResetStubMetricsAction() {
		// Serialization
	}

	public ResetStubMetricsAction(DomainDetails domain, EnvironmentDetails environment,
			StubInstanceId stubId) {
		this.domain = domain;
		this.environment = environment;
		// The id passed as stubId is stored in stubInstanceUUID and read back through
		// getStubInstanceUUID. It is not checked for null.
		stubInstanceUUID = stubId;
	}

	public StubInstanceId getStubInstanceUUID() {
		return stubInstanceUUID;
	}

	public DomainDetails getDomain() {
		return domain;
	}

	public EnvironmentDetails getEnvironment() {
		return environment;
	}
}
