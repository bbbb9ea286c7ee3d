/*
 * Carries a response time setting as a distribution type with minimum and maximum bounds; GWT RPC
 * serializes it, and equality compares all three fields.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Objects;

/**
 * A response time: the distribution and its minimum and maximum in milliseconds.
 */
public class ResponseTimeDetails implements IsSerializable {

	public ResponseDistribution type;
	/**
	 * Stored as given, with no check that min is at most max, so a caller passing 500 and 100
	 * keeps them in that order.
	 */
	public long min;
	public long max;

	public ResponseTimeDetails() {
		// for serialisation
	}

	public ResponseTimeDetails(final ResponseDistribution type, final long min, final long max) {
		this.type = type;
		this.min = min;
		this.max = max;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, min, max);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final ResponseTimeDetails other = (ResponseTimeDetails) obj;
		return Objects.equals(type, other.type)
				&& min == other.min
				&& max == other.max;
	}

	@Override
	public String toString() {
		return "ResponseTimeDetails [type=" + type + ", min=" + min + ", max=" + max + "]";
	}
}
