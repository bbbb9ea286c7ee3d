/*
 * Asks the server to start the stubs in a StubDeploymentDescriptorGroup and passes overrideErrors
 * along as a flag. Equality and hashing cover both fields, so two actions with equal groups and
 * the same flag compare equal and hash alike.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.vie.shared.datamodel.StubDeploymentDescriptorGroup;

public class StartStubAction extends BaseUserAction<StartStubResult> {

	public StubDeploymentDescriptorGroup deploymentGroup;
	public boolean overrideErrors;

	@SuppressWarnings("unused")
	StartStubAction() {
		// Serialization
	}

	public StartStubAction(StubDeploymentDescriptorGroup stubDeploymentDescriptorGroup, boolean overrideErrors) {
		deploymentGroup = stubDeploymentDescriptorGroup;
		this.overrideErrors = overrideErrors;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((deploymentGroup == null) ? 0 : deploymentGroup.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false. With a null group
		// and overrideErrors true, the result is 31*1+0=31, then 31*31+1231=2192.
		result = prime * result + (overrideErrors ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Because this compares getClass rather than using instanceof, an instance of a subclass
		// never equals a StartStubAction.
		if (getClass() != obj.getClass()) {
			return false;
		}
		StartStubAction other = (StartStubAction) obj;
		if (deploymentGroup == null) {
			if (other.deploymentGroup != null) {
				return false;
			}
		} else if (!deploymentGroup.equals(other.deploymentGroup)) {
			return false;
		}
		if (overrideErrors != other.overrideErrors) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "StartStubAction [deploymentGroup=" + deploymentGroup + ", overrideErrors=" + overrideErrors + "]";
	}

}
