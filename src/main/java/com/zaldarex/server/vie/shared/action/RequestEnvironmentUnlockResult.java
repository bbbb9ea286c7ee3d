/*
 * Reply to an unlock request, where the constructor chosen sets the outcome. Given only the
 * environment, success is true and existingRequest stays null. Given an EnvironmentUnlockRequest
 * as well, success is false and that request is kept.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentUnlockRequest;

import net.customware.gwt.dispatch.shared.Result;

public class RequestEnvironmentUnlockResult implements Result {

	public EnvironmentDetails environment;
	public EnvironmentUnlockRequest existingRequest;
	public boolean success;

	@SuppressWarnings("unused")
	RequestEnvironmentUnlockResult() {
		// Serialization
	}

	public RequestEnvironmentUnlockResult(EnvironmentDetails environment) {
		this.environment = environment;
		success = true;
	}

	public RequestEnvironmentUnlockResult(EnvironmentDetails environment,
			EnvironmentUnlockRequest existingRequest) {
		this.environment = environment;
		this.existingRequest = existingRequest;
		success = false;
	}
}
