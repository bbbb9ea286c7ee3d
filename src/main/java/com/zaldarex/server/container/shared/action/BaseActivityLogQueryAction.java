/*
 * Shared query parameters for activity log actions: start timestamp, optional end timestamp and
 * selected filter values per field. The map is not created here; a subclass must assign it before
 * the map methods run, since they dereference it.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.WireActivityLogField;

import java.util.List;
import java.util.Map;

import net.customware.gwt.dispatch.shared.Result;

public abstract class BaseActivityLogQueryAction<R extends Result> extends BaseAction<R> {
  protected Map<WireActivityLogField, List<String>> selectedFilterValues;

  protected long startTimestamp;

  /**
   * Boxed so that null can mean no end; hasEndTimestamp tests exactly that.
   */
  protected Long endTimestamp;

  /**
   * Gets the start time for this search
   * 
   * @return the start time
   */
  public long getStartTimestamp() {
    return startTimestamp;
  }

  /**
   * Sets the start time for this search
   */
  public void setStartTimestamp(long fromTime) {
    this.startTimestamp = fromTime;
  }

  public Long getEndTimestamp() {
    return endTimestamp;
  }

  public void setEndTimestamp(Long endTimestamp) {
    this.endTimestamp = endTimestamp;
  }

  public boolean hasEndTimestamp() {
    return (endTimestamp != null);
  }

  public List<String> getSelectedFilterValues(WireActivityLogField field) {
    return selectedFilterValues.get(field);
  }

  /**
   * Replaces any list already held for the field.
   */
  public void putSelectedFilterValues(WireActivityLogField field, List<String> values) {
    selectedFilterValues.put(field, values);
  }

  public Map<WireActivityLogField, List<String>> getSelectedFilterValues() {
    return selectedFilterValues;
  }

  public void setSelectedFilterValues(Map<WireActivityLogField, List<String>> selectedFilterValues) {
    this.selectedFilterValues = selectedFilterValues;
  }

  /**
   * Empties the same map instance that getSelectedFilterValues hands out, so callers holding it
   * see the change.
   */
  public void clearSelectedFilterValues() {
    this.selectedFilterValues.clear();
  }

}
