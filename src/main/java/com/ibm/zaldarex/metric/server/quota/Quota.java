/*
 * Immutable pair of an available amount and an expiry instant; the static getAvailable treats a
 * null quota as zero available.
 */
package com.ibm.zaldarex.metric.server.quota;

import java.time.Instant;

public class Quota {
	
	public static long getAvailable(Quota quota){
		return quota == null ? 0 : quota.getAvailable();
	}
	
	private final long available;
	private final Instant expiry;

	public Quota(long available, Instant expiry) {
		this.available = available;
		this.expiry = expiry;
	}

	public long getAvailable() {
		return available;
	}

	public Instant getExpiry() {
		return expiry;
	}

}
