/*
 * Pairs a stub instance's identifier with the deployment descriptor it came from, for transfer
 * through GWT RPC.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Objects;

/**
 * A stub instance with the descriptor it was deployed from.
 */
public class StubInstanceDetails implements IsSerializable {

	public StubInstanceId stubInstanceId;
	public StubDeploymentDescriptor deploymentDescriptor;

	StubInstanceDetails() {
		// for serialisation
	}

	/**
	 * Both references are kept as given.
	 */
	public StubInstanceDetails(final StubInstanceId stubInstanceId, final StubDeploymentDescriptor deploymentDescriptor) {
		this.stubInstanceId = stubInstanceId;
		this.deploymentDescriptor = deploymentDescriptor;
	}

	@Override
	public int hashCode() {
		// Hashing and equality defer to StubInstanceId, which compares by uuid alone, and to the
		// descriptor's own equals; two details for the same uuid but different descriptors are not
		// equal.
		return Objects.hash(stubInstanceId, deploymentDescriptor);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final StubInstanceDetails other = (StubInstanceDetails) obj;
		return Objects.equals(stubInstanceId, other.stubInstanceId)
				&& Objects.equals(deploymentDescriptor, other.deploymentDescriptor);
	}

	@Override
	public String toString() {
		return "StubInstanceDetails [stubInstanceId=" + stubInstanceId + ", deploymentDescriptor=" + deploymentDescriptor + "]";
	}
}
