/*
 * Carries a request to unlock an environment: the domain and environment it targets plus a
 * free-text reason, held in public fields. Its type parameter ties it to
 * RequestEnvironmentUnlockResult as the reply.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;

public class RequestEnvironmentUnlockAction extends BaseAction<RequestEnvironmentUnlockResult> {

	public DomainDetails domain;
	public EnvironmentDetails environment;
	public String unlockReason;

	@SuppressWarnings("unused")
	RequestEnvironmentUnlockAction() {
		// Serialization
	}

	/**
	 * No argument is checked, so null details or a null reason are stored as given.
	 */
	public RequestEnvironmentUnlockAction(DomainDetails domain, EnvironmentDetails environment, String unlockReason) {
		this.domain = domain;
		this.environment = environment;
		this.unlockReason = unlockReason;
	}
}
