/*
 * Activity log query result: log entries as string-to-string maps, a separate entry count, a set
 * of context property strings, and the possible filter values per field.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.WireActivityLogField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.customware.gwt.dispatch.shared.Result;

public class GetActivityLogResult implements Result {
  private List<Map<String, String>> log;

  private int logEntryCount;

  private Set<String> contextProperties;

  private Map<WireActivityLogField, List<String>> possibleFilterValues;

  /**
   * Leaves every field null or zero, including the filter-value map.
   */
  GetActivityLogResult() {
    // Empty constructor for serialization
  }

  /**
   * Nothing here keeps the count equal to log.size(), as the two are stored independently;
   * possible filter values start as an empty map ready for putPossibleFilterValues.
   */
  public GetActivityLogResult(int logEntryCount, List<Map<String, String>> log,
      Set<String> contextProperties) {
    this.logEntryCount = logEntryCount;
    this.log = log;
    this.contextProperties = contextProperties;
    this.possibleFilterValues = new HashMap<>();
  }

  public List<Map<String, String>> getLog() {
    return log;
  }

  public void setLog(List<Map<String, String>> log) {
    this.log = log;
  }

  public int getLogEntryCount() {
    return logEntryCount;
  }

  public void setLogEntryCount(int logEntryCount) {
    this.logEntryCount = logEntryCount;
  }

  public Set<String> getContextProperties() {
    return contextProperties;
  }

  public List<String> getPossibleFilterValues(WireActivityLogField field) {
    return possibleFilterValues.get(field);
  }

  /**
   * Replaces any list already held for the field.
   */
  public void putPossibleFilterValues(WireActivityLogField field, List<String> allPossibleFilterValues) {
    this.possibleFilterValues.put(field, allPossibleFilterValues);
  }

  public Map<WireActivityLogField, List<String>> getPossibleFilterValues() {
    return possibleFilterValues;
  }

  public void setPossibleFilterValues(Map<WireActivityLogField, List<String>> possibleFilterValues) {
    this.possibleFilterValues = possibleFilterValues;
  }

}
