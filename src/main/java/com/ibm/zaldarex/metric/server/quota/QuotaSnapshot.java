/*
 * Records a Quota as observed at a given instant; the static getAvailable yields zero when either
 * the snapshot or its quota is null.
 */
package com.ibm.zaldarex.metric.server.quota;

import java.time.Instant;

public class QuotaSnapshot {

	public static long getAvailable(QuotaSnapshot snapshot){
		return snapshot==null ? 0 : Quota.getAvailable(snapshot.getQuota());
	}
	
	private final Quota quota;
	private final Instant at;
	
	public QuotaSnapshot(Quota quota, Instant at) {
		this.quota = quota;
		this.at = at;
	}

	public Instant getAt() {
		return at;
	}

	public Quota getQuota() {
		return quota;
	}

}
