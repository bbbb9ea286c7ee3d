/*
 * Carries one flag saying whether performance optimisation is turned off, as a GWT RPC value whose
 * equality, hash and text all come from that flag alone.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

public class StubDisablePerformanceOptimisationStateDetails implements
		IsSerializable {

	private boolean disabled;

	/**
	 * GWT RPC needs a no-argument constructor to rebuild the object, and package access is enough
	 * for that.
	 */
	StubDisablePerformanceOptimisationStateDetails() {
		// for serialisation
	}

	public StubDisablePerformanceOptimisationStateDetails(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isOptimisationDisabled() {
		return disabled;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A disabled flag adds 0 and an enabled one adds 1, so the hash is 31 when disabled and 32
		// when enabled, which matches equals.
		result = prime * result + (disabled ? 0 : 1);
		return result;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof StubDisablePerformanceOptimisationStateDetails))
			return false;
		final StubDisablePerformanceOptimisationStateDetails otherDetails = (StubDisablePerformanceOptimisationStateDetails) other;
		if (otherDetails.disabled != this.disabled)
			return false;
		return true;
	}

	@Override
	public String toString() {
		if (disabled) {
			return "optimisation disabled";
		}
		return "optimisation enabled";
	}
}
