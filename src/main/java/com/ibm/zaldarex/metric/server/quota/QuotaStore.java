/*
 * Contract for spending and reading a quota. NONE throws IllegalStateException from spend and
 * available, and the default upstream throws the same way unless overridden; isUnlimited defaults
 * to false for every value.
 */
package com.ibm.zaldarex.metric.server.quota;

import com.ibm.greenhat.metric.server.metric.Metric;

public interface QuotaStore {
	final static QuotaStore NONE = new QuotaStore(){
		@Override
		public void spend(Metric<?> metric, int quantity) {
			throw new IllegalStateException();
		}
		@Override
		public int available() {
			throw new IllegalStateException();
		}
	};
	
	void spend(Metric<?> metric, int quantity);
	int available() throws QuotaStoreException;
	
	default boolean isUnlimited(long quota) {
		return false;
	}
	
	/**
	 * By default not supported.
	 */
	default QuotaSnapshot upstream() throws QuotaStoreException {
		throw new IllegalStateException();
	}
}
