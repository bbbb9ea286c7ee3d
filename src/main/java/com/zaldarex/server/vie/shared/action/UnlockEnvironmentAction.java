/*
 * Asks the server to unlock an environment, named by the domain and environment in two public
 * fields. Unlike RequestEnvironmentUnlockAction, it carries no reason.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;

public class UnlockEnvironmentAction extends BaseAction<UnlockEnvironmentResult> {

	public DomainDetails domain;
	public EnvironmentDetails environment;

	@SuppressWarnings("unused")
	UnlockEnvironmentAction() {
		// Serialization
	}

	public UnlockEnvironmentAction(DomainDetails domain, EnvironmentDetails environment) {
		this.domain = domain;
		this.environment = environment;
	}
}
