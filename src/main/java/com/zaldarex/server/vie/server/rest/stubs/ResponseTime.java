/*
 * Holds a distribution with minimum and maximum bounds as nullable Integers. Nothing here checks
 * that minimum does not exceed maximum, so that rule rests with whoever fills it.
 */
package com.zaldarex.server.vie.server.rest.stubs;

/**
 * A response time: the distribution and its minimum and maximum in milliseconds (equal for a fixed
 * time).
 */
public class ResponseTime {

	private Distribution distribution;
	private Integer minimum;
	private Integer maximum;

	public ResponseTime() {
	}

	/**
	 * For a fixed time, pass the same value twice, for example 200 and 200.
	 */
	public ResponseTime(final Distribution distribution, final Integer minimum, final Integer maximum) {
		this.distribution = distribution;
		this.minimum = minimum;
		this.maximum = maximum;
	}

	public Distribution getDistribution() {
		return distribution;
	}

	public void setDistribution(final Distribution distribution) {
		this.distribution = distribution;
	}

	public Integer getMinimum() {
		return minimum;
	}

	public void setMinimum(final Integer minimum) {
		this.minimum = minimum;
	}

	public Integer getMaximum() {
		return maximum;
	}

	public void setMaximum(final Integer maximum) {
		this.maximum = maximum;
	}
}
