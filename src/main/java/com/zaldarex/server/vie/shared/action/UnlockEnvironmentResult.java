/*
 * Reply to an unlock, holding the EnvironmentLockDetails it was built from and that object's
 * environment copied into a field of its own.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;

import net.customware.gwt.dispatch.shared.Result;

public class UnlockEnvironmentResult implements Result {

	public EnvironmentDetails environment;
	public EnvironmentLockDetails requestReference;

	@SuppressWarnings("unused")
	UnlockEnvironmentResult() {
		// Serialization
	}

	public UnlockEnvironmentResult(EnvironmentLockDetails environmentUnlockRequestReference) {
		requestReference = environmentUnlockRequestReference;
		// The argument must be non-null. Its environment field is read only once, so a later
		// reassignment of that field is not seen here.
		environment = environmentUnlockRequestReference.environment;
	}

}
