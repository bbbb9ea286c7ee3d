/*
 * Holds one metric reading for display as text with an optional tooltip and, only when built from
 * an int, a numeric value as well.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

public class WireMetricValue implements IsSerializable {
	private Integer integerValue;
	private String stringValue;
	private String tooltip;

	public WireMetricValue() {
	}

	public WireMetricValue(String value) {
		this(value, null);
	}

	/**
	 * Keeps the number and its text form: 42 gives integerValue 42 and toString "42".
	 */
	public WireMetricValue(int value) {
		this.integerValue = value;
		this.stringValue = String.valueOf(value);
		this.tooltip = null;
	}

	/**
	 * Text values leave integerValue null, which is how a reader tells a text-only metric from a
	 * numeric one.
	 */
	public WireMetricValue(String value, String tooltip) {
		this.stringValue = value;
		this.tooltip = tooltip;
		this.integerValue = null;
	}

	public Integer getIntegerValue() {
		return integerValue;
	}

	public String getTooltip() {
		return tooltip;
	}

	@Override
	public String toString() {
		return this.stringValue;
	}

}
