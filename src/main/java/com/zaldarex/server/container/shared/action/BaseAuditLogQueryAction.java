package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.WireAuditLogField;

import java.util.List;
import java.util.Map;

import net.customware.gwt.dispatch.shared.Result;

/**
 * A base class to contain fields and methods common to audit log query actions.
 */
public abstract class BaseAuditLogQueryAction<R extends Result> extends BaseAction<R> {
  /**
   * Subclasses must set this before the filter accessors run; get and put dereference it directly.
   */
  protected Map<WireAuditLogField, List<String>> selectedFilterValues;

  /**
   * Primitive, so it is 0 when never set.
   */
  protected long startTimestamp;

  /**
   * Null means no end time. Unboxing getEndTimestamp without checking hasEndTimestamp throws on
   * null.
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

  public List<String> getSelectedFilterValues(WireAuditLogField field) {
    return selectedFilterValues.get(field);
  }

  public void putSelectedFilterValues(WireAuditLogField field, List<String> values) {
    selectedFilterValues.put(field, values);
  }

  public Map<WireAuditLogField, List<String>> getSelectedFilterValues() {
    return selectedFilterValues;
  }

  public void setSelectedFilterValues(Map<WireAuditLogField, List<String>> selectedFilterValues) {
    this.selectedFilterValues = selectedFilterValues;
  }

}
