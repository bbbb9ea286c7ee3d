/*
 * Asks the server to stop stubs within a domain and environment, optionally narrowed by a
 * WireComponent or a WireOperation. Each of the three public constructors sets at most one of
 * those two fields and leaves the other null. A handler tells the three forms apart by which
 * getters return null.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.shared.datamodel.WireComponent;
import com.zaldarex.server.vie.shared.datamodel.WireOperation;

public class StopAllStubsAction extends BaseUserAction<StopAllStubsResult> {

	private WireComponent wireComponent;
	private DomainDetails domain;
	private EnvironmentDetails environment;
	private WireOperation wireOperation;

	@SuppressWarnings("unused")
	StopAllStubsAction() {
		// Serialization
	}

	public StopAllStubsAction(DomainDetails domain, EnvironmentDetails environment) {
		this.domain = domain;
		this.environment = environment;
	}

	public StopAllStubsAction(DomainDetails domain, EnvironmentDetails environment,
			WireComponent wireComponent) {
		this.domain = domain;
		this.environment = environment;
		this.wireComponent = wireComponent;
	}

	public StopAllStubsAction(DomainDetails domain, EnvironmentDetails environment,
			WireOperation wireOperation) {
		this.domain = domain;
		this.environment = environment;
		this.wireOperation = wireOperation;
	}

	public WireComponent getWireComponent() {
		return wireComponent;
	}

	public DomainDetails getDomain() {
		return domain;
	}

	public EnvironmentDetails getEnvironment() {
		return environment;
	}

	/** The domain of the stubs to stop, the one this action was built with. */
	@Override
	public DomainId getDomainId() {
		// domain is dereferenced directly, so it must be non-null here. An action whose domain is
		// null, such as one from the no-argument constructor that was never populated, throws
		// NullPointerException on this call.
		return domain.getLogicalIdentifier();
	}

	public WireOperation getWireOperation() {
		return wireOperation;
	}
}
