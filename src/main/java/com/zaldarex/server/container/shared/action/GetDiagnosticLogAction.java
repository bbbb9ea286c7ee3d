/*
 * Describes a diagnostic log query made of the inherited start and end timestamps and filter
 * selections, plus a start and a length. All values are stored as given, with no range check.
 */
package com.zaldarex.server.container.shared.action;

import java.util.HashMap;

public class GetDiagnosticLogAction extends BaseDiagnosticLogQueryAction<GetDiagnosticLogResult> {

  private int start;
  private int length;

  public GetDiagnosticLogAction() {
    // Yields a query whose start timestamp, start and length are all zero, with an empty filter
    // selection map.
    this(0, 0, 0);
  }

  public GetDiagnosticLogAction(final long startTimestamp, final long endTimestamp, final int start, final int length) {
    // Delegates first so the filter map is created, and then sets the end timestamp.
    this(startTimestamp, start, length);
    this.endTimestamp = endTimestamp;
  }

  public GetDiagnosticLogAction(final long startTimestamp, final int start, final int length) {
    this.startTimestamp = startTimestamp;
    this.start = start;
    this.length = length;
    selectedFilterValues = new HashMap<>();
  }

  @Override
  public void setStartTimestamp(final long fromTime) {
    this.startTimestamp = fromTime;
  }

  public int getStart() {
    return start;
  }

  public void setStart(final int start) {
    this.start = start;
  }

  public int getLength() {
    return length;
  }

  public void setLength(final int length) {
    this.length = length;
  }

}
