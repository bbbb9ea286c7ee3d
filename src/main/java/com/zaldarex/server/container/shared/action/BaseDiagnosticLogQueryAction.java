/*
 * Base for diagnostic-log query actions that hold a time window and per-field filter values. The
 * start is a primitive long, so it defaults to zero, while the end is a nullable Long whose
 * presence hasEndTimestamp reports. The filter map is not created here, so it must be supplied
 * through setSelectedFilterValues before the per-field get, put or clear methods run, or they
 * throw NullPointerException.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.WireDiagnosticLogField;

import java.util.List;
import java.util.Map;

import net.customware.gwt.dispatch.shared.Result;

public abstract class BaseDiagnosticLogQueryAction<R extends Result> extends
		BaseAction<R> {

	protected Map<WireDiagnosticLogField, List<String>> selectedFilterValues;
	protected long startTimestamp;
	protected Long endTimestamp;

	public long getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(final long fromTime) {
		startTimestamp = fromTime;
	}

	public Long getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(final Long endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public boolean hasEndTimestamp() {
		return endTimestamp != null;
	}

	public List<String> getSelectedFilterValues(
			final WireDiagnosticLogField field) {
		// Returns null for a field that has no entry in the map.
		return selectedFilterValues.get(field);
	}

	public void putSelectedFilterValues(final WireDiagnosticLogField field,
			final List<String> values) {
		selectedFilterValues.put(field, values);
	}

	public Map<WireDiagnosticLogField, List<String>> getSelectedFilterValues() {
		return selectedFilterValues;
	}

	public void setSelectedFilterValues(
			final Map<WireDiagnosticLogField, List<String>> selectedFilterValues) {
		this.selectedFilterValues = selectedFilterValues;
	}

	/**
	 * Clear the filters.
	 */
	public void clearSelectedFilterValues() {
		selectedFilterValues.clear();
	}

}
