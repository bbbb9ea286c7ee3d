/*
 * Checked exception that wraps a quota store failure along with the instant attached to it.
 */
package com.ibm.zaldarex.metric.server.quota;

import java.time.Instant;

public class QuotaStoreException extends Exception {

	private final Instant at;
	
	public QuotaStoreException(Throwable cause, Instant at) {
		super(cause);
		this.at = at;
		
	}

	public Instant getAt() {
		return at;
	}
	
	

}
