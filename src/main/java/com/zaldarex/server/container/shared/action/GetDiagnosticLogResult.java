/*
 * Holds diagnostic log rows, each a map of strings, together with an entry count, a set of context
 * properties and, for each field, the values a filter may offer. The count is stored as given and
 * is not taken from the size of the row list. Lists and maps are kept by reference.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.WireDiagnosticLogField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.customware.gwt.dispatch.shared.Result;

public class GetDiagnosticLogResult implements Result {

  private List<Map<String, String>> log;
  private int logEntryCount;
  private Set<String> contextProperties;
  private Map<WireDiagnosticLogField, List<String>> possibleFilterValues;

  GetDiagnosticLogResult() { // serialization
  }

  public GetDiagnosticLogResult(final int logEntryCount, final List<Map<String, String>> log,
      final Set<String> contextProperties) {
    this.logEntryCount = logEntryCount;
    this.log = log;
    this.contextProperties = contextProperties;
    // Only this constructor creates the filter value map. An instance from the no-arg constructor
    // holds null here until setPossibleFilterValues is called.
    possibleFilterValues = new HashMap<>();
  }

  public List<Map<String, String>> getLog() {
    return log;
  }

  public void setLog(final List<Map<String, String>> log) {
    this.log = log;
  }

  public int getLogEntryCount() {
    return logEntryCount;
  }

  public void setLogEntryCount(final int logEntryCount) {
    this.logEntryCount = logEntryCount;
  }

  public Set<String> getContextProperties() {
    return contextProperties;
  }

  /**
   * Returns null for a field that has no entry.
   */
  public List<String> getPossibleFilterValues(final WireDiagnosticLogField field) {
    return possibleFilterValues.get(field);
  }

  /**
   * Replaces any list already stored for the same field.
   */
  public void putPossibleFilterValues(final WireDiagnosticLogField field,
      final List<String> allPossibleFilterValues) {
    possibleFilterValues.put(field, allPossibleFilterValues);
  }

  public Map<WireDiagnosticLogField, List<String>> getPossibleFilterValues() {
    return possibleFilterValues;
  }

  public void setPossibleFilterValues(
      final Map<WireDiagnosticLogField, List<String>> possibleFilterValues) {
    this.possibleFilterValues = possibleFilterValues;
  }

}
