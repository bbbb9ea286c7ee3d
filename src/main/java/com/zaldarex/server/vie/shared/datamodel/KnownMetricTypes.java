/*
 * Maps three metric types to their string keys and says whether each value is numeric: both counts
 * are numeric and the status is not.
 */
package com.zaldarex.server.vie.shared.datamodel;

public enum KnownMetricTypes {
	HANDLED_COUNT("completedCount", true),
	HANDLED_SINCE_RESET("completedSinceResetCount", true),
	STATUS("taskPhase", false);

	private KnownMetricTypes(final String metricKey, final boolean isNumber) {
		this.metricKey = metricKey;
		this.number = isNumber;
	}

	public String getMetricKey() {
		return this.metricKey;
	}

	public boolean isNumber() {
		return this.number;
	}

	private final String metricKey;

	private final boolean number;
}
