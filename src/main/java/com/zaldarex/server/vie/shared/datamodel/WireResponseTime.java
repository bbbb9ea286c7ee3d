/*
 * A GWT-serializable response-time setting: a distribution type with min and max bounds, all
 * changeable through setters.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

public class WireResponseTime implements IsSerializable {
	private WireResponseDistribution type;
	private long min;
	private long max;

	/**
	 * Defaults to FIXED with min and max both zero. GWT RPC needs this no-arg constructor to
	 * deserialize.
	 */
	public WireResponseTime() {
		this.type = WireResponseDistribution.FIXED;
	}

	/**
	 * Stores the values as given, with no check that min <= max or that type is non-null.
	 */
	public WireResponseTime(WireResponseDistribution type, long min, long max) {
		super();
		this.type = type;
		this.min = min;
		this.max = max;
	}

	public WireResponseDistribution getType() {
		return type;
	}

	public long getMin() {
		return min;
	}

	public long getMax() {
		return max;
	}

	public void setType(WireResponseDistribution type) {
		this.type = type;
	}

	public void setMin(long min) {
		this.min = min;
	}

	public void setMax(long max) {
		this.max = max;
	}

}
